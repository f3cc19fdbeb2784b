/*
 * A custom View base for grid cells that tracks a "hot" flag, a pressed flag and an attached Row,
 * and redraws when either flag changes. Subclasses draw through drawButton and drawString with the
 * shared Paint. Both use the width and height stored by onSizeChanged, so they draw at zero size
 * before the first layout.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GridItemBase extends View implements IGridItem {

	protected boolean hot;
	/**
	 * Cached from onSizeChanged; both are 0 until the view has been laid out.
	 */
	protected int w, h;
	protected Paint paint;
	private Row row;
	protected boolean touching;
	public float FontSize;

	public GridItemBase(Context context) {
		super(context);
		init();
	}

	public GridItemBase(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		touching = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setHot(boolean value) {
		// Invalidates only on a real change, so setting the same value causes no redraw.
		if (hot != value) {
			hot = value;
			invalidate();
		}
	}

	@Override
	public boolean getHot() {
		return hot;
	}

	@Override
	public void setTagRow(Row row) {
		this.row = row;
	}

	@Override
	public Row getTagRow() {
		return row;
	}

	/**
	 * Returning true consumes the gesture, so the view keeps receiving UP and CANCEL after DOWN.
	 * super still runs its normal View handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int val = event.getAction();
		if (val == MotionEvent.ACTION_DOWN) {
			touching = true;
			invalidate();
		} else if (val == MotionEvent.ACTION_UP) {
			touching = false;
			invalidate();
		} else if (val == MotionEvent.ACTION_CANCEL) {
			touching = false;
			invalidate();
		}
		super.onTouchEvent(event);
		return true;
	}

	protected void drawButton(Canvas canvas, int backColor, int borderColor) {
		paint.setColor(backColor);
		int stroke = 1;
		// The rectangle stops one pixel short of w and h so the one-pixel stroke on the right and
		// bottom edges stays inside the view.
		RectF rectF = new RectF(0, 0, w - stroke, h - stroke);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.FILL);
		// Fills first and then strokes the same rounded rectangle, radius 10, so the border sits
		// on top of the fill.
		canvas.drawRoundRect(rectF, 10, 10, paint);
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rectF, 10, 10, paint);
	}

	protected void drawString(int color, float fontSize, Canvas canvas,
			String text, RectF rect, Layout.Alignment alignment, boolean isBold,
			boolean vertCenter) {
		// Empty text returns before any paint state changes; null text would throw here.
		if (text.length() == 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextScaleX(1.0f);
		// The size is multiplied by the density factor from UiUtils, so fontSize is given in
		// density-independent units.
		paint.setTextSize(fontSize * UiUtils.getDensity());

		// Clears any shader a subclass left on the shared paint.
		paint.setShader(null);

		if (isBold) {
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // bold
		} else {
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Text wider than the rect, and all centred text, goes through a StaticLayout. It wraps
		// lines to the rect width and centres the block vertically. Otherwise a single line is
		// drawn directly.
		if (bounds.width() > rect.width()
				|| alignment == Layout.Alignment.ALIGN_CENTER) {
			// too wide or centered: wrap the text with a StaticLayout
			TextPaint mTextPaint = new TextPaint();

			mTextPaint.setAntiAlias(true);
			if (isBold) {
				mTextPaint
						.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
			mTextPaint.setTextSize(fontSize * UiUtils.getDensity());
			mTextPaint.setColor(color);
			int width = (int) rect.width();

			StaticLayout mTextLayout = new StaticLayout(text, mTextPaint,
					width, alignment, 1.0f, 0.0f, false);
			canvas.save();
			// Example: a 100 px high rect holding a 40 px layout shifts down by 50 - 20 = 30 px.
			canvas.translate(rect.left, rect.top
					+ ((rect.height() / 2 - mTextLayout.getHeight() / 2)));
			mTextLayout.draw(canvas);
			canvas.restore();
		} else {
			float px=0, py=rect.top;
			// Normal alignment starts at the left edge; the opposite alignment is drawn
			// right-aligned with a 4 px margin.
			if(alignment==Layout.Alignment.ALIGN_CENTER||alignment==Layout.Alignment.ALIGN_NORMAL) {
				px=rect.left;			
			}else {
				px=rect.right - bounds.width() - 4;
			}
			if(vertCenter) {
				// Example: rect top 0, height 40, text bounds height 12 gives py = 20 - 6 = 14.
				py = rect.top+rect.height()/2 - bounds.height()/2;
			}
			// bounds is measured from the baseline, with top negative, so subtracting bounds.left
			// and bounds.top puts the glyph box's top-left at (px, py).
			canvas.drawText(text, px-bounds.left,
					-bounds.top + py, paint);			
		}
	}
}
