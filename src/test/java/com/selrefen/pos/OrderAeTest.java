package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.IGridItem;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsLabel;
import com.selrefen.classes.No1Config;
import com.selrefen.com.ItemLine;
import com.selrefen.com.OrderLine;
import com.selrefen.com.TableButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import posserver.PosServer;

/** The invoice of a table (OrderAe), opened from a table tile of TableScreen: J15–J18, J34. */
@RunWith(RobolectricTestRunner.class)
public class OrderAeTest {
	static PosServer server;
	static ActivityController<TableScreen> screen;
	static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

	@After
	public void stop() {
		stopServer();
	}

	static void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	// ---- helpers, also used by PaymentTest ---------------------------------------------------------

	/** Logs in behind the licence check and opens TableScreen. */
	static void start(String user, String pass) throws Exception {
		server = TestHost.startServer(TestHost.open(Login.class).get());
		TestHost.login(user, pass);
		No1Config.ChoPhepKhachNo = false;
		screen = TestHost.open(TableScreen.class);
	}

	/** Taps the area (null: the first one) and the table's tile, and waits for its invoice and the catalogue. */
	static OrderAe openTable(String area, String table) {
		View root = screen.get().getWindow().getDecorView();
		TestHost.waitFor(() -> !No1System.waitingDialog && find(root, "Bàn 1") != null);
		if (area != null) tap(root, area);
		tap(root, table);
		OrderAe d = shown(OrderAe.class);
		TestHost.waitFor(() -> !No1System.waitingDialog && text(d, R.id.lblTenBan).length() > 0 && !items(d).isEmpty());
		return d;
	}

