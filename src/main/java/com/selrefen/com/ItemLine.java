/*
 * A grid cell for a menu item: a button with the item name in the top half and the formatted price
 * in the bottom half. The button is red while touched or hot, otherwise it uses the color field.
 */
package com.selrefen.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import com.selrefen.pos.R;
import com.quavinex.no1system.GridItemBase;
import com.quavinex.no1system.No1System;

public class ItemLine extends GridItemBase {
	public String itemName = "";
	public String donGia = "0";
	public int color = 0;
	public ItemLine(Context context) {
		super(context);
	}
	
	public ItemLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		if (touching || hot) {
			drawButton(canvas, getColor(), Color.WHITE);
		}
		else {
			drawButton(canvas, getColor(), Color.WHITE);
		}
		RectF rectT = new RectF(0, 0, w - 1, (h / 2) - 1);
		RectF rectB = new RectF(0, (h / 2) - 1, w - 1, h);
		
		float val = FontSize / 1.5f;
		drawString(Color.WHITE, val, canvas, itemName, rectT, Layout.Alignment.ALIGN_CENTER, false, true);
		// The price label comes from the Gia resource of No1System.ActiveContext formatted with
		// donGia, so that context must be set before drawing.
		drawString(0xffffffe0, val, canvas, String.format(No1System.ActiveContext.getString(R.string.Gia), donGia), rectB, Layout.Alignment.ALIGN_CENTER, false, true);
	}
	
	private int getColor() {
		if(hot || touching)
			return Color.RED;
		return color;
	}
}
