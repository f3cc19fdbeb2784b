/*
 * Checks that IntentEx extras survive a Parcel round trip, that starting a screen by class or by
 * intent uses the same request code, and that a Row reads back a date it stored. setUp starts a
 * server and logs in so that No1System.ActiveContext is a Login.
 */
package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.quavinex.no1system.Date;
import com.quavinex.no1system.IntentEx;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import posserver.PosServer;

/** The shared library's own calls that no screen makes yet: screen intents with their extras, and dates kept in a row. */
@RunWith(RobolectricTestRunner.class)
public class No1SystemTest {
	private PosServer server;
	private Login login;

	/** A screen's intent, as IntentEx is made to be subclassed: it puts and reads its own extras. */
	private static class OrderIntent extends IntentEx {
		OrderIntent(Class<?> cls) { super(cls); }
		OrderIntent(Intent intent) { super(intent); }
		/**
		 * Each value goes under its own key, and the getters below read it back.
		 */
		void put(Row row, Table tbl, java.util.Date date) { PutData("row", row); PutData("tbl", tbl); PutData("ngay", date); }
		Row row() { return GetRow("row"); }
		Table table() { return GetTable("tbl"); }
		java.util.Date ngay() { return GetDate("ngay"); }
	}

	@Before
	public void setUp() {
		server = TestHost.start();
		login = (Login) No1System.ActiveContext;
	}

	@After
	public void tearDown() throws InterruptedException {
		TestHost.end(server);
	}

	@Test
	public void aRowATableAndAnAfternoonTimeComeBackFromAParcelledIntent() {
		Row row = new Row("DMATHANG", "1");
		row.Put("NAME", "Cà phê");
		Table tbl = new Table();
		tbl.Columns.add("NAME");
		tbl.Rows.add(row);
		// Calendar months are 0-based, so 2 is March; the 15:30 time checks that the time of day
		// survives as well.
		java.util.Date ngay = new GregorianCalendar(2024, 2, 5, 15, 30, 0).getTime();
		OrderIntent sent = new OrderIntent(TableScreen.class);
		sent.put(row, tbl, ngay);
		Parcel parcel = Parcel.obtain();
		// Writing to a Parcel and rebuilding the intent with Intent.CREATOR pushes every extra
		// through parcelling, as passing between activities does.
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		OrderIntent got = new OrderIntent(Intent.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		assertEquals("Cà phê", got.row().GetString("NAME"));
		assertEquals("Cà phê", got.table().Rows(0).GetString("NAME"));
		assertEquals(ngay, got.ngay());
	}

	@Test
	public void aScreenStartedThroughItsIntentGetsTheScreensRequestCode() {
		No1System.StartActivity(TableScreen.class);
		No1System.StartActivity(new OrderIntent(TableScreen.class));
		// Each call to getNextStartedActivityForResult takes the next start in order: first the
		// one by class, then the one by intent.
		assertEquals(No1System.GetRequestCode(TableScreen.class), shadowOf(login).getNextStartedActivityForResult().requestCode);
		assertEquals(No1System.GetRequestCode(TableScreen.class), shadowOf(login).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aDatePutInARowReadsBack() {
		Row row = new Row("TDONHANG", "1");
		// The month is 1-based here, so this is 5 March 2024 at midnight.
		Date ngay = new Date(2024, 3, 5);
		row.PutDate("NGAY", ngay);
		assertEquals(ngay, row.GetDate("NGAY"));
	}
}