	/** The stand-in's answer to a call made as the app makes it (to set up or look at the server's state). */
	static JSONObject call(String query) throws Exception {
		try (InputStream in = new URL("http://" + TestHost.HOST + ":6868/" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String api(String query) throws Exception {
		JSONObject env = call(query);
		assertEquals(env.getString("message"), "OK", env.getString("status"));
		return env.getString("data");
	}

	/** Adds an item line to the table's open invoice (created when there is none) on the server; gives the invoice id. */
	static String add(String table, String item, int qty, int price) throws Exception {
		return api("them-mat-hang-hoa-don?DBANID=" + table + "&USERID=1&TDONHANGID=&DMATHANGID=" + item + "&SLXUAT=" + qty + "&DONGIA=" + price);
	}

	/** The id of the table's open invoice on the server, "" when none. */
	static String openInvoice(String table) throws Exception {
		return api("trang-thai-ban?DBANID=" + table + "&USERID=" + Config.UserID);
	}

	static View find(View v, String name) {
		if (v.isShown() && v instanceof IGridItem && ((IGridItem) v).getTagRow() != null
				&& name.equals(((IGridItem) v).getTagRow().GetString("NAME")))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), name);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps the tile, grid cell or table button that shows the named row. */
	static void tap(View root, String name) {
		TestHost.waitFor(() -> find(root, name) != null);
		find(root, name).performClick();
		TestHost.idle();
	}

	static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		TestHost.idle();
	}

	/** Types digits and dots on a keypad. */
	static void keys(Dialog d, String s) {
		for (char c : s.toCharArray())
			click(d, c == '.' ? R.id.btnDot : DIGITS[c - '0']);
	}

	static <T extends Dialog> T latest(Class<T> cls) {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (cls.isInstance(l.get(i)) && l.get(i).isShowing() && !(l.get(i) instanceof ProgressDialog))
				return cls.cast(l.get(i));
		return null;
	}

	/** The showing dialog of that class, focused as the window manager would (a TsDialog loads on its first focus). */
	static <T extends Dialog> T shown(Class<T> cls) {
		TestHost.waitFor(() -> latest(cls) != null);
		T d = latest(cls);
		d.onWindowFocusChanged(true);
		TestHost.idle();
		return d;
	}

	/** Reads the message box in front and closes it with its first button (Đóng / Chấp nhận). */
	static String message() {
		AlertDialog a = shown(AlertDialog.class);
		String msg = shadowOf(a).getMessage().toString();
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		return msg;
	}

	/** Types into the text box dialog in front (textbox_input) and confirms. */
	static void typeText(String s) {
		TestHost.waitFor(() -> latest(Dialog.class) != null && latest(Dialog.class).findViewById(R.id.txtValue) != null);
		Dialog d = latest(Dialog.class);
		((EditText) d.findViewById(R.id.txtValue)).setText(s);
		click(d, R.id.btnOK);
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TestHost.idle();
	}

	static String text(Dialog d, int id) {
		View v = d.findViewById(id);
		return v instanceof TsLabel ? ((TsLabel) v).getText() : ((TsButton) v).getText();
	}

	static boolean visible(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static <T extends View> List<T> cells(View grid, Class<T> cls) {
		List<T> l = new ArrayList<>();
		ViewGroup g = (ViewGroup) grid;
		for (int i = 0; i < g.getChildCount(); i++)
			if (cls.isInstance(g.getChildAt(i)) && g.getChildAt(i).isShown()) l.add(cls.cast(g.getChildAt(i)));
		return l;
	}

	/** The invoice lines as grDetail shows them: quantity, name, amount (note). */
	static List<String> lines(OrderAe d) {
		List<String> l = new ArrayList<>();
		for (OrderLine o : cells(d.findViewById(R.id.grDetail), OrderLine.class))
			l.add(o.qty + " " + o.itemName + " " + o.amount + (o.note.isEmpty() ? "" : " (" + o.note + ")"));
		return l;
	}

	/** The names on the catalogue tiles (grItem). */
	static List<String> items(OrderAe d) {
		List<String> l = new ArrayList<>();
		for (ItemLine o : cells(d.findViewById(R.id.grItem), ItemLine.class)) l.add(o.itemName);
		return l;
	}

	/** Waits until the value is the expected one, then asserts it. */
	static void eventually(Object expected, Supplier<Object> actual) {
		long end = System.currentTimeMillis() + 10000;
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
		String id = add("102", "1", 2, 45000);
		add("102", "5", 1, 25000);
		api("chuc-nang-khac?TDONHANGID=" + id + "&Field=5&Value=10");
		api("chuc-nang-khac?TDONHANGID=" + id + "&Field=6&Value=8");
		OrderAe d = openTable(null, "Bàn 2");
		assertEquals("Bàn: Bàn 2", text(d, R.id.lblTenBan));
		assertEquals("Số: HD1001", text(d, R.id.lblSo));
		eventually(Arrays.asList("2.00 Phở bò 90,000", "1.00 Cà phê sữa 25,000"), () -> lines(d));
		assertEquals("115,000", text(d, R.id.numTienHang));
		assertEquals("10%", text(d, R.id.numTiLePhiDichVu));
		assertEquals("11,500", text(d, R.id.numTienPhiDichVu));
		assertEquals("8%", text(d, R.id.numTiLeThue));
		assertEquals("10,120", text(d, R.id.numTienThue));
		assertEquals("136,620", text(d, R.id.numTongCong));
		// Admin's settings: item discount, service fee and tax rows, no time charge, no combined discount
		for (int id2 : new int[] {R.id.lblTienHang, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.lblTongCong, R.id.btnSoKhach})
			assertTrue(visible(d, id2));
		for (int id2 : new int[] {R.id.lblTienGio, R.id.lblGiamGiaGio, R.id.lblGiamGiaTong, R.id.btnSave})
			assertFalse(visible(d, id2));
		int[] rows = {R.id.lblTienHang, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.lblTongCong};
		for (int i = 1; i < rows.length; i++)
			assertTrue(d.findViewById(rows[i - 1]).getTop() < d.findViewById(rows[i]).getTop());
	}

	@Test
	public void j16BrowsesTheCatalogueByGroupAndSearchesByName() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		tap(root(d), "Đồ uống");
		eventually(Arrays.asList("Cà phê sữa", "Trà đá", "Bia Sài Gòn", "Trân châu (topping)"), () -> items(d));
		tap(root(d), "Hải sản");
		eventually(Arrays.asList("Cua hoàng đế (thời giá)", "Mực nướng"), () -> items(d));
		tap(root(d), "Tìm kiếm");
		typeText("bia");
		eventually(Arrays.asList("Bia Sài Gòn"), () -> items(d));
	}

	@Test
	public void j17AddsPlainMarketPriceAndOpenItemsAndTheFirstCreatesTheInvoice() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		assertEquals("Số: ", text(d, R.id.lblSo));
		tap(root(d), "Phở bò");
		eventually(Arrays.asList("1.00 Phở bò 45,000"), () -> lines(d));
		assertEquals("Số: HD1001", text(d, R.id.lblSo));
		assertEquals("1001", openInvoice("101"));

		tap(root(d), "Hải sản");
		tap(root(d), "Cua hoàng đế (thời giá)");
		NumberInput price = shown(NumberInput.class);
		keys(price, "350000");
		click(price, R.id.btnNext);
		eventually(2, () -> lines(d).size());

		tap(root(d), "Khác");
		tap(root(d), "Món khác");
		MatHangMo open = shown(MatHangMo.class);
		touch(open.findViewById(R.id.txtTenHang));
		typeText("Bánh flan");
		click(open, R.id.btnGiaBan);
		NumberInput p = shown(NumberInput.class);
		keys(p, "15000");
		click(p, R.id.btnNext);
		click(open, R.id.btnDvt);
		tap(root(shown(ChonDonViTinh.class)), "Phần");
		assertEquals("15,000", text(open, R.id.btnGiaBan));
		assertEquals("Phần", text(open, R.id.btnDvt));
		click(open, R.id.btnOK);
		eventually(Arrays.asList("1.00 Phở bò 45,000", "1.00 Cua hoàng đế (thời giá) 350,000", "1.00 Bánh flan 15,000"), () -> lines(d));
		assertEquals("410,000", text(d, R.id.numTongCong));
	}

