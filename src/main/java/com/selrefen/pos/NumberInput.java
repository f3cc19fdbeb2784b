/*
 * Numeric keypad dialog that builds a number as text in lblValue and parses it on demand with
 * ConvertTo.Float. Digit and dot keys share one listener that edits the text, the back key resets
 * it, and the next key validates before reporting RESULT_OK. Callers set MaxValue before showing
 * the dialog and read Value() after an OK result.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;

public class NumberInput extends TsDialog {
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
    /**
     * True until the first accepted key; that key replaces the label's initial text instead of
     * appending to it.
     */
    boolean first=true;
    /**
     * Upper bound checked on Next; the default leaves input effectively unbounded.
     */
    public double MaxValue=Double.MAX_VALUE;
    @SuppressWarnings("deprecation")
	public NumberInput(String title) {
		super(R.layout.numberinput,	
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB?
						android.R.style.Theme_Holo_Dialog_NoActionBar
						:android.R.style.Theme_Light_NoTitleBar
		
		);
		BindControls();
        lblTieuDe.setText(title); 
        // Warning stays hidden until Next is pressed with empty text.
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
		
		for(TsButton btn:btns)
		{
			btn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Any key press clears a warning left by an earlier Next.
	            	NumberInput.this.ptWarning.setVisibility(View.INVISIBLE);
	            	TsButton btn=((TsButton)v);
	            	if((btn==btnDot))
	            	{
	            		// A dot on empty text is prefixed with "0" so the number never starts with
	            		// the separator.
	            		if(NumberInput.this.lblValue.getText().length()==0)
	            		{
	            			NumberInput.this.lblValue.setText("0"+btn.getText());
	            			first=false;
	            			return;
	            		}
	            		else if(NumberInput.this.lblValue.getText().contains(btn.getText()))
	            			return;
	            	}
	            	else if(btn==btn0)
	            	{
	            		// no leading zero
	            		if(NumberInput.this.lblValue.getText().length()==0)
	            			return;
	            	}
	            	// Example: with first true, pressing 7 then 5 shows "7" and then "75".
	            	if(first)
	            	{
	            		NumberInput.this.lblValue.setText(btn.getText());
	            		first=false;
	            	}
	            	else
	            		NumberInput.this.lblValue.setText(NumberInput.this.lblValue.getText()+btn.getText());
	            }
	        });
		}
	}

	private void btnCancel_clicked(View sender) {
        this.DialogResult(Activity.RESULT_CANCELED);
    }

    private void btnNext_clicked(View sender)
    {
        // The empty check runs before Value() so empty text is never parsed; a value equal to
        // MaxValue passes because the test is strictly greater, and a larger one shows a message
        // with MaxValue formatted to 0 decimals.
        if (lblValue.getText().length()==0)
        {
            ptWarning.setVisibility(View.VISIBLE);
        }
        	else if(Value()>MaxValue)
        		Msg.ShowWarning(No1System.ActiveContext.getString(R.string.GiaTriPhaiNamTrongKhoangTu0Den)+No1System.FormatDec(MaxValue, 0));
        	else
        	this.DialogResult(Activity.RESULT_OK);
    }

    public  float Value() {
        // Parses whatever the label shows, so the result depends on the dot and zero rules in the
        // key listener.
        return ConvertTo.Float(lblValue.getText());
    }

    private void btnBack_clicked(View sender) {
        // Resets the text to "0" without resetting first, so later keys append to it, e.g. Back
        // then 5 shows "05".
        lblValue.setText("0");
    }

    /**
     * Writes a formatted value without touching first, so if called before any key press, the
     * first key replaces it. Zero shows as "0"; other values get 2 decimals when allowDecimal is
     * true, else 0. A null argument throws NullPointerException when unboxed for the comparison.
     */
    public void setValue(Float value)
    {
    	lblValue.SetValue(value==0?
    			"0"
    			:
    			No1System.FormatDec(value, allowDecimal?2:0)
    			);
    }
}
