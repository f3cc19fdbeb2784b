/*
 * Wraps java.util.Date with a calendar-date constructor and SimpleDateFormat output, which falls
 * back to dd/MM/yyyy when the pattern is null or empty.
 */
package com.quavinex.no1system;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date with C#-style formatting helpers.
 */
public class Date extends java.util.Date {
	private static final long serialVersionUID = 1L;

	public Date(java.util.Date date) {
		super(date.getTime());
	}

	/** month is 1-based: new Date(1900, 1, 1) is 1 January 1900. */
	public Date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Without clearing, the current time of day would stay in the other fields; once cleared,
		// the date is local midnight.
		c.clear();
		c.set(year, month - 1, day);
		setTime(c.getTimeInMillis());
	}

	public String toString(String format) {
		return new SimpleDateFormat(format == null || format.length() == 0 ? "dd/MM/yyyy" : format).format(this);
	}

	public String toDbDate() {
		return toString("yyyy-MM-dd HH:mm:ss");
	}
}
