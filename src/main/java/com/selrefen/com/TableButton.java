/*
 * Draws a table tile: a button filled by Using, the area icon from Cache.AnhKhuVuc scaled to the
 * tile height on the left, and the table name right-aligned beside it. Unused tables get a
 * grayscale icon and dark gray text; used tables with DaInThu also get a dashed red frame around
 * the icon. SetData triggers a redraw only when a shown value changes. The static GetImage helper
 * separately loads icons from assets/img and caches them by id and usage state.
 */
package com.selrefen.com;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import com.selrefen.pos.Cache;
import com.quavinex.no1system.GridItemBase;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.UiUtils;

import java.io.InputStream;
import java.util.HashMap;

public class TableButton extends GridItemBase {

	public String TableName = "";
	public boolean Using;
	public boolean DaInThu;
	public String IconName = "";
	public TableButton(Context context) {
		super(context);
	}
	
	public TableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only the four shown values are compared; FontSize is stored only when one of them differs.
	 */
	public void SetData(String TableName, String IconName, boolean Using, boolean DaInThu, float FontSize) {
		if(!this.TableName.contentEquals(TableName)
				|| !this.IconName.contentEquals(IconName)
				|| Using != this.Using 
				|| DaInThu != this.DaInThu) {
			this.TableName = TableName;
			this.Using = Using;
			this.DaInThu = DaInThu;
			this.IconName = IconName;
			this.FontSize = FontSize;
			this.invalidate();
		}
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	drawButton(canvas, Using ? 0xffffffe0 : Color.WHITE
    			, Color.DKGRAY
    	);
		int paddingTop = 6;
		
		Bitmap bmp = Cache.AnhKhuVuc.get(IconName);
		if(!Using)				
			bmp = UiUtils.toGrayscale(bmp);
		
		int marginLeft = 0;
		if(bmp != null) {			
			// Scaling keeps the aspect ratio inside 6-pixel margins, e.g. h 100 and a
			// 44-pixel-high icon give rate 2, drawing it 88 high from (6,6).
			float rate = (h - 12) / (float) bmp.getHeight();
			Rect dst = new Rect(paddingTop, paddingTop
					, (int)(bmp.getWidth() * rate) + paddingTop
					, (int)(bmp.getHeight() * rate) + paddingTop);
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst, paint);
			
			// The frame sits 2 pixels outside the icon; the path effect is cleared afterwards so
			// later strokes are solid.
			if(Using && DaInThu) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.RED);
				paint.setPathEffect(new DashPathEffect(new float[] {4,8},0));
				paint.setStrokeWidth(2);
	    		canvas.drawRoundRect(new RectF(dst.left - 2
	    				, dst.top - 2
	    				, dst.right + 2
	    				, dst.bottom + 2)
	    			, 10, 10, paint);
	    		paint.setPathEffect(null);
			}
			// Text begins 6 pixels past the icon's right edge; without an icon it begins at the
			// left edge.
			marginLeft = (int)(bmp.getWidth() * rate) + 12;
		}		
		
		// paddingTop doubles as the right margin of the text.
		RectF textRect = new RectF(marginLeft, 0, w - paddingTop, h);
		drawString(Using ? 0xff800000 : Color.DKGRAY, FontSize * 1.5f
    			, canvas, TableName, textRect, Layout.Alignment.ALIGN_OPPOSITE, Using, true);
		
    }
    
    public static Bitmap GetImage(String id, boolean IsUsing)
    {    	
    	Bitmap bmp;
    	try{
    		if (dicImages == null)
    			dicImages = new HashMap<>();

    		// Colour and grayscale variants of one id are cached apart, e.g. id 5 gives keys 51
    		// and 50.
    		String key = id + (IsUsing ? "1" : "0");
    		if (dicImages.containsKey(key))
    		{
    			bmp = dicImages.get(key);
    		}
    		else {
    			bmp = ExtractImageFromAsset(id, IsUsing);
    			// A null from a failed load is cached as well, so that key is not loaded again.
    			dicImages.put(key, bmp);
    		}
    	}
    	catch (Exception e) {
    		bmp = null;
    	}

    	return bmp;
    }
    
    private static Bitmap ExtractImageFromAsset(String id, boolean IsUsing)
    {
    	AssetManager assetManager = No1System.ActiveContext.getResources().getAssets();
    	InputStream istr;
		Bitmap bitmap = null;
    	try {
    		// Loads assets/img/<id>.png from the active context.
    		istr = assetManager.open("img/" + id + ".png");
    		
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Mutable, unscaled ARGB_8888 decoding keeps the asset's pixel size and full colour.
			opt.inMutable = true;
			opt.inScaled = false;
			opt.inPreferQualityOverSpeed = true;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(istr, new Rect(0, 0, 0, 0), opt);
			istr.close();
    	} catch (Exception e) {
    		// On failure the grayscale step is skipped; if open failed the result is null.
    		return bitmap;
    	}

    	if(!IsUsing) {
    		bitmap = UiUtils.toGrayscale(bitmap);
    	}

    	return bitmap;
    }
    
	/**
	 * Shared by all instances, created on the first GetImage call; no entry is ever removed.
	 */
	private static HashMap<String, Bitmap> dicImages;
}
