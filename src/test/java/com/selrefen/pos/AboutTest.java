/*
 * Drives a login that the test server answers with a refused licence, which leaves the About
 * dialog open. Each test then checks what About shows and how it refuses activation online,
 * offline and with no key. setUp starts a fresh Login, a PosServer through TestHost and a
 * LicenseCenter before every test, and tearDown stops both.
 */
package com.selrefen.pos;

import static com.selrefen.pos.TestHost.click;
import static com.selrefen.pos.TestHost.closeMessage;
import static com.selrefen.pos.TestHost.text;
import static com.selrefen.pos.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posserver.LicenseCenter;
import posserver.PosServer;

/** The licence screen (J6–J8) as a login opens it: the stand-in's licence check and licence centre refuse. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private static final String KEY = "ABC-123456-XYZ";
	private PosServer server;
	private LicenseCenter licenceCentre;
	private Login login;
	private About about;

	@Before
	public void setUp() {
		// Resets the wait dialog so that waitingDialog left over from an earlier test cannot hold
		// up the waits below.
		No1System.CloseWaitDialog();
		login = TestHost.open(Login.class).get();
		server = TestHost.startServer(login);
		licenceCentre = LicenseCenter.start(80);
		click(login, R.id.btnDangNhap);
		// About appears only after the licence answer, so the test waits for it rather than
		// reading the latest dialog at once.
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof About);
		about = TestHost.dialog();
	}

	@After
	public void tearDown() throws InterruptedException {
		licenceCentre.stop();
		TestHost.end(server);
	}

	@Test
	public void showsTheVersionTheMachineCodeAndTheExpiredTrial() {
		assertEquals(login.getString(R.string.PhienBanPhatHanh), text(about, R.id.txtPhienBan));
		assertEquals(String.valueOf(No1System.GetDeviceId()), text(about, R.id.txtMaMay));
		assertEquals(login.getString(R.string.HetHanSuDung), text(about, R.id.txtTrangThai));
		// For an expired trial the key field starts empty.
		assertEquals("", text(about, R.id.txtMaDangKy));
		click(about, R.id.btnCancel);
		assertFalse(about.isShowing());
	}

	@Test
	public void onlineActivationOfAKeyTheCentreRefusesSavesNothing() {
		type(about.findViewById(R.id.txtMaDangKy), KEY);
		click(about, R.id.btnOK);
		// Waits for both the message and the end of the wait dialog, so the assertions read the
		// settled screen.
		TestHost.waitFor(() -> TestHost.message() != null && !No1System.waitingDialog);
		assertEquals(login.getString(R.string.KhongTheXacThucMaDangKyVuiLongKetNoiInternetVaThuLai), closeMessage());
		assertTrue(about.isShowing());
		// A refused key leaves the saved licence key empty and About open for another try.
		assertEquals("", SystemSettings.GetLicKey());
	}

	@Test
	public void offlineActivationShowsACheckCodeAndRefusesAWrongConfirmation() {
		// The -ol suffix on the key makes About ask for offline activation in a dialog that shows
		// a check code.
		type(about.findViewById(R.id.txtMaDangKy), KEY + "-ol");
		click(about, R.id.btnOK);
		AlertDialog offline = TestHost.message();
		String check = ((TextView) offline.findViewById(R.id.txtMaKiemTra)).getText().toString();
		// The check code has four digits and no leading zero, 1000..9999; the code itself is
		// passed as the assertion message.
		assertTrue(check, check.matches("[1-9][0-9]{3}"));
		((EditText) offline.findViewById(R.id.txtMaXacThuc)).setText("1");
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals(login.getString(R.string.MaXacThucKhongDung), closeMessage());
		assertTrue(about.isShowing());
		assertEquals("", SystemSettings.GetLicKey());
	}

	/** About opened later (the tables screen's "Thông tin") shows the last licence answer; a registered mode needs a key. */
	@Test
	public void showsDaysLeftOrRegisteredAndAsksForAKeyWhenRegistered() {
		// Dismisses the About that login opened, then shows new About dialogs driven only by
		// Config.LicMode and Config.DayLefts.
		about.dismiss();
		Config.LicMode = 0;
		Config.DayLefts = 12;
		About trial = new About();
		trial.show();
		// With LicMode 0 and 12 days, the status is ConNgaySuDung with "12" put into its
		// placeholder.
		assertEquals(String.format(login.getString(R.string.ConNgaySuDung), "12"), text(trial, R.id.txtTrangThai));
		trial.dismiss();
		Config.LicMode = 1;
		About registered = new About();
		registered.show();
		assertEquals(login.getString(R.string.DaDangKyBanQuyen), text(registered, R.id.txtTrangThai));
		click(registered, R.id.btnOK);
		// Pressing OK with an empty key asks for one and keeps the dialog open.
		assertEquals(login.getString(R.string.MoiBanNhapMaDangKy), closeMessage());
		assertTrue(registered.isShowing());
	}
}
