/*
 * Static helpers shared by the app: number formatting, an HTTP GET download, settings storage, a
 * delayed wait dialog, activity launching with per-class request codes, a device identifier built
 * from checksums, and a text-input dialog. Most helpers read the static ActiveContext, so it must
 * hold the current Activity before they run; StartActivity and ShowInputText cast it to Activity.
 * ShowWaitDialog and CloseWaitDialog share dlg, timer and waitingDialog and are meant to be called
 * as a pair. Init stores the database wrapper in Config.Db for other code to use.
 */
package com.quavinex.no1system;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selrefen.pos.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.zip.CRC32;

public class No1System extends Application {
	/**
	 * Shared context for every helper here; PutSetting, the dialogs and StartActivity all read it,
	 * and a null value makes them throw.
	 */
	public static Context ActiveContext;
	/**
	 * Wait dialog created by the timer in ShowWaitDialog and dismissed and cleared by
	 * CloseWaitDialog.
	 */
	private static ProgressDialog dlg;
	private static CountDownTimer timer;
	/**
	 * True from ShowWaitDialog until CloseWaitDialog; it blocks a second wait dialog and stops a
	 * late timer from showing one.
	 */
	public static boolean waitingDialog = false;
	
	public static void Init(SQLiteOpenHelper db) {
		// Wraps the helper so database calls go through the SqLiteDatabase adapter held in
		// Config.Db.
		Config.Db = new SqLiteDatabase(db);
	}

	public static void RegisterNum(String field, int number) {
	}
	/**
	 * Hàm dùng để format kiểu hiển thị thành dạng #,##0
	 * 
	 * @param val
	 *            giá trị
	 * @return Chuỗi format
	 */
	public static String FormatNum(Float val) {
		// Rounds to a whole number with grouping, so 1234.6 gives 1,235 where the locale groups
		// with commas.
		DecimalFormat df = new DecimalFormat("#,##0");
		return df.format(val);
	}
	public static String FormatNumQty(Float val) {
		DecimalFormat df = new DecimalFormat("#,##0.0");
		return df.format(val);
	}
	public static String MakeString(char[] chars) {
		String s = "";
		for (char c : chars) {
			s += c;
		}
		return s;
	}
	/**
	 * Hàm dùng để download 1 trang Web về dưới dạng 1 String
	 * 
	 * @param urlStr
	 *            Đường dẫn trang web. Có thể có hay không có
	 *            http://
	 * @return Chuỗi nội dung trang web.
	 * @throws IOException
	 */
	public static String DownLoadString(String urlStr) throws IOException {
		/* return string từ 1 url, sử dụng phương thức GET */
		URL url;
		BufferedReader br;
		String fullString, oneLine;
		oneLine = urlStr;
		/* Nếu url không bắt đầu = http:// thì tự add thêm */
		if (!oneLine.startsWith("http://"))
			oneLine = "http://" + oneLine;

	    url = new URL(oneLine);
	    HttpURLConnection huc = (HttpURLConnection) url.openConnection ();
	    // This is a static setting, so it turns off redirect following for every HttpURLConnection
	    // created later in the process, not just this one.
	    HttpURLConnection.setFollowRedirects(false);
	    // Waits up to 15 seconds to connect and up to 90 seconds between reads before throwing.
	    huc.setConnectTimeout(15 * 1000);
	    huc.setReadTimeout(90 * 1000); 
	    huc.setRequestMethod("GET"); 
		huc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
	    huc.connect(); 
		
		fullString = "";
		br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
		// readLine strips line terminators, so the returned text has all lines joined with no
		// separators.
		while ((oneLine = br.readLine()) != null) {
			fullString += oneLine;
		}
		br.close();
		return fullString;
	}
	/**
	 * Hàm dùng để format 1 số theo dạng 
	 * @param val
	 * @param decimalLengths
	 * @return
	 */
	public static String FormatDec(double val, int decimalLengths) {
		// 0 gives no decimals, 1 gives one, and any other value, including negatives or 5, gives
		// two.
		DecimalFormat df = new DecimalFormat(decimalLengths == 0 ? "#,##0" : decimalLengths == 1 ? "#,##0.0" : "#,##0.00");
		return df.format(val);
	}
	//Lưu seetings
	/**
	 * Hàm dùng để lưu settings vào hệ thống
	 * @param key: Key của settings
	 * @param value
	 */
	public static void PutSetting(String key, String value) {
		// Settings go to a private preferences file named after the package, and commit writes
		// them synchronously before returning.
		SharedPreferences.Editor editor = ActiveContext.getSharedPreferences(ActiveContext.getApplicationContext().getPackageName(), MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Hàm dùng để lấy giá trị setting
	 * @param key
	 * @return
	 */
	public static String GetSetting(String key) {
		// A key that was never saved returns an empty string.
		return ActiveContext.getSharedPreferences(ActiveContext.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString(key, "");
	}
	/**
	 * Hiển thị wait dialog
	 */
	public static void ShowWaitDialog() {
		ShowWaitDialog(ActiveContext.getString(R.string.DangThucHien));
	}
	/**
	 * Hiển thị wait dialog
	 * @param msg
	 */
	public static void ShowWaitDialog(final String msg) {
		// A call while a dialog is pending or showing does nothing, so the first message wins.
		if (!waitingDialog) {
			waitingDialog = true;
			// One 300 ms delay; if CloseWaitDialog runs first, no dialog ever appears for quick
			// operations.
			timer = new CountDownTimer(300, 300) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					// Rechecks the flag because CloseWaitDialog may have cleared it while the
					// timer was running.
					if (waitingDialog) {
						dlg = new ProgressDialog(ActiveContext);
						dlg.setCancelable(false);
						dlg.setTitle(ActiveContext.getString(R.string.DangThucHien));
						dlg.setMessage(msg);
						dlg.show();
					}
				}
			}.start();

		}
	}
	/**
	 * Hàm dùng để đóng wait dialog
	 */
	public static void CloseWaitDialog() {
		// The flag is cleared first so a timer that fires anyway will not show the dialog;
		// dismissal errors are ignored.
		waitingDialog = false;
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		}
		if (dlg != null) {
			try {
				dlg.dismiss();
				dlg = null;
			} catch (Exception e) {
			}

		}
	}
	public static String EscapeString(String s) {
		// Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil.
		return s.replace("'", "''");
	}

