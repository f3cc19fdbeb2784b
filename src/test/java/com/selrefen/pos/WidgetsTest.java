/*
 * Renders no1system widgets on the application context in Robolectric's native graphics mode and
 * checks real pixels. Each drawing test sets a widget's text, icon, alignment or shape, lays it
 * out at an exact size and draws it on a bitmap with draw, then looks for an exact colour inside a
 * rectangle with has. Tests that make no assertion pass when drawing throws nothing. The lookup
 * test instead opens a small SQLite database through No1System.Init and clears Config.Db in a
 * finally block.
 */
package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1Label;
import com.quavinex.no1system.No1LookupEdit;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The no1system widgets drawn for real: labels, buttons and table shapes, the lookup spinner and the value label. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Lays the view out at w x h pixels and draws it on a transparent bitmap. */
	private static Bitmap draw(View v, int w, int h) {
		// EXACTLY specs force the view to exactly w x h whatever size it asks for, and layout must
		// come before draw, because an unlaid view has zero width and height and draws nothing.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Whether a pixel of the colour lies in the rectangle. */
	private static boolean has(Bitmap b, int color, int left, int top, int right, int bottom) {
		// Right and bottom are excluded, so (0, 0, 600, 10) scans rows 0 to 9 only. The match is
		// exact ARGB, so anti-aliased edge pixels that are only partly white never count.
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (b.getPixel(x, y) == color) return true;
		return false;
	}

	@Test
	public void lookupEditLoadsTheRowsOfTheNamedTable() throws Exception {
		// A null database name gives an in-memory database, and onCreate runs on its first open,
		// filling DVT with the two rows whose count is checked below.
		No1System.Init(new SQLiteOpenHelper(ctx, null, null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE DVT (ID TEXT, NAME TEXT)");
				db.execSQL("INSERT INTO DVT VALUES ('1', 'Ly'), ('2', 'Chai')");
			}
			public void onUpgrade(SQLiteDatabase db, int o, int n) {
			}
		});
		No1LookupEdit edit = new No1LookupEdit(ctx);
		try {
			edit.LoadData("DVT");
		} finally {
			Config.Db = null;
		}
		assertEquals(2, edit.getAdapter().getCount());
	}

	@Test
	public void labelShowsOnlyTheLatestValueAfterAnEmptyText() {
		No1Label l = new No1Label(ctx);
		l.SetValue("12");
		l.SetValue("30");
		assertEquals("30", l.getText().toString());
	}

	@Test
	public void labelDrawsItsIconWithTheTextMiddleRightOrBottomCenter() {
		for (int align : new int[] { TsLabel.TEXT_ALIGN_MIDDLE_RIGHT, TsLabel.TEXT_ALIGN_BOTTOM_CENTER }) {
			TsLabel l = new TsLabel(ctx);
			// A new ARGB_8888 bitmap is fully transparent, so the icon leaves no mark and only
			// drawing without an exception is checked for each alignment.
			l.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			l.setTextAlign(align);
			draw(l, 200, 50);
		}
	}

	@Test
	public void boundLabelWithEmptyTextDrawsItsValue() {
		TsLabel l = new TsLabel(ctx);
		l.setText("");
		l.setBinding(true);
		l.SetValue("125");
		assertTrue(has(draw(l, 200, 50), Color.WHITE, 0, 0, 200, 50));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w960dp-h550dp-land-xhdpi")
	public void autoSizedTextStaysInsideTheViewOnADenseScreen() {
		TsLabel l = new TsLabel(ctx);
		l.setText("Bàn 12");
		Bitmap label = draw(l, 600, 110);
		assertTrue(has(label, Color.WHITE, 0, 0, 600, 110));
		// White in the label but none in its top 10 of 110 rows means the auto-sized text did not
		// reach the top edge.
		assertFalse(has(label, Color.WHITE, 0, 0, 600, 10));
		TsButton b = new TsButton(ctx);
		b.setText("OK");
		assertFalse(has(draw(b, 330, 120), Color.BLACK, 0, 0, 330, 10));
	}

	@Test
	public void squareTableWithThreeChairsDrawsItsCrossBarsInsideTheView() {
		TsButton b = new TsButton(ctx);
		b.setButtonShape(TsButton.BUTTON_SQUARE);
		b.setNumChairs(TsButton.CHAIR_THREE);
		b.setFontSize(8);
		assertEquals(Color.YELLOW, draw(b, 240, 200).getPixel(35, 80));
	}

	@Test
	public void buttonDrawnWhileUpdatingBeforeItsFirstLayout() {
		TsButton b = new TsButton(ctx);
		b.beginUpdate();
		draw(b, 100, 50);
	}

	@Test
	public void middleRightTextStaysBesideTheButtonIcon() {
		TsButton b = new TsButton(ctx, Robolectric.buildAttributeSet().addAttribute(R.attr.textAlign, "MiddleRight")
				.addAttribute(R.attr.fontSize, "10").build());
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		b.setIcon(icon);
		b.setText("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		Bitmap shot = draw(b, 300, 60);
		// Every pixel from x 6 to 49 and y 6 to 53 must stay pure red, so the long middle-right
		// text may not be painted over that area.
		for (int x = 6; x < 50; x++)
			for (int y = 6; y < 54; y++)
				assertEquals(Color.RED, shot.getPixel(x, y));
	}
}
