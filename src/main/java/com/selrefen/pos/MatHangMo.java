/*
 * Collects a typed name, a price and a unit in a dialog. The price and the unit are each chosen in
 * a nested dialog; each choice is stored in a public field and shown on its button. OK closes with
 * RESULT_OK only when the name is not blank and a unit is chosen; the price may stay 0. The exit
 * button closes with RESULT_CANCELED. After RESULT_OK a caller reads GetTenHang, DonGia and
 * DDONVITINHID.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.quavinex.no1system.Msg;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsTextBox;

import java.text.DecimalFormat;

public class MatHangMo extends TsDialog {
	private TsButton btnGiaBan;
	private TsButton btnDvt;
	private TsButton btnThoat;
	private TsButton btnOK;
	private TsLabel tsLabel2;
	private TsLabel tsLabel1;
	private TsTextBox txtTenHang;
	private TsLabel lblBanQuyen;
	private TsLabel lblTieuDe;

	/**
	 * Stays 0 until a price is entered, and OK accepts that value.
	 */
	public double DonGia = 0;
	/**
	 * An empty string means no unit has been picked; btnOK_clicked checks its length.
	 */
	public String DDONVITINHID = "";
	
	public MatHangMo() {
		// Uses the Holo dialog theme without an action bar on Honeycomb and later, and a light
		// no-title theme before that.
		super(R.layout.mathangmo,
			  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
			  android.R.style.Theme_Holo_Dialog_NoActionBar:
		      android.R.style.Theme_Light_NoTitleBar);
		// The layout is already set by the superclass constructor, so the views can be looked up
		// here.
		BindControls();
	}
	
	private void BindControls(){
		 btnGiaBan = (TsButton) findViewById(R.id.btnGiaBan);
		 btnDvt = (TsButton) findViewById(R.id.btnDvt);
		 btnThoat = (TsButton) findViewById(R.id.btnThoat);
		 btnOK = (TsButton) findViewById(R.id.btnOK);
		 tsLabel2 = (TsLabel) findViewById(R.id.tsLabel2);
		 tsLabel1 = (TsLabel) findViewById(R.id.tsLabel1);
		 txtTenHang = (TsTextBox)findViewById(R.id.txtTenHang);
		 lblBanQuyen = (TsLabel) findViewById(R.id.lblBanQuyen);
		 lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		 
		 
		 btnGiaBan.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v){
				 btnGiaBan_clicked(v);
			 }
		 });
		 btnDvt.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v){
				 btnDvt_clicked(v);
			 }
		 });
		 btnThoat.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v){
				 btnThoat_clicked(v);
			 }
		 });
		 btnOK.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v){
				 btnOK_clicked(v);
			 }
		 });
	 }
	
	public String GetTenHang(){
		return txtTenHang.getText();
	}
	
	private void btnGiaBan_clicked(View sender){
		final NumberInput frmNhapDonGia = new NumberInput("NHẬP ĐƠN GIÁ");
		frmNhapDonGia.showDialog(new OnDialogCloseListener() {
			public void OnDialogClose(Object sender, int result) {
				// A cancelled input leaves the earlier price and button text unchanged.
				if(result==Activity.RESULT_OK ){
					DonGia = frmNhapDonGia.Value();
					// The pattern groups thousands and shows no decimals: 1234567.8 becomes
					// 1,234,568 under a locale that uses commas.
					DecimalFormat formatter = new DecimalFormat("#,###,###");
					btnGiaBan.setText(formatter.format(DonGia));
				}
			}
		});
	}
	
	private void btnDvt_clicked(View sender){
		final ChonDonViTinh frmChonDvt = new ChonDonViTinh();
		frmChonDvt.showDialog(new OnDialogCloseListener() {
			public void OnDialogClose(Object sender, int result) {
				if(result==Activity.RESULT_OK ){
					// The id and the display name are copied together, so the button always shows
					// the unit that was stored.
					DDONVITINHID = frmChonDvt.DDONVITINHID;
					btnDvt.setText(frmChonDvt.TenDonViTinh);
				}
			}
		});
	}
	
	private void btnThoat_clicked(View sender) {
		DialogResult(Activity.RESULT_CANCELED);
	}
	
	private void btnOK_clicked(View sender) { 
		// Trimming rejects a name of only spaces; the name is checked before the unit, so only one
		// warning shows at a time.
		if(txtTenHang.getText().trim().length()==0)
			Msg.ShowWarning("MỜI BẠN NHẬP TÊN HÀNG");
		else if(DDONVITINHID.length()==0)
			Msg.ShowWarning("MỜI BẠN CHỌN ĐƠN VỊ TÍNH");
		else
			DialogResult(Activity.RESULT_OK);
	} 
}
