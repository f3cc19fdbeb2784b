/*
 * Password keypad dialog built on the same layout as NumberInput. Digit keys append the real
 * character to val while the label only grows by one asterisk, and Back clears both. Next compares
 * val with No1Config.PasswordGiamDo and reports RESULT_OK only on an exact match; otherwise it
 * shows the warning and the dialog stays open. Value() hands the typed text to the caller.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.selrefen.classes.No1Config;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;

/**
 * Dialog password cho phep nhap password
 */
public class NumberPassInput extends TsDialog {
	private TsButton btnDot;
    private TsButton btn0;
    private TsPicture ptWarning;
    private TsButton btn9;
    private TsButton btn8;
    private TsButton btn7;
    private TsButton btn6;
    private TsButton btn5;
    private TsButton btn4;
    private TsButton btn3;
    private TsButton btn2;
    private TsButton btn1;
    private TsButton btnCancel;
    private TsButton btnNext;
    private TsLabel lblValue;
    private TsButton btnBack;
    private TsLabel lblTieuDe;
    
    boolean allowDecimal;
    boolean first=true;
    public float MaxValue=Float.MAX_VALUE;
    /**
     * Typed characters; set to empty in the constructor and by Back, so it is never null here.
     */
    private String val;
    
    @SuppressWarnings("deprecation")
	public NumberPassInput(String title) {
		super(R.layout.numberinput,	
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB?
						android.R.style.Theme_Holo_Dialog_NoActionBar
						:android.R.style.Theme_Light_NoTitleBar
		
		);
		BindControls();
		// The dot key is disabled, so only digits end up in val.
		btnDot.setEnabled(false);
        lblTieuDe.setText(title); 
        val = ""; 
        // Clears whatever the shared layout shows, so the asterisk count matches the length of val
        // from the start.
        lblValue.setText("");
        ptWarning.setVisibility(View.INVISIBLE);
	}

	private void BindControls() {
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		btnDot = (TsButton) findViewById(R.id.btnDot);
		ptWarning = (TsPicture) findViewById(R.id.ptWarning);
        lblValue = (TsLabel) findViewById(R.id.lblValue);
        btnCancel = (TsButton) findViewById(R.id.btnCancel);
        btnNext = (TsButton) findViewById(R.id.btnNext);
        btn0 = (TsButton) findViewById(R.id.btn0);
        btnBack = (TsButton) findViewById(R.id.btnBack);
        btn9 = (TsButton) findViewById(R.id.btn9);
        btn8 = (TsButton) findViewById(R.id.btn8);
        btn7 = (TsButton) findViewById(R.id.btn7);
        btn6 = (TsButton) findViewById(R.id.btn6);
        btn5 = (TsButton) findViewById(R.id.btn5);
        btn4 = (TsButton) findViewById(R.id.btn4);
        btn3 = (TsButton) findViewById(R.id.btn3);
        btn2 = (TsButton) findViewById(R.id.btn2);
        btn1 = (TsButton) findViewById(R.id.btn1);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCancel_clicked(v);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnNext_clicked(v);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnBack_clicked(v);
			}
		});
		
		TsButton[] btns=new TsButton[]{
				btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDot
		};
		
		// The label shows only '*' per digit; the real input is kept in val
		for(TsButton btn:btns)
		{
			btn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	NumberPassInput.this.ptWarning.setVisibility(View.INVISIBLE);
	            	TsButton btn=((TsButton)v);
	            	// Example: pressing 1, 2, 3 leaves val as "123" and the label as "***".
	            	if(first) {
	            		NumberPassInput.this.lblValue.setText("*");
	            		NumberPassInput.this.val = btn.getText();
	            		first=false;
	            	}
	            	else {
	            		NumberPassInput.this.lblValue.setText(NumberPassInput.this.lblValue.getText()+"*");
	            		NumberPassInput.this.val = NumberPassInput.this.val + btn.getText();
	            	}
	            }
	        });
		}
	}

	private void btnCancel_clicked(View sender) {
        this.DialogResult(Activity.RESULT_CANCELED);
    }

    private void btnNext_clicked(View sender)
    {
        // contentEquals compares characters exactly, so leading zeros matter: "0123" does not
        // match "123". A wrong entry keeps val, so the user must press Back before retyping.
        if (!val.contentEquals(No1Config.PasswordGiamDo))
            ptWarning.setVisibility(View.VISIBLE);
        	else	
        		this.DialogResult(Activity.RESULT_OK);
    }

    public  String Value() {
        // Returns the raw digits, not the masked label text.
        return this.val;
    }

    private void btnBack_clicked(View sender) {
        // first stays false after this, which still works because label and val are now both empty
        // and later keys append from nothing.
        lblValue.setText("");
        val = ""; 
    }
}
