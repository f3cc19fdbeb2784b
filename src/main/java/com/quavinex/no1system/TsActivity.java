package com.quavinex.no1system;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Activity twin of TsDialog: laid out for a 960x550 design, rescaled to the display when it first
 * gains focus, then onLoad() is called once.
 */
public class TsActivity extends No1Activity {
	protected float yResizeRate, xResizeRate;
	private boolean resized = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while the wait dialog is shown.
		return !No1System.waitingDialog && super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Resizing waits for focus because children only have real sizes and positions after the
		// first layout; resized limits it to once.
		if (hasFocus && !resized)
			resizeChilds();
	}

	private void resizeChilds() {
		resized = true;
		ViewGroup container = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The rates compare the screen in dp with the 960x550 design, e.g. 1280x800 px at density
		// 1.0 gives x 1.333 and y 1.455.
		xResizeRate = metrics.widthPixels / (metrics.density * 960);
		yResizeRate = metrics.heightPixels / (metrics.density * 550);
		float padX = container.getPaddingLeft();
		float padY = container.getPaddingTop();
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof ITsControl)
				((ITsControl) child).setScreenRate(xResizeRate, yResizeRate);
			// Offsets are measured from the container's padding edge, then scaled like the size.
			child.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int) (child.getWidth() * xResizeRate),
					(int) (child.getHeight() * yResizeRate),
					(int) ((child.getLeft() - padX) * xResizeRate),
					(int) ((child.getTop() - padY) * yResizeRate)));
		}
		// onLoad runs after the new params are set, before the views are laid out again.
		onLoad();
	}

	protected void onLoad() {
	}
}
