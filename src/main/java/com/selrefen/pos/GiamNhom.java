/*
 * Edits four group discount percentages, each kept only as the caption of a button ending in "%".
 * Tapping a button opens a NumberInput and, on OK, rewrites that caption. The getters strip "%"
 * and parse the caption back to a float, so the captions are the only place the values are held.
 * OK closes with RESULT_OK and the exit button with 6.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;

public class GiamNhom extends TsDialog {
    /**
     * Field initializers run after the super constructor call, so this lookup happens once
     * TsDialog has been built with the layout and before the constructor body below.
     */
    TsButton btnThoat = (TsButton)findViewById(R.id.btnThoat);

    TsButton btnOK;
    TsButton numDoAn;
    /**
     * Strips "%" and parses the rest, e.g. "12.5%" gives 12.5f; the other three getters do the
     * same with their buttons.
     */
    public float getDoAn() { return ConvertTo.Float(numDoAn.getText().replace("%", "")); }

    TsButton numDoUong;
    public float getDoUong() { return ConvertTo.Float(numDoUong.getText().replace("%", "")); }

    TsButton numDichVu;
    public float getDichVu() { return ConvertTo.Float(numDichVu.getText().replace("%", "")); }

    TsButton numDoKhac;
    public float getDoKhac() { return ConvertTo.Float(numDoKhac.getText().replace("%", "")); }

    public GiamNhom(float DoAn, float DoUong, float DichVu, float DoKhac) {
        // Uses the Holo dialog theme on API 11 and later, otherwise a light theme without a title
        // bar.
        super(R.layout.giamnhom, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);

        // Exit closes with 6, not RESULT_CANCELED, so callers have to check for 6 to detect
        // leaving without changes.
        btnThoat.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { DialogResult(6); }});

        btnOK = (TsButton)findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { DialogResult(Activity.RESULT_OK); }});

        numDoAn = (TsButton)findViewById(R.id.numDoAn);
        // All four group buttons follow this pattern: a titled NumberInput is opened, and
        // cancelling it leaves the caption as it was.
        numDoAn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            final NumberInput frm = new NumberInput("NHẬP % GIẢM ĐỒ ĂN");
            frm.showDialog(new OnDialogCloseListener() {
                @Override
                public void OnDialogClose(Object sender, int result) {
                    if (result == Activity.RESULT_OK) {
                        // The new caption is what getDoAn later parses, so the value and the text
                        // shown stay the same.
                        numDoAn.setText(String.valueOf(frm.Value()) + "%");
                    }
                }
            });
        }});

        numDoUong = (TsButton)findViewById(R.id.numDoUong);
        numDoUong.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            final NumberInput frm = new NumberInput("NHẬP % GIẢM ĐỒ UỐNG");
            frm.showDialog(new OnDialogCloseListener() {
                @Override
                public void OnDialogClose(Object sender, int result) {
                    if (result == Activity.RESULT_OK) {
                        numDoUong.setText(String.valueOf(frm.Value()) + "%");
                    }
                }
            });
        }});

        numDichVu = (TsButton)findViewById(R.id.numDichVu);
        numDichVu.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            final NumberInput frm = new NumberInput("NHẬP % GIẢM DỊCH VỤ");
            frm.showDialog(new OnDialogCloseListener() {
                @Override
                public void OnDialogClose(Object sender, int result) {
                    if (result == Activity.RESULT_OK) {
                        numDichVu.setText(String.valueOf(frm.Value()) + "%");
                    }
                }
            });
        }});

        numDoKhac = (TsButton)findViewById(R.id.numDoKhac);
        numDoKhac.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            final NumberInput frm = new NumberInput("NHẬP % GIẢM ĐỒ KHÁC");
            frm.showDialog(new OnDialogCloseListener() {
                @Override
                public void OnDialogClose(Object sender, int result) {
                    if (result == Activity.RESULT_OK) {
                        numDoKhac.setText(String.valueOf(frm.Value()) + "%");
                    }
                }
            });
        }});

        // Initial values are written after the listeners are set. String.valueOf(float) formats
        // 10f as "10.0", so the caption reads "10.0%" and parses back to 10.0f.
        numDoAn.setText(String.valueOf(DoAn) + "%");
        numDoUong.setText(String.valueOf(DoUong) + "%");
        numDichVu.setText(String.valueOf(DichVu) + "%");
        numDoKhac.setText(String.valueOf(DoKhac) + "%");
    }
}
