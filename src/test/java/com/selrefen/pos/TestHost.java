package com.selrefen.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import posserver.PosServer;

/**
 * The host's part in the tests: the stand-in server, the login behind the licence check (which the
 * stand-in always refuses), focus for the Ts screens, and waiting for the background calls.
 */
public class TestHost {
	public static final String HOST = "127.0.0.1";

	/** Starts the stand-in server on port 6868 and points the app at it, as ConnectionSetting saves it. */
	public static PosServer startServer(Activity active) {
		PosServer server = PosServer.start(6868);
		No1System.ActiveContext = active;
		SystemSettings.SetServerName(HOST);
		return server;
	}

	/** Fills what a successful login fills (Login.DoLogin after dang-nhap-new), from the stand-in's answer. */
	public static void login(String user, String password) throws Exception {
		No1System.CloseWaitDialog();
		No1HttpResponse res = No1Http.Request("dang-nhap-new", "taikhoan=" + user, "matkhau=" + password);
		assertTrue(res.getMessage(), res.IsOK());
		JSONObject json = new JSONObject(res.getData());
		Config.UserID = json.getString("UserId");
		Config.UserName = json.getString("UserName");
		Config.IsAdmin = json.getBoolean("IsAdmin");
		for (Field f : No1Config.class.getFields())
			if (json.has(f.getName()))
				f.set(null, f.getType() == boolean.class ? json.getBoolean(f.getName()) : json.getString(f.getName()));
		No1Config.BatBuocChonSoKhach = false;
		Cache.dtKhuVuc = table(json, "KhuVuc");
		Cache.dtNhomMatHang = table(json, "NhomHang");
		Cache.dtMatHang = table(json, "MatHang");
		Cache.AnhKhuVuc = new HashMap<String, Bitmap>();
		for (Row kv : Cache.dtKhuVuc.Rows) {
			String id = kv.GetString("DBIEUTUONGID");
			try (InputStream in = new URL("http://" + HOST + ":6868/anh-khu-vuc?Id=" + id).openStream()) {
				Cache.AnhKhuVuc.put(id, BitmapFactory.decodeStream(in));
			}
		}
	}

	private static Table table(JSONObject json, String key) throws Exception {
		JSONObject obj = json.getJSONObject(key);
		return new Table(obj.getJSONArray("Rows"), obj.getJSONArray("Cols"));
	}

	/** Creates, shows and focuses an activity (a Ts screen calls onLoad() on its first focus). */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** The dialog in front, focused as the window manager would (a TsDialog loads on its first focus). */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T dialog() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.onWindowFocusChanged(true);
		idle();
		return (T) dlg;
	}

	/** The latest message box (Msg), or null when none is showing. */
	public static AlertDialog message() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg instanceof AlertDialog && dlg.isShowing() ? (AlertDialog) dlg : null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the background calls reach the stand-in for real. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
