package com.selrefen.pos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.IGridItem;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;
import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.ItemLine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import posserver.PosServer;

/**
 * The host's part in the tests: the stand-in server, the login behind the licence check (which the
 * stand-in always refuses), focus for the Ts screens, and waiting for the background calls; then the
 * user's hands on the screens, and another tablet's calls that set up or read the stand-in's state.
 */
public class TestHost {
	public static final String HOST = "127.0.0.1";

	/** The test's activities, and the thread that runs its background calls one at a time, as AsyncTask does. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();
	private static ExecutorService background;

	/** Starts the stand-in server on port 6868 and points the app at it, as ConnectionSetting saves it. */
	public static PosServer startServer(Activity active) {
		// A single-thread executor runs the AsyncTask calls one at a time in the order they were
		// started. overlap() relies on this: one blocking task queued first holds back every later
		// call. A new executor is made on each start because end() shuts the old one down, and a
		// shut-down executor rejects new tasks.
		background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Port 6868 is also written into the URLs of login() and as(), so change all three
		// together.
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
		// This copies every public No1Config field whose name is a key in the answer. Boolean
		// fields are read with getBoolean and every other field as a string, so a field of another
		// type with a matching key makes Field.set throw.
		for (Field f : No1Config.class.getFields())
			if (json.has(f.getName()))
				f.set(null, f.getType() == boolean.class ? json.getBoolean(f.getName()) : json.getString(f.getName()));
		// This is set after the copy, so the answer's value never overrides it.
		No1Config.BatBuocChonSoKhach = false;
		Cache.dtKhuVuc = table(json, "KhuVuc");
		Cache.dtNhomMatHang = table(json, "NhomHang");
		Cache.dtMatHang = table(json, "MatHang");
		Cache.AnhKhuVuc = new HashMap<String, Bitmap>();
		// Each area row makes one image request, keyed by DBIEUTUONGID. Rows sharing an id fetch
		// it twice and keep the last image. BitmapFactory gives null for data it cannot decode,
		// and that null is stored.
		for (Row kv : Cache.dtKhuVuc.Rows) {
			String id = kv.GetString("DBIEUTUONGID");
			try (InputStream in = new URL("http://" + HOST + ":6868/anh-khu-vuc?Id=" + id).openStream()) {
				Cache.AnhKhuVuc.put(id, BitmapFactory.decodeStream(in));
			}
		}
	}

	/** A table as the stand-in sends it: {Rows, Cols}, under key. */
	private static Table table(JSONObject json, String key) {
		try {
			// A null key means the object itself is the table, as invoice() uses it.
			JSONObject obj = key == null ? json : json.getJSONObject(key);
			return new Table(obj.getJSONArray("Rows"), obj.getJSONArray("Cols"));
		} catch (JSONException e) {
			// Turning the JSONException into an AssertionError fails the test without a throws
			// clause on every caller.
			throw new AssertionError(e);
		}
	}

	/** Opens Login, behind which every test begins, and starts the stand-in server. */
	public static PosServer start() {
		No1System.CloseWaitDialog();
		// Login is opened first so that its activity becomes No1System.ActiveContext.
		return startServer(open(Login.class).get());
	}

	/** Logs in behind the licence check and opens TableScreen. */
	public static TableScreen tables(String user, String password) throws Exception {
		login(user, password);
		return open(TableScreen.class).get();
	}

