/*
 * Builds every box as an AlertDialog on No1System.ActiveContext through the private Show, which
 * chooses between a yes/no pair of buttons and a single close button. The public methods differ
 * only in the message, the button layout and whether a listener is passed. A click fixes the
 * result, and the dismiss listener hands it to the caller.
 */
package com.quavinex.no1system;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrefen.pos.R;

/**
 * Message boxes on the active activity. They do not block: the listener, if any, gets the result
 * after the box is dismissed (RESULT_YES for yes, RESULT_NO for no or back, RESULT_OK for OK).
 */
public class Msg {
	public static void ShowWarning(String msg) {
		Show(msg, false, null);
	}

	public static void ShowInfo(String msg) {
		Show(msg, false, null);
	}

	public static void ShowLostConnection() {
		Show(No1System.ActiveContext.getString(R.string.KhongTheKetNoiToiMayChu), false, null);
	}

	public static void ShowOk(String msg, OnDialogCloseListener listener) {
		Show(msg, false, listener);
	}

	public static void ShowYesNo(String msg, OnDialogCloseListener listener) {
		Show(msg, true, listener);
	}

	private static void Show(String msg, boolean yesNo, final OnDialogCloseListener listener) {
		// A one-element array lets the click listener overwrite the default, so a back press or an
		// outside dismiss reports RESULT_NO or RESULT_OK.
		final int[] result = { yesNo ? TsDialog.RESULT_NO : TsDialog.RESULT_OK };
		AlertDialog.Builder builder = new AlertDialog.Builder(No1System.ActiveContext)
				.setTitle(yesNo ? R.string.XacNhan : R.string.ThongBao)
				.setMessage(msg == null ? "" : msg);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE && yesNo)
					result[0] = TsDialog.RESULT_YES;
			}
		};
		if (yesNo) {
			builder.setPositiveButton(R.string.ChapNhan, click);
			builder.setNegativeButton(R.string.HuyBo, click);
		} else
			builder.setPositiveButton(R.string.Dong, click);
		final AlertDialog dlg = builder.create();
		// A button click also dismisses the box, so the result is already set when this runs.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.OnDialogClose(dlg, result[0]);
			}
		});
		dlg.show();
	}
}
