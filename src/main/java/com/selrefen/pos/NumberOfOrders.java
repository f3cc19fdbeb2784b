/*
 * Dialog that asks for a count from 2 to 9, one button per number. Each number button stores its
 * number in the public field value and then reports RESULT_OK through DialogResult. The cancel
 * button reports RESULT_CANCELED without touching value, so callers should read value only after
 * an OK result.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class NumberOfOrders extends TsDialog {
    private TsLabel lblTieuDe;
    private TsButton btnCancel;
    private TsButton btn2;
    private TsButton btn3;
    private TsButton btn4;
    private TsButton btn5;
    private TsButton btn6;
    private TsButton btn7;
    private TsButton btn8;
    private TsButton btn9;
    /**
     * Chosen count; 0 until a number button is pressed, and the handlers here write only 2 to 9.
     */
    public int value = 0;
    @SuppressWarnings("deprecation")
	public NumberOfOrders() {
    	// Same SDK-based theme choice as the other keypad dialogs: Holo dialog on Honeycomb and
    	// later.
    	super(R.layout.numberoforders,
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB?
						android.R.style.Theme_Holo_Dialog_NoActionBar
						:android.R.style.Theme_Light_NoTitleBar
		
		);
        // Unlike the other dialogs, no title is set here; lblTieuDe is only bound.
        BindControls();
    }

    private void BindControls() {
        btn9 = (TsButton) findViewById(R.id.btn9);
        btn8 = (TsButton) findViewById(R.id.btn8);
        btn7 = (TsButton) findViewById(R.id.btn7);
        btn6 = (TsButton) findViewById(R.id.btn6);
        btn5 = (TsButton) findViewById(R.id.btn5);
        btn4 = (TsButton) findViewById(R.id.btn4);
        btn3 = (TsButton) findViewById(R.id.btn3);
        btn2 = (TsButton) findViewById(R.id.btn2);
        lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
        btnCancel = (TsButton) findViewById(R.id.btnCancel);
        
		// Each button gets its own handler instead of a shared listener, so adding a number means
		// a new field, binding, listener and handler.
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn9_clicked(v);
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn8_clicked(v);
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn7_clicked(v);
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn6_clicked(v);
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn5_clicked(v);
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn4_clicked(v);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn3_clicked(v);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn2_clicked(v);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCancel_clicked(v);
			}
		});
    }

    private void btn9_clicked(View sender) {
        // Sets value first, then reports OK; every number handler below follows the same order.
        value = 9;
        this.DialogResult(Activity.RESULT_OK);
    }

    private void btn8_clicked(View sender) {
        value = 8;
        this.DialogResult(Activity.RESULT_OK);
    }

    private void btn7_clicked(View sender) {
    	value = 7;
    	this.DialogResult(Activity.RESULT_OK);
    }

    private void btn6_clicked(View sender) {
    	value = 6;
    	this.DialogResult(Activity.RESULT_OK);
    }

    private void btn5_clicked(View sender) {
    	value = 5;
    	this.DialogResult(Activity.RESULT_OK);
    }

    private void btn4_clicked(View sender) {
        value = 4;
        this.DialogResult(Activity.RESULT_OK);
    }

    private void btn3_clicked(View sender) {
    	value = 3;
    	this.DialogResult(Activity.RESULT_OK);
    }

    private void btn2_clicked(View sender) {
        value = 2;
        this.DialogResult(Activity.RESULT_OK);
    }

    private void btnCancel_clicked(View sender) {
        // Leaves value unchanged, so it keeps 0 or the number from an earlier OK.
        this.DialogResult(Activity.RESULT_CANCELED);
    }
}
