/*
 * Opens a fresh Login for each test against a PosServer started through TestHost, whose licence
 * answer ends every successful login at an expired About. The tests check what a login saves in
 * SystemSettings and what a reopened Login restores from it. They also drive the ConnectionSetting
 * dialog through its cancel, save and refusal paths.
 */
package com.selrefen.pos;

import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.keys;
import static com.selrefen.pos.TestHost.text;
import static com.selrefen.pos.TestHost.touch;
import static com.selrefen.pos.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsCheckBox;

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
		// Clears the user id so each test can check that a refused licence leaves it empty.
		Config.UserID = "";
		login = TestHost.open(Login.class).get();
		server = TestHost.startServer(login);
	}

	@After
	public void tearDown() throws InterruptedException {
		TestHost.end(server);
	}

	@Test
	public void logsInWithAccountAndPasswordRemembersItAndLogsInAgainByItself() {
		assertEquals(login.getString(R.string.NhapTaiKhoanCuaBanDeDangNhap), text(login, R.id.lblTitle));
		click(login, R.id.btnUserPass);
		type(login.findViewById(R.id.txtUser), "Lan");
		type(login.findViewById(R.id.txtPass), "456");
		// With both boxes checked, SystemSettings stores the password and the auto-login flag even
		// though the licence is refused.
		touch(login.findViewById(R.id.chkNhoMatKhau));
		touch(login.findViewById(R.id.chkTuDongDangNhap));
		click(login, R.id.btnDangNhap);
		About first = expiredAbout();
		assertEquals("", Config.UserID);
		assertFalse(SystemSettings.IsLoginByID());
		assertTrue(SystemSettings.IsRememberPass() && SystemSettings.IsAutoLogin());
		assertEquals("Lan", SystemSettings.GetLastUser());
		assertEquals("456", SystemSettings.GetLastPassword());
		first.dismiss();

		// A second Login refills the account and password from the saved settings and, with
		// auto-login on, logs in without a click.
		Login again = TestHost.open(Login.class).get();
		assertEquals("Lan", text(again, R.id.txtUser));
		assertEquals("456", text(again, R.id.txtPass));
		assertTrue(((TsCheckBox) again.findViewById(R.id.chkNhoMatKhau)).getChecked());
		// Comparing with first makes the wait end on the About from this second login, not on the
		// dismissed one.
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof About && ShadowDialog.getLatestDialog() != first);
		expiredAbout();
	}

	@Test
	public void logsInWithANumericIdOnTheKeypadAndKeepsTheMode() {
		click(login, R.id.btnID);
		assertTrue(SystemSettings.IsLoginByID());
		assertEquals(login.getString(R.string.NhapSoIdCuaBanDeDangNhap), text(login, R.id.lblTitle));
		// Each digit shows as one bullet, so the entered id stays hidden.
		keys(login, "56");
		assertEquals("\u2022\u2022", text(login, R.id.lblID));
		click(login, R.id.btnBack);
		// A single back press after "56" empties the whole entry.
		assertEquals("", text(login, R.id.lblID));
		keys(login, "1234");
		assertEquals("\u2022\u2022\u2022\u2022", text(login, R.id.lblID));
		click(login, R.id.btnNext);
		expiredAbout().dismiss();
		assertEquals("", Config.UserID);

		// The ID mode is saved, so a reopened Login shows the keypad and hides the account field.
		Login again = TestHost.open(Login.class).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn0).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.txtUser).getVisibility());
	}

	@Test
	public void opensTheServerSetupWithTheSavedNameAndCancels() {
		click(login, R.id.btnConfig);
		ConnectionSetting setting = TestHost.dialog();
		assertEquals(TestHost.HOST, text(setting, R.id.txtMayChu));
		type(setting.findViewById(R.id.txtMayChu), "may-khac");
		click(setting, R.id.btnHuyBo);
		// Cancel closes the dialog without saving the typed name.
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
		// Starts from an empty saved name, so the host found afterwards can only come from this
		// update.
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
		// With the server stopped the ping fails, and the saved name "cu" shows whether a failed
		// update changes it.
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
		// The unreachable message ends with the host name in single quotes, after a space.
		assertEquals(login.getString(R.string.KhongTheKetNoiToiMayChuMoiBanKiemTraLaiMang) + " '" + TestHost.HOST + "'", closeMessage());
		assertTrue(setting.isShowing());
		assertEquals("cu", SystemSettings.GetServerName());
		// Stores a newly started server in the field so that tearDown ends a running server rather
		// than the stopped one.
		server = PosServer.start(6868);
	}

	/** The About dialog that a refused licence opens, showing the expired trial. */
	private static About expiredAbout() {
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof About);
		About about = TestHost.dialog();
		assertTrue(about.isShowing());
		assertEquals(about.getContext().getString(R.string.HetHanSuDung), text(about, R.id.txtTrangThai));
		return about;
	}
}
