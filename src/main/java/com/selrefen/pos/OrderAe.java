/*
 * Edits one order in a dialog: it loads the order's header, totals and detail rows from the
 * server, lets the user add items from cached category and item grids, and sends every other
 * change as a server request. Control flows the same way each time. A button or grid tap opens a
 * helper dialog. If that dialog returns an accepted result, an AsyncTask sends one No1Http
 * request. On success the code either calls Reload to redraw the order or closes this dialog
 * through DialogResult. TDONHANGID is the shared state: it is empty until the server creates an
 * order, and requests that touch the order carry it. Most actions are gated by IsLoading through
 * LoadOk until the first successful Reload.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.ItemLine;
import com.selrefen.com.OrderLine;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.NetColor;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.OnItemDrawListener;
import com.quavinex.no1system.OnTextInputResultListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsLine;
import com.quavinex.no1system.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Built from the orderae layout. The dialog ends with RESULT_OK after actions that finish or
 * replace the order (payment, merge, move, cancel, empty order) and with RESULT_CANCELED from the
 * exit paths.
 */
public class OrderAe extends TsDialog {
	/**
	 * Set to true after a payment, a merge, a move, a cancel, an added item or a new empty order;
	 * this class never reads it, so it is for whoever opened the dialog.
	 */
	public boolean IsChanged = false;
	/**
	 * Starts true and is cleared only at the end of a successful Reload; it never goes back to
	 * true, so one good load unlocks LoadOk for the rest of the dialog's life.
	 */
	private boolean IsLoading = true;
	private TsGrid grDetail;
	private TsGrid grItem;
	private TsGrid grCat;
	private TsButton btnGiamGia;
	private TsButton btnSave;
	private TsButton btnSoKhach;
	private TsButton btnNhanVien;
	private TsButton btnHuongDan;
	private TsButton btnGopBan;
	private TsButton btnChuyenBan;
	private TsButton btnThanhToan;
	private TsButton btnInCheBien;
	private TsButton btnHuyHoaDon;
	private TsButton btnThanhVien;
	private TsButton btnTach;
	private TsButton btnThoat;
	private TsLabel lblSo;
	private TsLabel lblTenBan;
	private TsLabel lblKhachHang;
	private TsLabel lblNhanVien;
	private TsLabel lblHuongDan;
	private TsLabel lblKetThuc;
	private TsLabel lblBatDau;
	private TsLabel lblTongCong;
	private TsLabel numTongCong;
	private TsLabel tsLabel1;
	private TsLine tsLineBottom;
	private TsLabel lblTienHang;
	private TsLabel lblTienGio;
	private TsLabel lblGiamGiaTong;
	private TsLabel lblGiamGiaHang;
	private TsLabel lblGiamGiaGio;
	private TsLabel lblPhiDichVu;
	private TsLabel lblThue;
	private TsButton numTienHang;
	private TsButton numTienGio;
	private TsButton numTiLeGiamTong;
	private TsButton numTienGiamTong;
	private TsButton numTiLeGiamHang;
	private TsButton numTiLeGiamGio;
	private TsButton numTienGiamHang;
	private TsButton numTienGiamGio;
	private TsButton numTiLePhiDichVu;
	private TsButton numTienPhiDichVu;
	private TsButton numTiLeThue;
	private TsButton numTienThue;
	private TsLine lnButton;
	/**
	 * Guest count taken from the constructor and sent with new-order and add-item requests; a
	 * "doi-so-khach" change goes to the server but does not update this field.
	 */
	private int SOKHACH = 1;
	/**
	 * Re-entrancy flag for btnInCheBien_clicked, so that a second tap or an exit during a print in
	 * flight is ignored until the request finishes.
	 */
	private boolean dangInCheBien = false;
	private HashMap<String, Float> hstChanged;
	/**
	 * Header record parsed from the last successful "load-hoa-don" reply; it is replaced on each
	 * reload and feeds the labels and the Payment dialog.
	 */
	private TDONHANG DONHANGRow;
	/**
	 * When this is non-null and equals "0" (ignoring case), adding a regular item opens ChonGiaBan
	 * to pick a price instead of using the row's GIABAN.
	 */
	private String DGIAMATHANGID;
	/**
	 * An empty string means no order exists yet; DoAddItem and btnSave_clicked fill it from the
	 * server's reply data the first time a request succeeds.
	 */
	private String TDONHANGID;
	private String DBANID;
	private String BAN;

