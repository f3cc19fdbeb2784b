/*
 * A TsLabel aligned middle-left that opens a dialog on each touch release, with a field prefilled
 * with the label's text. OK copies the entry back through setText and Cancel discards it. In
 * password mode the field uses masked input. Any exception while building the dialog is shown
 * through Msg.ShowInfo.
 */
package com.quavinex.no1system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selrefen.pos.R;

public class TsTextBox extends TsLabel {

	public TsTextBox(Context context) {
		super(context);
		// Set after the super constructor, so it replaces the centered default and any XML
		// textAlign.
		setTextAlign(TEXT_ALIGN_MIDDLE_LEFT);
	}
	
	public TsTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextAlign(TEXT_ALIGN_MIDDLE_LEFT);
	}
	
	public TsTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextAlign(TEXT_ALIGN_MIDDLE_LEFT);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event is consumed by returning true, so the later ACTION_UP is delivered.
		// Only ACTION_UP opens the dialog.
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				final Dialog dlg = new Dialog(getContext());
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) No1System.ActiveContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
				double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
				// Screen diagonal in inches from pixel counts and dpi. Example: 1080x1920 at 400
				// dpi gives 2.7 and 4.8, a diagonal of about 5.5, so the title is kept.
				double screenInches = Math.sqrt(x + y);
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dlg.setTitle("Nhập dữ liệu");
				if (screenInches <= 5.0) {// small screens: hide the window title and show the dialog at the top
					// requestWindowFeature must come before setContentView.
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.getWindow().setGravity(Gravity.TOP);
				}
				dlg.setContentView(R.layout.textbox_input);
				final EditText txt = (EditText) dlg.findViewById(R.id.txtValue);
				if(PasswordMode)
					txt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setText(txt.getText().toString());
						dlg.dismiss();
					}
				});
				// Prefills the field with the current label text.
				txt.setText(getText());
				Button btnCancel = (Button) dlg.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				// Posted so focus, select-all and the soft keyboard are requested once the field
				// is attached inside the shown dialog.
				txt.post(new Runnable() {
					@Override
					public void run() {
						txt.setFocusableInTouchMode(true);
						txt.requestFocus();
						txt.selectAll();
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(txt, 0);
					}
				});
				dlg.show();
			}
			catch (Exception ex) {
				Msg.ShowInfo(ex.toString());
			}
			return true;
		}
		return true;
	}
}
