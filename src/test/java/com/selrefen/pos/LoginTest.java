package com.selrefen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void opensWithItsViewsAndTheUserPasswordTitle() {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		controller.windowFocusChanged(true);
		Login login = controller.get();
		assertEquals(login, No1System.ActiveContext);
		assertNotNull(login.findViewById(R.id.txtUser));
		TsLabel title = (TsLabel) login.findViewById(R.id.lblTitle);
		assertEquals(login.getString(R.string.NhapTaiKhoanCuaBanDeDangNhap), title.getText());
	}
}