	@Test
	public void j17AsksTheQuantityAndANoteFromTheNoteList() throws Exception {
		start("Lan", "456");
		OrderAe d = openTable(null, "Bàn 1");
		tap(root(d), "Phở bò");
		InputQty q = shown(InputQty.class);
		keys(q, "2");
		click(q, R.id.btnGhiChu);
		ChonGhiChu notes = shown(ChonGhiChu.class);
		tap(root(notes), "Ít cay");
		assertEquals("Ít cay", text(q, R.id.btnGhiChu));
		click(q, R.id.btnNext);
		eventually(Arrays.asList("2.00 Phở bò 90,000 (Ít cay)"), () -> lines(d));
	}

	@Test
	public void j17ChoosesAPriceLevelWhenTheAreaHasNoPriceList() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable("Sân vườn", "SV 1");
		tap(root(d), "Phở bò");
		ChonGiaBan prices = shown(ChonGiaBan.class);
		assertEquals("GIÁ VIP: 55,000", text(prices, R.id.btnDonGia2));
		click(prices, R.id.btnDonGia2);
		eventually(Arrays.asList("1.00 Phở bò 55,000"), () -> lines(d));
		assertEquals("55,000", text(d, R.id.numTongCong));
	}

	@Test
	public void j18CreatesAnEmptyInvoiceOnceConfirmed() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 3");
		assertTrue(visible(d, R.id.btnSave));
		assertFalse(visible(d, R.id.btnSoKhach));
		assertFalse(d.findViewById(R.id.btnThanhToan).isEnabled());
		click(d, R.id.btnSave);
		assertEquals(d.getContext().getString(R.string.BanCoMuonTaoHoaDonTrongKhong), message());
		TestHost.waitFor(() -> !d.isShowing());
		assertEquals("1001", openInvoice("103"));
		assertEquals("0", new JSONObject(api("load-hoa-don?TDONHANGID=1001")).getJSONObject("BANGCHITIET").getJSONArray("Rows").length() + "");
		View tile = screen.get().getWindow().getDecorView();
		TestHost.waitFor(() -> ((TableButton) find(tile, "Bàn 3")).Using);
	}

	@Test
	public void j34LeavingSendsTheNewItemsToTheKitchenAndUnlocksTheTable() throws Exception {
		start("Lan", "456");
		add("101", "1", 1, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		assertEquals("ERROR", call("lock-table?DBANID=101&USERID=1234").getString("status"));
		click(d, R.id.btnThoat);
		TestHost.waitFor(() -> !d.isShowing());
		assertTrue(server.printer.printed().get(0), server.printer.printed().get(0).contains("PHIẾU CHẾ BIẾN"));
		assertTrue(server.printer.printed().get(0).contains("1 x Phở bò"));
		TestHost.waitFor(() -> {
			try { return call("lock-table?DBANID=101&USERID=1234").getString("status").equals("OK"); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	// ---- rules -------------------------------------------------------------------------------------

	@Test
	public void refusesALockedItemWithItsNoteAndTakesDecimalsFromADot() throws Exception {
		start("Admin", "123");
		OrderAe d = openTable(null, "Bàn 1");
		tap(root(d), "Gỏi cuốn");
		assertEquals("MẶT HÀNG [Gỏi cuốn] ĐANG BỊ KHÓA\n(Hết nguyên liệu)", message());
		assertEquals("", openInvoice("101"));
		// ". 5" on the price keypad gives 0.5, not 5
		tap(root(d), "Hải sản");
		tap(root(d), "Cua hoàng đế (thời giá)");
		NumberInput price = shown(NumberInput.class);
		keys(price, ".5");
		assertEquals("0.5", ((TsLabel) price.findViewById(R.id.lblValue)).getText());
		assertEquals(0.5f, price.Value(), 0);
		click(price, R.id.btnCancel);
		assertEquals("", openInvoice("101"));
		assertTrue(lines(d).isEmpty());
	}

	@Test
	public void hidesThePricesTotalAndPaymentWhenPricesMayNotBeSeen() throws Exception {
		start("Admin", "123");
		add("102", "1", 2, 45000);
		No1Config.XemDonGiaTrongHoaDonBanHang = false;
		OrderAe d = openTable(null, "Bàn 2");
		eventually(1, () -> lines(d).size());
		for (int id : new int[] {R.id.numTongCong, R.id.lblTongCong, R.id.numTienHang, R.id.lblTienHang, R.id.btnThanhToan,
				R.id.btnGiamGia, R.id.lblGiamGiaHang, R.id.lblPhiDichVu, R.id.lblThue, R.id.numTienThue})
			assertFalse(visible(d, id));
	}
}
