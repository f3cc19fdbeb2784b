/*
 * Converts loosely typed values, such as database fields, into ints, floats, doubles, strings and
 * dates without throwing. Each numeric converter casts directly first and parses the string form
 * when the cast fails. Null and unparseable input give zero or an empty string, and a bad date
 * gives a fixed date.
 */
package com.quavinex.no1system;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ConvertTo {
	
	public static String CharArrayToString(char[] arr){
		String s = "";
		for (int i=0;i<arr.length;i++)
			s+=arr[i];
		return s;
	}
	/**
	 * Example: Integer 5 returns 5. The string "12" fails the cast and parses to 12. "abc" fails
	 * both steps and returns 0.
	 */
	public static int Int(Object val) {
		int i = 0;
		try {
			if (val==null) i =0;
			else i = (Integer) val;
		} catch (Exception e) {
			try {
				i = Integer.parseInt(val.toString());
			} catch (Exception e1) {
			}
		}
		return i;
	}

	public static float Float(Object val) {
		float f = 0;
		try {
			if (val==null) f = 0;
			else f = (Float) val;
		} catch (Exception e) {
			try {
				f = Float.parseFloat(val.toString());
			} catch (Exception e1) {
			}
		}
		return f;
	}
	/**
	 * Unlike Int and Float it returns a boxed Double; null and unparseable values still give 0.0.
	 */
	public static Double Double(Object val) {
		Double f = 0.0;
		try {
			try {
				if (val == null)
					f = 0.0;
				else
					f = (Double) val;
			} catch (Exception e) {
				f = Double.parseDouble(val.toString());
			}
		} catch (Exception e) {
		}
		return f;
	}

	public static String RealEscapeString(String val) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; null input
		// throws.
		return val.replace("'", "''");
	}
	public static String String(Object val) {
		String f = "";
		if (val==null) f = "";
		else f = val.toString();
		return f;
	}
	/**
	 * Date here is the package's own type. It is built from a Date or a Timestamp, or parsed from
	 * text in "yyyy-MM-dd HH:mm:ss". Null returns null, but any failure returns Date(1900,1,1).
	 */
	public static Date Date(Object val) {
		Date dt = null;
		if (val==null) dt = null;
		else {
			try {
				if (val instanceof Date) {
					dt = (Date) val;
				} else if (val instanceof Timestamp) {
					dt = new Date((Timestamp) val);
				} else {
					DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					dt = new Date( dtFormat.parse(String(val)));
				}
			} catch (Exception e) {
				dt = new Date(1900,1,1);
			}
		}
		return dt;
	}
	public static String DateTimeNow(String format)
	{
		DateFormat dtFormat = new SimpleDateFormat(format);
		java.util.Date d = new java.util.Date();
		return dtFormat.format(d);
	}
	public static String FormatDate(String format, java.util.Date date)
	{
		DateFormat dtFormat = new SimpleDateFormat(format);
		return dtFormat.format(date);
	}
}
