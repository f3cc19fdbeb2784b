/*
 * Static helpers for views that already exist: sizing and placing in AbsoluteLayout terms, colour
 * and bitmap changes, and filling a GridView or Spinner with an ArrayRowAdapter over a Table's
 * Rows. A null table gives an empty list.
 */
package com.quavinex.no1system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Screen and colour helpers, and the loading of Tables into grids and spinners through
 * ArrayRowAdapter.
 */
public class UiUtils {
	public static float getDensity() {
		// Reads the system-wide resources, so the density is the display's and not any one
		// activity's.
		return Resources.getSystem().getDisplayMetrics().density;
	}

	/** Scales the HSV brightness by factor (capped at full brightness), keeping alpha. */
	public static int GetLighterColor(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Example: brightness 0.5 times 1.5 gives 0.75, while times 3 would give 1.5 and is capped
		// to 1.
		hsv[2] = Math.min(1f, hsv[2] * factor);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/** The designed top, from the layout params: it holds before the view is laid out. */
	public static int GetTop(View v) {
		// The cast requires the view to sit in an AbsoluteLayout; any other params type throws
		// ClassCastException.
		return ((AbsoluteLayout.LayoutParams) v.getLayoutParams()).y;
	}

	public static void SetTop(View v, int y) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, y));
	}

	public static void LoadGridView(Table dt, GridView g, String filter, int rowLayoutId, OnItemDrawListener d) {
		ArrayRowAdapter adapter = new ArrayRowAdapter(g.getContext(), rowLayoutId, Rows(dt), d);
		g.setAdapter(adapter);
		// The filter runs only for non-empty text, so null or an empty string leaves every row
		// shown.
		if (filter != null && filter.length() > 0)
			adapter.getFilter().filter(filter);
	}

	public static void LoadSpinner(Table dt, Spinner s, int rowLayoutId, OnItemDrawListener d) {
		s.setAdapter(new ArrayRowAdapter(s.getContext(), rowLayoutId, Rows(dt), d));
	}

	private static ArrayList<Row> Rows(Table dt) {
		return dt == null ? new ArrayList<Row>() : dt.Rows;
	}

	public static Bitmap toGrayscale(Bitmap bmp) {
		if (bmp == null)
			return null;
		// Draws into a new ARGB_8888 bitmap of the same size through a zero-saturation colour
		// matrix, which removes all colour; the source bitmap is only read.
		Bitmap gray = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bmp, 0, 0, paint);
		return gray;
	}
}
