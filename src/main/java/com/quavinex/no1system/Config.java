/*
 * Process-wide static state: the signed-in user, license values and the shared IDatabase that
 * DbUtils queries.
 */
package com.quavinex.no1system;

public class Config {
	
	public static String UserName = "";
	public static String UserID = "";
	public static boolean IsAdmin = false;
	public static String DBANID = "";
	public static String TENBAN = "";
	public static int LicMode = 0;
	public static int DayLefts = 0;
	public static IDatabase Db;
}
