/*
 * Drives TableScreen and the dialogs it opens: area and table browsing in both the tile grid and
 * the designed layout, opening and locking tables, the open-invoice list, statistics, About, log
 * out and a lost connection. Invoices and locks are made directly on the server under the ADMIN or
 * LAN ids, apart from the screen's own login. Status changes reach the screen only when refresh
 * advances the main looper by 15 seconds. names and tile read whichever layout
 * No1Config.SuDungGiaoDienThietKe selects.
 */
package com.selrefen.pos;

import static com.selrefen.pos.TestHost.add;
import static com.selrefen.pos.TestHost.as;
import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.ok;
import static com.selrefen.pos.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsGrid;
import com.selrefen.classes.No1Config;
import com.selrefen.classes.TableLocker;
import com.selrefen.com.OrderLine;
import com.selrefen.com.TableButton;
import com.selrefen.com.ThongKeLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import posserver.PosServer;

/** TableScreen (J9-J14): areas and tables, opening a table, open invoices, statistics, About, log out. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {
	/**
	 * The acting ids for direct server calls, used to make invoices and locks under another user.
	 */
	private static final String ADMIN = "1234", LAN = "4321";
	/**
	 * The tables of the first area in display order; names() is compared with equals, so order
	 * matters.
	 */
	private static final List<String> FLOOR = Arrays.asList("Bàn 1", "Bàn 2", "Bàn 3", "Bàn 4", "Bàn 5", "Bàn 6");
	private PosServer server;
	/**
	 * Set by open() and read by every helper that looks at the screen.
	 */
	private TableScreen ts;

	@Before
	public void setUp() {
		server = TestHost.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		TestHost.end(server);
	}

	@Test
	public void j9BrowsesTheAreasTablesWithTheirLiveStatus() throws Exception {
		// Made before login, so Bàn 2 must already be shown as busy.
		add(LAN, "102", "1", 1, 45000);
		open("Admin", "123", FLOOR);
		TableButton b1 = tile("Bàn 1");
		assertEquals("1", b1.IconName);
		assertNotNull(Cache.AnhKhuVuc.get(b1.IconName));
		assertTrue(busy("Bàn 2"));
		assertFalse(b1.Using);
		// Added while the screen is open, so Bàn 5 turns busy only after the timer tick.
		add(LAN, "105", "5", 1, 25000);
		refresh();
		TestHost.waitFor(() -> busy("Bàn 5"));
		area(1, Arrays.asList("SV 1", "SV 2", "SV 3", "SV 4"));
		area(2, Arrays.asList());
		area(0, FLOOR);
		// Switching areas and coming back keeps the busy state that the refresh found.
		assertTrue(busy("Bàn 5"));
	}

	@Test
	public void j9DesignedLayoutPlacesTheTablesAndMarksTheBusyOnes() throws Exception {
		add(ADMIN, "103", "1", 1, 45000);
		open("Lan", "456", FLOOR);
		TsButton b1 = (TsButton) tile("Bàn 1"), b2 = (TsButton) tile("Bàn 2"), b4 = (TsButton) tile("Bàn 4");
		AbsoluteLayout.LayoutParams p1 = lp(b1), p2 = lp(b2), p4 = lp(b4);
		View grKhuVuc = ts.findViewById(R.id.grKhuVuc);
		// Design coordinates are scaled from a 1024-wide plan to the width left beside the area
		// grid, so a design x of 380 lands at (int)(380 × xRate).
		float xRate = (float) (ts.getResources().getDisplayMetrics().widthPixels - grKhuVuc.getWidth()) / 1024;
		assertEquals((int) (380 * xRate), p2.x);
		assertEquals((int) (240 * xRate), p1.width);
		assertEquals(p1.y, p2.y);
		// Bàn 4 sits on a lower row than Bàn 1, below its bottom edge.
		assertTrue(p4.y > p1.y + p1.height);
		assertTrue(p2.x + p2.width <= grKhuVuc.getLeft());
		// Bàn 3 is marked hot by the invoice made on table 103 before login.
		assertTrue(((TsButton) tile("Bàn 3")).getHot());
		assertFalse(b1.getHot());
		add(ADMIN, "101", "1", 1, 45000);
		refresh();
		TestHost.waitFor(b1::getHot);
		area(1, Arrays.asList("SV 1", "SV 2", "SV 3", "SV 4"));
		area(2, Arrays.asList());
	}

	@Test
	public void j10OpensATableAndReleasesItWhenTheOrderScreenCloses() throws Exception {
		String id = add(LAN, "101", "1", 2, 45000);
		open("Admin", "123", FLOOR);
		OrderAe form = TestHost.openOrder(ts, "Bàn 1");
		assertEquals("Bàn: Bàn 1", text(form, R.id.lblTenBan));
		assertEquals("Phở bò", firstLine(form));
		assertEquals("90,000", text(form, R.id.numTongCong));
		// While Admin holds the table, the status call made as Lan returns the holder's name as
		// its message.
		assertEquals("Admin", as(LAN, "101", "trang-thai-ban").getMessage());
		click(form, R.id.btnThoat);
		assertFalse(form.isShowing());
		// Closing the order screen releases the lock, after which the status call succeeds and
		// returns the invoice id.
		TestHost.waitFor(() -> as(LAN, "101", "trang-thai-ban").IsOK());
		assertEquals(id, as(LAN, "101", "trang-thai-ban").getData());
	}

	@Test
	public void aTableHeldByAnotherUserIsRefusedWithThatUsersName() throws Exception {
		// Lan locks table 102 before Admin logs in.
		assertTrue(as(LAN, "102", "lock-table").IsOK());
		open("Admin", "123", FLOOR);
		tile("Bàn 2").performClick();
		TestHost.waitFor(() -> TestHost.message() != null && !No1System.waitingDialog);
		// The refusal names the user holding the lock by their full name.
		assertEquals("BÀN Bàn 2 ĐANG ĐƯỢC THAO TÁC BỞI Nguyễn Thị Lan", closeMessage());
		assertFalse(ShadowDialog.getLatestDialog() instanceof OrderAe);
		// the tables keep refreshing after the refused open
		add(LAN, "101", "1", 1, 45000);
		// The timer keeps running after the refusal, so the new invoice on 101 still shows up.
		refresh();
		TestHost.waitFor(() -> busy("Bàn 1"));
		assertTrue(as(LAN, "102", "unlock-table").IsOK());
		OrderAe form = TestHost.openOrder(ts, "Bàn 2");
		assertEquals("Bàn: Bàn 2", text(form, R.id.lblTenBan));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnSave).getVisibility());
		// a table locker lets the table go
		new TableLocker("102").UnLockAndStop();
		// Once the locker lets go, Lan can take the lock on 102 again.
		TestHost.waitFor(() -> as(LAN, "102", "lock-table").IsOK());
	}

	@Test
	public void j11ListsTheOpenInvoicesAndOpensTheChosenOnesTable() throws Exception {
		add(LAN, "102", "1", 2, 45000);
		add(ADMIN, "201", "5", 1, 25000);
		open("Admin", "123", FLOOR);
		click(ts, R.id.btnDangMo);
		TimKiemHoaDon list = TestHost.dialog();
		TsGrid gr = (TsGrid) list.findViewById(R.id.grHoaDon);
		// Only the two open invoices are listed, one on 102 and one on 201.
		TestHost.waitFor(() -> gr.getChildCount() == 2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			ThongKeLine line = (ThongKeLine) gr.getChildAt(i);
			shown.add(line.TenBan + " | " + line.TenHang + " | " + line.TongCong);
		}
		assertEquals(Arrays.asList("Bàn: Bàn 2 | 2 Phở bò | 90,000", "Bàn: SV 1 | 1 Cà phê sữa | 25,000"), shown);
		// Opens the SV 1 invoice, which closes the list and opens that table.
		gr.getChildAt(1).performClick();
		assertFalse(list.isShowing());
		OrderAe form = TestHost.orderAe();
		assertEquals("Bàn: SV 1", text(form, R.id.lblTenBan));
		// Opening from the list sets the current table id to 201.
		assertEquals("201", Config.DBANID);
		assertEquals("Admin", as(LAN, "201", "trang-thai-ban").getMessage());
		assertEquals("Cà phê sữa", firstLine(form));
	}

	@Test
	public void j12ShowsTheInvoicesTheUserPaidTheirTotalAndOnesDetail() throws Exception {
		// 2 × 4,500,025 = 9,000,050.
		pay(ADMIN, add(ADMIN, "101", "1", 2, 4500025));
		pay(ADMIN, add(ADMIN, "202", "5", 1, 8000005));
		// Lan's payment and the unpaid invoice on 104 are left out of Admin's statistics.
		pay(LAN, add(LAN, "103", "10", 1, 120000));
		add(ADMIN, "104", "6", 3, 5000);
		open("Admin", "123", FLOOR);
		click(ts, R.id.btnThongKe);
		ThongKe stats = TestHost.dialog();
		TsGrid gr = (TsGrid) stats.findViewById(R.id.grDonHang);
		TestHost.waitFor(() -> gr.getChildCount() == 2 && !No1System.waitingDialog);
		// summed without losing money on large sums
		assertEquals("TỔNG CỘNG: 17,000,055", text(stats, R.id.lblTongTien));
		assertTrue(text(stats, R.id.lblTieuDe).endsWith(" - Admin"));
		assertEquals("Bàn: SV 2", ((ThongKeLine) gr.getChildAt(1)).TenBan);
		gr.getChildAt(0).performClick();
		TsGrid detail = (TsGrid) stats.findViewById(R.id.grDetail);
		TestHost.waitFor(() -> detail.getChildCount() == 1 && !No1System.waitingDialog);
		assertEquals("Bàn: Bàn 1", text(stats, R.id.lblTenBan));
		// The first row is the Bàn 1 invoice at 9,000,050.
		assertEquals("9,000,050", text(stats, R.id.lblTongCong));
		OrderLine line = (OrderLine) detail.getChildAt(0);
		assertEquals("Phở bò 2.00 9,000,050", line.itemName + " " + line.qty + " " + line.amount);
		click(stats, R.id.btnThoat);
		assertFalse(stats.isShowing());
	}

	@Test
	public void j13AboutAndJ14LogOut() throws Exception {
		open("Admin", "123", FLOOR);
		click(ts, R.id.btnThongTin);
		About about = TestHost.dialog();
		assertTrue(about.isShowing());
		assertEquals(String.valueOf(No1System.GetDeviceId()), text(about, R.id.txtMaMay));
		click(about, R.id.btnCancel);
		assertFalse(about.isShowing());
		click(ts, R.id.btnDangXuat);
		// Logging out finishes the activity.
		assertTrue(ts.isFinishing());
	}

	@Test
	public void aLostConnectionFoundByTheRefreshClosesTheScreen() throws Exception {
		open("Admin", "123", FLOOR);
		// Stops the server so that the next refresh cannot reach it.
		server.stop();
		refresh();
		TestHost.waitFor(() -> TestHost.message() != null);
		assertEquals(ts.getString(R.string.KhongTheKetNoiToiMayChuMoiBanKiemTraLaiMang), closeMessage());
		assertTrue(ts.isFinishing());
		// Starts a new server, so that tearDown has one to end.
		server = PosServer.start(6868);
	}

	// ---- the screen as a user sees and taps it ----------------------------------------------------

	private void open(String user, String pass, List<String> tables) throws Exception {
		ts = TestHost.tables(user, pass);
		// Waits until the loading dialog has closed and the shown tables match, in order.
		TestHost.waitFor(() -> !No1System.waitingDialog && names().equals(tables));
	}

	/** The tables shown: the tiles of the grid, or the visible positioned buttons of the designed layout. */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		TsGrid gr = (TsGrid) ts.findViewById(R.id.grTable);
		// In the designed layout the buttons sit beside the grid in its parent, not inside the
		// grid.
		ViewGroup parent = No1Config.SuDungGiaoDienThietKe ? (ViewGroup) gr.getParent() : gr;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof TableButton) names.add(((TableButton) v).TableName);
			else if (v instanceof TsButton && ((TsButton) v).getTagRow() != null && v.getVisibility() == View.VISIBLE)
				names.add(((TsButton) v).getText());
		}
		return names;
	}

	/** The table's tile, or its positioned button in the designed layout. */
	private <T extends View> T tile(String name) {
		// Looks the view up by its NAME; the cast is unchecked, so asking for the wrong type fails
		// where the result is used.
		View v = TestHost.find(ts, "NAME", name);
		assertNotNull("no table " + name, v);
		return (T) v;
	}

	private boolean busy(String name) {
		// Only fits grid tiles; designed-layout buttons report busy through getHot.
		return this.<TableButton>tile(name).Using;
	}

	/** Taps the area cell at index and waits for its tables. */
	private void area(int index, List<String> tables) {
		TsGrid gr = (TsGrid) ts.findViewById(R.id.grKhuVuc);
		// performClick returns true only when the cell has a click listener.
		assertTrue(gr.getChildAt(index).performClick());
		TestHost.waitFor(() -> !No1System.waitingDialog && names().equals(tables));
		// The selected area must be the cached area row at the same index.
		assertEquals(Cache.dtKhuVuc.Rows(index).GetID(), gr.getSelectedID());
	}

	/** Lets the 15 s refresh timer tick. */
	private static void refresh() {
		// Advances the main looper's clock by 15 seconds, which runs the timer callbacks that fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	private static String firstLine(OrderAe form) {
		return ((TsGrid) form.findViewById(R.id.grDetail)).getDataSource().get(0).GetString("TENHANG");
	}

	private static AbsoluteLayout.LayoutParams lp(View v) {
		return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
	}

	private static void pay(String user, String id) {
		// 10,000,000 tendered covers each of these totals, and PRINT=false keeps the printer
		// empty.
		ok(as(user, "", "thanh-toan", "TDONHANGID=" + id, "KHACHDUA=10000000.0", "USERID=" + user, "PRINT=false"));
	}
}
