package com.quavinex.no1system;

//Dùng để thể hiện sự kiện click vào nút OK của dialog nhập dữ liệu
public interface OnTextInputResultListener {
	/**
	 * Receives the edited text when OK is pressed, never on Cancel.
	 */
	public void OnTextInputResult(String text);
}
