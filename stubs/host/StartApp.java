package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsLabel;
import com.selrefen.pos.Login;
import com.selrefen.pos.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import posserver.LicenseCenter;
import posserver.PosServer;

/**
 * The start program (not a test): Robolectric stands in for the Android tablet that hosts the app.
 * It starts the stand-in server (port 6868) and licence centre (port 80), points the app at the server
 * (SERVER_NAME = 127.0.0.1, as ConnectionSetting saves it), opens the launcher activity, Login, prints
 * the texts on the screen and saves a picture of it to target/login.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PosServer server = PosServer.start(6868);
		LicenseCenter licenseCenter = LicenseCenter.start(80);
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		SystemSettings.SetServerName("127.0.0.1");
		controller.windowFocusChanged(true);
		Activity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/login.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		licenseCenter.stop();
		server.stop();
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String text = v instanceof TsButton ? ((TsButton) v).getText()
				: v instanceof TsLabel ? ((TsLabel) v).getText()
				: v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (text != null && text.length() > 0)
			System.out.println("[" + v.getClass().getSimpleName() + "] " + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
