/*
 * A base dialog built on No1System.ActiveContext from a layout resource designed at 960×550 dp. On
 * the first window focus it rescales each direct child of the layout's root to the display. It
 * passes the rates to ITsControl children and then calls the onLoad hook. DialogResult dismisses
 * the dialog and reports a RESULT_ code to the listener given to showDialog; the back key reports
 * RESULT_CANCEL. Touches are refused while No1System.waitingDialog is set.
 */
package com.quavinex.no1system;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class TsDialog extends Dialog {

	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_RETRY = 2;
	public static final int RESULT_IGNORE = 3;
	public static final int RESULT_YES = 4;
	public static final int RESULT_NO = 5;
	public static final int RESULT_QUIT = 6;

	public TsDialog(int resource_layout) {
		// This constructor uses a full-screen, title-less theme with a transparent window, so only
		// the layout's own views show.
		super(No1System.ActiveContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		// make the background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(resource_layout);
	}

	public TsDialog(int resource_layout, int theme) {
		super(No1System.ActiveContext, theme);
		setContentView(resource_layout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stop touch events when wait dialog is shown.
		if (No1System.waitingDialog)
			return false;
		else
			return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		DialogResult(RESULT_CANCEL);
	}

	protected float yResizeRate, xResizeRate;
	/**
	 * resizeChilds runs only once, because each later focus gain would scale the already scaled
	 * children again.
	 */
	private boolean resized = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//
		// Fix dialog size to display screen.
		//
		if (hasFocus && !resized) {
			resizeChilds();
		}
	}

	private void resizeChilds() {
		resized = true;
		// The root view of the inflated layout is the first child of the window's content frame.
		// The cast assumes that root is a ViewGroup.
		ViewGroup container = (ViewGroup)
		((ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content)).getChildAt(0);

		// Scale rates from the 960x550 design size to the display.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		// Example: a 1920×1080 px display at density 2 gives xrate 1920/1920 = 1.0 and yrate
		// 1080/1100 ≈ 0.98.
		float xrate = metrics.widthPixels /
				(metrics.density * 960);

		float yrate = metrics.heightPixels /
				(metrics.density * 550);

		yResizeRate = yrate;
		xResizeRate = xrate;

		// Fix positions of child views
		float padX = container.getPaddingLeft();
		float padY = container.getPaddingTop();

		for(int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			int nW = (int) (child.getWidth() * xrate);
			int nH = (int) (child.getHeight()* yrate);
			// Positions are taken relative to the container's padding, then scaled. Only direct
			// children are moved.
			int nX = (int) ((child.getLeft() - padX) * xrate);
			int nY = (int) ((child.getTop() - padY) * yrate);
			if ( child instanceof ITsControl ) {
				ITsControl btn = (ITsControl)child;
				btn.setScreenRate(xrate, yrate);
			}

			// Set child bounds to the scaled rect.
			child.setLayoutParams(new AbsoluteLayout.LayoutParams(
					nW,
					nH,
					nX,
					nY));
		}

		// onLoad runs after scaling, so subclasses see the final bounds and the resize rates.
		onLoad();
	}

	protected void onLoad() {

	}

	public void DialogResult(int result) {
		// The dialog is dismissed before the listener runs. Without a listener it simply closes.
		dismiss();
		if (onDialogCloseListener != null)
			onDialogCloseListener.OnDialogClose(this, result);
	}

	private OnDialogCloseListener onDialogCloseListener;

	public void showDialog(OnDialogCloseListener onDialogCloseListener) {
		this.onDialogCloseListener = onDialogCloseListener;
		show();
	}

} // End of TsDialog.
