/*
 * Wraps an Intent with typed getters and setters for extras. When a key is missing, the getters
 * return a default: an empty string, false, 0, or the current time. Dates travel as strings in
 * "dd/MM/yyyy HH:mm:ss.SSS", and Row and Table travel as Parcelable extras. Calls act on this
 * object itself, or, with the wrapping constructor, on an existing Intent.
 */
package com.quavinex.no1system;

import android.content.Intent;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IntentEx extends Intent {
	private Intent intent;

	public IntentEx(Class<?> cls) {
		super(No1System.ActiveContext, cls);
		intent = this;
	}

	public IntentEx() {
		intent = this;

	}

	public IntentEx(Intent intent) {
		// With this constructor this object's own extras go unused; every Get and Put call reaches
		// the passed intent.
		this.intent = intent;
	}

	protected String GetString(String key) {
		String s = intent.getStringExtra(key);
		return s == null ? "" : s;
	}

	protected boolean GetBoolean(String key) {
		return intent.getBooleanExtra(key, false);
	}

	protected Integer GetInteger(String key) {
		return intent.getIntExtra(key, 0);
	}

	protected double GetDouble(String key) {
		return intent.getDoubleExtra(key, 0);
	}

	/**
	 * A missing key and an unparseable string both give the current time, so they look like a real
	 * value set just now.
	 */
	protected java.util.Date GetDate(String key) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		java.util.Date date;
		String s = GetString(key);
		if (s.length() == 0) {
			date = new java.util.Date();
		} else {
			try {
				date = sdf.parse(s);
			} catch (ParseException e) {
				date = new java.util.Date();
			}
		}
		return date;
	}

	protected Row GetRow(String key) {
		return intent.getParcelableExtra(key);
	}

	protected Table GetTable(String key) {
		return intent.getParcelableExtra(key);
	}

	protected void PutData(String key, String val) {
		intent.putExtra(key, val);
	}

	protected void PutData(String key, boolean val) {
		intent.putExtra(key, val);
	}

	protected void PutData(String key, double val) {
		intent.putExtra(key, val);
	}

	protected void PutData(String key, java.util.Date val) {
		// Uses the same pattern as GetDate, so a date written here reads back exactly, to the
		// millisecond.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		intent.putExtra(key, sdf.format(val));
	}

	protected void PutData(String key, Row val) {
		intent.putExtra(key, (Parcelable) val);
	}

	protected void PutData(String key, Integer val) {
		// A null Integer throws here when unboxed.
		intent.putExtra(key, val.intValue());
	}

	protected void PutData(String key, Table val) {
		intent.putExtra(key, val);
	}

}