	/**
	 * Order of setup matters: BindControls must run first so that SetupLayouts and the listener
	 * wiring below find non-null views. BindControls also posts the first Reload, so that load
	 * runs only after this constructor returns.
	 */
	public OrderAe(String TDONHANGID, int SOKHACH, String DBANID, String BAN, String DGIAMATHANGID) {
		super(R.layout.orderae);
		this.DGIAMATHANGID = DGIAMATHANGID;
		this.TDONHANGID = TDONHANGID;
		this.DBANID = DBANID;
		this.BAN = BAN;
		this.SOKHACH = SOKHACH;
		BindControls();
		SetupLayouts();

		// Each summary button sends a field code to khacPerform. Both the rate buttons
		// numTiLeGiamTong and numTiLeGiamHang send 1, and both amount buttons send 2; the
		// remaining rate buttons send 3 to 6.
		numTiLeGiamTong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(1);

			}
		});
		numTienGiamTong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(2);
			}
		});
		numTiLeGiamHang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(1);
			}
		});
		numTienGiamHang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(2);
			}
		});
		numTiLeGiamGio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(3);
			}
		});
		numTienGiamGio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(4);
			}
		});
		numTiLePhiDichVu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(5);
			}
		});
		numTiLeThue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				khacPerform(6);
			}
		});
		// Sends "lock-table" in the background when the dialog is built. onPostExecute is empty,
		// so the reply and any failure logged by Logger are never shown to the user.
		new AsyncTask<Void, Void, No1HttpResponse>() {
			@Override
			protected No1HttpResponse doInBackground(Void... params) {
				No1HttpResponse res = null;
				try {
					res = No1Http.Request("lock-table");
				} catch (Exception e) {
					Logger.SetErrorLog(e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(No1HttpResponse res) {
			}
		}.execute();
	}

	/**
	 * Maps the field code to a title for NumberInput, which is empty for a code outside 1 to 6. On
	 * OK it shows a wait dialog, posts the code and the entered value to "chuc-nang-khac" and
	 * reloads the order on success. A null reply shows the logged error, a lost connection gets
	 * its own message and a server refusal is shown as a warning.
	 */
	private void khacPerform(final int field) {
		String Title = "";
		switch (field) {
		case 1:
			Title = "GIẢM % HÓA ĐƠN";
			break;
		case 2:
			Title = "GIẢM TIỀN HÓA ĐƠN";
			break;
		case 3:
			Title = "GIẢM % TIỀN GIỜ";
			break;
		case 4:
			Title = "GIẢM TIỀN GIỜ";
			break;
		case 5:
			Title = "% PHÍ DỊCH VỤ";
			break;
		case 6:
			Title = "% THUẾ";
			break;
		}
		// Declared final because the asynchronous request later reads frm.Value() from inside the
		// anonymous classes.
		final NumberInput frm = new NumberInput(Title);
		frm.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					No1System.ShowWaitDialog(No1System.ActiveContext
							.getString(R.string.CapNhatDuLieu));
					new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override
						protected No1HttpResponse doInBackground(Void... params) {
							No1HttpResponse res = null;
							try {
								// Field and Value are joined into a single argument that begins
								// with "&", unlike the separate "name=value" arguments used by
								// other requests in this class.
								res = No1Http
										.Request("chuc-nang-khac", "TDONHANGID="
												+ TDONHANGID, "&Field=" + field
												+ "&Value=" + frm.Value());
							} catch (Exception e) {
								Logger.SetErrorLog(e);
							}
							return res;
						}

						@Override
						protected void onPostExecute(No1HttpResponse res) {
							No1System.CloseWaitDialog();

							if (res == null) {
								Logger.DisplayLog();
							} else if (res.LostConnection) {
								Msg.ShowLostConnection();
							} else if (res.IsOK()) {
								// A success only updates the server, so the totals on screen
								// change only after this reload fetches the order again.
								Reload(TDONHANGID);
							} else {
								Msg.ShowWarning(res.getMessage());
							}
						}
					}.execute();
				}
			}

		});
	}

	/**
	 * Works out which summary rows to show from the No1Config flags, hides the rest, stacks the
	 * visible rows 35 units apart upward from the total, then moves the bottom line and shrinks
	 * grDetail to fit above it.
	 */
	private void SetupLayouts() {
		ArrayList<String> lstControls = new ArrayList<String>();
		lstControls.add("TIENHANG");
		// The rows for hourly charges and for the hourly discount are hidden here together; the
		// discount row becomes visible again only if "GIAMGIAGIO" is added to the list further
		// down.
		if (No1Config.CoTienGio && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("TIENGIO");
		else {
			lblTienGio.setVisibility(View.INVISIBLE);
			lblGiamGiaGio.setVisibility(View.INVISIBLE);
			numTienGio.setVisibility(View.INVISIBLE);
			numTiLeGiamGio.setVisibility(View.INVISIBLE);
			numTienGiamGio.setVisibility(View.INVISIBLE);
		}
		// The GopChungChietKhauLamMot flag makes the per-item discount row and the combined
		// discount row mutually exclusive: at most one of "GIAMGIAHANG" and "GIAMGIATONG" enters
		// the list.
		if (!No1Config.GopChungChietKhauLamMot && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("GIAMGIAHANG");
		else {
			lblGiamGiaHang.setVisibility(View.INVISIBLE);
			numTiLeGiamHang.setVisibility(View.INVISIBLE);
			numTienGiamHang.setVisibility(View.INVISIBLE);
		}
		if (No1Config.GopChungChietKhauLamMot && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("GIAMGIATONG");
		else {
			lblGiamGiaTong.setVisibility(View.INVISIBLE);
			numTiLeGiamTong.setVisibility(View.INVISIBLE);
			numTienGiamTong.setVisibility(View.INVISIBLE);
		}
		// The hourly discount row needs hourly charges enabled and discounts not combined, in
		// addition to prices being visible.
		if (No1Config.CoTienGio && !No1Config.GopChungChietKhauLamMot && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("GIAMGIAGIO");
		else {
			lblGiamGiaGio.setVisibility(View.INVISIBLE);
			numTiLeGiamGio.setVisibility(View.INVISIBLE);
			numTienGiamGio.setVisibility(View.INVISIBLE);
		}
		if (No1Config.CoPhiDichVu && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("PHIDICHVU");
		else {
			lblPhiDichVu.setVisibility(View.INVISIBLE);
			numTiLePhiDichVu.setVisibility(View.INVISIBLE);
			numTienPhiDichVu.setVisibility(View.INVISIBLE);
		}
		if (No1Config.CoThueSuat && No1Config.XemDonGiaTrongHoaDonBanHang)
			lstControls.add("THUE");
		else {
			lblThue.setVisibility(View.INVISIBLE);
			numTiLeThue.setVisibility(View.INVISIBLE);
			numTienThue.setVisibility(View.INVISIBLE);
		}
		// Stack the visible summary rows upwards, starting just above the total
		int lY = UiUtils.GetTop(numTongCong) - 35;
		// Walks the list from the end, so the last entry sits just above the total and "TIENHANG"
		// ends up on top. Example with total top T and list [TIENHANG, GIAMGIAHANG, THUE]: THUE
		// goes to T-35, GIAMGIAHANG to T-70 and TIENHANG to T-105, leaving lY at T-140.
		for (int i = lstControls.size() - 1; i >= 0; i--) {
			if (lstControls.get(i).equals("THUE")) {
				 numTiLeThue.setVisibility(View.VISIBLE);
				 numTienThue.setVisibility(View.VISIBLE);
				 lblThue.setVisibility(View.VISIBLE);
				 UiUtils.SetTop(numTiLeThue, lY);
				 UiUtils.SetTop(numTienThue, lY);
				UiUtils.SetTop(lblThue, lY);
			} else if (lstControls.get(i).equals("PHIDICHVU")) {
				lblPhiDichVu.setVisibility(View.VISIBLE);
				numTiLePhiDichVu.setVisibility(View.VISIBLE);
				numTienPhiDichVu.setVisibility(View.VISIBLE);
				UiUtils.SetTop(lblPhiDichVu, lY);
				UiUtils.SetTop(numTiLePhiDichVu, lY);
				UiUtils.SetTop(numTienPhiDichVu, lY);
			} else if (lstControls.get(i).equals("GIAMGIAGIO")) {
				numTiLeGiamGio.setVisibility(View.VISIBLE);
				numTienGiamGio.setVisibility(View.VISIBLE);
				lblGiamGiaGio.setVisibility(View.VISIBLE);
				UiUtils.SetTop(numTiLeGiamGio, lY);
				UiUtils.SetTop(numTienGiamGio, lY);
				UiUtils.SetTop(lblGiamGiaGio, lY);
			} else if (lstControls.get(i).equals("GIAMGIAHANG")) {
				numTiLeGiamHang.setVisibility(View.VISIBLE);
				numTienGiamHang.setVisibility(View.VISIBLE);
				lblGiamGiaHang.setVisibility(View.VISIBLE);
				UiUtils.SetTop(numTiLeGiamHang, lY);
				UiUtils.SetTop(numTienGiamHang, lY);
				UiUtils.SetTop(lblGiamGiaHang, lY);
			} else if (lstControls.get(i).equals("GIAMGIATONG")) {
				lblGiamGiaTong.setVisibility(View.VISIBLE);
				numTiLeGiamTong.setVisibility(View.VISIBLE);
				numTienGiamTong.setVisibility(View.VISIBLE);
				UiUtils.SetTop(lblGiamGiaTong, lY);
				UiUtils.SetTop(numTiLeGiamTong, lY);
				UiUtils.SetTop(numTienGiamTong, lY);
			} else if (lstControls.get(i).equals("TIENGIO")) {
				numTienGio.setVisibility(View.VISIBLE);
				UiUtils.SetTop(numTienGio, lY);
				UiUtils.SetTop(lblTienGio, lY);
			} else if (lstControls.get(i).equals("TIENHANG")) {
				numTienHang.setVisibility(View.VISIBLE);
				UiUtils.SetTop(numTienHang, lY);
				UiUtils.SetTop(lblTienHang, lY);
			}
			// Moves to the next slot up after each row, so on exit lY is one step above the
			// topmost row placed.
			lY -= 35;
		}
		// When total-discount changes are not allowed, the six discount buttons stay visible but
		// cannot be tapped, so khacPerform cannot be reached for codes 1 to 4.
		if (No1Config.ThayDoiGiamGiaTongHoaDon == false) {
			numTienGiamGio.setEnabled(false);
			numTiLeGiamGio.setEnabled(false);
			numTienGiamHang.setEnabled(false);
			numTiLeGiamHang.setEnabled(false);
			numTiLeGiamTong.setEnabled(false);
			numTienGiamTong.setEnabled(false);
		}
		// With prices hidden the list holds only "TIENHANG", so lY is T-70 after the loop. Adding
		// 70 brings it back to the total's top T and puts the bottom line at T+30, since no
		// summary rows are visible.
		if (No1Config.XemDonGiaTrongHoaDonBanHang == false) {
			numTienHang.setVisibility(View.INVISIBLE);
			numTongCong.setVisibility(View.INVISIBLE);

			btnThanhToan.setVisibility(View.INVISIBLE);
			btnGiamGia.setVisibility(View.INVISIBLE);

			lblTienHang.setVisibility(View.INVISIBLE);
			lblTongCong.setVisibility(View.INVISIBLE);

			lY += 70;

		}
		UiUtils.SetTop(lnButton, lY + 30);
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) grDetail
				.getLayoutParams();
		// The detail grid ends 5 units above the line, so it grows or shrinks with the number of
		// visible summary rows.
		p.height = UiUtils.GetTop(lnButton) - UiUtils.GetTop(grDetail) - 5;
		grDetail.setLayoutParams(p);

	}

	/**
	 * An empty order ID passes false. The save button then shows in place of the guest-count
	 * button, and the actions that need an order are disabled. btnTach is hidden in both cases.
	 */
	private void EnableControl(boolean enabled) {
		btnSave.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
		btnSoKhach.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		btnChuyenBan.setEnabled(enabled);
		btnHuyHoaDon.setEnabled(enabled);
		btnTach.setVisibility(View.INVISIBLE);
		btnGopBan.setEnabled(enabled);
		btnInCheBien.setEnabled(enabled);
		btnThanhToan.setEnabled(enabled);
		btnGiamGia.setEnabled(enabled);
	}
	
	/**
	 * The optional showPayment flag is read only as showPayment[0], so Reload(id) just refreshes
	 * and Reload(id, true) also opens Payment using the totals just fetched. It needs a non-null
	 * ID, because ID.length() is read before the request.
	 */
	private void Reload(final String ID, boolean... showPayment) {
		// Runs before the request, so the buttons reflect whether an order exists even while the
		// load is pending or if it fails.
		EnableControl(ID.length() > 0);
		No1System.ShowWaitDialog();
		new AsyncTask<Void, Void, No1HttpResponse>() {
			@Override
			protected No1HttpResponse doInBackground(Void... params) {
				No1HttpResponse res = null;
				try {
					res = No1Http.Request("load-hoa-don", "TDONHANGID=" + ID);
				} catch (Exception e) {
					Logger.SetErrorLog(e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(No1HttpResponse res) {
				No1System.CloseWaitDialog();
				try {
					if (res == null) {
						Logger.DisplayLog();
					} else if (res.LostConnection) {
						Msg.ShowLostConnection();
					} else if (res.IsOK()) {
						// The reply data is a JSON object: "DONHANGRow" holds a JSON string that
						// Gson maps to TDONHANG, and "BANGCHITIET" holds "Rows" and "Cols" arrays
						// for the detail Table. A missing key throws, and the outer catch reports
						// it.
						Gson gs = new Gson();
						JSONObject json = new JSONObject(res.getData());

						DONHANGRow = gs.fromJson(json.getString("DONHANGRow"),
								TDONHANG.class);
						JSONObject objChiTiet = json.getJSONObject("BANGCHITIET");
						Table dt = new Table(objChiTiet.getJSONArray("Rows"),
								objChiTiet.getJSONArray("Cols"));
						
						lblTenBan.setText(No1System.ActiveContext.getString(R.string.Ban) + ": " + BAN);
						lblSo.setText(No1System.ActiveContext.getString(R.string.So)	+ ": " + DONHANGRow.getNAME());
						lblKhachHang.setText("Khách hàng" + ": " + DONHANGRow.getKHACHHANG());
						lblNhanVien.setText("Nhân viên" + ": " + DONHANGRow.getNHANVIEN());
						lblHuongDan.setText("Hướng dẫn" + ": " + DONHANGRow.getHUONGDAN());
						lblBatDau.setText(No1System.ActiveContext.getString(R.string.BatDau) + ": " + DONHANGRow.getBATDAU());
						lblKetThuc.setText(No1System.ActiveContext.getString(R.string.KetThuc) + ": " + DONHANGRow.getKETTHUC());

						numTienHang.setText(DONHANGRow.getSTRTIENHANG());
						numTienGio.setText(DONHANGRow.getSTRTIENGIO());
						numTiLeGiamHang.setText(DONHANGRow.getSTRTILEGIAMGIA());
						numTienGiamHang.setText(DONHANGRow.getSTRTIENGIAMGIA());
						numTiLeGiamGio.setText(DONHANGRow.getSTRTILEGIAMGIAGIO());
						numTienGiamGio.setText(DONHANGRow.getSTRTIENGIAMGIAGIO());
						numTiLeGiamTong.setText(DONHANGRow.getSTRTILEGIAMGIATONG());
						numTienGiamTong.setText(DONHANGRow.getSTRTIENGIAMGIATONG());
						numTiLePhiDichVu.setText(DONHANGRow.getSTRTILEPHIDICHVU());
						numTienPhiDichVu.setText(DONHANGRow.getSTRPHIDICHVU());
						numTiLeThue.setText(DONHANGRow.getSTRTILETHUE());
						numTienThue.setText(DONHANGRow.getSTRTIENTHUE());
						numTongCong.setText(DONHANGRow.getSTRTONGCONG());

						if (dt != null) {
							grDetail.LoadData(dt, R.layout.orderline, "");
						}
						// Set only after the labels and grid are filled, so if parsing throws,
						// LoadOk keeps blocking actions until a later reload succeeds.
						IsLoading = false;
						// With a zero total and no detail rows, only a warning is shown. Otherwise
						// Payment receives the order ID, number, customer ID and total from the
						// freshly parsed record.
						if (showPayment.length > 0 && showPayment[0]) {
							if (DONHANGRow.getTONGCONG() == 0
									&& dt.Rows.size() == 0) {
								Msg.ShowWarning("Mời bạn nhập mặt hàng trước");
							} else {
								Payment form = new Payment(TDONHANGID,
										DONHANGRow.getNAME(),
										DONHANGRow.getDKHACHHANGID(),
										DONHANGRow.getTONGCONG());
								form.showDialog(new OnDialogCloseListener() {
									@Override
									public void OnDialogClose(Object sender,
											int result) {
										// Any Payment result other than RESULT_CANCELED or 6
										// counts as completed and closes this dialog with
										// RESULT_OK; those two results leave this dialog open.
										if (result != Activity.RESULT_CANCELED
												&& result != 6) {
											IsChanged = true;
											DialogResult(Activity.RESULT_OK);
										}
									}
								});
							}

						}

					} else {
						Msg.ShowWarning(res.getMessage());
					}
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		}.execute();
	}

	/**
	 * Back goes through the same path as the exit button, so the automatic kitchen print also runs
	 * when back is pressed.
	 */
	@Override
	public void onBackPressed() {
		btnThoat_clicked(null);
	}

	/**
	 * Looks up every view, attaches the click and draw listeners and posts the first Reload. This
	 * must run before any other method that touches the fields.
	 */
	private void BindControls() {
		this.btnGiamGia = (TsButton) findViewById(R.id.btnGiamGia);
		this.btnSave = (TsButton) findViewById(R.id.btnSave);
		this.btnSoKhach = (TsButton) findViewById(R.id.btnSoKhach);
		this.btnNhanVien = (TsButton) findViewById(R.id.btnNhanVien);
		this.btnHuongDan = (TsButton) findViewById(R.id.btnHuongDan);
		this.tsLineBottom = (TsLine) findViewById(R.id.tsLineBottom);
		this.btnGopBan = (TsButton) findViewById(R.id.btnGopBan);
		this.btnChuyenBan = (TsButton) findViewById(R.id.btnChuyenBan);
		this.btnThanhToan = (TsButton) findViewById(R.id.btnThanhToan);
		this.btnInCheBien = (TsButton) findViewById(R.id.btnInCheBien);
		this.btnHuyHoaDon = (TsButton) findViewById(R.id.btnHuyHoaDon);
		this.btnThanhVien = (TsButton) findViewById(R.id.btnThanhVien);
		this.btnTach = (TsButton) findViewById(R.id.btnTach);
		this.btnThoat = (TsButton) findViewById(R.id.btnThoat);
		this.grDetail = (TsGrid) findViewById(R.id.grDetail);
		this.grItem = (TsGrid) findViewById(R.id.grItem);
		this.grCat = (TsGrid) findViewById(R.id.grCat);
		this.lblSo = (TsLabel) findViewById(R.id.lblSo);
		this.lblTenBan = (TsLabel) findViewById(R.id.lblTenBan);
		this.lblKhachHang = (TsLabel) findViewById(R.id.lblKhachHang);
		this.lblNhanVien = (TsLabel) findViewById(R.id.lblNhanVien);
		this.lblHuongDan = (TsLabel) findViewById(R.id.lblHuongDan);
		this.lblKetThuc = (TsLabel) findViewById(R.id.lblKetThuc);
		this.lblBatDau = (TsLabel) findViewById(R.id.lblBatDau);
		this.lblTongCong = (TsLabel) findViewById(R.id.lblTongCong);
		this.tsLabel1 = (TsLabel) findViewById(R.id.tsLabel1);
		this.lblTienHang = (TsLabel) findViewById(R.id.lblTienHang);
		this.lblTienGio = (TsLabel) findViewById(R.id.lblTienGio);
		this.lblGiamGiaTong = (TsLabel) findViewById(R.id.lblGiamGiaTong);
		this.lblGiamGiaHang = (TsLabel) findViewById(R.id.lblGiamGiaHang);
		this.lblGiamGiaGio = (TsLabel) findViewById(R.id.lblGiamGiaGio);
		this.lblPhiDichVu = (TsLabel) findViewById(R.id.lblPhiDichVu);
		this.lblThue = (TsLabel) findViewById(R.id.lblThue);
		// Binds to the same view ID as tsLineBottom, so lnButton and tsLineBottom refer to one
		// view, which SetupLayouts moves.
		this.lnButton = (TsLine) findViewById(R.id.tsLineBottom);

		this.numTienHang = (TsButton) findViewById(R.id.numTienHang);
		this.numTongCong = (TsLabel) findViewById(R.id.numTongCong);
		this.numTienGio = (TsButton) findViewById(R.id.numTienGio);
		this.numTiLeGiamTong = (TsButton) findViewById(R.id.numTiLeGiamTong);
		this.numTienGiamTong = (TsButton) findViewById(R.id.numTienGiamTong);
		this.numTiLeGiamHang = (TsButton) findViewById(R.id.numTiLeGiamHang);
		this.numTiLeGiamGio = (TsButton) findViewById(R.id.numTiLeGiamGio);
		this.numTienGiamHang = (TsButton) findViewById(R.id.numTienGiamHang);
		this.numTienGiamGio = (TsButton) findViewById(R.id.numTienGiamGio);
		this.numTiLePhiDichVu = (TsButton) findViewById(R.id.numTiLePhiDichVu);
		this.numTienPhiDichVu = (TsButton) findViewById(R.id.numTienPhiDichVu);
		this.numTiLeThue = (TsButton) findViewById(R.id.numTiLeThue);
		this.numTienThue = (TsButton) findViewById(R.id.numTienThue);

		this.btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					btnSave_clicked(arg0);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		// Needs a completed load. The entered number is sent to "doi-so-khach" for the current
		// order, and the order is reloaded on success.
		this.btnSoKhach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (LoadOk()) {
					try {
						final NumberInput frmInput = new NumberInput("NHẬP SỐ KHÁCH");
						frmInput.showDialog(new OnDialogCloseListener() {

							@Override
							public void OnDialogClose(Object sender, int result) {
								if (result == Activity.RESULT_OK) {
									No1System.ShowWaitDialog(No1System.ActiveContext
											.getString(R.string.CapNhatDuLieu));
									new AsyncTask<Void, Void, No1HttpResponse>() {
										@Override
										protected No1HttpResponse doInBackground(
												Void... params) {
											No1HttpResponse res = null;
											try {
												// The result of frmInput.Value() is concatenated as
												// is, with no range check before it is sent.
												res = No1Http.Request("doi-so-khach",
														"TDONHANGID="	+ TDONHANGID,
														"SOKHACH="	+ frmInput.Value());
											} catch (Exception e) {
												Logger.SetErrorLog(e);
											}
											return res;
										}

										@Override
										protected void onPostExecute(
												No1HttpResponse res) {
											No1System.CloseWaitDialog();

											if (res == null) {
												Logger.DisplayLog();
											} else if (res.LostConnection) {
												Msg.ShowLostConnection();
											} else if (res.IsOK()) {
												Reload(TDONHANGID);
											} else {
												Msg.ShowWarning(res.getMessage());
											}
										}
									}.execute();
								}

							}
						});
					} catch (Exception ex) {
						Logger.DisplayLog(ex);
					}
				}
			}
		});
		// The permission flag is checked here and again inside btnGopBan_clicked. The same double
		// check applies to move, cancel and discount.
		this.btnGopBan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (No1Config.DuocGopBan) {
						btnGopBan_clicked(arg0);
					} else {
						Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
					}
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}

		});
		this.btnChuyenBan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (No1Config.DuocChuyenBan) {
						btnChuyenBan_clicked(arg0);
					} else {
						Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
					}
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}

			}
		});
		this.btnThanhToan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					btnThanhToan_clicked(arg0);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.btnInCheBien.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					btnInCheBien_clicked(arg0);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.btnHuyHoaDon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (No1Config.HuyHoaDon) {
						btnHuyHoaDon_clicked(arg0);
					} else {
						Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
					}
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.btnThanhVien.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					btnThanhVien_clicked(arg0);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.btnNhanVien.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnNhanVien_clicked(arg0);
			}
		});
		this.btnHuongDan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnHuongDan_clicked(arg0);
			}
		});
		this.btnTach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		this.btnGiamGia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (No1Config.DuocGiamGia) {
						btnGiamGia_clicked(arg0);
					} else {
						Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
					}
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.btnThoat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					btnThoat_clicked(arg0);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});
		this.grDetail.setOnItemDrawListener(new OnItemDrawListener() {

			@Override
			public void OnItemDraw(Object sender, View view, Row row,
				int position) {
		        // Copies the row's fields onto the OrderLine view and calls invalidate to redraw
		        // it. The quantity keeps two decimals and the amount none.
		        OrderLine line = (OrderLine) view;
		        
		        line.itemName = row.GetString("TENHANG");
		        line.qty = No1System.FormatDec(row.GetFloat("SLXUAT"), 2);
		        line.amount = No1System.FormatDec(row.GetFloat("THANHTIEN"), 0);
		        line.note = row.GetString("NOTE");
		        Float tiLe = row.GetFloat("TILEGIAMGIA");
		        // Shows the discount rate as a negative percent, or nothing when it is 0. For
		        // example, TILEGIAMGIA 10 draws "-10%".
		        line.tileGiam = tiLe == 0 ? "" : "-" + No1System.FormatDec(tiLe, 0) + "%";
		        line.FontSize = grDetail.getFontSize();
		        line.invalidate();
	        }
		});
		this.grItem.setOnItemDrawListener(new OnItemDrawListener() {

			@Override
			public void OnItemDraw(Object sender, View view, Row row,
					int position) {
				ItemLine line = (ItemLine) view;
				line.itemName = row.GetString("NAME");
				line.donGia = No1System.FormatDec(row.GetFloat("GIABAN"), 0);
				// MAUSAC 0 is treated as no color set and replaced with NetColor.DarkGreen.
				int color = row.GetInteger("MAUSAC");
				if (color == 0) color = NetColor.DarkGreen;
				line.color = color;
				// Item tiles take grDetail's font size, so both grids scale together.
				line.FontSize = grDetail.getFontSize();
				line.invalidate();
			}
		});
		// Tapping a detail row opens EditItem and acts on the result code. OK changes the
		// quantity. Codes 5, 4 and 2 send the row to "xoa-mat-hang", "dat-ghi-chu" and
		// "chuyen-mat-hang". Code 6 only refreshes the grid locally.
		this.grDetail
				.setOnGridItemClickListener(new OnGridItemClickListener() {
					@Override
					public void OnGridItemClick(View view, final Row r,
							int position) {
						try {
							final EditItem form = new EditItem(r,TDONHANGID,DBANID);
							form.showDialog(new OnDialogCloseListener() {

								@Override
								public void OnDialogClose(Object sender,
										int result) {

									// Sends the new quantity along with both the detail row ID and
									// the order ID, then reloads.
									if (result == Activity.RESULT_OK) {
										No1System.ShowWaitDialog();
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													res = No1Http
															.Request(
																	"doi-so-luong",
																	"TDONHANGCHITIETID="
																			+ r.GetID(),
																	"TDONHANGID="
																			+ TDONHANGID,
																	"SOLUONG="
																			+ form.getSoLuong());
												} catch (Exception e) {
													Logger.SetErrorLog(e);
												}
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													Reload(TDONHANGID);

												} else {
													Msg.ShowWarning(res.getMessage());
												}
											}
										}.execute();
									} else if (result == 5) {
										// The reason is URL-encoded as UTF-8. Only
										// UnsupportedEncodingException is caught here, and it is
										// printed instead of logged, which leaves res null so that
										// Logger.DisplayLog runs.
										No1System.ShowWaitDialog();
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													// The reason from form.getLyDoHuy() is sent with the
													// detail row ID only; the order ID is not part of
													// this request.
													res = No1Http
														.Request(
																"xoa-mat-hang",
																"TDONHANGCHITIETID="+ r.GetID(),
																"LYDOXOA="+URLEncoder.encode(form.getLyDoHuy(),"UTF-8"));
												} catch (UnsupportedEncodingException  e) {
													e.printStackTrace();
												}
												
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													Reload(TDONHANGID);
												} else {
													Msg.ShowWarning(res.getMessage());
												}
											}
										}.execute();
									}
									// This if starts a second chain after the OK/5 chain. Because
									// result holds one value, at most one branch across both
									// chains runs.
									if (result == 4) {
										//Dat ghi chu
										No1System.ShowWaitDialog();
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													res = No1Http
															.Request(
																	"dat-ghi-chu",
																	"TDONHANGCHITIETID="
																			+ r.GetID(),
																	"GHICHU="
																			+ URLEncoder.encode(form.getGhiChu(),"UTF-8"));
												} catch (Exception e) {
													Logger.SetErrorLog(e);
												}
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													Reload(TDONHANGID);

												} else {
													Msg.ShowWarning(res.getMessage());
												}
											}
										}.execute();
									} else if (result == 2) {
										// Moves the row to the table chosen in EditItem. It sends
										// the current order and detail row, the target DBANID, the
										// user ID and form.getSoLuong(), which can be a partial
										// quantity.
										No1System.ShowWaitDialog();
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													res = No1Http.Request(
																			"chuyen-mat-hang",
																			"TDONHANGID="
																					+ TDONHANGID,
																			"TDONHANGCHITIETID="
																					+ r.GetID(),
																			"DBANID="
																					+ form.getDenBanId(),
																			"USERID="
																					+ Config.UserID,"SOLUONG="+ form.getSoLuong());
												} catch (Exception e) {
													Logger.SetErrorLog(e);
												}
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													Reload(TDONHANGID);

												} else {
													Msg.ShowWarning(res
															.getMessage());
												}
											}
										}.execute();
									} else if (result == 6) {
										//refresh data
										grDetail.refreshData();
									}
								}
							});
						} catch (Exception ex) {
							Logger.DisplayLog(ex);
						}
					}
				});

		this.grItem.setOnGridItemClickListener(new OnGridItemClickListener() {
			@Override
			public void OnGridItemClick(View view, Row row, int position) {
				try {
					grItem_OnGridItemClick(view, row, position);
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
			}
		});

		// Posting defers the first load until grDetail has been attached and laid out, which
		// happens after the constructor has finished.
		this.grDetail.post(new Runnable() {

			@Override
			public void run() {
				Reload(TDONHANGID);
			}
		});
	}

	/**
	 * Every way of adding an item ends here. Name and unit are filled only for MATHANGMO items,
	 * and the discount rate is always sent as 0.
	 */
	private void DoAddItem(final String DMATHANGID, final String TenHang,
			final String DDONVITINHID, final double SoLuong,
			final double DonGia, final String GhiChu) {
		No1System.ShowWaitDialog();
		new AsyncTask<Void, Void, No1HttpResponse>() {
			@Override
			protected No1HttpResponse doInBackground(Void... params) {
				No1HttpResponse res = null;
				try {
					// NOTE and TENHANG use the one-argument URLEncoder.encode, which uses the
					// platform default charset, while other requests in this class use UTF-8
					// explicitly.
					res = No1Http.Request("them-mat-hang-hoa-don",
							"TDONHANGID=" + TDONHANGID, "DMATHANGID="
									+ DMATHANGID, 
									"SLXUAT="+ String.valueOf(SoLuong),
									"TILEGIAMGIA=0",
									"NOTE="+ URLEncoder.encode(GhiChu),
									"DONGIA="+ String.valueOf(DonGia),
									"TENHANG="+URLEncoder.encode(TenHang),
									"SOKHACH="+ SOKHACH,
									"DDONVITINHID="+ DDONVITINHID);
				} catch (Exception e) {
					Logger.SetErrorLog(e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(No1HttpResponse res) {
				No1System.CloseWaitDialog();
				if (res == null) {
					Logger.DisplayLog();
				} else if (res.LostConnection) {
					Msg.ShowLostConnection();
				} else if (res.IsOK()) {
					// With no order yet, the server creates one and returns its ID as the data.
					// That ID is adopted so later requests and the reload target the new order.
					if (TDONHANGID.length() == 0)
						TDONHANGID = res.getData().toString();
					IsChanged = true;
					Reload(TDONHANGID);
				} else {
					Msg.ShowWarning(res.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * Requires a completed load. An item row with KHOA equal to 30 only shows a warning, including
	 * its NOTE when that is non-empty. Otherwise the quantity comes from InputQty or defaults to
	 * 1.
	 */
	private void grItem_OnGridItemClick(View view, final Row row, int position) {
		if (LoadOk() == false)
			return;
		if (row.GetInteger("KHOA") == 30) {
			String note = row.GetString("NOTE");
			if (note.length() > 0)
				Msg
						.ShowWarning("MẶT HÀNG ["
								+ row.Get("NAME") + "] ĐANG BỊ KHÓA\n(" + note + ")");
			else
				Msg.ShowWarning("MẶT HÀNG ["
						+ row.Get("NAME") + "] ĐANG BỊ KHÓA");
		} else if (No1Config.NhapSoLuongKhiChonMatHang) {
			// Shown only when NhapSoLuongKhiChonMatHang is set; the quantity and note typed here
			// are passed on to DoAddItemToGrid.
			final InputQty form = new InputQty("NHẬP SỐ LƯỢNG: "+ row.GetString("NAME"));
			form.showDialog(new OnDialogCloseListener() {

				@Override
				public void OnDialogClose(Object sender, int result) {
					if (result == Activity.RESULT_OK)
						DoAddItemToGrid(row.GetID(), form.getSoLuong(),form.getGhiChu(), row);
				}
			});
		} else {
			// The default path adds one unit with an empty note.
			DoAddItemToGrid(row.GetID(), 1, "", row);
		}

	}

	/**
	 * Picks where the price comes from, checked in this order: MATHANGMO 30 opens MatHangMo for
	 * name, unit and price; GIATHEOTHOIGIA 30 asks for a price; DGIAMATHANGID "0" opens
	 * ChonGiaBan; otherwise the row's GIABAN is used. Cancelling any of these dialogs adds
	 * nothing.
	 */
	private void DoAddItemToGrid(final String DMATHANGID, final double SoLuong,
			final String GhiChu, final Row row) {
		// Only the exact value 30 switches to the MatHangMo path; any other value, including 0,
		// falls through to the price checks.
		boolean LaMatHangMo = (row.GetInteger("MATHANGMO") == 30 ? true : false);
		if (LaMatHangMo) {
			final MatHangMo frmMatHangMo = new MatHangMo();
			frmMatHangMo.showDialog(new OnDialogCloseListener() {

				@Override
				public void OnDialogClose(Object sender, int result) {
					if (result == Activity.RESULT_OK)
						DoAddItem(DMATHANGID, frmMatHangMo.GetTenHang(),
								frmMatHangMo.DDONVITINHID, SoLuong,
								frmMatHangMo.DonGia, GhiChu);
				}
			});
		} else {
			boolean TheoThoiGia = row.GetInteger("GIATHEOTHOIGIA") == 30 ? true : false;
			if (TheoThoiGia) {
				final NumberInput frmNhapDonGia = new NumberInput("NHẬP ĐƠN GIÁ");
				frmNhapDonGia.showDialog(new OnDialogCloseListener() {

					@Override
					public void OnDialogClose(Object sender, int result) {
						if (result == Activity.RESULT_OK)
							DoAddItem(DMATHANGID, "", "", SoLuong,
									frmNhapDonGia.Value(),  GhiChu);
					}
				});
			} else if (DGIAMATHANGID != null
					&& DGIAMATHANGID.equalsIgnoreCase("0")) {
				// ChonGiaBan receives the whole item row, and its chosen DonGia is read after it
				// closes with OK.
				final ChonGiaBan frmNhapDonGia = new ChonGiaBan(row);
				frmNhapDonGia.showDialog(new OnDialogCloseListener() {

					@Override
					public void OnDialogClose(Object sender, int result) {
						if (result == Activity.RESULT_OK)
							DoAddItem(DMATHANGID, "", "", SoLuong,
									frmNhapDonGia.DonGia, GhiChu);
					}
				});
			} else {
				DoAddItem(DMATHANGID, "", "", SoLuong,
						row.GetDouble("GIABAN"), GhiChu);
			}
		}
		
	}

	/**
	 * Shows a warning as a side effect while loading, so callers only need to return when the
	 * result is false.
	 */
	private boolean LoadOk() {
		if (IsLoading)
			Msg.ShowWarning(No1System.ActiveContext
					.getString(R.string.HoaDonChuaTaiXongHoacGapVanDeKhiTai));
		return !IsLoading;
	}

	/**
	 * Uses the cached category table. With at least one category, the first is selected and its
	 * items are loaded on grItem's queue. An empty table leaves grItem unbound until a category is
	 * tapped.
	 */
	@Override
	protected void onLoad() {
		final Table dt =Cache.dtNhomMatHang;
		// dt.Rows(0) is read only inside this size check, so an empty cache does not fail here.
		if (dt.Rows.size() > 0) {
			final String DNHOMMATHANGID = dt.Rows(0).GetID();
			grCat.setSelectedID(DNHOMMATHANGID);
			grItem.post(new Runnable() {
				
				@Override
				public void run() {
					LoadItem(DNHOMMATHANGID);
				}
			});
		}
		// Each category tile takes its background from the row's MAUSAC value, with no fallback
		// for 0, unlike item tiles.
		grCat.setOnItemDrawListener(new OnItemDrawListener() {

			@Override
			public void OnItemDraw(Object sender, View view, Row row,
					int position) {
				((TsButton)view).setBackColor(row.GetInteger("MAUSAC"));
			}
		});
		
		// Binding is posted like the item load, so both run after the grids are laid out.
		grCat.post(new Runnable() {

			@Override
			public void run() {
				grCat.LoadData(dt);
			}
		});
		this.grCat.setOnGridItemClickListener(new OnGridItemClickListener() {
			@Override
			public void OnGridItemClick(View view, Row row, int position) {
				LoadItem(row.GetID());
			}
		});
	}

	/**
	 * The first call binds the full item cache to the grid, showing the given category. Later calls
	 * only filter that data. "SEARCH" is a reserved ID that clears the filter and opens the live
	 * search box.
	 */
	private void LoadItem(String DNHOMMATHANGID) {
		if (grItem.getAdapter() == null) {
			grItem.LoadData(Cache.dtMatHang, R.layout.itemline, "DNHOMMATHANGID=" + DNHOMMATHANGID);
		} else {
			// A category row with ID "SEARCH" clears the filter before the search box opens, so
			// typing searches all items rather than the current category.
			if (DNHOMMATHANGID.equalsIgnoreCase("SEARCH")){
				grItem.Filter("","");
				ShowSearchItem();
			}else
				grItem.Filter("DNHOMMATHANGID", DNHOMMATHANGID);
		}
			
	}

	/**
	 * Opens a small box at the top left whose text filters grItem live on each keystroke. OK only
	 * dismisses it, so the last filter stays in force after the box closes.
	 */
	private void ShowSearchItem() {
		final Dialog dlg = new Dialog(getContext());
		// ADJUST_PAN moves the window instead of resizing it when the keyboard opens, so the text
		// box stays in view.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dlg.setTitle(No1System.ActiveContext.getString(R.string.TimKiem));
		// Must come before setContentView, where it is allowed; it drops the title set just above.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().setGravity(Gravity.TOP| Gravity.LEFT);
		dlg.setContentView(R.layout.textbox_input);
		final EditText txt = (EditText) dlg.findViewById(R.id.txtValue);
		Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
		btnOk.setText("OK");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Button btnCancel = (Button) dlg.findViewById(R.id.btnCancel);
		// With Cancel hidden, OK is the only in-box way to close, and the filter stays either way.
		btnCancel.setVisibility(View.GONE);
		
        // Focus and the keyboard request are posted so they run after the dialog's views are
        // attached; showSoftInput tends to do nothing for a view that is not yet shown.
        txt.post(new Runnable() {
            public void run() {
            	txt.setFocusableInTouchMode(true);
            	txt.requestFocus();
            	txt.selectAll();
        		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
        				Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(txt, 0);
            };
        });
        txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on the NAMEKODAU column with the typed text prefixed by "%"; an empty
				// box passes just "%".
				grItem.Filter("NAMEKODAU", "%"+s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		dlg.show();
	}

	/**
	 * After a yes/no confirmation it asks "tao-hoa-don-trang" to create an empty order with
	 * SOKHACH guests, then closes the dialog with RESULT_OK. It is reachable while btnSave is
	 * visible, which EnableControl allows only when there is no order ID.
	 */
	private void btnSave_clicked(View sender) {
		if (LoadOk() == false)
			return;
		Msg.ShowYesNo(
				No1System.ActiveContext.getString(R.string.BanCoMuonTaoHoaDonTrongKhong),
				new OnDialogCloseListener() {

					@Override
					public void OnDialogClose(Object sender, int result) {
						if (result == TsDialog.RESULT_YES) {
							No1System.ShowWaitDialog(No1System.ActiveContext
									.getString(R.string.DangThucHien));
							new AsyncTask<Void, Void, No1HttpResponse>() {
								@Override
								protected No1HttpResponse doInBackground(
										Void... params) {
									No1HttpResponse res = null;
									try {
										res = No1Http.Request("tao-hoa-don-trang","SOKHACH="+SOKHACH);
									} catch (Exception e) {
										Logger.SetErrorLog(e);
									}
									return res;
								}

								@Override
								protected void onPostExecute(No1HttpResponse res) {
									No1System.CloseWaitDialog();

									if (res == null) {
										Logger.DisplayLog();
									} else if (res.LostConnection) {
										Msg.ShowLostConnection();
									} else if (res.IsOK()) {
										// The new ID is stored before closing; the caller gets
										// only the OK result and IsChanged.
										if (TDONHANGID.length() == 0)
											TDONHANGID = res.getData()
													.toString();
										IsChanged = true;
										DialogResult(Activity.RESULT_OK);
									} else {
										Msg.ShowWarning(res.getMessage());
									}

								}
							}.execute();
						}
					}
				});
	}

	/**
	 * Needs a completed load, an existing order and permission. ChonBan is opened in mode 1 and
	 * the order is sent to "chuyen-gop-ban" with the chosen table after a confirmation. Success
	 * closes the dialog.
	 */
	private void btnGopBan_clicked(final View sender) {
		if (LoadOk() == false)
			return;
		if (TDONHANGID.length() == 0) {
			Msg.ShowWarning("HÓA ĐƠN CHƯA ĐƯỢC TẠO");
			return;
		}
		if (!No1Config.DuocGopBan) {
			Msg.ShowWarning("BẠN KHÔNG CÓ QUYỀN GỘP BÀN");
			return;
		}
		// The 1 here and the 0 in btnChuyenBan_clicked are the only difference between the two
		// flows: both call the same endpoint with the same parameters.
		final ChonBan form = new ChonBan(1, DBANID);
		form.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					// The chosen table is compared with the global Config.DBANID, by value and by
					// reference, not with this dialog's DBANID field.
					if (Config.DBANID.equals(form.getSelectedID())
							|| Config.DBANID == form.getSelectedID()) {
						Msg.ShowWarning("VUI LÒNG CHỌN BÀN KHÁC BÀN ĐANG PHỤC VỤ");
						return;
					}
					// The chosen table's name fills both placeholders of the confirmation string.
					Msg.ShowYesNo(String
							.format(No1System.ActiveContext
									.getString(R.string.BanCoMuonGopHoaDonSangBanKhongHoaDonHienTaiSeBiHuyMatHangSeChuyenSangHoaDonTrenBan),
									form.getSelectedName(),
									form.getSelectedName()),
							new OnDialogCloseListener() {
								@Override
								public void OnDialogClose(Object sender,
										int result) {
									if (result == TsDialog.RESULT_YES) {
										No1System
												.ShowWaitDialog(No1System.ActiveContext
														.getString(R.string.DangThucHien));
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													res = No1Http
															.Request(
																	"chuyen-gop-ban",
																	"TDONHANGID="
																			+ TDONHANGID,
																	"TODBANID="
																			+ form
																					.getSelectedID());
												} catch (Exception e) {
													Logger.SetErrorLog(e);
												}
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													IsChanged = true;
													DialogResult(Activity.RESULT_OK);
												} else {
													Msg.ShowWarning(res
															.getMessage());
												}
											}
										}.execute();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Same flow as btnGopBan_clicked, but with ChonBan mode 0 and a plain confirmation text. It
	 * also posts to "chuyen-gop-ban" and closes with RESULT_OK on success.
	 */
	private void btnChuyenBan_clicked(View sender) {
		if (LoadOk() == false)
			return;
		if (TDONHANGID.length() == 0) {
			Msg.ShowWarning("HÓA ĐƠN CHƯA ĐƯỢC TẠO");
			return;
		}
		if (!No1Config.DuocChuyenBan) {
			Msg.ShowWarning("BẠN KHÔNG CÓ QUYỀN CHUYỂN BÀN");
			return;
		}
		final ChonBan form = new ChonBan(0, DBANID);
		form.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					if (Config.DBANID.equals(form.getSelectedID())
							|| Config.DBANID == form.getSelectedID()) {
						Msg.ShowWarning("VUI LÒNG CHỌN BÀN KHÁC BÀN ĐANG PHỤC VỤ");
						return;
					}
					Msg.ShowYesNo("BẠN CÓ MUỐN CHUYỂN HÓA ĐƠN SANG BÀN '"
							+ form.getSelectedName() + "' KHÔNG?",
							new OnDialogCloseListener() {
								@Override
								public void OnDialogClose(Object sender,
										int result) {
									if (result == TsDialog.RESULT_YES) {
										No1System
												.ShowWaitDialog(No1System.ActiveContext
														.getString(R.string.DangThucHien));
										new AsyncTask<Void, Void, No1HttpResponse>() {
											@Override
											protected No1HttpResponse doInBackground(
													Void... params) {
												No1HttpResponse res = null;
												try {
													res = No1Http
															.Request(
																	"chuyen-gop-ban",
																	"TDONHANGID="
																			+ TDONHANGID,
																	"TODBANID="
																			+ form
																					.getSelectedID());
												} catch (Exception e) {
													Logger.SetErrorLog(e);
												}
												return res;
											}

											@Override
											protected void onPostExecute(
													No1HttpResponse res) {
												No1System.CloseWaitDialog();

												if (res == null) {
													Logger.DisplayLog();
												} else if (res.LostConnection) {
													Msg.ShowLostConnection();
												} else if (res.IsOK()) {
													IsChanged = true;
													DialogResult(Activity.RESULT_OK);
												} else {
													Msg.ShowWarning(res
															.getMessage());
												}
											}
										}.execute();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Needs a completed load and an existing order. It does not use the totals already shown but
	 * reloads with showPayment set, so Payment opens with figures fresh from the server.
	 */
	private void btnThanhToan_clicked(final View sender) {
		if (LoadOk() == false)
			return;
		if (TDONHANGID.length() == 0) {
			Msg.ShowWarning("Hóa đơn chưa được tạo hoặc đã thanh toán");
			return;
		}
		Reload(TDONHANGID, true);
	}

	/**
	 * Sends a GET to the server's port 6868 with the order, the user and a preview flag. A body
	 * equal to "OK", ignoring case, is success; any other body is thrown as an Exception along
	 * with the error text.
	 */
	private void PrintInvoice(boolean preview,String OrderID) throws Exception {
		String url = Config.Db.GetServerPath()
				+ ":6868/printinvoice?TDONHANGID=" + OrderID + "&SUSERID="
				+ Config.UserID + "&PREVIEW=" + (preview ? "1" : "0");
		String result = No1System.DownLoadString(url);
		if (result.equalsIgnoreCase("OK"))
			return;
		throw new Exception(No1System.ActiveContext.getString(R.string.LoiKhiInHoaDon)
				+ " \n" + result);
	}

	/**
	 * Same pattern as PrintInvoice for moving a table: success only when the server answers "OK",
	 * otherwise an Exception carrying the reply.
	 */
	private void SendChuyenBan(String TuBanID, String DenBanID)
			throws Exception {
		String url = Config.Db.GetServerPath() + ":6868/chuyenban?TUBANID="
				+ TuBanID + "&DENBANID=" + DenBanID + "&SUSER="
				+ Config.UserName;
		String result = No1System.DownLoadString(url);
		if (result.equalsIgnoreCase("OK"))
			return;
		throw new Exception(No1System.ActiveContext.getString(R.string.LoiKhiInChuyenBan)
				+ " \n" + result);
	}

	/**
	 * Kitchen-print handler, shared by the print button and the exit path. When sender is btnThoat
	 * (isExit is true), the dialog closes after printing. When sender is the print button, the dialog
	 * stays open.
	 */
	private void btnInCheBien_clicked(final View sender) {
		// Comparing sender with btnThoat is the only way to tell an exit from a print tap, so
		// callers on the exit path must pass btnThoat itself.
		final boolean isExit = sender == btnThoat;
		// The flag is raised before any checks, so each early return below must lower it again;
		// the exit path with printing disabled does not lower it, because the dialog closes.
		if (!dangInCheBien) {
			dangInCheBien = true;
		} else {
			return;
		}
		// The empty-grid check applies only to the print button. On exit, btnThoat_clicked already
		// requires a non-empty order ID.
		if (isExit == false) {
			if (grDetail.getDataSource().size() == 0 || TDONHANGID.length() == 0) {
				Msg.ShowWarning(No1System.ActiveContext.getString(R.string.MoiBanNhapMatHangTruoc));
				dangInCheBien = false;
				return;
			}
		}
		// With kitchen printing off, an exit simply closes, and the print button shows a
		// not-enabled warning.
		if (!No1Config.SuDungChucNangInXuongBep) {
			if (isExit) {
				DialogResult(Activity.RESULT_CANCELED);					
			} else {
				Msg.ShowWarning(No1System.ActiveContext
						.getString(R.string.ChucNangNayChuaDuocKichHoat));
				dangInCheBien = false;
				return;				
			}
		} else {
			if (TDONHANGID.length() == 0) {
				DialogResult(Activity.RESULT_CANCELED);
			}
			No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangInCheBien));
			new AsyncTask<Void, Void, No1HttpResponse>() {
				@Override
				protected No1HttpResponse doInBackground(Void... params) {
					No1HttpResponse res = null;
					try {
						// The exit flag is added to the order-ID argument as "&thoat=true" or
						// "&thoat=false" inside the same string.
						res = No1Http
									.Request("in-che-bien", "TDONHANGID="
											+ TDONHANGID + "&thoat="+String.valueOf(isExit));
					} catch (Exception e) {
						Logger.SetErrorLog(e);
					}
					return res;
				}

				@Override
				protected void onPostExecute(No1HttpResponse res) {
					No1System.CloseWaitDialog();

					if (res == null) {
						Logger.DisplayLog();
					} else if (res.LostConnection) {
						Msg.ShowLostConnection();
					} else if (res.IsOK()) {
						// A successful print from the button leaves the dialog open with no
						// message; only an exit closes it.
						if (isExit) DialogResult(Activity.RESULT_CANCELED);
					} else {
						// A server refusal shows its message, and acknowledging it closes the
						// dialog with RESULT_CANCELED, even when the print button started it.
						Msg.ShowOk(res.getMessage(),
								new OnDialogCloseListener() {
									@Override
									public void OnDialogClose(Object sender,
											int result) {
											DialogResult(Activity.RESULT_CANCELED);
									}
								});
					}
					// Cleared after every reply, null or not, so another print can start once this
					// one has been handled.
					dangInCheBien = false;
				}
			}.execute();
		}
	}

	/**
	 * Needs a completed load, an existing order and the HuyHoaDon permission. The reason from
	 * ChonLyDoHuy is sent to "huy-hoa-don", and success closes the dialog with RESULT_OK.
	 */
	private void btnHuyHoaDon_clicked(View sender) {
		if (LoadOk() == false)
			return;
		if (TDONHANGID.length() == 0) {
			Msg.ShowWarning("HÓA ĐƠN CHƯA ĐƯỢC TẠO");
			return;
		}
		if (!No1Config.HuyHoaDon) {
			Msg.ShowWarning("BẠN KHÔNG CÓ QUYỀN HỦY HÓA ĐƠN");
			return;
		}
		final ChonLyDoHuy form = new ChonLyDoHuy();
		form.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangThucHien));
					new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override
						protected No1HttpResponse doInBackground(Void... params) {
							No1HttpResponse res = null;
							try {
								// The reason uses the one-argument URLEncoder.encode, which
								// encodes with the platform default charset.
								res = No1Http
										.Request("huy-hoa-don", "TDONHANGID="
												+ TDONHANGID, "LYDOHUY=" + URLEncoder
												.encode(form.GetLyDoHuy()));
							} catch (Exception e) {
								Logger.SetErrorLog(e);
							}
							return res;
						}

						@Override
						protected void onPostExecute(No1HttpResponse res) {
							No1System.CloseWaitDialog();

							if (res == null) {
								Logger.DisplayLog();
							} else if (res.LostConnection) {
								Msg.ShowLostConnection();
							} else if (res.IsOK()) {
								IsChanged = true;
								DialogResult(Activity.RESULT_OK);
							} else {
								Msg.ShowWarning(res.getMessage());
							}
						}
					}.execute();

				}
			}
		});
	}

	/**
	 * Picks a customer with CustomerSelector and sends its ID to "chon-khach-hang", then reloads
	 * so the customer label updates. It checks only LoadOk, not whether an order ID exists.
	 */
	private void btnThanhVien_clicked(View sender) {
		if (LoadOk() == false)
			return;
		final CustomerSelector form = new CustomerSelector();
		form.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
					new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override
						protected No1HttpResponse doInBackground(Void... params) {
							No1HttpResponse res = null;
							try {
								res = No1Http
										.Request("chon-khach-hang",
												"TDONHANGID="
														+ TDONHANGID,
												"DKHACHHANGID="
														+ form
																.getSelectedID());
							} catch (Exception e) {
								Logger.SetErrorLog(e);
							}
							return res;
						}

						@Override
						protected void onPostExecute(No1HttpResponse res) {
							No1System.CloseWaitDialog();

							if (res == null) {
								Logger.DisplayLog();
							} else if (res.LostConnection) {
								Msg.ShowLostConnection();
							} else if (res.IsOK()) {
								Reload(TDONHANGID);

							} else {
								Msg.ShowWarning(res.getMessage());
							}
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * Asks for free text; the request is sent only when the text is non-empty, encoded as UTF-8,
	 * and the order is reloaded on success.
	 */
	private void btnHuongDan_clicked(View sender) {
		if (LoadOk() == false)
			return;
		No1System.ShowInputText("HƯỚNG DẪN VIÊN",
				new OnTextInputResultListener() {

					@Override
					public void OnTextInputResult(final String text) {
						// Empty input, including a cleared box, does nothing, so this path cannot
						// clear the value on the server.
						if (text.length() > 0) {
							No1System
									.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
							new AsyncTask<Void, Void, No1HttpResponse>() {
								@Override
								protected No1HttpResponse doInBackground(
										Void... params) {
									No1HttpResponse res = null;
									try {
										res = No1Http.Request(
												"chon-huong-dan",
												"TDONHANGID=" + TDONHANGID,
												"HUONGDANVIEN=" + URLEncoder.encode(text, "UTF-8"));
									} catch (Exception e) {
										Logger.SetErrorLog(e);
									}
									return res;
								}

								@Override
								protected void onPostExecute(No1HttpResponse res) {
									No1System.CloseWaitDialog();

									if (res == null) {
										Logger.DisplayLog();
									} else if (res.LostConnection) {
										Msg.ShowLostConnection();
									} else if (res.IsOK()) {
										Reload(TDONHANGID);
									} else {
										Msg.ShowWarning(res.getMessage());
									}
								}
							}.execute();

						}
					}
				});
	}

	/**
	 * Picks an entry in NhanVienSelector and sends its ID to "chon-nhan-vien" for the current
	 * order, then reloads so the label shows the change.
	 */
	private void btnNhanVien_clicked(View sender) {
		if (LoadOk() == false)
			return;
		final NhanVienSelector form = new NhanVienSelector();
		form.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					No1System.ShowWaitDialog(No1System.ActiveContext
							.getString(R.string.DangTaiDuLieu));
					new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override
						protected No1HttpResponse doInBackground(Void... params) {
							No1HttpResponse res = null;
							try {
								res = No1Http
										.Request("chon-nhan-vien",
												"TDONHANGID=" + TDONHANGID,
												"DNHANVIENID="
														+ form.getSelectedID());
							} catch (Exception e) {
								Logger.SetErrorLog(e);
							}
							return res;
						}

						@Override
						protected void onPostExecute(No1HttpResponse res) {
							No1System.CloseWaitDialog();

							if (res == null) {
								Logger.DisplayLog();
							} else if (res.LostConnection) {
								Msg.ShowLostConnection();
							} else if (res.IsOK()) {
								 Reload(TDONHANGID);
							} else {
								Msg.ShowWarning(res.getMessage());
							}
						}
					}.execute();
				}
			}
		});

	}

	/**
	 * Needs a completed load. Opens GiamNhom with four zero starting values, and on OK sends the
	 * four values to "giam-gia-nhom" and reloads.
	 */
	private void btnGiamGia_clicked(View sender) {
		if (LoadOk() == false)
			return;
		try {
		final GiamNhom frm = new GiamNhom(0, 0, 0, 0);
		frm.showDialog(new OnDialogCloseListener() {

			@Override
			public void OnDialogClose(Object sender, int result) {
				if (result == Activity.RESULT_OK) {
					No1System.ShowWaitDialog(No1System.ActiveContext
							.getString(R.string.CapNhatDuLieu));
					new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override
						protected No1HttpResponse doInBackground(Void... params) {
							No1HttpResponse res = null;
							try {
								// The four values are packed into one "&"-separated argument after
								// the order ID, in the same style as khacPerform's request.
								res = No1Http.Request("giam-gia-nhom",
										"TDONHANGID=" + TDONHANGID,
										"&DoAn=" + frm.getDoAn() + "&DoUong="
												+ frm.getDoUong() + "&DoKhac="
												+ frm.getDoKhac() + "&DichVu="
												+ frm.getDichVu());
							} catch (Exception e) {
								Logger.SetErrorLog(e);
							}
							return res;
						}

						@Override
						protected void onPostExecute(No1HttpResponse res) {
							No1System.CloseWaitDialog();

							if (res == null) {
								Logger.DisplayLog();
							} else if (res.LostConnection) {
								Msg.ShowLostConnection();
							} else if (res.IsOK()) {
								Reload(TDONHANGID);
							} else {
								Msg.ShowWarning(res.getMessage());
							}
						}
					}.execute();
				}
			}

		});
		} catch (Exception ex) {
			Logger.DisplayLog(ex);
		}
	}

	/**
	 * Exit prints to the kitchen first only when automatic printing and kitchen printing are both
	 * on and an order exists. Otherwise it closes at once with RESULT_CANCELED and leaves
	 * IsChanged as it is.
	 */
	private void btnThoat_clicked(View sender) {
		if (No1Config.TuDongInPhaCheSauKhiGoiMon && No1Config.SuDungChucNangInXuongBep && TDONHANGID.length() > 0) {
			btnInCheBien_clicked(btnThoat);
		} else {
			DialogResult(Activity.RESULT_CANCELED);
		}			
	}
}
