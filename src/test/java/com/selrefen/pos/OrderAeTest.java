/*
 * Tests the invoice dialog OrderAe end to end. Each test logs in through TestHost, opens
 * TableScreen, taps a table tile and drives the dialog, while server state is set up and read
 * through TestHost calls made as another user. Screen and server work finishes later, so reads go
 * through waitFor or eventually, which polls until the expected value shows. The static server and
 * screen are shared with the helpers, and stop ends the server after each test.
 */
package com.selrefen.pos;

import static com.selrefen.pos.TestHost.add;
import static com.selrefen.pos.TestHost.as;
import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.find;
import static com.selrefen.pos.TestHost.invoice;
import static com.selrefen.pos.TestHost.keys;
import static com.selrefen.pos.TestHost.number;
import static com.selrefen.pos.TestHost.ok;
import static com.selrefen.pos.TestHost.shown;
import static com.selrefen.pos.TestHost.tap;
import static com.selrefen.pos.TestHost.text;
import static com.selrefen.pos.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.quavinex.no1system.No1System;
import com.selrefen.classes.No1Config;
import com.selrefen.com.ItemLine;
import com.selrefen.com.OrderLine;
import com.selrefen.com.TableButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import posserver.PosServer;

/** The invoice of a table (OrderAe), opened from a table tile of TableScreen: J15–J18, J34. */
@RunWith(RobolectricTestRunner.class)
public class OrderAeTest {
	/** The user id that another device's calls carry. */
	static final String OTHER = "1";
	static PosServer server;
	static TableScreen screen;

	@After
	public void stop() throws InterruptedException {
		stopServer();
	}

	static void stopServer() throws InterruptedException {
		TestHost.end(server);
		server = null;
	}

	// ---- helpers, also used by PaymentTest ---------------------------------------------------------

	/** Logs in behind the licence check and opens TableScreen. */
	static void start(String user, String pass) throws Exception {
		server = TestHost.start();
		screen = TestHost.tables(user, pass);
		// Set only after the login and the table screen are open; the static setting then stays
		// for the rest of the test.
		No1Config.ChoPhepKhachNo = false;
	}

	/** Taps the area (null: the first one) and the table's tile, and waits for its invoice and the catalogue. */
	static OrderAe openTable(String area, String table) {
		// The Bàn 1 tile shows that the table screen has loaded its tables.
		TestHost.waitFor(() -> !No1System.waitingDialog && find(screen, "NAME", "Bàn 1") != null);
		if (area != null) tap(screen, "NAME", area);
		return TestHost.openOrder(screen, table);
	}

