/*
 * Reads and writes named application settings through No1System's setting store, each through a
 * static get/set pair keyed by the constants at the end. Boolean options are stored as marker
 * strings and read back by exact match, so any other stored value reads as false.
 */
package com.selrefen.pos;

import com.quavinex.no1system.No1System;

public class SystemSettings {
    public static boolean IsRememberPass() {
        // Only the exact text "REMEMBER" counts as true; "NOTREMEMBER" or any other value gives
        // false.
        return No1System.GetSetting(REMEMBER_PASS).contentEquals("REMEMBER");
    }

    public static void SetRememberPass(boolean b) {
        No1System.PutSetting(REMEMBER_PASS, b ? "REMEMBER" : "NOTREMEMBER");
    }

    public static void SetLastUser(String lastUser) {
        No1System.PutSetting(LAST_USER, lastUser);
    }

    public static String GetLastUser() {
        String user = No1System.GetSetting(LAST_USER);
        // An empty stored user name falls back to "Admin".
        if (user.length() == 0)
            user = "Admin";
        return user;
    }

    public static String GetLastPassword() {
        return No1System.GetSetting(LAST_PASSWORD);
    }

    public static void SetLastPassword(String lastPassword) {
        No1System.PutSetting(LAST_PASSWORD, lastPassword);
    }

    public static String GetMachineName() {
        return No1System.GetSetting(MACHINE_NAME);
    }

    public static void SetMachineName(String machineName) {
        No1System.PutSetting(MACHINE_NAME, machineName);
    }

    /**
     * The licence key is stored under the setting name held in LIC_KEY.
     */
    public static String GetLicKey() {
        String licKey = No1System.GetSetting(LIC_KEY);
        return licKey;
    }

    public static void SetLicKey(String licKey) {
        No1System.PutSetting(LIC_KEY, licKey);
    }

    public static boolean IsAutoLogin() {
        // True only when the stored value is exactly "AUTO".
        return No1System.GetSetting(AUTO_LOGIN).contentEquals("AUTO");
    }

    public static void SetAutoLogin(boolean b) {
        No1System.PutSetting(AUTO_LOGIN, b ? "AUTO" : "NOTAUTO");
    }

    public static void SetServerName(String value) {
        No1System.PutSetting(SERVER_NAME, value);
    }

    public static String GetServerName() {
        return No1System.GetSetting(SERVER_NAME);
    }

    public static boolean IsLoginByID() {
        // "ID" selects ID login; "USERPASS", or any other value, means user name and password.
        return No1System.GetSetting(LOGIN_MODE).contentEquals("ID");
    }

    public static void SetLoginByID(boolean value) {
        No1System.PutSetting(LOGIN_MODE, value ? "ID" : "USERPASS");
    }

    /**
     * Setting names passed to No1System.GetSetting and PutSetting; changing one stops the stored
     * value under the old name from being read.
     */
    private static final String REMEMBER_PASS = "REMEMBER_PASS";
    private static final String LAST_USER = "LAST_USER";
    private static final String LAST_PASSWORD = "LAST_PASSWORD";
    private static final String MACHINE_NAME = "MACHINE_NAME";
    private static final String LIC_KEY = "DATABASE_VERSION";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String DATABASE_NAME = "DATABASE_NAME";
    private static final String SERVER_NAME = "SERVER_NAME";
    private static final String LOGIN_MODE = "LOGIN_MODE";
}
