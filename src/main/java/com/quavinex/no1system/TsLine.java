/*
 * Fills the whole view with one color, read from the backColor XML attribute.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrefen.pos.R;

public class TsLine extends View{

	private int backColor;
	private Paint paint;

	/**
	 * Without attributes backColor stays 0, which is fully transparent.
	 */
	public TsLine(Context context) {
		super(context);
	}

	public TsLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TsLine);
		backColor = arr.getColor(R.styleable.TsLine_backColor, backColor);
		arr.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The paint is created on the first draw and keeps the color backColor had at that moment.
		if(paint == null) {
			paint = new Paint();
			paint.setColor(backColor);
		}
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
	}
}
