/*
 * Offers up to four prices from one row and returns the chosen one in DonGia. The constructor
 * keeps the row and labels each button with a caption and that row's price column, formatted with
 * thousands grouping. The GIABAN2 to GIABAN4 buttons are disabled when their No1Config flag is
 * off; the GIABAN button is never disabled here. A price click copies that column into DonGia and
 * closes with RESULT_OK, while cancel closes with RESULT_CANCELED.
 */
package com.selrefen.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.selrefen.classes.No1Config;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

import java.text.DecimalFormat;

public class ChonGiaBan extends TsDialog {
	private TsButton btnDonGia4;
	private TsButton btnDonGia3;
	private TsButton btnDonGia2;
	private TsButton btnDonGia;
	private TsLabel lblTieuDe;
	private TsButton btnCancel;
	/**
	 * Stays 0 after a cancel; only the four price handlers set it.
	 */
	public double DonGia = 0;
	private Row row;

	@SuppressLint("NewApi")
	public ChonGiaBan(Row row) {
		// Uses the Holo dialog theme with no action bar on Honeycomb and later, and a light
		// no-title theme on older devices.
		super(R.layout.chongiaban, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);
		this.row = row;
		BindControls();
	}
	
	private void BindControls() {
		btnDonGia4 = (TsButton) findViewById(R.id.btnDonGia4);
		btnDonGia3 = (TsButton) findViewById(R.id.btnDonGia3);
		btnDonGia2 = (TsButton) findViewById(R.id.btnDonGia2);
		btnDonGia = (TsButton) findViewById(R.id.btnDonGia);
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		btnCancel = (TsButton) findViewById(R.id.btnCancel);
		
		// Groups thousands and shows no decimals: a price of 1234567.6 shows as 1,234,568.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// A disabled button still gets its caption and price text below, so it shows the value but
		// takes no clicks.
		if(!No1Config.SuDungGia4)
			btnDonGia4.setEnabled(false);
		btnDonGia4.setText(No1Config.DienGiaiGia4.toUpperCase() + ": " + formatter.format(row.GetDouble("GIABAN4")));
		
		if(!No1Config.SuDungGia3)
			btnDonGia3.setEnabled(false);
		btnDonGia3.setText(No1Config.DienGiaiGia3.toUpperCase() + ": " + formatter.format(row.GetDouble("GIABAN3")));
		
		if(!No1Config.SuDungGia2)
			btnDonGia2.setEnabled(false);
		btnDonGia2.setText(No1Config.DienGiaiGia2.toUpperCase() + ": " + formatter.format(row.GetDouble("GIABAN2")));
		
		btnDonGia.setText("ĐƠN GIÁ: " + formatter.format(row.GetDouble("GIABAN")));
		
		btnDonGia4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnDonGia4_clicked(v); }
		});
		
		btnDonGia3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnDonGia3_clicked(v); }
		});
		
		btnDonGia2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnDonGia2_clicked(v); }
		});
		
		btnDonGia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnDonGia_clicked(v); }
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnCancel_clicked(v); }
		});
	}
	
	/**
	 * Reads the price from the row again at click time rather than parsing the button text.
	 */
	private void btnDonGia4_clicked(View v){
		DonGia = row.GetDouble("GIABAN4");
		DialogResult(Activity.RESULT_OK);
	}
	
	private void btnDonGia3_clicked(View v){
		DonGia = row.GetDouble("GIABAN3");
		DialogResult(Activity.RESULT_OK);
	}
	
	private void btnDonGia2_clicked(View v){
		DonGia = row.GetDouble("GIABAN2");
		DialogResult(Activity.RESULT_OK);
	}
	
	private void btnDonGia_clicked(View v){
		DonGia = row.GetDouble("GIABAN");
		DialogResult(Activity.RESULT_OK);
	}
	
	private void btnCancel_clicked(View v){
		DialogResult(Activity.RESULT_CANCELED);
	}
}
