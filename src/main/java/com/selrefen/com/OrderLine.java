/*
 * Draws one order row split into sevenths: quantity in the first seventh, item name in the next
 * four, and the amount in the last two when No1Config.XemDonGiaTrongHoaDonBanHang is set. A
 * non-empty note shrinks the name to the top two thirds and puts smaller note text below it; a
 * non-empty tileGiam appears right-aligned in the top third. Each draw ends with a grey line along
 * the bottom edge.
 */
package com.selrefen.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import com.selrefen.classes.No1Config;
import com.quavinex.no1system.GridItemBase;
import com.quavinex.no1system.UiUtils;

public class OrderLine extends GridItemBase {
	public String itemName = "";
	public String qty = "0";
	public String amount = "0";
	public String tileGiam = "";
	public String note = "";
	public OrderLine(Context context) {
		super(context);
	}
	
	public OrderLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// A button background is painted only while touched or hot; otherwise only text and the
		// bottom line are drawn.
		if (touching || hot) {
			drawButton(canvas, getColor(), Color.WHITE);
		}
		// E.g. w 350 gives cW 50: quantity 0-50, name 50-250, amount 250-347.
		float cW = w / 7;
		
		RectF rectL = new RectF(0, 0, cW, h - 1);
		RectF rectR = new RectF(w - 2 * cW, 0, w - 3, h - 1);
		RectF rectC; 
		if(note.length() > 0)
			rectC = new RectF(cW, 0, w - 2 * cW, (h - 1) * 2 / 3);
		else
			rectC = new RectF(cW, 0, w - 2 * cW, h - 1);
		
		RectF rectRL = new RectF(w - 2 * cW, 0, w - 3, h / 3);
		
		float val = FontSize / 1.5f;
		
		drawString(0xff400040, val, canvas, qty, rectL, Layout.Alignment.ALIGN_NORMAL, false, true);
		drawString(0xff004040, val, canvas, itemName, rectC, Layout.Alignment.ALIGN_NORMAL, true, true);
		if(No1Config.XemDonGiaTrongHoaDonBanHang)
			drawString(0xff004040, val, canvas, amount, rectR, Layout.Alignment.ALIGN_OPPOSITE, false, true);
		
		if(tileGiam.length() > 0) {
			drawString(0xff888888, val, canvas, tileGiam, rectRL, Layout.Alignment.ALIGN_OPPOSITE, false, true);
		}
		
		if(note.length() > 0) {
			// The note band starts at two thirds of the height, where the shortened name band
			// ends.
			RectF rectNote = new RectF(cW, h * 2 / 3, w - 2 * cW, h - 1);

			drawString(0xff800000, val * 0.6f, canvas, note, rectNote, Layout.Alignment.ALIGN_NORMAL, false, true);
		}
		
		paint.setColor(0xff888888);
		paint.setStyle(Paint.Style.FILL);
	    canvas.drawRect(0, h - 1, w, h, paint);
	}
	
	private int getColor() {
		// While touched, the base colour is lightened by UiUtils.GetLighterColor with factor 1.7.
		int color = hot ? 0xffadd8e6 : 0xff0b4153;
		return touching ? UiUtils.GetLighterColor(color, 1.7f) : color;
	}
}
