package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsCheckBox;
import com.quavinex.no1system.TsLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posserver.PosServer;

/** Login (J1–J4) and the server setup it opens (J5), against the stand-in, whose licence check refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private PosServer server;
	private Login login;

	@Before
	public void setUp() {
		No1System.CloseWaitDialog();
		Config.UserID = "";
		login = TestHost.open(Login.class).get();
		server = TestHost.startServer(login);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logsInWithAccountAndPasswordRemembersItAndLogsInAgainByItself() {
		assertEquals(login.getString(R.string.NhapTaiKhoanCuaBanDeDangNhap), label(login, R.id.lblTitle));
		click(login, R.id.btnUserPass);
		type(login.findViewById(R.id.txtUser), "Lan");
		type(login.findViewById(R.id.txtPass), "456");
		tap(login.findViewById(R.id.chkNhoMatKhau));
		tap(login.findViewById(R.id.chkTuDongDangNhap));
		click(login, R.id.btnDangNhap);
		About first = expiredAbout();
		assertEquals("", Config.UserID);
		assertFalse(SystemSettings.IsLoginByID());
		assertTrue(SystemSettings.IsRememberPass() && SystemSettings.IsAutoLogin());
		assertEquals("Lan", SystemSettings.GetLastUser());
		assertEquals("456", SystemSettings.GetLastPassword());
		first.dismiss();

		Login again = TestHost.open(Login.class).get();
		assertEquals("Lan", label(again, R.id.txtUser));
		assertEquals("456", label(again, R.id.txtPass));
		assertTrue(((TsCheckBox) again.findViewById(R.id.chkNhoMatKhau)).getChecked());
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof About && ShadowDialog.getLatestDialog() != first);
		expiredAbout();
	}

	@Test
	public void logsInWithANumericIdOnTheKeypadAndKeepsTheMode() {
		click(login, R.id.btnID);
		assertTrue(SystemSettings.IsLoginByID());
		assertEquals(login.getString(R.string.NhapSoIdCuaBanDeDangNhap), label(login, R.id.lblTitle));
		click(login, R.id.btn5);
		click(login, R.id.btn6);
		assertEquals("\u2022\u2022", label(login, R.id.lblID));
		click(login, R.id.btnBack);
		assertEquals("", label(login, R.id.lblID));
		for (int id : new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 })
			click(login, id);
		assertEquals("\u2022\u2022\u2022\u2022", label(login, R.id.lblID));
		click(login, R.id.btnNext);
		expiredAbout().dismiss();
		assertEquals("", Config.UserID);

		Login again = TestHost.open(Login.class).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn0).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.txtUser).getVisibility());
	}

	@Test
	public void opensTheServerSetupWithTheSavedNameAndCancels() {
		click(login, R.id.btnConfig);
		ConnectionSetting setting = TestHost.dialog();
		assertEquals(TestHost.HOST, label(setting, R.id.txtMayChu));
		type(setting.findViewById(R.id.txtMayChu), "may-khac");
		click(setting, R.id.btnHuyBo);
		assertFalse(setting.isShowing());
		assertEquals(TestHost.HOST, SystemSettings.GetServerName());
	}

	@Test
	public void quits() {
		click(login, R.id.btnQuit);
		assertTrue(login.isFinishing());
	}

	@Test
	public void savesTheServerNameWhenItAnswersThePing() {
		SystemSettings.SetServerName("");
		click(login, R.id.btnConfig);
		ConnectionSetting setting = TestHost.dialog();
		type(setting.findViewById(R.id.txtMayChu), TestHost.HOST);
		click(setting, R.id.btnCapNhat);
		TestHost.waitFor(() -> !setting.isShowing());
		assertEquals(TestHost.HOST, SystemSettings.GetServerName());
	}

	@Test
	public void refusesAnEmptyOrUnreachableServerName() {
		server.stop();
		SystemSettings.SetServerName("cu");
		click(login, R.id.btnConfig);
		ConnectionSetting setting = TestHost.dialog();
		type(setting.findViewById(R.id.txtMayChu), "");
		click(setting, R.id.btnCapNhat);
		assertEquals(login.getString(R.string.MoiBanNhapTenMayChu), closeMessage());

		type(setting.findViewById(R.id.txtMayChu), TestHost.HOST);
		click(setting, R.id.btnCapNhat);
		TestHost.waitFor(() -> TestHost.message() != null && !No1System.waitingDialog);
		assertEquals(login.getString(R.string.KhongTheKetNoiToiMayChuMoiBanKiemTraLaiMang) + " '" + TestHost.HOST + "'", closeMessage());
		assertTrue(setting.isShowing());
		assertEquals("cu", SystemSettings.GetServerName());
		server = PosServer.start(6868);
	}

	/** The About dialog that a refused licence opens, showing the expired trial. */
	private static About expiredAbout() {
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof About);
		About about = TestHost.dialog();
		assertTrue(about.isShowing());
		assertEquals(about.getContext().getString(R.string.HetHanSuDung), ((TsButton) about.findViewById(R.id.txtTrangThai)).getText());
		return about;
	}

	// ---- the user's hands ------------------------------------------------------------------------

	static String label(Object screen, int id) {
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
		return v instanceof TsButton ? ((TsButton) v).getText() : ((TsLabel) v).getText();
	}

	static void click(Object screen, int id) {
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
		assertTrue(v.performClick());
		TestHost.idle();
	}

	/** A finger on the view: down and up at its centre. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		TestHost.idle();
	}

	/** Taps a text box and types into the text-input dialog that it opens, then OK. */
	static void type(View box, String text) {
		tap(box);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.txtValue)).setText(text);
		input.findViewById(R.id.btnOK).performClick();
		TestHost.idle();
		assertFalse(input.isShowing());
	}

	/** The text of the message box in front, which is then closed. */
	static String closeMessage() {
		AlertDialog msg = TestHost.message();
		String text = shadowOf(msg).getMessage().toString();
		msg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		return text;
	}
}
