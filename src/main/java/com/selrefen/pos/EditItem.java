/*
 * Edits one order line, a Row with TENHANG, SLXUAT and NOTE, and reports the user's choice through
 * the dialog result code plus getters. Quantity buttons change SoLuong and close with RESULT_OK.
 * Setting a note closes with 4, or 6 when the text is empty. Delete closes with 5 after a reason
 * is chosen and, when configured, a matching password is entered; a wrong password closes with 6.
 * Moving the item closes with 2 once ChuyenHoaDon and then ChonBan confirm. Cancel closes with
 * RESULT_CANCELED, and callers read getSoLuong, getGhiChu, getLyDoHuy or getDenBanId according to
 * the code.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.selrefen.classes.No1Config;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.OnTextInputResultListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class EditItem extends TsDialog {
    private TsLabel lblSoLuongDau;
    private TsLabel tsLabel3;
    private TsLabel tsLabel2;
    private TsLabel lblTieuDe;
    private TsLabel tsLabel1;
    private TsButton btnSub5;
    private TsButton btnAdd5;
    private TsButton btnSub4;
    private TsButton btnAdd4;
    private TsButton btnSub3;
    private TsButton btnAdd3;
    private TsButton btnSub2;
    private TsButton btnAdd2;
    private TsButton btnSub1;
    private TsButton btnAdd1;
    private TsButton btnXoa;
    private TsButton btnChuyenHoaDon;
    private TsButton btnDatSoLuong;
    private TsButton btnDatGhiChu;
    private TsButton btnHuyBo;

    private String GhiChu;
    private String LyDoHuy;
    private String DenBanId;
    private String TDONHANGID;
    private String DBANID;

    public double getSoLuong() { return this.SoLuong; }
    public String getGhiChu() { return this.GhiChu; }
    public String getLyDoHuy() { return LyDoHuy; }
    public String getDenBanId() { return DenBanId; }

    /**
     * Starts at the row's SLXUAT and is overwritten by whichever action closes the dialog; for
     * result 2 it holds the value taken from ChuyenHoaDon instead.
     */
    private double SoLuong;
    private Row row;
    String tenHang;

    /**
     * TDONHANGID is only stored here, while DBANID is later passed to ChonBan.
     */
    public EditItem(Row row, String TDONHANGID, String DBANID) {
        super(R.layout.edititem);
        // BindControls runs first, so every view is bound before the labels and button states
        // below are written.
        BindControls();
        this.row = row;
        this.TDONHANGID = TDONHANGID;
        this.DBANID = DBANID;
        this.tenHang = row.GetString("TENHANG");
        SoLuong = row.GetDouble("SLXUAT");

        lblTieuDe.setText(lblTieuDe.getText() + " " + tenHang);
        lblSoLuongDau.setText(No1System.ActiveContext.getString(R.string.SoLuongBanDau) + ": " + String.valueOf(SoLuong));

        // Each button is enabled only above its threshold; with SLXUAT 3, Sub1, Sub2 and Sub5 are
        // enabled and Sub3 and Sub4 are disabled.
        btnSub1.setEnabled(SoLuong > 1);
        btnSub2.setEnabled(SoLuong > 2);
        btnSub3.setEnabled(SoLuong > 3);
        btnSub4.setEnabled(SoLuong > 4);
        btnSub5.setEnabled(SoLuong > 1);
    }

    private void BindControls() {
        lblSoLuongDau = (TsLabel)findViewById(R.id.lblSoLuongDau);
        tsLabel3 = (TsLabel)findViewById(R.id.tsLabel3);
        btnChuyenHoaDon = (TsButton)findViewById(R.id.btnChuyenHoaDon);
        tsLabel2 = (TsLabel)findViewById(R.id.tsLabel2);
        btnSub5 = (TsButton)findViewById(R.id.btnSub5);
        btnAdd5 = (TsButton)findViewById(R.id.btnAdd5);
        btnSub4 = (TsButton)findViewById(R.id.btnSub4);
        btnAdd4 = (TsButton)findViewById(R.id.btnAdd4);
        btnSub3 = (TsButton)findViewById(R.id.btnSub3);
        btnAdd3 = (TsButton)findViewById(R.id.btnAdd3);
        btnSub2 = (TsButton)findViewById(R.id.btnSub2);
        btnAdd2 = (TsButton)findViewById(R.id.btnAdd2);
        btnSub1 = (TsButton)findViewById(R.id.btnSub1);
        btnAdd1 = (TsButton)findViewById(R.id.btnAdd1);
        btnHuyBo = (TsButton)findViewById(R.id.btnHuyBo);
        btnDatSoLuong = (TsButton)findViewById(R.id.btnDatSoLuong);
        btnDatGhiChu = (TsButton)findViewById(R.id.btnDatGhiChu);
        btnXoa = (TsButton)findViewById(R.id.btnXoa);
        lblTieuDe = (TsLabel)findViewById(R.id.lblTieuDe);
        tsLabel1 = (TsLabel)findViewById(R.id.tsLabel1);

        btnChuyenHoaDon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnChuyenHoaDon_clicked(v); }});

        // The step comes from the button's own caption with any "+" removed, so the layout text
        // decides the amount, and the result is kept at 1 or more; caption "+2" on quantity 3
        // gives 5.
        for (TsButton btn : new TsButton[]{btnAdd1, btnAdd2, btnAdd3, btnAdd4})
            btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                TsButton btn = (TsButton)v;
                int val = Integer.parseInt(btn.getText().replace("+", ""));
                SoLuong = Math.max(1, SoLuong + val);
                DialogResult(Activity.RESULT_OK);
            }
        });

        // Uses the same parse as the add buttons, so a caption such as "-2" parses to -2 and is
        // added; Math.max keeps the quantity at least 1, e.g. 2 + (-3) gives 1. A caption that is
        // not an integer throws NumberFormatException inside the click handler.
        for (TsButton btn : new TsButton[]{btnSub1, btnSub2, btnSub3, btnSub4})
            btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                TsButton btn = (TsButton)v;
                int val = Integer.parseInt(btn.getText().replace("+", ""));
                SoLuong = Math.max(1, SoLuong + val);

                DialogResult(Activity.RESULT_OK);
            }
        });

        btnSub5.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnSub5_clicked(v); }});
        btnAdd5.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnAdd5_clicked(v); }});
        btnHuyBo.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnHuyBo_clicked(v); }});
        btnDatSoLuong.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnDatSoLuong_clicked(v); }});
        btnDatGhiChu.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnDatGhiChu_clicked(v); }});
        btnXoa.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnXoa_clicked(v); }});
    }

    private void btnChuyenHoaDon_clicked(View sender) {
        // ChuyenHoaDon gets the same row and supplies the SoLuong that is copied back once a
        // target table is picked.
        final ChuyenHoaDon frmChuyenHoaDon = new ChuyenHoaDon(row);
        frmChuyenHoaDon.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                // Both OK and 2 from ChuyenHoaDon continue to choosing a table.
                if (result == Activity.RESULT_OK || result == 2) {
                    // Opens the table picker in item-move mode, with DBANID passed as the current
                    // table.
                    final ChonBan frm = new ChonBan(ChonBan.MODE_CHUYEN_MAT_HANG, DBANID);
                    frm.showDialog(new OnDialogCloseListener() {
                        @Override
                        public void OnDialogClose(Object sender, int result) {
                            if (result == Activity.RESULT_OK) {
                                DenBanId = frm.getSelectedID();
                                // The moved quantity is taken only once a table is picked, and the
                                // outer dialog closes then. Cancelling the table picker leaves
                                // SoLuong as it was.
                                SoLuong = frmChuyenHoaDon.SoLuong;
                                // Result 2 tells the caller to read getDenBanId for the target
                                // table and getSoLuong for the moved amount.
                                EditItem.this.DialogResult(2);
                            }
                        }
                    });
                }
            }
        });
    }

    private void btnSub5_clicked(View sender) {
        final NumberInput frm = new NumberInput(No1System.ActiveContext.getString(R.string.NhapSoLuongGiam));
        // The limit is one below the current quantity; with SoLuong 5 the cap is 4, which would
        // leave 1.
        frm.MaxValue = SoLuong - 1;
        frm.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                if (result == Activity.RESULT_OK) {
                    SoLuong = SoLuong - frm.Value();
                    DialogResult(Activity.RESULT_OK);
                }
            }
        });
    }

    private void btnAdd5_clicked(View sender) {
        // Unlike the decrease and set-quantity inputs, this one sets no MaxValue.
        final NumberInput frm = new NumberInput(No1System.ActiveContext.getString(R.string.NhapSoLuong));
        frm.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                if (result == Activity.RESULT_OK) {
                    SoLuong = SoLuong + frm.Value();
                    DialogResult(Activity.RESULT_OK);
                }
            }
        });
    }

    private void btnHuyBo_clicked(View sender) {
        DialogResult(Activity.RESULT_CANCELED);
    }

    private void btnDatSoLuong_clicked(View sender) {
        final NumberInput frm = new NumberInput(No1System.ActiveContext.getString(R.string.DatSoLuong));
        // Setting an absolute quantity replaces SoLuong outright, with MaxValue set to 100000.
        frm.MaxValue = 100000;
        frm.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                if (result == Activity.RESULT_OK) {
                    SoLuong = frm.Value();
                    DialogResult(Activity.RESULT_OK);
                }
            }
        });
    }

    private void btnDatGhiChu_clicked(View sender) {
        // The current NOTE is prefilled. Non-empty text is stored in GhiChu and closes with 4,
        // while empty text closes with 6 and leaves GhiChu unchanged.
        No1System.ShowInputText(row.GetString("NOTE"), new OnTextInputResultListener() {
            @Override
            public void OnTextInputResult(String text) {
                if (text.length() > 0) {
                    GhiChu = text;
                    DialogResult(4);
                } else {
                    DialogResult(6);
                }
            }
        });
    }

    private void btnXoa_clicked(View sender) {
        final ChonLyDoHuy form = new ChonLyDoHuy();

        form.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                if (result == Activity.RESULT_OK) {
                    // LyDoHuy is stored before the password step, so it stays set even when the
                    // password check then closes with 6.
                    LyDoHuy = form.GetLyDoHuy();
                    if (No1Config.NhapMatKhauGiamDo) {
                        No1System.ShowInputText("NHẬP MẬT KHẨU XÓA ĐỒ", new OnTextInputResultListener() {
                            @Override
                            public void OnTextInputResult(String matkhau) {
                                // The match is exact, so case and surrounding spaces count.
                                if (matkhau.equals(No1Config.PasswordGiamDo)) {
                                    DialogResult(5);
                                } else {
                                    Msg.ShowWarning("Mật khẩu xóa đồ không đúng");
                                    DialogResult(6);
                                }
                            }
                        });
                    } else {
                        // With the password setting off, choosing a reason alone closes with 5.
                        DialogResult(5);
                    }
                }
            }
        });
    }
}