	static boolean visible(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The invoice lines as grDetail shows them: quantity, name, amount (note). */
	static List<String> lines(OrderAe d) {
		List<String> l = new ArrayList<>();
		for (OrderLine o : TestHost.cells(d.findViewById(R.id.grDetail), OrderLine.class))
			l.add(o.qty + " " + o.itemName + " " + o.amount + (o.note.isEmpty() ? "" : " (" + o.note + ")"));
		return l;
	}

	/** The names on the catalogue tiles (grItem). */
	static List<String> items(OrderAe d) {
		List<String> l = new ArrayList<>();
		for (ItemLine o : TestHost.cells(d.findViewById(R.id.grItem), ItemLine.class)) l.add(o.itemName);
		return l;
	}

	/** Waits until the value is the expected one, then asserts it. */
	static void eventually(Object expected, Supplier<Object> actual) {
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds, letting queued work run and sleeping 20 ms each round; on
		// timeout the final assert reports the last value.
		while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
			TestHost.waitFor(() -> true);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertEquals(expected, actual.get());
	}

	// ---- jobs --------------------------------------------------------------------------------------

	@Test
	public void j15ShowsTheInvoiceWithItsLinesSummaryRowsAndTotal() throws Exception {
		start("Admin", "123");
		String id = add(OTHER, "102", "1", 2, 45000);
		add(OTHER, "102", "5", 1, 25000);
		// Per the asserts below, Field 5 and Field 6 set the invoice's 10% service fee and 8% tax
		// rate.
		ok(as(OTHER, "", "chuc-nang-khac", "TDONHANGID=" + id, "Field=5", "Value=10"));
		ok(as(OTHER, "", "chuc-nang-khac", "TDONHANGID=" + id, "Field=6", "Value=8"));
		OrderAe d = openTable(null, "Bàn 2");
		assertEquals("Bàn: Bàn 2", text(d, R.id.lblTenBan));
		assertEquals("Số: HD1001", text(d, R.id.lblSo));
		eventually(Arrays.asList("2.00 Phở bò 90,000", "1.00 Cà phê sữa 25,000"), () -> lines(d));
		assertEquals("115,000", text(d, R.id.numTienHang));
		assertEquals("10%", text(d, R.id.numTiLePhiDichVu));
		assertEquals("11,500", text(d, R.id.numTienPhiDichVu));
		assertEquals("8%", text(d, R.id.numTiLeThue));
		assertEquals("10,120", text(d, R.id.numTienThue));
		// Worked: 2 × 45,000 + 25,000 = 115,000; a 10% fee is 11,500; 8% tax on 126,500 is 10,120;
		// the total is 136,620.
		assertEquals("136,620", text(d, R.id.numTongCong));
		// Admin's settings: item discount, service fee and tax rows, no time charge, no combined discount
		for (int id2 : new int[] {R.id.lblTienHang, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.lblTongCong, R.id.btnSoKhach})
			assertTrue(visible(d, id2));
		for (int id2 : new int[] {R.id.lblTienGio, R.id.lblGiamGiaGio, R.id.lblGiamGiaTong, R.id.btnSave})
			assertFalse(visible(d, id2));
		int[] rows = {R.id.lblTienHang, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.lblTongCong};
		// The five summary rows must stand in this order from top to bottom.
		for (int i = 1; i < rows.length; i++)
			assertTrue(d.findViewById(rows[i - 1]).getTop() < d.findViewById(rows[i]).getTop());
	}

	@Test
	public void j16BrowsesTheCatalogueByGroupAndSearchesByName() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		eventually(Arrays.asList("Phở bò", "Cơm gà", "Bún chả", "Gỏi cuốn"), () -> items(d));
		tap(d, "NAME", "Đồ uống");
		eventually(Arrays.asList("Cà phê sữa", "Trà đá", "Bia Sài Gòn", "Trân châu (topping)"), () -> items(d));
		tap(d, "NAME", "Hải sản");
		eventually(Arrays.asList("Cua hoàng đế (thời giá)", "Mực nướng"), () -> items(d));
		tap(d, "NAME", "Tìm kiếm");
		type("bia");
		// The search text bia finds the one item whose name contains it, ignoring case.
		eventually(Arrays.asList("Bia Sài Gòn"), () -> items(d));
	}

	@Test
	public void j17AddsPlainMarketPriceAndOpenItemsAndTheFirstCreatesTheInvoice() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		assertEquals("Số: ", text(d, R.id.lblSo));
		tap(d, "NAME", "Phở bò");
		eventually(Arrays.asList("1.00 Phở bò 45,000"), () -> lines(d));
		// The first added item creates the invoice, so its number appears only now.
		assertEquals("Số: HD1001", text(d, R.id.lblSo));
		assertEquals("1001", invoice("101"));

		tap(d, "NAME", "Hải sản");
		tap(d, "NAME", "Cua hoàng đế (thời giá)");
		// A market-price item asks for its price on a number keypad before it is added.
		number("350000");
		eventually(2, () -> lines(d).size());

