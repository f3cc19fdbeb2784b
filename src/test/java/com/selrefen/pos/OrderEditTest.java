/*
 * Exercises the order screen's edits in Robolectric, each as a user would perform it. Every test
 * logs in, puts lines on a table through TestHost, opens that table's OrderAe from TableScreen,
 * and clicks buttons or answers the dialogs that follow. It then waits for the screen to settle
 * and reads the invoice back from the server with invoice, lines and data. A server is started
 * before each test and ended after it, so invoices from one test are not seen by the next. Table
 * names map to table ids by their last digit, so Bàn 1 is table 101.
 */
package com.selrefen.pos;

import static com.selrefen.pos.TestHost.add;
import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.data;
import static com.selrefen.pos.TestHost.invoice;
import static com.selrefen.pos.TestHost.latest;
import static com.selrefen.pos.TestHost.lines;
import static com.selrefen.pos.TestHost.number;
import static com.selrefen.pos.TestHost.price;
import static com.selrefen.pos.TestHost.shown;
import static com.selrefen.pos.TestHost.tap;
import static com.selrefen.pos.TestHost.text;
import static com.selrefen.pos.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsGrid;
import com.selrefen.classes.No1Config;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/** The order screen's edits (J19–J32): each job driven through OrderAe and its dialogs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {
	/**
	 * Set by start() and ended by stop(); j31 reads what the kitchen printer received from it.
	 */
	private PosServer server;

	@Before
	public void start() {
		server = TestHost.start();
	}

	@After
	public void stop() throws InterruptedException {
		TestHost.end(server);
	}

	// ---- J19–J22: a line, through EditItem -------------------------------------------------------

	@Test
	public void j19ChangesALinesQuantity() throws Exception {
		// Puts 3 of item 1 and 1 of item 5 on Bàn 1, paired as id, quantity.
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 3, "5", 1);
		// btnAdd2 adds a fixed 2, so the line goes from 3 to 5.
		edit(o, "Phở bò", R.id.btnAdd2);
		waitQty(o, "Phở bò", 5);
		// btnSub5 asks for the amount instead; subtracting 3 leaves 2.
		edit(o, "Phở bò", R.id.btnSub5);
		number("3");
		waitQty(o, "Phở bò", 2);
		// btnDatSoLuong sets the quantity outright rather than adding to it.
		edit(o, "Phở bò", R.id.btnDatSoLuong);
		number("7");
		waitQty(o, "Phở bò", 7);
		assertEquals(7, line(invoice("101"), "Phở bò").GetDouble("SLXUAT"), 0);
		// 7 × 45,000 = 315,000 for the soup plus 25,000 for the coffee gives 340,000.
		assertEquals("340,000", text(o, R.id.numTongCong));
	}

	@Test
	public void j20SetsALinesNote() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2);
		edit(o, "Phở bò", R.id.btnDatGhiChu);
		type("Không hành");
		// The row's NOTE is polled because the note is saved to the server before the grid
		// refreshes.
		TestHost.waitFor(() -> "Không hành".equals(row(o, "Phở bò").GetString("NOTE")));
		assertEquals("Không hành", line(invoice("101"), "Phở bò").GetString("NOTE"));
	}

	@Test
	public void j21DeletesALineWithAReason() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2, "5", 1);
		edit(o, "Phở bò", R.id.btnXoa);
		tap(shown(ChonLyDoHuy.class), "NAME", "Nhập nhầm");
		// The line leaves the grid only after the reason is chosen and the server has removed it.
		TestHost.waitFor(() -> row(o, "Phở bò") == null);
		Table lines = lines(invoice("101"));
		assertEquals(1, lines.Rows.size());
		assertEquals("Cà phê sữa", lines.Rows(0).GetString("TENHANG"));
	}

	@Test
	public void j22MovesPartOfALineToAnotherTable() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 8);
		// leaving the table picker keeps the line's quantity for the next edit
		EditItem e = edit(o, "Phở bò", R.id.btnChuyenHoaDon);
		// Picks 2 to move, then leaves the table picker without choosing a table.
		click(shown(ChuyenHoaDon.class), R.id.btn2);
		click(shown(ChonBan.class), R.id.btnThoat);
		// Adding 1 gives 9, not 7, which proves the abandoned move left the quantity at 8.
		click(e, R.id.btnAdd1);
		waitQty(o, "Phở bò", 9);
		edit(o, "Phở bò", R.id.btnChuyenHoaDon);
		// Moves 4 of the 9 to Bàn 2, so 5 stay on table 101 and 4 go to table 102.
		click(shown(ChuyenHoaDon.class), R.id.btn4);
		tap(shown(ChonBan.class), "NAME", "Bàn 2");
		waitQty(o, "Phở bò", 5);
		assertEquals(5, line(invoice("101"), "Phở bò").GetDouble("SLXUAT"), 0);
		assertEquals(4, line(invoice("102"), "Phở bò").GetDouble("SLXUAT"), 0);
	}

	// ---- J23–J26: the invoice's people -----------------------------------------------------------

	@Test
	public void j23ChangesTheGuestCount() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 1);
		click(o, R.id.btnSoKhach);
		number("4");
		// Waits for the waiting dialog to close as well, so the header is not read while the save
		// is still in flight.
		TestHost.waitFor(() -> !No1System.waitingDialog && header(invoice("101")).optInt("SOKHACH") == 4);
	}

	@Test
	public void j24ChoosesTheStaff() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 1);
		click(o, R.id.btnNhanVien);
		tap(shown(NhanVienSelector.class), "NAME", "Phạm Thị Dung");
		TestHost.waitFor(() -> text(o, R.id.lblNhanVien).equals("Nhân viên: Phạm Thị Dung"));
		assertEquals("Phạm Thị Dung", header(invoice("101")).getString("NHANVIEN"));
	}

	@Test
	public void j25TypesTheGuidesName() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 1);
		click(o, R.id.btnHuongDan);
		type("Cô Mai & Bé Na");
		TestHost.waitFor(() -> text(o, R.id.lblHuongDan).equals("Hướng dẫn: Cô Mai & Bé Na"));
		assertEquals("Cô Mai & Bé Na", header(invoice("101")).getString("HUONGDAN"));
	}

	@Test
	public void j26ChoosesTheCustomer() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 1);
		click(o, R.id.btnThanhVien);
		tap(shown(CustomerSelector.class), "NAME", "Công ty ABC");
		TestHost.waitFor(() -> text(o, R.id.lblKhachHang).equals("Khách hàng: Công ty ABC"));
		// The customer is stored on the header by its id, not by the name shown on the label.
		assertEquals("3", header(invoice("101")).getString("DKHACHHANGID"));
	}

	// ---- J27–J28: discounts, fee and tax ---------------------------------------------------------

	@Test
	public void j27GivesGroupDiscounts() throws Exception {
		// 2 soups at 45,000 and 2 coffees at 25,000, so food is 90,000 and drinks are 50,000.
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2, "5", 2);
		click(o, R.id.btnGiamGia);
		GiamNhom g = shown(GiamNhom.class);
		click(g, R.id.numDoAn);
		number("10");
		click(g, R.id.numDoUong);
		number("20");
		// The discount field shows the rate with one decimal and a percent sign.
		assertEquals("10.0%", text(g, R.id.numDoAn));
		click(g, R.id.btnOk);
		// food 90,000 - 10% + drinks 50,000 - 20%
		TestHost.waitFor(() -> text(o, R.id.numTongCong).equals("121,000"));
		// The group rate is copied onto each food line as TILEGIAMGIA.
		assertEquals(10, row(o, "Phở bò").GetDouble("TILEGIAMGIA"), 0);
		// 81,000 + 40,000 = 121,000, the same total the header holds.
		assertEquals(121000, header(invoice("101")).getDouble("TONGCONG"), 0);
	}

	@Test
	public void j28SetsDiscountsServiceFeeAndTaxFromTheSummaryRows() throws Exception {
		// Logs in and seeds without opening, so the flag below is already set when the order
		// screen is built.
		login("Admin", "123", "Bàn 1", "1", 2);
		No1Config.CoTienGio = true;
		OrderAe o = open("Bàn 1");
		click(o, R.id.numTiLeGiamHang);
		number("10");
		// 10% of the 90,000 goods is 9,000.
		TestHost.waitFor(() -> text(o, R.id.numTienGiamHang).equals("9,000"));
		click(o, R.id.numTiLeGiamGio);
		number("50");
		TestHost.waitFor(() -> text(o, R.id.numTiLeGiamGio).equals("50%"));
		click(o, R.id.numTiLePhiDichVu);
		number("5");
		// 5% of the discounted 81,000 is 4,050.
		TestHost.waitFor(() -> text(o, R.id.numTienPhiDichVu).equals("4,050"));
		click(o, R.id.numTiLeThue);
		number("10");
		// (90,000 - 9,000 + 4,050) + 10% tax
		TestHost.waitFor(() -> text(o, R.id.numTongCong).equals("93,555"));
		// 10% of 85,050 is 8,505.
		assertEquals("8,505", text(o, R.id.numTienThue));
		assertEquals(93555, header(invoice("101")).getDouble("TONGCONG"), 0);
	}

	// ---- J29–J32: the whole invoice --------------------------------------------------------------

	@Test
	public void j29MovesTheInvoiceToAnotherTable() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2);
		// The id is kept because once the move is done table 101 no longer leads to it.
		String id = invoice("101");
		click(o, R.id.btnChuyenBan);
		tap(shown(ChonBan.class), "NAME", "Bàn 3");
		assertTrue(closeMessage().contains("Bàn 3"));
		TestHost.waitFor(() -> !o.isShowing());
		// An empty string means the table has no open invoice.
		assertEquals("", invoice("101"));
		assertEquals(id, invoice("103"));
	}

	@Test
	public void j30MergesTheInvoiceIntoAnotherTables() throws Exception {
		// Bàn 2 already holds one coffee at 25,000 before the merge.
		seed("102", "5", 1);
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2);
		click(o, R.id.btnGopBan);
		tap(shown(ChonBan.class), "NAME", "Bàn 2");
		// The confirmation names Bàn 2 in both of its clauses.
		assertTrue(closeMessage().matches(".* sang bàn Bàn 2 không\\? .* trên bàn Bàn 2"));
		TestHost.waitFor(() -> !o.isShowing());
		assertEquals("", invoice("101"));
		Table lines = lines(invoice("102"));
		assertEquals(2, lines.Rows.size());
		// 25,000 already on Bàn 2 plus the merged 90,000 gives 115,000.
		assertEquals(115000, header(invoice("102")).getDouble("TONGCONG"), 0);
	}

	@Test
	public void j31SendsTheNewLinesToTheKitchen() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2, "5", 1);
		click(o, R.id.btnInCheBien);
		// The first send prints every line, since none has gone to the kitchen yet.
		TestHost.waitFor(() -> server.printer.printed().size() == 1);
		String first = server.printer.printed().get(0);
		assertTrue(first, first.contains("2 x Phở bò") && first.contains("1 x Cà phê sữa"));
		tap(o.findViewById(R.id.grItem), "NAME", "Cơm gà");
		TestHost.waitFor(() -> row(o, "Cơm gà") != null);
		click(o, R.id.btnInCheBien);
		TestHost.waitFor(() -> server.printer.printed().size() == 2);
		String second = server.printer.printed().get(1);
		// The second send holds only the line added since the first, so lines already sent are not
		// printed again.
		assertTrue(second, second.contains("1 x Cơm gà") && !second.contains("Phở bò"));
		// Lets the last request finish before the server is ended.
		TestHost.waitFor(() -> !No1System.waitingDialog);
	}

	@Test
	public void j32CancelsTheInvoiceWithAReason() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 2);
		// Kept for the same reason as in j29, so the cancelled header can still be read by id.
		String id = invoice("101");
		click(o, R.id.btnHuyHoaDon);
		tap(shown(ChonLyDoHuy.class), "NAME", "Khách hủy bàn");
		TestHost.waitFor(() -> !o.isShowing());
		assertEquals("", invoice("101"));
		// The cancelled invoice stays on the server with the state CANCELLED; it is not deleted.
		assertEquals("CANCELLED", header(id).getString("TRANGTHAI"));
	}

	// ---- rules -----------------------------------------------------------------------------------

	@Test
	public void permissionsAreRespected() throws Exception {
		// Lan's permissions come from the server at login, not from this test.
		OrderAe o = open("Lan", "456", "Bàn 1", "1", 2);
		// Lan may neither cancel nor discount, nor change the invoice discount; fee and tax stay open
		assertFalse(o.findViewById(R.id.numTiLeGiamTong).isEnabled());
		assertTrue(o.findViewById(R.id.numTiLePhiDichVu).isEnabled());
		// These two flags are cleared after the screen is open, so each button must check them
		// again when it is clicked.
		No1Config.DuocChuyenBan = false;
		No1Config.DuocGopBan = false;
		for (int id : new int[] {R.id.btnHuyHoaDon, R.id.btnGiamGia, R.id.btnChuyenBan, R.id.btnGopBan}) {
			click(o, id);
			// Each of the four buttons gets the same refusal, and the loop fails on the first one
			// that acts instead.
			assertEquals("Bạn không có quyền thực hiện chức năng này!", closeMessage());
		}
		// The refused move and merge never open the table picker.
		assertNull(latest(ChonBan.class));
		JSONObject h = header(invoice("101"));
		assertEquals("OPEN", h.getString("TRANGTHAI"));
		// OPEN and the undiscounted 90,000 show that none of the refused actions reached the
		// server.
		assertEquals(90000, h.getDouble("TONGCONG"), 0);
	}

	@Test
	public void theDeletePasswordIsChecked() throws Exception {
		OrderAe o = open("Lan", "456", "Bàn 1", "1", 2);
		// The first password is rejected and the second is accepted, so the delete is repeated
		// from the start.
		for (String password : new String[] {"123", "999"}) {
			edit(o, "Phở bò", R.id.btnXoa);
			click(shown(ChonLyDoHuy.class), R.id.tsbLyDoKhac);
			// The first type answers the custom reason prompt, and the second answers the password
			// prompt that follows it.
			type("Khách trả lại");
			type(password);
			if (password.equals("123")) {
				assertEquals("Mật khẩu xóa đồ không đúng", closeMessage());
				// After the rejected password the line is still on the invoice.
				assertEquals(1, lines(invoice("101")).Rows.size());
			}
		}
		TestHost.waitFor(() -> row(o, "Phở bò") == null);
		assertEquals(0, lines(invoice("101")).Rows.size());
	}

	@Test
	public void theTablePickerRefusesTheSameTable() throws Exception {
		// Lan's pickers show the designed tables
		OrderAe o = open("Lan", "456", "Bàn 1", "1", 2);
		String id = invoice("101");
		click(o, R.id.btnChuyenBan);
		ChonBan picker = shown(ChonBan.class);
		tap(picker, "NAME", "Bàn 1");
		// The refusal comes from a string resource, so it is compared with the resource's own
		// text.
		assertEquals(o.getContext().getString(R.string.BanDangThaoTacTrenBanPhongDangChonMoiBanChonBanPhongKhac), closeMessage());
		// The picker stays open after the refusal, so another table can still be chosen.
		assertTrue(picker.isShowing());
		click(picker, R.id.btnThoat);
		assertTrue(o.isShowing());
		assertEquals(id, invoice("101"));
	}

	@Test
	public void editItemKeepsTheQuantityInBounds() throws Exception {
		OrderAe o = open("Admin", "123", "Bàn 1", "1", 3);
		// Passing 0 opens EditItem without pressing any of its buttons.
		EditItem e = edit(o, "Phở bò", 0);
		// With a quantity of 3, only the fixed subtractions that leave at least 1 are enabled.
		assertTrue(e.findViewById(R.id.btnSub2).isEnabled());
		assertFalse(e.findViewById(R.id.btnSub3).isEnabled());
		assertFalse(e.findViewById(R.id.btnSub4).isEnabled());
		click(e, R.id.btnSub5);
		NumberInput n = shown(NumberInput.class);
		click(n, R.id.btn3);
		click(n, R.id.btnNext);
		// The typed subtraction is limited to 0 to 2, so 3 is refused.
		assertEquals("Giá trị phải nằm trong khoảng từ 0 đến 2", closeMessage());
		click(n, R.id.btnCancel);
		// a part to move is offered only below the line's quantity
		click(e, R.id.btnChuyenHoaDon);
		ChuyenHoaDon c = shown(ChuyenHoaDon.class);
		// The move choices follow the same limit: 2 is offered, while 3 and btnKhac are not.
		assertTrue(c.findViewById(R.id.btn2).isEnabled());
		assertFalse(c.findViewById(R.id.btn3).isEnabled());
		assertFalse(c.findViewById(R.id.btnKhac).isEnabled());
		click(c, R.id.btnCancel);
		click(e, R.id.btnHuyBo);
		// Every step was cancelled, so the line still holds 3.
		assertEquals(3, line(invoice("101"), "Phở bò").GetDouble("SLXUAT"), 0);
	}

	// ---- helpers ---------------------------------------------------------------------------------

	/** Logs in, puts lines (item id, quantity pairs) on the table through the stand-in, opens TableScreen and taps the table. */
	private OrderAe open(String user, String pass, String table, Object... lines) throws Exception {
		// Used when the test needs nothing set between login and opening; j28 calls the two halves
		// separately.
		login(user, pass, table, lines);
		return open(table);
	}

	private static void login(String user, String pass, String table, Object... lines) throws Exception {
		// Must come before seeding, because seed adds lines as Config.UserID, which the login
		// sets.
		TestHost.login(user, pass);
		// Reads lines as id, quantity pairs. Odd lengths, a non-String id or a non-Integer
		// quantity throw at run time. The table id is "10" plus the name's last character, so only
		// single-digit table names map correctly.
		for (int i = 0; i < lines.length; i += 2)
			seed("10" + table.substring(table.length() - 1), (String) lines[i], (Integer) lines[i + 1]);
	}

	private static OrderAe open(String table) {
		// Opens TableScreen and taps the named table to get its order screen.
		return TestHost.openOrder(TestHost.open(TableScreen.class).get(), table);
	}

	/** Adds a line at the catalogue price, as the order screen's item grid does. */
	private static void seed(String table, String item, int qty) {
		// The price is looked up from the item id, so the seeded totals follow the catalogue.
		add(Config.UserID, table, item, qty, price(item));
	}

	private static TsGrid grid(OrderAe o) {
		return (TsGrid) o.findViewById(R.id.grDetail);
	}

	/** The line shown on the order screen, or null. */
	private static Row row(OrderAe o, String name) {
		// Returns the first grid row with that item name, so two lines of the same item cannot be
		// told apart.
		for (Row r : grid(o).getDataSource()) if (r.GetString("TENHANG").equals(name)) return r;
		return null;
	}

	private static void waitQty(OrderAe o, String name, double qty) {
		// Also waits for the waiting dialog to close. The exact double comparison works because
		// quantities here are whole numbers.
		TestHost.waitFor(() -> !No1System.waitingDialog && row(o, name) != null && row(o, name).GetDouble("SLXUAT") == qty);
	}

	/** Taps the line and, unless button is 0, one of EditItem's buttons. */
	private static EditItem edit(OrderAe o, String name, int button) {
		// Tapping a grid row by its TENHANG value opens EditItem for that line.
		tap(grid(o), "TENHANG", name);
		EditItem e = shown(EditItem.class);
		if (button != 0) click(e, button);
		return e;
	}

	// ---- the stand-in's answers ------------------------------------------------------------------

	/** DONHANGRow of load-hoa-don. */
	private static JSONObject header(String id) {
		try {
			// DONHANGRow arrives as a JSON string inside the reply, so it is parsed a second time.
			return new JSONObject(data("load-hoa-don", "TDONHANGID=" + id).getString("DONHANGRow"));
		} catch (JSONException e) {
			// A reply that cannot be parsed becomes a test failure rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static Row line(String id, String name) {
		// Unlike row, a missing line fails the test at once, with the item name as the message.
		for (Row r : lines(id).Rows) if (r.GetString("TENHANG").equals(name)) return r;
		throw new AssertionError(name);
	}
}
