/*
 * Logs in the kitchen user before each test, queues dishes with sendToKitchen through the server's
 * order calls, then opens ManHinhBep and reads its lists as strings made of each row's visible
 * texts joined by "|". In the order view, flat positions count group headers and open dishes
 * together, and the helpers turn those positions into clicks. Waits on waitingDialog keep each
 * read after the screen's server call has ended.
 */
package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.selrefen.classes.No1Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import posserver.PosServer;

/** The kitchen screen (J38–J41) of the kitchen user Bep, with dishes sent to the kitchen through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManHinhBepTest {
	/**
	 * The header text the screen shows while no dish is queued, in both views.
	 */
	private static final String EMPTY = "KHÔNG CÓ MÓN NÀO ĐƯỢC YÊU CẦU";
	private PosServer server;
	private ManHinhBep bep;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start();
		TestHost.login("Bep", "123");
		assertTrue(No1Config.SuDungManHinhBep);
	}

	@After
	public void tearDown() throws InterruptedException {
		TestHost.end(server);
	}

	@Test
	public void showsTheQueueByOrderWithTheirDishesAndRefreshes() throws Exception {
		sendToKitchen("101", "1", "2", "Ít cay", "2", "1", "");
		sendToKitchen("102", "3", "1", "");
		open();
		List<String> rows = expandAll();
		// Two order headers plus three dish rows: 1 + 2 for the first order and 1 + 1 for the
		// second.
		assertEquals(5, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Bàn 1 - "));
		assertEquals(List.of("Phở bò|Ít cay|2|Chế biến|Trả món", "Cơm gà||1|Chế biến|Trả món"), rows.subList(1, 3));
		assertTrue(rows.get(3), rows.get(3).startsWith("Bàn 2 - "));
		assertEquals("Bún chả||1|Chế biến|Trả món", rows.get(4));
		ExpandableListView lv = list();
		// Flat row 1 is Phở bò under the first header, and clicking it shows the dish name as a
		// toast.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("Phở bò", ShadowToast.getTextOfLatestToast());

		sendToKitchen("103", "5", "3", "");
		click(R.id.btnRefresh);
		rows = rows(lv);
		// The refresh reloads the list with every order closed, so only the three headers are
		// rows.
		assertEquals(3, rows.size());
		assertTrue(rows.get(2), rows.get(2).startsWith("Bàn 3 - "));
		// With groups 0 and 1 closed, group 2 sits at flat row 2 and its first dish at row 3.
		assertEquals("Cà phê sữa||3|Chế biến|Trả món", expand(2).get(3));
		// two quick refreshes list each order once
		TestHost.overlap(() -> { TestHost.click(bep, R.id.btnRefresh); TestHost.click(bep, R.id.btnRefresh); });
		// The count stays 3 after the overlapping refreshes, so no order is added twice.
		assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void showsTheQueueByDishWithCookingAndWaiting() {
		sendToKitchen("101", "1", "2", "Ít cay", "2", "1", "");
		sendToKitchen("102", "1", "1", "Ít cay");
		open();
		expandAll();
		press(1, R.id.btnCheBien);
		click(R.id.btnMon);
		assertEquals(View.INVISIBLE, list().getVisibility());
		AbsListView detail = bep.findViewById(R.id.lvDetail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// Both Phở bò lines carry the note Ít cay and merge: 2 + 1 = 3, of which the 2 from the
		// first order are cooking and 1 is waiting.
		assertEquals(List.of("Phở bò|Ít cay|SL:|3|Đang chế biến:|2|Đang chờ:|1", "Cơm gà||SL:|1|Đang chế biến:|0|Đang chờ:|1"), rows(detail));
		click(R.id.btnOrder);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void startsCookingADish() {
		sendToKitchen("101", "1", "2", "Ít cay", "2", "1", "");
		open();
		expandAll();
		press(1, R.id.btnCheBien);
		// A cooking row is yellow with btnCheBien hidden; row 2, Cơm gà, is untouched.
		assertCooking(child(1), true);
		assertCooking(child(2), false);
		click(R.id.btnRefresh);
		expandAll();
		// After the refresh the server still marks Phở bò as cooking.
		assertCooking(child(1), true);
		assertCooking(child(2), false);
	}

	@Test
	public void servesDishesAndDropsAnOrderWithItsLastDish() {
		sendToKitchen("101", "1", "2", "Ít cay", "2", "1", "");
		sendToKitchen("102", "3", "1", "");
		open();
		expandAll();
		// The flat rows are header 1, Phở bò, Cơm gà, header 2, Bún chả; serving row 4, the only
		// dish of the second order, removes that order.
		press(4, R.id.btnTraMon);
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
		press(1, R.id.btnCheBien);
		press(1, R.id.btnTraMon);
		// Once Phở bò is cooked and served, Cơm gà moves up to row 1 and is not marked as cooking.
		assertEquals(List.of("Cơm gà||1|Chế biến|Trả món"), rows(list()).subList(1, 2));
		assertCooking(child(1), false);
		click(R.id.btnRefresh);
		assertEquals(2, expandAll().size());
		assertEquals(List.of("Cơm gà||1|Chế biến|Trả món"), rows(list()).subList(1, 2));
		press(1, R.id.btnTraMon);
		assertEquals(0, list().getExpandableListAdapter().getGroupCount());
		assertEquals(EMPTY, ((TextView) bep.findViewById(R.id.txtHeader)).getText().toString());
	}

	@Test
	public void servesTwoDishesOfAnOrderInQuickSuccession() throws Exception {
		sendToKitchen("101", "1", "2", "", "2", "1", "", "5", "3", "");
		open();
		expandAll();
		// Serving two dishes of one order with overlapping clicks must leave only the third, Cà
		// phê sữa.
		TestHost.overlap(() -> { TestHost.click(child(1), R.id.btnTraMon); TestHost.click(child(2), R.id.btnTraMon); });
		assertEquals(List.of("Cà phê sữa||3|Chế biến|Trả món"), rows(list()).subList(1, 2));
	}

	@Test
	public void showsAnEmptyQueueInBothViews() {
		open();
		assertEquals(EMPTY, ((TextView) bep.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals(0, list().getExpandableListAdapter().getGroupCount());
		click(R.id.btnMon);
		assertEquals(0, ((AbsListView) bep.findViewById(R.id.lvDetail)).getAdapter().getCount());
		sendToKitchen("101", "3", "1", "");
		// Switching back to the order view reloads the queue, so the dish sent in the meantime
		// appears and the header no longer reads EMPTY.
		click(R.id.btnOrder);
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
		assertEquals("MÀN HÌNH BẾP", ((TextView) bep.findViewById(R.id.txtHeader)).getText().toString());
	}

	// ---- the order screen's part: dishes added to a table's order, then its kitchen print ------------

	/** Adds (item, quantity, note) triples to the open order of a table and sends them to the kitchen. */
	private static void sendToKitchen(String table, String... lines) {
		// Lines are read three at a time; each add returns the order id, and the last one names
		// the order sent to the kitchen.
		String order = "";
		for (int i = 0; i < lines.length; i += 3)
			order = TestHost.add(Config.UserID, table, lines[i], Double.parseDouble(lines[i + 1]), TestHost.price(lines[i]), lines[i + 2]);
		// Sends the order's lines through the in-che-bien call, and ok requires the answer to be
		// OK.
		TestHost.ok(TestHost.as(Config.UserID, table, "in-che-bien", "TDONHANGID=" + order, "thoat=false"));
	}

	// ---- the screen ------------------------------------------------------------------------------

	private void open() {
		bep = TestHost.open(ManHinhBep.class).get();
		// Waits until the first load has ended and the list has an adapter.
		TestHost.waitFor(() -> !No1System.waitingDialog && list().getExpandableListAdapter() != null);
	}

	private ExpandableListView list() {
		return bep.findViewById(R.id.lvOrder);
	}

	private void click(int id) {
		TestHost.click(bep, id);
		TestHost.waitFor(() -> !No1System.waitingDialog);
	}

	/** Taps every closed order open, as the cook does, and returns the rows shown. */
	private List<String> expandAll() {
		// Going from the last group back, opening a group never moves the flat positions of the
		// groups before it.
		for (int g = list().getExpandableListAdapter().getGroupCount() - 1; g >= 0; g--)
			expand(g);
		return rows(list());
	}

	/** Taps a closed order open and returns the rows shown. */
	private List<String> expand(int group) {
		ExpandableListView lv = list();
		int pos = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		if (!lv.isGroupExpanded(group))
			assertTrue(lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, group));
		return rows(lv);
	}

	/** The row at a flat position of the order list, after a layout pass. */
	private View child(int pos) {
		TestHost.waitFor(() -> true);
		return list().getChildAt(pos);
	}

	/** A button of the dish at a flat position of the order list. */
	private void press(int pos, int button) {
		TestHost.click(child(pos), button);
		TestHost.waitFor(() -> !No1System.waitingDialog);
	}

	private static List<String> rows(AbsListView lv) {
		TestHost.waitFor(() -> true);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(texts(lv.getChildAt(i), new StringBuilder()).substring(1));
		return rows;
	}

	/** The texts of a row's visible views, "|"-separated. */
	private static StringBuilder texts(View v, StringBuilder sb) {
		// Hidden views are skipped along with their children, so a cooking row lacks the text of
		// btnCheBien.
		if (v.getVisibility() != View.VISIBLE)
			return sb;
		if (v instanceof TextView)
			sb.append('|').append(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		return sb;
	}

	private static void assertCooking(View row, boolean cooking) {
		// Any background other than a ColorDrawable counts as not yellow.
		int colour = row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
		assertEquals(cooking, colour == Color.YELLOW);
		assertEquals(cooking ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.btnCheBien).getVisibility());
	}
}