		tap(d, "NAME", "Khác");
		tap(d, "NAME", "Món khác");
		MatHangMo open = shown(MatHangMo.class);
		type(open.findViewById(R.id.txtTenHang), "Bánh flan");
		click(open, R.id.btnGiaBan);
		number("15000");
		click(open, R.id.btnDvt);
		tap(shown(ChonDonViTinh.class), "NAME", "Phần");
		assertEquals("15,000", text(open, R.id.btnGiaBan));
		assertEquals("Phần", text(open, R.id.btnDvt));
		click(open, R.id.btnOK);
		eventually(Arrays.asList("1.00 Phở bò 45,000", "1.00 Cua hoàng đế (thời giá) 350,000", "1.00 Bánh flan 15,000"), () -> lines(d));
		// 45,000 + 350,000 + 15,000 = 410,000, with no fee or tax added on this invoice.
		assertEquals("410,000", text(d, R.id.numTongCong));
	}

	@Test
	public void j17AsksTheQuantityAndANoteFromTheNoteList() throws Exception {
		// Logged in as Lan, tapping an item first asks for the quantity and a note.
		start("Lan", "456");
		OrderAe d = openTable(null, "Bàn 1");
		tap(d, "NAME", "Phở bò");
		InputQty q = shown(InputQty.class);
		keys(q, "2");
		click(q, R.id.btnGhiChu);
		ChonGhiChu notes = shown(ChonGhiChu.class);
		tap(notes, "NAME", "Ít cay");
		assertEquals("Ít cay", text(q, R.id.btnGhiChu));
		click(q, R.id.btnNext);
		eventually(Arrays.asList("2.00 Phở bò 90,000 (Ít cay)"), () -> lines(d));
		// a line's note is drawn at 0.6 of the line's size (FontSize / 1.5), here readable at 9 px and over
		OrderLine line = TestHost.cells(d.findViewById(R.id.grDetail), OrderLine.class).get(0);
		// The check holds when FontSize is at least 22.5, since 22.5 / 1.5 × 0.6 = 9.
		assertTrue(line.FontSize / 1.5f * 0.6f >= 9);
	}

	@Test
	public void j17ChoosesAPriceLevelWhenTheAreaHasNoPriceList() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable("Sân vườn", "SV 1");
		tap(d, "NAME", "Phở bò");
		ChonGiaBan prices = shown(ChonGiaBan.class);
		// This area has no price list, so the item's price levels are offered instead of a direct
		// add.
		assertEquals("GIÁ VIP: 55,000", text(prices, R.id.btnDonGia2));
		click(prices, R.id.btnDonGia2);
		eventually(Arrays.asList("1.00 Phở bò 55,000"), () -> lines(d));
		assertEquals("55,000", text(d, R.id.numTongCong));
	}

	@Test
	public void j18CreatesAnEmptyInvoiceOnceConfirmed() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 3");
		// An empty table shows Save instead of the guest count, and payment is disabled.
		assertTrue(visible(d, R.id.btnSave));
		assertFalse(visible(d, R.id.btnSoKhach));
		assertFalse(d.findViewById(R.id.btnThanhToan).isEnabled());
		click(d, R.id.btnSave);
		// The invoice is created only after the confirmation closes, and the dialog then closes by
		// itself.
		assertEquals(d.getContext().getString(R.string.BanCoMuonTaoHoaDonTrongKhong), closeMessage());
		TestHost.waitFor(() -> !d.isShowing());
		assertEquals("1001", invoice("103"));
		// The new invoice exists with zero lines, and the tile turns to Using.
		assertEquals(0, TestHost.lines("1001").Rows.size());
		TestHost.waitFor(() -> ((TableButton) find(screen, "NAME", "Bàn 3")).Using);
	}

	@Test
	public void j34LeavingSendsTheNewItemsToTheKitchenAndUnlocksTheTable() throws Exception {
		start("Lan", "456");
		add(OTHER, "101", "1", 1, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		// While the invoice is open, the table is locked against another user's lock-table call.
		assertFalse(as("1234", "101", "lock-table").IsOK());
		click(d, R.id.btnThoat);
		TestHost.waitFor(() -> !d.isShowing());
		assertTrue(server.printer.printed().get(0), server.printer.printed().get(0).contains("PHIẾU CHẾ BIẾN"));
		assertTrue(server.printer.printed().get(0).contains("1 x Phở bò"));
		// Once the dialog has closed, another user can lock the table again.
		TestHost.waitFor(() -> as("1234", "101", "lock-table").IsOK());
	}

	// ---- rules -------------------------------------------------------------------------------------

	@Test
	public void refusesALockedItemWithItsNoteAndTakesDecimalsFromADot() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		tap(d, "NAME", "Gỏi cuốn");
		// A locked item is refused with its lock note on a second line, and no invoice is created.
		assertEquals("MẶT HÀNG [Gỏi cuốn] ĐANG BỊ KHÓA\n(Hết nguyên liệu)", closeMessage());
		assertEquals("", invoice("101"));
		// ". 5" on the price keypad gives 0.5, not 5
		tap(d, "NAME", "Hải sản");
		tap(d, "NAME", "Cua hoàng đế (thời giá)");
		NumberInput price = shown(NumberInput.class);
		keys(price, ".5");
		assertEquals("0.5", text(price, R.id.lblValue));
		assertEquals(0.5f, price.Value(), 0);
		click(price, R.id.btnCancel);
		// Cancelling the price keypad adds nothing and still creates no invoice.
		assertEquals("", invoice("101"));
		assertTrue(lines(d).isEmpty());
	}

	@Test
	public void hidesThePricesTotalAndPaymentWhenPricesMayNotBeSeen() throws Exception {
		start("Admin", "123");
		add(OTHER, "102", "1", 2, 45000);
		// Set before the table opens, so the dialog is built with prices hidden.
		No1Config.XemDonGiaTrongHoaDonBanHang = false;
		OrderAe d = openTable(null, "Bàn 2");
		eventually(1, () -> lines(d).size());
		for (int id : new int[] {R.id.numTongCong, R.id.lblTongCong, R.id.numTienHang, R.id.lblTienHang, R.id.btnThanhToan,
				R.id.btnGiamGia, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.numTienThue})
			assertFalse(visible(d, id));
	}
}
