/*
 * Callback that receives a sender object and an integer result code.
 */
package com.quavinex.no1system;

public interface OnDialogCloseListener {
	public void OnDialogClose(Object sender, int result);
}
