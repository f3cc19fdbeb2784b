/*
 * Collects log lines in a static in-memory list, shows them to the user as one warning, then
 * clears them. Each line after the first is prefixed with the seconds elapsed since the previous
 * line, and ClearLog resets that timer. When CanNotConnect is set, the next display shows a fixed
 * connection warning instead of the collected log.
 */
package com.quavinex.no1system;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class Logger {
	private static java.util.Date lastDate = null;
	private static ArrayList<String> lst;
	public static boolean CanNotConnect = false;
	
	public static void AddLog(String log) {
		if (lst==null) {
			lst = new ArrayList<String>();
		}
		Calendar c = Calendar.getInstance(); 
		java.util.Date currDate = c.getTime();
		if (lastDate!=null) {
			long diffInMillisec = currDate.getTime()-lastDate.getTime() ;
			// Example: a 1500 ms gap gives the prefix "(1.50000):". The first entry after a clear
			// gets no prefix.
			log = "("+String.format("%.05f", diffInMillisec/1000.0f)+"):" + log;
		}
		lastDate = currDate;
		lst.add(log);
	}

	public static void SetErrorLog(Exception ex) {
		// Clearing first makes the error the only entry shown and removes its timing prefix.
		ClearLog();
		String msg = "Có lỗi xảy ra: \n" + ex.toString() + "\n";
        for (StackTraceElement e : ex.getStackTrace()) {
            msg += e.toString() + "\n";
        }
        AddLog(msg);
	}
	public static void LogToLogCat(String msg) {
		Log.e("NO1LOG", msg);
	}
	public static void DisplayLog(Exception ex) {
		try{			
			SetErrorLog(ex);
			DisplayLog();
		}catch (Exception e) { 
			// If showing the message fails, the original exception still reaches logcat.
			Log.e("NO1LOG", ex.toString());
		}
	}
	
	public static void DisplayLog() {
		if (CanNotConnect) {
			CanNotConnect = false;
			Msg.ShowWarning("KHÔNG THỂ KẾT NỐI TỚI MÁY CHỦ, MỜI BẠN KIỂM TRA LẠI KẾT NỐI");
			ClearLog();
		} else {
			String msg = "";
			
			if (lst != null) {
				for (String log : lst) {
					if (msg.length() > 0) {
						msg += "\n";
					}
					msg += log;
				}
			}
			// If the warning cannot be shown, the text goes to logcat instead; the log is cleared
			// either way.
			try {
				Msg.ShowWarning(msg);
			} catch (Exception e) {
				LogToLogCat(msg);
			}
			ClearLog();
		}
	}

	public static void ClearLog() {
		if (lst!=null) {
				lst.clear();
		} 
		lastDate = null;
	}

	public static String GetMsg() {
		String msg = "";
		if (lst == null)
			return msg;
		for (String log : lst) {
			if (msg.length() > 0) {
				msg += "\n";
			}
			msg += log;
		}
		return msg;
	}
}
