/*
 * Lets the user choose how much of a row's SLXUAT quantity to use and returns it in SoLuong; the
 * result code tells which kind of choice was made. The constructor reads the quantity, appends it
 * to btnTatCa's caption and enables each fixed-count button only when the quantity exceeds that
 * count. btnTatCa closes with RESULT_OK and SoLuong set to -1. The fixed counts and the typed
 * count close with result 2, and cancel closes with RESULT_CANCELED.
 */
package com.selrefen.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class ChuyenHoaDon extends TsDialog {

	private TsButton btnCancel;
	private TsButton btnKhac;
	private TsButton btn5;
	private TsButton btn4;
	private TsButton btn3;
	private TsButton btnTatCa;
	private TsLabel tsLabel2;
	private TsLabel lblTieuDe;
	private TsButton btn2;
	private TsButton btn1;
	private TsLabel tsLabel1;
	/**
	 * Holds the row's quantity after construction, then the chosen count: -1 from btnTatCa, 1 to 5
	 * from the fixed buttons, or the typed value from btnKhac.
	 */
	public double SoLuong;
	
	@SuppressLint("NewApi")
	public ChuyenHoaDon(Row row) {
		super(R.layout.chuyenhoadon, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);
		BindControls();
		SoLuong = row.GetDouble("SLXUAT");
		// Needs BindControls to have run first, since btnTatCa is only looked up there.
		btnTatCa.setText(btnTatCa.getText() + " (" + No1System.FormatDec(SoLuong, 0) + ")");
		// Each button needs the quantity to be strictly larger than its count. With an SLXUAT of
		// 3, btn1 and btn2 are enabled, while btn3 to btn5 and btnKhac are not.
		btn1.setEnabled(SoLuong > 1);
		btn2.setEnabled(SoLuong > 2);
		btn3.setEnabled(SoLuong > 3);
		btn4.setEnabled(SoLuong > 4);
		btn5.setEnabled(SoLuong > 5);
		btnKhac.setEnabled(SoLuong > 6);
	}
	
	private void BindControls() {
		btnCancel = (TsButton) findViewById(R.id.btnCancel);
		btnKhac = (TsButton) findViewById(R.id.btnKhac);
		btn5 = (TsButton) findViewById(R.id.btn5);
		btn4 = (TsButton) findViewById(R.id.btn4);
		btn3 = (TsButton) findViewById(R.id.btn3);
		btnTatCa = (TsButton) findViewById(R.id.btnTatCa);
		tsLabel2 = (TsLabel) findViewById(R.id.tsLabel2);
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		btn2 = (TsButton) findViewById(R.id.btn2);
		btn1 = (TsButton) findViewById(R.id.btn1);
		tsLabel1 = (TsLabel) findViewById(R.id.tsLabel1);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnCancel_clicked(v); }
		});
		btnKhac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnKhac_clicked(v); }
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btn5_clicked(v); }
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btn4_clicked(v); }
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btn3_clicked(v); }
		});
		btnTatCa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnTatCa_clicked(v); }
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btn2_clicked(v); }
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btn1_clicked(v); }
		});
	}
	
	private void btnCancel_clicked(View v){
		DialogResult(Activity.RESULT_CANCELED);
	}
	
	private void btnKhac_clicked(View v){
		// MaxValue is set to the current quantity before the number dialog shows. SoLuong is
		// replaced only when that dialog closes with OK; a cancel there makes no DialogResult call
		// here.
		final NumberInput form = new NumberInput(No1System.ActiveContext.getString(R.string.NhapSoLuong));
		form.MaxValue = SoLuong;
		form.showDialog(new OnDialogCloseListener(){
			@Override
			public void OnDialogClose(Object sender, int result) {
				if(result == Activity.RESULT_OK){
					SoLuong = form.Value();
					DialogResult(2);
				}
			}
		});
	}
	
	private void btn5_clicked(View v){
		SoLuong = 5;
		DialogResult(2);
	}
	
	private void btn4_clicked(View v){
		SoLuong = 4;
		DialogResult(2);
	}
	
	private void btn3_clicked(View v){
		SoLuong = 3;
		DialogResult(2);
	}
	
	private void btnTatCa_clicked(View v){
		// This button returns -1 with RESULT_OK, unlike the counted buttons, which return a
		// positive count with result 2.
		SoLuong = -1;
		DialogResult(Activity.RESULT_OK);
	}
	
	private void btn2_clicked(View v){
		SoLuong = 2;
		DialogResult(2);
	}
	
	private void btn1_clicked(View v){
		SoLuong = 1;
		DialogResult(2);
	}
}