	/** Creates, shows and focuses an activity (a Ts screen calls onLoad() on its first focus). */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		controller.windowFocusChanged(true);
		// The controller is recorded so that end() can destroy it. The list is static, so end()
		// clears it for the next test.
		screens.add(controller);
		return controller;
	}

	/** Ends the test's dialogs and screens, so that their timers stop, lets their last background calls finish, then stops the stand-in. */
	public static void end(PosServer server) throws InterruptedException {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		for (ActivityController<?> c : screens) c.pause().stop().destroy();
		screens.clear();
		// shutdown() lets calls already queued run to the end but accepts no new ones. The server
		// stops only afterwards, so those last calls still reach it.
		background.shutdown();
		assertTrue("background calls still running", background.awaitTermination(15, TimeUnit.SECONDS));
		if (server != null) server.stop();
	}

	/** Runs the taps while the background thread is held, so that their calls overlap as quick taps make them, then lets all of them end. */
	public static void overlap(Runnable taps) throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		// This task takes the only thread until the latch opens, so every call the taps start
		// queues behind it.
		background.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
		taps.run();
		held.countDown();
		// This empty task runs only after all earlier tasks on the single thread are done. If they
		// are not done within 15 s, get() throws TimeoutException. idle() then delivers their
		// results on the main thread.
		background.submit(() -> { }).get(15, TimeUnit.SECONDS);
		idle();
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
		// getLatestDialog is the last dialog shown, so a message box under a later dialog gives
		// null here.
		return dlg instanceof AlertDialog && dlg.isShowing() ? (AlertDialog) dlg : null;
	}

	public static void idle() {
		// The paused main looper runs only tasks that are already due. Delayed tasks need
		// waitFor(), which moves the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the background calls reach the stand-in for real. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass moves the looper clock 50 ms, so posted timers fire as well. After 100
			// passes, 5 s of scheduled time have passed. The condition is checked only after the
			// first pass, even when it already holds.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			// The deadline is wall-clock time, because the background calls go to a real server.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// This real sleep gives the background thread time to work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// ---- the user's hands ------------------------------------------------------------------------

	/** The digit keys of the keypads, btn0..btn9. */
	public static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

	/** The view with that id on a screen: an activity, a dialog or a view. */
	private static View view(Object screen, int id) {
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	/** Where to look for a cell: the window of an activity or a dialog, or the view itself. */
	private static View root(Object where) {
		return where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
				: where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
	}

	/** The shown tile, grid cell or button (IGridItem) whose row has that value under key (e.g. "NAME"), or null. */
	public static View find(Object where, String key, String value) {
		View v = root(where);
		// isShown() also checks the ancestors, so a hidden subtree is skipped whole. The search is
		// depth-first and the first match in child order wins. value must not be null.
		if (!v.isShown()) return null;
		if (v instanceof IGridItem) {
			Row r = ((IGridItem) v).getTagRow();
			if (r != null && value.equals(r.GetString(key))) return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), key, value);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps the tile, grid cell or line whose row has that value under key, once it is drawn and no wait dialog is up. */
	public static void tap(Object where, String key, String value) {
		waitFor(() -> !No1System.waitingDialog && find(where, key, value) != null);
		find(where, key, value).performClick();
		idle();
	}

	/** A finger on the view: down and up at its centre. */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the same time t, so the touch has no duration and never counts as a
		// long press. A view that is not laid out is touched at 0,0.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		idle();
	}

	/** Taps a button, which a user can do only while it is shown and enabled. */
	public static void click(Object screen, int id) {
		View v = view(screen, id);
		assertTrue(v.isShown() && v.isEnabled());
		// performClick() returns false when no click listener ran, so a button that does nothing
		// fails here.
		assertTrue(v.performClick());
		idle();
	}

	/** Types digits and dots on the screen's keypad. */
	public static void keys(Object screen, String s) {
		for (char c : s.toCharArray())
			click(screen, c == '.' ? R.id.btnDot : DIGITS[c - '0']);
	}

	/** Types the number on the NumberInput in front and confirms it. */
	public static void number(String digits) {
		NumberInput n = shown(NumberInput.class);
		keys(n, digits);
		click(n, R.id.btnNext);
	}

	/** The latest showing dialog of that class (the wait dialog aside), or null. */
	public static <T extends Dialog> T latest(Class<T> cls) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Dialog d = all.get(i);
			// The newest dialog is searched first. ProgressDialog is skipped because the wait
			// dialog is one.
			if (cls.isInstance(d) && d.isShowing() && !(d instanceof ProgressDialog)) return cls.cast(d);
		}
		return null;
	}

	/** Waits for the latest showing dialog of that class, then focuses it as the window manager would (a TsDialog loads on its first focus). */
	public static <T extends Dialog> T shown(Class<T> cls) {
		waitFor(() -> !No1System.waitingDialog && latest(cls) != null);
		T d = latest(cls);
		// Focus is sent on every call, so a dialog fetched twice gets it twice.
		d.onWindowFocusChanged(true);
		idle();
		return d;
	}

	/** The latest showing text-input dialog (textbox_input), or null. */
	private static Dialog input() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).isShowing() && all.get(i).findViewById(R.id.txtValue) != null) return all.get(i);
		return null;
	}

	/** Types into the text-input dialog in front (textbox_input) and confirms it with OK. */
	public static void type(String text) {
		waitFor(() -> !No1System.waitingDialog && input() != null);
		Dialog d = input();
		((EditText) d.findViewById(R.id.txtValue)).setText(text);
		click(d, R.id.btnOK);
		// This fails when OK leaves the dialog open.
		assertFalse(d.isShowing());
	}

	/** Touches a text box and types into the text-input dialog that it opens. */
	public static void type(View box, String text) {
		touch(box);
		type(text);
	}

	/** The text of the message box in front (Msg), which is then closed with its first button (Đóng / Chấp nhận / Có). */
	public static String closeMessage() {
		AlertDialog a = shown(AlertDialog.class);
		String text = shadowOf(a).getMessage().toString();
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return text;
	}

	/** The text of a TsLabel (or TsTextBox) or a TsButton. */
	public static String text(Object screen, int id) {
		View v = view(screen, id);
		return v instanceof TsButton ? ((TsButton) v).getText() : ((TsLabel) v).getText();
	}

	/** Taps the table's tile on TableScreen and waits for its order screen. */
	public static OrderAe openOrder(Activity tables, String table) {
		tap(tables, "NAME", table);
		return orderAe();
	}

	/** The order screen (OrderAe) in front, once its table, invoice lines and catalogue are loaded. */
	public static OrderAe orderAe() {
		OrderAe d = shown(OrderAe.class);
		// All three must hold: the detail grid has its adapter, the table name is filled, and at
		// least one ItemLine cell is shown in grItem.
		waitFor(() -> !No1System.waitingDialog && ((TsGrid) d.findViewById(R.id.grDetail)).getAdapter() != null
				&& text(d, R.id.lblTenBan).length() > 0 && !cells(d.findViewById(R.id.grItem), ItemLine.class).isEmpty());
		return d;
	}

	/** The shown cells of that class in a grid. */
	public static <T extends View> List<T> cells(View grid, Class<T> cls) {
		List<T> l = new ArrayList<>();
		ViewGroup g = (ViewGroup) grid;
		for (int i = 0; i < g.getChildCount(); i++)
			if (cls.isInstance(g.getChildAt(i)) && g.getChildAt(i).isShown()) l.add(cls.cast(g.getChildAt(i)));
		return l;
	}

	// ---- another tablet on the stand-in ----------------------------------------------------------

	/** A call to the stand-in as user at table, as another tablet makes it (the app's Config stays as it is); params "KEY=value", encoded. */
	public static No1HttpResponse as(String user, String table, String api, String... params) {
		// user, table and params go into the URL unencoded. A value with '&', '=' or a space must
		// be encoded by the caller, as add() does for NOTE.
		StringBuilder url = new StringBuilder("http://" + HOST + ":6868/" + api + "?USERID=" + user + "&DBANID=" + table);
		for (String p : params)
			url.append('&').append(p);
		No1HttpResponse res = new No1HttpResponse();
		try (InputStream in = new URL(url.toString()).openStream()) {
			JSONObject env = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			res.setStatus(env.getString("status"));
			res.setMessage(env.getString("message"));
			res.setData(env.getString("data"));
		} catch (IOException | JSONException e) {
			// IOException includes an HTTP error status from openStream(), so a 4xx or 5xx answer
			// also fails the test.
			throw new AssertionError(e);
		}
		return res;
	}

	/** The data of an answer that must be OK. */
	public static String ok(No1HttpResponse res) {
		assertTrue(res.getMessage(), res.IsOK());
		return res.getData();
	}

	/** The data of the stand-in's OK answer to a call with the app's user and table, as JSON. */
	public static JSONObject data(String api, String... params) {
		try {
			return new JSONObject(ok(as(Config.UserID, Config.DBANID, api, params)));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a line with a note to the table's open invoice (created when there is none) on the stand-in; gives the invoice id. */
	public static String add(String user, String table, String item, double qty, double price, String note) {
		// The double is written with Double.toString, so a qty of 2 is sent as SLXUAT=2.0.
		// URLEncoder turns a space in the note into '+'.
		return ok(as(user, table, "them-mat-hang-hoa-don", "TDONHANGID=", "DMATHANGID=" + item, "SLXUAT=" + qty, "TILEGIAMGIA=0",
				"NOTE=" + URLEncoder.encode(note, StandardCharsets.UTF_8), "DONGIA=" + price, "TENHANG=", "SOKHACH=0", "DDONVITINHID="));
	}

	/** Adds a line without a note: see {@link #add(String, String, String, double, double, String)}. */
	public static String add(String user, String table, String item, double qty, double price) {
		return add(user, table, item, qty, price, "");
	}

	/** The item's price in the catalogue the login loaded. */
	public static double price(String item) {
		for (Row r : Cache.dtMatHang.Rows)
			if (r.GetID().equals(item)) return r.GetDouble("GIABAN");
		throw new AssertionError("no item " + item);
	}

	/** The id of the table's open invoice on the stand-in ("" when the table is free), from danh-sach-ban. */
	public static String invoice(String table) {
		// The area id is the first character of the table id, so table "B3" queries KhuVucId=B. An
		// empty table id throws StringIndexOutOfBoundsException.
		for (Row r : table(data("danh-sach-ban", "KhuVucId=" + table.charAt(0)), null).Rows)
			if (r.GetID().equals(table)) return r.GetString("TDONHANGID");
		throw new AssertionError(table);
	}

	/** The invoice's lines on the stand-in (BANGCHITIET of load-hoa-don). */
	public static Table lines(String id) {
		return table(data("load-hoa-don", "TDONHANGID=" + id), "BANGCHITIET");
	}
}
