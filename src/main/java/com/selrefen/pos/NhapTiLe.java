/*
 * Lets the user pick a value, kept in the public field TiLe, in one of three ways: a preset button
 * whose caption is parsed as the number, or one of two NumberInput keypads opened from here. One
 * keypad is capped at the constructor's MaxValue and the other at 100. Each path writes TiLe
 * before reporting RESULT_OK through DialogResult, so callers should read TiLe only after an OK
 * result. The exit button reports RESULT_CANCELED and leaves TiLe unchanged.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class NhapTiLe extends TsDialog {
	private TsLabel lblTieuDe;
	private TsButton btnThoat;
	private TsButton btn5;
	private TsButton btn6;
	private TsButton btn7;
	private TsButton btn8;
	private TsButton btn9;
	private TsButton btn10;
	private TsButton btn0;
	private TsButton btn1;
	private TsButton btn2;
	private TsButton btn3;
	private TsButton btn4;
	private TsButton btnGiaTri;
	private TsButton btnKhac;
	/**
	 * Chosen value; stays 0 until a preset or keypad choice succeeds.
	 */
	public float TiLe = 0;
	
	/**
	 * Upper bound handed to the keypad opened by btnGiaTri; the other keypad uses 100 instead.
	 */
	private float maxValue;
	
	@SuppressWarnings("deprecation")
	public NhapTiLe(String title, float MaxValue) {
		// Holo dialog theme on Honeycomb and later, light no-title theme before it.
		super(R.layout.nhaptile,	
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB?
						android.R.style.Theme_Holo_Dialog_NoActionBar
						:android.R.style.Theme_Light_NoTitleBar
		
		);
		// Must run before the label is used, since it assigns lblTieuDe; calling setText first
		// would throw NullPointerException.
		BindControls();
		lblTieuDe.setText(title); 
		this.maxValue = MaxValue;
	}

	private void BindControls() {
		btnGiaTri = (TsButton) findViewById(R.id.btnGiaTri);
		btnKhac = (TsButton) findViewById(R.id.btnKhac);
		btn10 = (TsButton) findViewById(R.id.btn10);
		btn9 = (TsButton) findViewById(R.id.btn9);
		btn8 = (TsButton) findViewById(R.id.btn8);
		btn7 = (TsButton) findViewById(R.id.btn7);
		btn6 = (TsButton) findViewById(R.id.btn6);
		btn5 = (TsButton) findViewById(R.id.btn5);
		btn4 = (TsButton) findViewById(R.id.btn4);
		btn3 = (TsButton) findViewById(R.id.btn3);
		btn2 = (TsButton) findViewById(R.id.btn2);
		btn1 = (TsButton) findViewById(R.id.btn1);
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		btnThoat = (TsButton) findViewById(R.id.btnThoat);
		btn0 = (TsButton) findViewById(R.id.btn0);
		btnGiaTri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnGiaTri_clicked(v);
			}
		});
		btnKhac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnKhac_clicked(v);
			}
		});
		btnThoat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnThoat_clicked(v);
			}
		});
		
		TsButton[] btns=new TsButton[]{
				btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10
		};
		
		// Preset buttons: the percentage is read from the button caption
		for(TsButton btn:btns)
		{
			// One shared listener serves all eleven presets, because the clicked view itself
			// identifies the button.
			btn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	TsButton btn=((TsButton)v);
	            	// Caption must be numeric once '%' is removed and spaces trimmed, e.g. "25 %"
	            	// becomes "25 " then 25.0; any other caption makes parseFloat throw
	            	// NumberFormatException.
	            	NhapTiLe.this.TiLe=Float.parseFloat(btn.getText().replace("%", "").trim());
	            	NhapTiLe.this.DialogResult(Activity.RESULT_OK);
	            }
	        });
		}
		
	}

	private void btnKhac_clicked(View sender) {
		final NumberInput form = new NumberInput(No1System.ActiveContext.getString(R.string.NhapTiLeKhac));
		form.MaxValue = 100;
	    form.showDialog(new OnDialogCloseListener() {
	            @Override
	            public void OnDialogClose(Object sender, int result) {
	                // Only an OK keypad result updates TiLe and reports OK for this dialog too;
	                // cancelling the keypad leaves this dialog open.
	                if (result == Activity.RESULT_OK) {
	                	NhapTiLe.this.TiLe=form.Value();
	                	NhapTiLe.this.DialogResult(Activity.RESULT_OK);
	                }
	            }
	        });
	}

	private void btnGiaTri_clicked(View sender) {
		final NumberInput form = new NumberInput(No1System.ActiveContext.getString(R.string.NhapTiLe));
	    // The float bound widens to the keypad's double MaxValue.
	    form.MaxValue = maxValue;
	    form.showDialog(new OnDialogCloseListener() {
	            @Override
	            public void OnDialogClose(Object sender, int result) {
	                if (result == Activity.RESULT_OK) {
	                	NhapTiLe.this.TiLe=form.Value();
	                	NhapTiLe.this.DialogResult(Activity.RESULT_OK);
	                }
	            }
	        });
	}

	private void btnThoat_clicked(View sender) {
		this.DialogResult(Activity.RESULT_CANCELED);
	}

}
