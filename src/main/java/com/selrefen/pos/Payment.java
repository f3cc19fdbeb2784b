/*
 * Runs the payment dialog for one order: it shows the order total, lets the cashier key in the
 * amount the customer handed over, and shows the change or the shortfall. The digit keys,
 * denomination buttons, 000 key and back button each rewrite the shared KHACHDUA field and then
 * call setInfo to redraw the labels. Both pay buttons go through finishPayment, which checks the
 * debt rules against TONGCONG before DoPayment posts the order to the server on a background task.
 * A separate button asks the server for a preview print. The dialog closes through DialogResult
 * with RESULT_CANCELED, RESULT_OK or code 6, depending on the path taken.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.NetColor;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;

/**
 * Modal dialog built from R.layout.payment; it holds the state of one payment and reports the
 * outcome only through DialogResult.
 */
public class Payment extends TsDialog 
{
	private TsButton btnInThu;
	private TsPicture ptWarning;
	private TsButton btnHuyBo;
	private TsButton btn000;
	private TsButton btnThanhToanKhongIn;
	private TsButton btnInHoaDon;
	private TsButton btn0;
	private TsButton btn9;
	private TsButton btn8;
	private TsButton btn7;
	private TsButton btn6;
	private TsButton btn5;
	private TsButton btn4;
	private TsButton btn3;
	private TsButton btn2;
	private TsButton btn1;
	private TsButton btnBack;
	private TsLabel lblTraLai;
	private TsLabel lblKhachDua;
	private TsLabel lblTraLaiHeader;
	private TsLabel tsLabel4;
	private TsLabel lblTongTien;
	private TsLabel tsLabel2;
	private TsLabel lblInfo;
	private TsButton btn1000;
	private TsButton btn500;
	private TsButton btn200;
	private TsButton btn100;
	private TsButton btn50;
	private TsButton btn20;
	private TsButton btn10;
	private TsLabel lblTieuDe;

	/**
	 * Amount the customer handed over, in whole currency units; every input handler overwrites it
	 * and calls setInfo, and DoPayment sends it to the server.
	 */
	double KHACHDUA = 0;
	double TONGCONG = 0;
	/**
	 * True until the first digit key is pressed, so that digit replaces the prefilled total
	 * instead of appending to it; only the digit keys clear it.
	 */
	private boolean first = true;
	
	String TDONHANGID;
	String DKHACHHANGID;
	
	
	public Payment(String TDONHANGID, String SO, String DKHACHHANGID, float TONGCONG) {
		super(R.layout.payment);
		
		this.TDONHANGID = TDONHANGID;
		this.DKHACHHANGID = DKHACHHANGID;
		// The tendered amount starts equal to the total, so paying at once counts as exact payment
		// with no change or debt. setInfo is not called here, so the change label keeps its layout
		// text until the first key press.
		this.TONGCONG = KHACHDUA = TONGCONG;
		
		// Must run before the label updates below, because the label fields stay null until it
		// assigns them.
		BindControls();
		
		lblTieuDe.setText( lblTieuDe.getText().toUpperCase() + " " + SO + " - " + Config.TENBAN );
		lblTongTien.setText(No1System.FormatDec(TONGCONG, 0));
		lblKhachDua.setText(No1System.FormatDec(KHACHDUA, 0));
	}
	
	private void Prepare() 
	{
		No1System.ShowWaitDialog();
		new AsyncTask<Void, Void, String>() 
		{
			protected String doInBackground(Void... params) 
			{
				String err = "";
				try {
					
				} catch (Exception ex) {
					Logger.SetErrorLog(ex);
					err = ex.getMessage();
				}
				return err;
			}
			
			protected void onPostExecute(String msg) 
			{
				No1System.CloseWaitDialog();
				if(msg.length() > 0)
				{
					Msg.ShowWarning(msg);
					DialogResult(Activity.RESULT_OK);
				}
			}
			
		}.execute();
	}
	
