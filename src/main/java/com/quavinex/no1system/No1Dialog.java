/*
 * Dialog built from a layout resource on the context held in No1System.ActiveContext, which must
 * be set before construction. Optional cancel and OK buttons, and the back key, end the dialog
 * through DialogResult, which dismisses it and then reports a result code to the listener given to
 * showDialog.
 */
package com.quavinex.no1system;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public class No1Dialog extends Dialog {

	/**
	 * RESULT_OK and RESULT_CANCEL use -1 and 0, the same values as Android's Activity result
	 * codes.
	 */
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_OK = -1;
	public static final int RESULT_RETRY = 2;
	public static final int RESULT_IGNORE = 3;

	public static final int RESULT_YES = 4;
	public static final int RESULT_NO = 5;

	private OnDialogCloseListener onDialogCloseListener;

	public No1Dialog(String title, int resource_layout) {
		super(No1System.ActiveContext);
		this.setTitle(title);
		this.setContentView(resource_layout);
	}

	public No1Dialog(String title, int resource_layout, int cancel_button_id, int ok_button_id) {
		super(No1System.ActiveContext);
		this.setTitle(title);
		this.setContentView(resource_layout);

		// Either button ID may be absent from the layout, in which case that button gets no
		// handler.
		Button btn = (Button) this.findViewById(cancel_button_id);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DialogResult(RESULT_CANCEL);
				}
			});
		}

		Button btnOk = (Button) this.findViewById(ok_button_id);
		if (btnOk != null) {
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DialogResult(RESULT_OK);
				}
			});
		}

	}

	public No1Dialog(String title, int resource_layout, int cancel_button_id) {
		super(No1System.ActiveContext);
		this.setTitle(title);
		this.setContentView(resource_layout);

		Button btn = (Button) this.findViewById(cancel_button_id);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DialogResult(RESULT_CANCEL);
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		this.DialogResult(RESULT_CANCEL);
	}

	public void DialogResult(int result) {
		// Dismissing first means the listener can open another dialog without this one still being
		// on screen.
		this.dismiss();
		if (this.onDialogCloseListener != null)
			this.onDialogCloseListener.OnDialogClose(this, result);
	}

	/**
	 * Opening the dialog with plain show() would leave no listener attached, or the one from an
	 * earlier showDialog call.
	 */
	public void showDialog(OnDialogCloseListener onDialogCloseListener) {
		this.onDialogCloseListener = onDialogCloseListener;
		super.show();
	}

}
