/*
 * Tests Payment as it is opened from an order screen's Pay button. Server start, login, table
 * opening and the eventually waits are borrowed from OrderAeTest, whose static server is stopped
 * after each test. Lines are added as the user OTHER, so the logged-in screen sees them as changes
 * made elsewhere. There is no @Before, so each test begins by calling start with the user it
 * needs.
 */
package com.selrefen.pos;

import static com.selrefen.pos.OrderAeTest.OTHER;
import static com.selrefen.pos.OrderAeTest.openTable;
import static com.selrefen.pos.OrderAeTest.start;
import static com.selrefen.pos.OrderAeTest.visible;
import static com.selrefen.pos.TestHost.add;
import static com.selrefen.pos.TestHost.as;
import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.invoice;
import static com.selrefen.pos.TestHost.keys;
import static com.selrefen.pos.TestHost.latest;
import static com.selrefen.pos.TestHost.ok;
import static com.selrefen.pos.TestHost.shown;
import static com.selrefen.pos.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.quavinex.no1system.TsLabel;
import com.selrefen.classes.No1Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Payment, opened from the invoice of a table: J33, J35–J37. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	@After
	public void stop() throws InterruptedException {
		// The server started by OrderAeTest.start is shared statically, so it is stopped here.
		OrderAeTest.stopServer();
	}

	/** Taps Pay on the invoice. */
	private static Payment pay(OrderAe d) {
		click(d, R.id.btnThanhToan);
		return shown(Payment.class);
	}

	private static List<String> printed() {
		// The printer belongs to OrderAeTest's shared server, so the printouts are only as fresh
		// as the server started in the test.
		return OrderAeTest.server.printer.printed();
	}

	@Test
	public void j33OpensPaymentWithTheFreshTotal() throws Exception {
		start("Admin", "123");
		// 2 × 45,000 = 90,000 on table 101.
		String id = add(OTHER, "101", "1", 2, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		assertEquals("90,000", text(d, R.id.numTongCong));
		// 5,000 more is added after the order screen has loaded, so the screen still shows 90,000.
		add(OTHER, "101", "6", 1, 5000); // another device adds to the invoice meanwhile
		Payment p = pay(d);
		assertEquals("THANH TOÁN HÓA ĐƠN HD" + id + " - Bàn 1", text(p, R.id.lblTieuDe));
		// Payment fetches the total again on opening, and the tendered amount starts at that
		// total.
		assertEquals("95,000", text(p, R.id.lblTongTien));
		assertEquals("95,000", text(p, R.id.lblKhachDua));
		// The order screen is refreshed along with Payment, not only the dialog.
		assertEquals("95,000", text(d, R.id.numTongCong));
	}

	@Test
	public void j35TheAmountTenderedGivesTheChangeOrTheDebt() throws Exception {
		start("Admin", "123");
		add(OTHER, "101", "1", 2, 45000);
		Payment p = pay(openTable(null, "Bàn 1"));
		TsLabel change = (TsLabel) p.findViewById(R.id.lblTraLai);
		// Typed digits replace the prefilled total rather than adding to it.
		keys(p, "2");
		assertEquals("2", text(p, R.id.lblKhachDua));
		// 90,000 − 2 leaves 89,998 owed, shown in red under a debt caption.
		assertEquals("89,998", change.getText());
		assertEquals("Khách nợ", text(p, R.id.lblTraLaiHeader));
		assertEquals(Color.RED, change.getBackColor());
		keys(p, "00");
		click(p, R.id.btn000);
		// "2" then "00" then the 000 key give 200,000, which is 110,000 over the total.
		assertEquals("200,000", text(p, R.id.lblKhachDua));
		assertEquals("110,000", change.getText());
		assertEquals("Trả lại", text(p, R.id.lblTraLaiHeader));
		click(p, R.id.btn500);
		// The 500 key sets the amount to 500,000 outright rather than appending to what was typed.
		assertEquals("500,000", text(p, R.id.lblKhachDua));
		assertEquals("410,000", change.getText());
		click(p, R.id.btnBack);
		// Back empties the whole tendered amount, and the full 90,000 shows as debt.
		assertEquals("", text(p, R.id.lblKhachDua));
		assertEquals("90,000", change.getText());
		assertEquals("Khách nợ", text(p, R.id.lblTraLaiHeader));
	}

	@Test
	public void j36PrintsAProvisionalBillAndGoesBackToTheInvoice() throws Exception {
		start("Admin", "123");
		add(OTHER, "101", "1", 2, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		Payment p = pay(d);
		click(p, R.id.btnInThu);
		// Waits for Payment to close; the order screen stays open behind it.
		OrderAeTest.eventually(false, p::isShowing);
		String bill = printed().get(0);
		assertTrue(bill, bill.startsWith("PHIẾU TẠM TÍNH") && bill.contains("Phở bò: 2 x 45,000 = 90,000") && bill.contains("TỔNG CỘNG: 90,000"));
		assertTrue(d.isShowing());
	}

	@Test
	public void j37SettlesWithAndWithoutPrintingAndFreesTheTable() throws Exception {
		start("Admin", "123");
		add(OTHER, "101", "1", 2, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		Payment p = pay(d);
		click(p, R.id.btn100);
		click(p, R.id.btnInHoaDon);
		OrderAeTest.eventually(false, d::isShowing);
		String bill = printed().get(0);
		// 100,000 tendered on 90,000 gives 10,000 back, and both are printed.
		assertTrue(bill, bill.startsWith("HÓA ĐƠN THANH TOÁN") && bill.contains("Khách đưa: 100,000\nTrả lại: 10,000"));
		assertEquals("", invoice("101"));

		add(OTHER, "102", "5", 1, 25000);
		d = openTable(null, "Bàn 2");
		click(pay(d), R.id.btnThanhToanKhongIn);
		OrderAeTest.eventually(false, d::isShowing);
		assertEquals("", invoice("102"));
		// Settling without printing adds no printout to the one from the first settlement.
		assertEquals(1, printed().size());
	}

	// ---- rules -------------------------------------------------------------------------------------

	@Test
	public void refusesAnEmptyInvoiceAnUnderpaymentAndAUserWithoutPermission() throws Exception {
		start("Admin", "123");
		// Creates an invoice with no lines on table 103 directly on the server.
		String empty = ok(as(OTHER, "103", "tao-hoa-don-trang", "SOKHACH=2"));
		OrderAe d = openTable(null, "Bàn 3");
		click(d, R.id.btnThanhToan);
		assertEquals("Mời bạn nhập mặt hàng trước", closeMessage());
		assertNull(latest(Payment.class));
		click(d, R.id.btnThoat);

		add(OTHER, "101", "1", 2, 45000);
		Payment p = pay(openTable(null, "Bàn 1"));
		// Clears the prefilled total so that 50,000 can be typed, which is short of the 90,000.
		click(p, R.id.btnBack);
		keys(p, "50000");
		click(p, R.id.btnInHoaDon);
		assertEquals("HỆ THỐNG KHÔNG CHO PHÉP KHÁCH NỢ", closeMessage());
		// The underpayment keeps Payment open and shows its warning.
		assertTrue(visible(p, R.id.ptWarning) && p.isShowing());

		No1Config.DuocThanhToan = false;
		No1Config.ChoPhepInTamTinh = false;
		// Tenders enough to cover the total, so the refusals below come only from the permission
		// flags.
		click(p, R.id.btn100);
		for (int id : new int[] {R.id.btnInHoaDon, R.id.btnThanhToanKhongIn, R.id.btnInThu}) {
			click(p, id);
			assertEquals("Bạn không có quyền thực hiện chức năng này!", closeMessage());
		}
		assertTrue(p.isShowing());
		assertTrue(printed().isEmpty());
		// The empty invoice is still the same one, and the table 101 invoice is still open.
		assertEquals(empty, invoice("103"));
		assertTrue(invoice("101").length() > 0);
	}

	@Test
	public void aUserWhoMustPrintCanSettleOnlyByPrinting() throws Exception {
		start("Lan", "456");
		add(OTHER, "101", "1", 2, 45000);
		OrderAe d = openTable(null, "Bàn 1");
		Payment p = pay(d);
		click(p, R.id.btnThanhToanKhongIn);
		// Lan must print, so settling without printing is refused and the invoice stays open.
		assertEquals("HỆ THỐNG BẮT BUỘC PHẢI IN THANH TOÁN", closeMessage());
		assertTrue(invoice("101").length() > 0);
		click(p, R.id.btnInHoaDon);
		OrderAeTest.eventually(false, d::isShowing);
		assertEquals("", invoice("101"));
		assertTrue(printed().get(printed().size() - 1).startsWith("HÓA ĐƠN THANH TOÁN"));
	}
}