	private void BindControls() {
		btnInThu = (TsButton) findViewById(R.id.btnInThu);
		ptWarning = (TsPicture) findViewById(R.id.ptWarning);
		btnHuyBo = (TsButton) findViewById(R.id.btnHuyBo);
		btn000 = (TsButton) findViewById(R.id.btn000);
		btnThanhToanKhongIn = (TsButton) findViewById(R.id.btnThanhToanKhongIn);
		btnInHoaDon = (TsButton) findViewById(R.id.btnInHoaDon);
		btn0 = (TsButton) findViewById(R.id.btn0);
		btn9 = (TsButton) findViewById(R.id.btn9);
		btn8 = (TsButton) findViewById(R.id.btn8);
		btn7 = (TsButton) findViewById(R.id.btn7);
		btn6 = (TsButton) findViewById(R.id.btn6);
		btn5 = (TsButton) findViewById(R.id.btn5);
		btn4 = (TsButton) findViewById(R.id.btn4);
		btn3 = (TsButton) findViewById(R.id.btn3);
		btn2 = (TsButton) findViewById(R.id.btn2);
		btn1 = (TsButton) findViewById(R.id.btn1);
		btnBack = (TsButton) findViewById(R.id.btnBack);
		lblTraLai = (TsLabel) findViewById(R.id.lblTraLai);
		lblKhachDua = (TsLabel) findViewById(R.id.lblKhachDua);
		lblTraLaiHeader = (TsLabel) findViewById(R.id.lblTraLaiHeader);
		tsLabel4 = (TsLabel) findViewById(R.id.tsLabel4);
		lblTongTien = (TsLabel) findViewById(R.id.lblTongTien);
		tsLabel2 = (TsLabel) findViewById(R.id.tsLabel2);
		lblInfo = (TsLabel) findViewById(R.id.lblInfo);
		btn1000 = (TsButton) findViewById(R.id.btn1000);
		btn500 = (TsButton) findViewById(R.id.btn500);
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		btn200 = (TsButton) findViewById(R.id.btn200);
		btn100 = (TsButton) findViewById(R.id.btn100);
		btn50 = (TsButton) findViewById(R.id.btn50);
		btn20 = (TsButton) findViewById(R.id.btn20);
		btn10 = (TsButton) findViewById(R.id.btn10);

		// Preview printing, paying without a bill and paying with a bill are each gated on a
		// permission flag; cancel and back are not gated.
		btnInThu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(No1Config.ChoPhepInTamTinh)
				{
					btnInThu_clicked(v);
				}
				else
				{
					Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
				}
			}
		});

		btnHuyBo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				btnHuyBo_clicked(v);
			}
		});

		btnThanhToanKhongIn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(No1Config.DuocThanhToan)
				{
					btnThanhToanKhongIn_clicked(v);
				}
				else
				{
					Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
				}
			}
		});

		btnInHoaDon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(No1Config.DuocThanhToan)
				{
					btnInHoaDon_clicked(v);
				}
				else
				{
					Msg.ShowWarning("Bạn không có quyền thực hiện chức năng này!");
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				btnBack_clicked(v);
			}
		});

		
		
		TsButton[] btns = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
		for(TsButton btn : btns)
		{
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					TsButton btn = (TsButton) v;
					
					// The label text is the running input. With a prefilled total, pressing 5
					// gives "5" and KHACHDUA 5 because first is set; pressing 0 next gives "50"
					// and KHACHDUA 50.
					String val = lblKhachDua.getText();
					if(first)
					{
						val = btn.getText();
						first = false;
					}
					else
						val += btn.getText();
					
					// Keeps only the digits, so any grouping or other non-digit characters that
					// FormatDec put into the label are dropped before parsing.
					String newVal = "";
					for(char ch : val.toCharArray())
						if(ch >= '0' && ch <= '9')
							newVal += String.valueOf(ch);
					
					KHACHDUA = ConvertTo.Float(newVal);
					setInfo();
				}
			});
		}
		
		
		TsButton[] btnsMenhGia = {btn10, btn20, btn50, btn100, btn200, btn500, btn1000};
		for(TsButton btn : btnsMenhGia)
		{
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					TsButton btn = (TsButton) v;
					// Denomination buttons replace the amount with their face value instead of
					// adding to it, after the commas are stripped from the button text. They leave
					// first unchanged.
					String val = btn.getText().replace(",", "");
					KHACHDUA = ConvertTo.Float(val);
					setInfo();
				}
			});
		}
		
		
		btn000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Appends to the displayed amount without touching first, so a prefilled 150
				// becomes 150000. After back clears the label, the text is just "000", which
				// parses to 0.
				String val = lblKhachDua.getText() + "000";
				
				String newVal = "";
				for(char ch : val.toCharArray())
					if(ch >= '0' && ch <= '9')
						newVal += String.valueOf(ch);
				
				KHACHDUA = ConvertTo.Float(newVal);
				setInfo();
			}
		});
		
		
		// Hidden until finishPayment refuses a short payment; setInfo hides it again on the next
		// input.
		ptWarning.setVisibility(View.INVISIBLE);
	}

	private void btnInThu_clicked(View sender) 
	{
		// Checked again here even though the click listener already checks it; this path shows the
		// string-resource message instead.
		if(!No1Config.ChoPhepInTamTinh)
		{
			Msg.ShowWarning(No1System.ActiveContext.getString(R.string.ChucNangNayChuaDuocKichHoat));
			return;
		}
		
		No1System.ShowWaitDialog();
		new AsyncTask<Void, Void, No1HttpResponse>() 
		{
			@Override
			protected No1HttpResponse doInBackground(Void... params) {
				No1HttpResponse response = null;
				try {
					// Asks the server for a preview print of this order only; the tendered amount
					// is not sent.
					response = No1Http.Request("in-tam-tinh", "TDONHANGID=" + TDONHANGID );
				} catch (Exception ex) { Logger.SetErrorLog(ex); }
				return response;
			}
			
			protected void onPostExecute(No1HttpResponse res) 
			{
				No1System.CloseWaitDialog();
				// Null is checked first because the other branches read fields of the response.
				if(res == null)
				{
					Logger.DisplayLog();
				}
				else if(res.LostConnection)
				{
					Msg.ShowLostConnection();
				}
				else if(res.IsOK())
				{
					// On success the dialog closes with the same code 6 that DoPayment uses after
					// a server-side refusal; on failure it stays open.
					DialogResult(6);
				}
				else
				{
					Msg.ShowWarning(res.getMessage());
				}
			}
		}.execute();
	}

	private void btnHuyBo_clicked(View sender) 
	{
		DialogResult(Activity.RESULT_CANCELED);
	}

	private void btnThanhToanKhongIn_clicked(View sender) 
	{
		// When printing is mandatory, the only way to pay is the print-bill button, which calls
		// finishPayment(true) without this check.
		if(No1Config.BatBuocInKhiThanhToan)
		{
			Msg.ShowWarning("HỆ THỐNG BẮT BUỘC PHẢI IN THANH TOÁN");
		}
		else
		{
			finishPayment(false);
		}
	}

	private void finishPayment(final boolean print)
	{
		// A short payment is refused outright when debt is not allowed, and the warning picture
		// marks it until the next input.
		if( !No1Config.ChoPhepKhachNo && KHACHDUA < TONGCONG ) 
		{
			Msg.ShowWarning("HỆ THỐNG KHÔNG CHO PHÉP KHÁCH NỢ");
			ptWarning.setVisibility(View.VISIBLE);
		}
		else if( No1Config.ChoPhepKhachNo && KHACHDUA < TONGCONG ) 
		{
			// Debt needs a customer id, so an empty DKHACHHANGID blocks the payment with a prompt
			// to choose a customer.
			if(DKHACHHANGID.length() == 0)
			{
				Msg.ShowWarning(No1System.ActiveContext.getString(R.string.LuaChonKhachHang));
			}
			else
			{
				// The prompt shows the shortfall. With a total of 150000 and 100000 tendered it
				// shows 50000, and only RESULT_YES goes on to pay.
				Msg.ShowYesNo(No1System.ActiveContext.getString(R.string.KhachNoSoTien) + " " + No1System.FormatDec(TONGCONG - KHACHDUA, 0) + "?", new OnDialogCloseListener() 
				{
					@Override
					public void OnDialogClose(Object sender, int result) 
					{
						if(result == TsDialog.RESULT_YES)
						{
							DoPayment(print);
						}
					}
				});
			}
		}
		else
		{
			DoPayment(print);
		}
	}
	
	// PRINT = true/false
	private void DoPayment(final boolean printBill)
	{
		No1System.ShowWaitDialog();
		new AsyncTask<Void, Void, No1HttpResponse>() 
		{
			@Override
			protected No1HttpResponse doInBackground(Void... params) 
			{
				No1HttpResponse response = null;
				try 
				{
					// KHACHDUA is a double, so it is sent in Double.toString form, such as
					// 150000.0. PRINT is sent as true or false.
					response = No1Http.Request("thanh-toan", "TDONHANGID=" + TDONHANGID, "KHACHDUA=" + KHACHDUA, "USERID=" + Config.UserID, "PRINT=" + printBill );
				} 
				catch (Exception ex) 
				{
					Logger.SetErrorLog(ex);
				}
				return response;
			}
			
			protected void onPostExecute(No1HttpResponse res) 
			{
				No1System.CloseWaitDialog();
				// A null response means the request threw, and doInBackground logged the exception.
				if(res == null)
				{
					Logger.DisplayLog();
				}
				else if(res.LostConnection)
				{
					Msg.ShowLostConnection();
				}
				else if(res.IsOK())
				{
					DialogResult(Activity.RESULT_OK);
				}
				else
				{
					// The server's message is shown first, and closing it ends the dialog with
					// code 6 rather than leaving it open.
					Msg.ShowOk(res.getMessage(), new OnDialogCloseListener() {
						@Override
						public void OnDialogClose(Object sender, int result) {
							DialogResult(6);
						}
					});
				}
			}
		}.execute();
	}
	
	private void btnInHoaDon_clicked(View sender) 
	{
		finishPayment(true);
	}

	private void btnBack_clicked(View sender) 
	{
		// Zero shows as an empty label in setInfo, so the next 000 press still yields 0.
		KHACHDUA = 0;
		setInfo();
	}
	
	private void setInfo()
	{
		ptWarning.setVisibility(View.INVISIBLE);
		// Zero is shown as an empty label so the cashier sees a blank input instead of 0.
		lblKhachDua.setText( (KHACHDUA == 0 ? "" : No1System.FormatDec(KHACHDUA, 0)) );
		
		// When the amount is short, the same label shows the shortfall on red under the debt
		// header. Otherwise it shows the change: a total of 150000 with 200000 tendered shows
		// 50000 on blue.
		if(KHACHDUA < TONGCONG) 
		{
			lblTraLai.setText(No1System.FormatDec(TONGCONG - KHACHDUA, 0));
			lblTraLai.setBackColor(Color.RED);
			lblTraLaiHeader.setText(No1System.ActiveContext.getString(R.string.KhachNo));
		} 
		else 
		{
			lblTraLai.setText(No1System.FormatDec(KHACHDUA - TONGCONG, 0));
			lblTraLai.setBackColor(NetColor.DeepSkyBlue);
			lblTraLaiHeader.setText(No1System.ActiveContext.getString(R.string.TraLai));
		}
	}
}
