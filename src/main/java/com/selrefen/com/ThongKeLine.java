/*
 * Draws a summary row as a button with text cells in two rows: So and TenBan on the first, Gio and
 * a larger TongCong on the second. When TenHang is non-empty the height is split into thirds
 * instead of halves and TenHang fills the third band in yellow. The background has one colour when
 * hot and another otherwise, lightened while touched.
 */
package com.selrefen.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import com.quavinex.no1system.GridItemBase;
import com.quavinex.no1system.UiUtils;

public class ThongKeLine extends GridItemBase {
	public String So = "";
	public String TenBan = "";
	public String Gio = "";
	public String TongCong = "";
	public String TenHang = "";
	public ThongKeLine(Context context) {
		super(context);
	}
	
	public ThongKeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		drawButton(canvas, getColor(), Color.WHITE);
		float rW = w / 2;
		// E.g. h 90 gives rH 45 without TenHang and 30 with it, placing TenHang from 62 to 90.
		float rH = h / (TenHang.length() == 0 ? 2 : 3);
		float padding = FontSize / 4;
		RectF rectTL = new RectF(padding, padding, w - padding, rH);
		RectF rectBL = new RectF(padding, rH, w - padding, rH * 2);
		
		// Right cells cover only the right half, while the left cells span the full width with
		// left alignment.
		RectF rectTR = new RectF(rW, padding, w - padding, rH);
		RectF rectBR = new RectF(rW, rH, w - padding, rH * 2);
		
		paint.setStyle(Paint.Style.FILL);
		
		float val = FontSize / 1.5f;
		int color = Color.WHITE;
		drawString(color, val, canvas, So, rectTL, Layout.Alignment.ALIGN_NORMAL, false, true);
		drawString(color, val, canvas, Gio, rectBL, Layout.Alignment.ALIGN_NORMAL, false, true);
		drawString(color, val, canvas, TenBan, rectTR, Layout.Alignment.ALIGN_OPPOSITE, false, true);
		drawString(color, val * 1.2f, canvas, TongCong, rectBR, Layout.Alignment.ALIGN_OPPOSITE, true, true);
		
		if(TenHang.length() > 0) {
			RectF itemRect = new RectF(padding, rH * 2 + 2, w - padding, h);
			drawString(0xffffff00, val, canvas, TenHang, itemRect, Layout.Alignment.ALIGN_NORMAL, true, true);
		}
	}
	
	private int getColor() {
		// While touched, the chosen colour is lightened by UiUtils.GetLighterColor with factor
		// 1.7.
		int color = hot ? 0xff8b0000 : 0xff0b4153;
		return touching ? UiUtils.GetLighterColor(color, 1.7f) : color;
	}
}
