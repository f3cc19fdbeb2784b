/*
 * Shows the app's version, the device id, the saved license key and the license status in a
 * dialog, and lets the user submit a license key. OK starts a background status check for the
 * entered key. The server reply is parsed into one outcome string, and that string decides whether
 * the key is saved, a warning is shown, or offline activation is opened. A key ending in "-ol"
 * skips the network check. Offline activation asks for a code computed from a random check number.
 * Each successful path saves the key through SystemSettings and closes with result -1; Cancel
 * closes with 0.
 */
package com.selrefen.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.quavinex.no1system.Config;
import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsTextBox;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Random;

public class About extends TsDialog {
    private TsButton btnCancel;
    private TsButton btnOK;
    private TsLabel lblBatDau;
    private TsLabel lblTieuDe;

    private TsLabel tsLabel1;
    private TsLabel tsLabel2;
    private TsLabel tsLabel3;
    private TsTextBox txtMaDangKy;
    private TsButton txtMaMay;
    private TsButton txtPhienBan;
    private TsButton txtTrangThai;


    public About() {
        // Holo dialog theme without action bar on Honeycomb and later; on older releases the light
        // no-title theme is used.
        super(R.layout.about, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);
        BindControls();
    }

    private void BindControls() {
        this.tsLabel3 = (TsLabel) this.findViewById(R.id.tsLabel3);
        this.txtTrangThai = (TsButton) this.findViewById(R.id.txtTrangThai);
        this.tsLabel2 = (TsLabel) this.findViewById(R.id.tsLabel2);
        this.txtPhienBan = (TsButton) this.findViewById(R.id.txtPhienBan);
        this.txtMaMay = (TsButton) this.findViewById(R.id.txtMaMay);
        this.txtMaDangKy = (TsTextBox) this.findViewById(R.id.txtMaDangKy);
        this.tsLabel1 = (TsLabel) this.findViewById(R.id.tsLabel1);
        this.lblBatDau = (TsLabel) this.findViewById(R.id.lblBatDau);
        this.lblTieuDe = (TsLabel) this.findViewById(R.id.lblTieuDe);
        this.btnCancel = (TsButton) this.findViewById(R.id.btnCancel);
        this.btnOK = (TsButton) this.findViewById(R.id.btnOK);

        this.txtPhienBan.setText(No1System.ActiveContext.getString(R.string.PhienBanPhatHanh));
        this.btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final android.view.View v) {
                About.this.btnCancel_clicked(v);
            }
        });
        this.btnOK.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final android.view.View v) {
                About.this.btnOK_clicked(v);
            }
        });

        this.txtMaMay.setText(String.valueOf(No1System.GetDeviceId()));
        // The saved key is prefilled, so pressing OK without edits re-checks the current key.
        this.txtMaDangKy.setText(SystemSettings.GetLicKey());

        // LicMode 1 shows the registered text; otherwise a negative DayLefts shows the expired
        // text, and zero or more is put into the days-left format string.
        if (Config.LicMode == 1) {
            this.txtTrangThai.setText(No1System.ActiveContext.getString(R.string.DaDangKyBanQuyen));
        } else {
            if (Config.DayLefts < 0) {
                this.txtTrangThai.setText(No1System.ActiveContext.getString(R.string.HetHanSuDung));
            } else {
                this.txtTrangThai.setText(String.format(No1System.ActiveContext.getString(R.string.ConNgaySuDung), String.valueOf(Config.DayLefts)));
            }
        }

    }

    private void btnCancel_clicked(final View sender) {
        // Cancel closes with 0; the successful activation paths close with -1.
        this.DialogResult(0);
    }

    private void btnOK_clicked(final View sender) {
        String maDk = txtMaDangKy.getText().trim();
        // An empty key is rejected here only when LicMode is 1; in any other mode an empty key
        // goes on to the online check.
        if (maDk.length() == 0 && Config.LicMode == 1) {
            Msg.ShowWarning(No1System.ActiveContext.getString(R.string.MoiBanNhapMaDangKy));
            return;
        }
        // A "-ol" suffix requests offline activation
        if (maDk.toLowerCase().endsWith("-ol")) {
            // Strips the three-character suffix, matched case-insensitively, so "ABC123-OL"
            // activates offline as "ABC123".
            maDk = maDk.substring(0, maDk.length() - 3);
            ActivateOffline(maDk);
            return;
        }
        // A final copy is needed because the anonymous task and its callbacks capture the key.
        final String key = maDk;
        try {
            // The wait dialog shown here is closed in onPostExecute.
            No1System.ShowWaitDialog();
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Defaults to "OK", so any reply whose data value is not one of the listed
                    // failure words counts as success.
                    String result = "OK";

                    try {
                        // Resolving a fixed host name tests network reachability; a lookup failure
                        // throws and lands in the catch below.
                        InetAddress ipAddr = InetAddress.getByName("google.com");
                        if (ipAddr.equals("")) {
                            result = "NOTCONNECTED";
                        } else {
                            int min = 100000000;
                            int max = 1000000000;
                            Random r = new Random();
                            // Random nine-digit number from 100000000 to 999999999, sent as the
                            // Key parameter.
                            int auth = r.nextInt(max - min) + min;

                            // The key is URL-encoded so characters such as spaces or "&" cannot
                            // break the query string.
                            String url = "http://license-center.example/runservice.php?Command=getstatus&KeyCode=" + URLEncoder.encode(key, "UTF-8") + "&ClientID=&Product=&Version=&MachineName=&Key=" + String.valueOf(auth);
                            String data = No1System.DownLoadString(url);
                            if (data != "") {
                                // Extracts the quoted value after data="; for the reply <r
                                // data="ban"/> the marker sits at index 3, the value starts at 9,
                                // and the closing quote at 12 gives "ban".
                                int i = data.indexOf("data=\"");
                                if (i > 0) {
                                    int e = data.indexOf("\"", i + 6);
                                    if (e > 0) {
                                        String s = data.substring(i + 6, e).toLowerCase();
                                        // "ban" maps to the key-locked message; an empty value or
                                        // notfound, expired, error or invalid maps to the
                                        // cannot-verify message.
                                        if (s.equalsIgnoreCase("ban")) {
                                            result = No1System.ActiveContext.getString(R.string.MaNayDaBiKhoaKhongTheSuDung);
                                        } else if (s.equalsIgnoreCase("") || s.equalsIgnoreCase("notfound") || s.equalsIgnoreCase("expired") || s.equalsIgnoreCase("error") || s.equalsIgnoreCase("invalid")) {
                                            result = No1System.ActiveContext.getString(R.string.KhongTheXacThucMaDangKyVuiLongKetNoiInternetVaThuLai);
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        Logger.SetErrorLog(ex);
                        // The exception message becomes the result, so onPostExecute shows it as a
                        // warning.
                        result = ex.getMessage();
                    }

                    return result;

                }

                // Runs on the UI thread after the check, so it can close the wait dialog and touch
                // views.
                protected void onPostExecute(String val) {
                    No1System.CloseWaitDialog();
                    // Only the literal "OK" saves the key and closes the dialog; the localized
                    // failure texts fall through to the warning branch.
                    if (val.equalsIgnoreCase("OK")) {
                        SystemSettings.SetLicKey(key);
                        About.this.DialogResult(-1);
                    } else if (val.equalsIgnoreCase("NOTCONNECTED")) {
                        // A NOTCONNECTED result falls back to offline activation with the same
                        // key.
                        ActivateOffline(key);
                    } else {
                        Msg.ShowWarning(val);
                    }

                }

            }.execute();

        } catch (final Exception ex) {
            // Catches failures while showing the wait dialog or starting the task.
            Logger.DisplayLog(ex);
        }

    }

    /**
     * Offline activation shows a random four-digit check number (1000 to 9999) and accepts the key
     * only if the typed code equals calCRC of that number; a wrong code shows a warning, and the
     * user can press OK again for a new check number.
     */
    private void ActivateOffline(final String key) {
        int min = 1000;
        int max = 10000;
        Random r = new Random();
        final int cRc = r.nextInt(max - min) + min;
        AlertDialog.Builder form = new AlertDialog.Builder(No1System.ActiveContext);
        // Inflated with a null parent because AlertDialog attaches the view itself.
        final android.view.View convertView = (android.view.View) this.getLayoutInflater().inflate(R.layout.kichhoatoffline, null);
        TextView txtMaKt = (TextView) convertView.findViewById(R.id.txtMaKiemTra);
        txtMaKt.setText(String.valueOf(cRc));
        form.setView(convertView);
        form.setTitle(No1System.ActiveContext.getString(R.string.KichHoatNgoaiTuyen));
        form.setNegativeButton(No1System.ActiveContext.getString(R.string.HuyBo), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        form.setPositiveButton(No1System.ActiveContext.getString(R.string.ThucHien), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TextView txt = (TextView) convertView.findViewById(R.id.txtMaXacThuc);
                // Compares case-insensitively against the weighted sum of the check number's
                // digits.
                if (txt.getText().toString().equalsIgnoreCase(calCRC(ConvertTo.String(cRc)))) {
                    SystemSettings.SetLicKey(key);
                    Msg.ShowInfo(No1System.ActiveContext.getString(R.string.DaDangKyThanhCong));
                    About.this.DialogResult(-1);
                } else {
                    Msg.ShowWarning(No1System.ActiveContext.getString(R.string.MaXacThucKhongDung));
                }
            }
        });
        form.show();
    }

    // Position-weighted sum of character codes
    private String calCRC(String value) {
        long total = 0;
        for (int i = 0; i < value.length(); i++) {
            // Each character code is multiplied by its 1-based position; for "1234" this gives
            // 49*1 + 50*2 + 51*3 + 52*4 = 510.
            total += ((value.charAt(i) * (i + 1)));
        }
        // The checksum is returned as a decimal string.
        return ConvertTo.String(total);
    }
}
