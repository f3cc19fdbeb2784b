package com.selrefen.classes;

/**
 * The server's answer {status, message, data}; LostConnection is set when the server could not be
 * reached.
 */
public class No1HttpResponse {
	public boolean LostConnection = false;
	private String status;
	/**
	 * message and data start empty, not null, until set.
	 */
	private String message = "";
	private String data = "";

	public boolean IsOK() {
		// Case is ignored; a status never set (null) counts as not OK.
		return status != null && status.equalsIgnoreCase("OK");
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