	/**
	 * Hàm dùng để lấy request code của 1 class
	 * 
	 * @param cls
	 * @return
	 */
	public static int GetRequestCode(Class<?> cls) {
		// The code depends only on the class name, so the same class always gets the same request
		// code.
		CRC16 crc = new CRC16();
		crc.update(cls.getName().getBytes());
		return crc.getIntValue();
	}

	/**
	 * Launches for a result with the class's request code; a missing manifest entry and any other
	 * error are reported as warnings, not thrown.
	 */
	public static void StartActivity(Class<?> cls) {
		try {
			Intent intent = new Intent(ActiveContext, cls);
			((Activity) ActiveContext).startActivityForResult(intent, GetRequestCode(cls));
		} catch (ActivityNotFoundException e) {
			Msg.ShowWarning("Please add Activity '" + cls.getName() + "' to AndroidManifest.xml first");
		} catch (Exception exx) {
			Msg.ShowWarning(exx.getMessage());
		}
	}

	/**
	 * Takes the target class from the intent's component name; if that class cannot be loaded, the
	 * generic warning shows its message.
	 */
	public static void StartActivity(IntentEx data) {
		try {
			((Activity) ActiveContext).startActivityForResult(data, GetRequestCode(Class.forName(data.getComponent().getClassName())));
		} catch (ActivityNotFoundException e) {
			Msg.ShowWarning("Please add Activity '" + data.getComponent().getClassName() + "' to AndroidManifest.xml first");
		} catch (Exception exx) {
			Msg.ShowWarning(exx.getMessage());
		}
	}
	public static String GetRealPathFromURI(Context context, Uri contentURI) {
	    Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null); 
	    // If the resolver gives no cursor, the URI's own path is returned.
	    if (cursor == null) {
	        return contentURI.getPath();
	    } else { 
	        // Only the first row's DATA column is read.
	        cursor.moveToFirst(); 
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	        String path = cursor.getString(idx);
	        cursor.close();
	        return path;
	    }
	}
	public static long GetDeviceId() {
		WifiManager wifiMan = (WifiManager) ActiveContext.getSystemService(
                Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		wifiInf.getMacAddress();
		
        final String androidId;
        // Prefixing an empty string turns a null setting into the text "null" instead of a null
        // value.
        androidId = "" + android.provider.Settings.Secure.getString(No1System.ActiveContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        
        UUID deviceUuid = new UUID(androidId == null ? 0 : androidId.hashCode(), androidId == null ? 0 : androidId.hashCode() );
        
        String deviceId = deviceUuid.toString();
        byte[] bytes = deviceId.getBytes();
        // First checksum, taken from a UUID whose two halves are both the ANDROID_ID hash.
        CRC16 crc32 = new CRC16();
        crc32.update(bytes, 0, bytes.length);
		
        // Second checksum, taken from the hardware-based pseudo ID.
        UUID uuid = getUniquePsuedoID();		
        deviceId = uuid.toString();
        bytes = deviceId.getBytes();
        CRC32 crc322 = new CRC32();
        crc322.update(bytes, 0, bytes.length);
        
        // Zeros are removed from both decimal values and a single 0 joins them, so 40500 and 1203
        // become "45" + "0" + "123", giving 450123.
        String val = String.valueOf(crc322.getValue()).replace("0", "") + "0" + String.valueOf(crc32.getValue()).replace("0", "");
		return Long.valueOf(val);
	}
    public static UUID getUniquePsuedoID() {

        // "35" followed by seven digits, each the last digit of a build field's length; a BOARD
        // seven characters long adds 7.
        String m_szDevIDShort = "35" +  (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String serial = null;
		try {
			// SERIAL is read by reflection; if that fails in any way, the fixed text "serial" is
			// hashed instead.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
		} catch (Exception e) {
			serial = "serial";
		} 
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
    }
	public static void ShowInputText(
			String startupText,
			final OnTextInputResultListener onTextInputResult) {
		final Dialog dlg = new Dialog(No1System.ActiveContext);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) No1System.ActiveContext).getWindowManager()
				.getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches from pixels and dpi: 1080 and 1920 pixels at 420 dpi give about 2.57
		// and 4.57, so sqrt(6.61 + 20.9) is about 5.24.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dlg.setTitle(No1System.ActiveContext.getString(R.string.NhapDuLieu));
		// Screens of 5 inches or less drop the title and pin the dialog to the top to leave space
		// for the keyboard.
		if (screenInches <= 5) {
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.getWindow().setGravity(Gravity.TOP);
		}
		// The title feature request above must come before setContentView, which is why the layout
		// is set here.
		dlg.setContentView(R.layout.textbox_input);

		final EditText txt = (EditText) dlg.findViewById(R.id.txtValue);
		Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, OK only closes the dialog.
				if (onTextInputResult != null)
					onTextInputResult.OnTextInputResult(txt.getText()
							.toString());
				dlg.dismiss();
			}
		});
		txt.setText(startupText);
		Button btnCancel = (Button) dlg.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Runs after the view is attached, so focus and the keyboard request work; selecting all
		// lets typing replace the startup text.
		txt.post(new Runnable() {
			public void run() {
				txt.setFocusableInTouchMode(true);
				txt.requestFocus();
				txt.selectAll();
				InputMethodManager imm = (InputMethodManager) No1System.ActiveContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txt, 0);
			}
		});
		dlg.show();
	}
	public static long CalcCrc32(String val) {
		CRC32 crc32 = new CRC32();
		// Uses the platform default charset, so non-ASCII text may give different checksums on
		// different charsets.
		byte[] bytes = val.getBytes();
		crc32.update(bytes, 0, bytes.length);
		return crc32.getValue();
	}
	public static String Shorten(String val) {
		// Keeps the first two and last two characters, so "ABCDEFG" becomes "ABFG"; strings of
		// four or fewer characters come back unchanged.
		if (val.length() > 4) 
			return val.substring(0, 2) + val.substring(val.length()-2, val.length());
		else return val;
	}
}
