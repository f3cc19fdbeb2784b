/*
 * Shows a dialog that asks the user to pick one of five adjustment kinds, or to exit. Each of the
 * five choice handlers stores a localized Title and a numeric Field code from 1 to 5, then closes
 * with RESULT_OK. btnThoat closes with RESULT_CANCELED and leaves both fields untouched. The
 * caller reads the public Field and Title once the dialog has closed.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class Khac extends TsDialog {
    private TsLabel lblTieuDe;
    private TsButton btnGiamGiaTongBill, btnPhiDichVu, btnGiamTienHang, btnGiamTienGio, btnThue, btnThoat;

    /**
     * Choice code: 1 for btnGiamTienHang, 2 for btnGiamTienGio, 3 for btnGiamGiaTongBill, 4 for
     * btnPhiDichVu and 5 for btnThue; it stays 0 until a choice is made.
     */
    public int Field;
    /**
     * Localized text read from No1System.ActiveContext for the chosen button; it stays null if the
     * dialog is exited without a choice.
     */
    public String Title;

    public Khac()
    {
        super(R.layout.khac, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);
        // Binding happens in the constructor, so the listeners are in place before the dialog can
        // be shown.
        BindControls();
    }

    private void BindControls()
    {
        lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
        btnThue = (TsButton) findViewById(R.id.btnThue);
        btnGiamGiaTongBill = (TsButton) findViewById(R.id.btnGiamGiaTongBill);
        btnPhiDichVu = (TsButton) findViewById(R.id.btnPhiDichVu);
        btnGiamTienGio = (TsButton) findViewById(R.id.btnGiamTienGio);
        btnThoat = (TsButton) findViewById(R.id.btnThoat);
        btnGiamTienHang = (TsButton) findViewById(R.id.btnGiamTienHang);

        // Each listener only forwards to its named handler, which keeps the per-button logic in
        // the handler methods below.
        btnThue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnThue_clicked(view);
            }
        });

        btnGiamGiaTongBill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnGiamGiaTongBill_clicked(view);
            }
        });

        btnPhiDichVu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnPhiDichVu_clicked(view);
            }
        });

        btnGiamTienGio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnGiamTienGio_clicked(view);
            }
        });

        btnThoat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnThoat_clicked(view);
            }
        });

        btnGiamTienHang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnGiamTienHang_clicked(view);
            }
        });
    }

    private void btnThue_clicked(View sender)
    {
        // Title and Field are assigned before DialogResult so that they already hold the choice
        // when the caller reacts to RESULT_OK.
        Title = No1System.ActiveContext.getString(R.string.Thue);
        Field = 5;
        DialogResult(Activity.RESULT_OK);
    }

    private void btnGiamGiaTongBill_clicked(View sender)
    {
        Title = No1System.ActiveContext.getString(R.string.GiamGia);
        Field = 3;
        DialogResult(Activity.RESULT_OK);
    }

    private void btnPhiDichVu_clicked(View sender)
    {
        Title = No1System.ActiveContext.getString(R.string.PhiDichVu);
        Field = 4;
        DialogResult(Activity.RESULT_OK);
    }

    private void btnGiamTienGio_clicked(View sender)
    {
        Title = No1System.ActiveContext.getString(R.string.GiamGiaTienGio);
        Field = 2;
        DialogResult(Activity.RESULT_OK);
    }

    private void btnGiamTienHang_clicked(View sender)
    {
        Title = No1System.ActiveContext.getString(R.string.GiamGiaTienHang);
        Field = 1;
        DialogResult(Activity.RESULT_OK);
    }

    private void btnThoat_clicked(View sender)
    {
        // Leaves Field and Title as they were, so the caller should act on them only after
        // RESULT_OK.
        DialogResult(Activity.RESULT_CANCELED);
    }
}
