/*
 * Runs a modal keypad dialog that builds a quantity as text in lblValue and keeps an optional note
 * as the caption of btnGhiChu. The constructor binds the controls, hides the warning picture and
 * shows the item name passed in as the heading. Digit and dot keys append to lblValue, except that
 * the first key replaces it. Next closes with RESULT_OK only when lblValue holds text and
 * otherwise shows the warning. Cancel closes with RESULT_CANCELED. After the dialog closes, the
 * caller reads getSoLuong and getGhiChu.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;

public class InputQty extends TsDialog {

    private TsButton btnGhiChu, btnCancel, btnBack, btn1,btn2,btn3,btn4, btn5, btn6, btn7, btn8, btn9, btn0, btnDot, btnNext;
    private TsLabel lblTieuDe, lblValue;
    private TsPicture ptWarning;

    /**
     * Starts true and is cleared by the first accepted key, so that key replaces whatever lblValue
     * showed; btnBack_clicked does not set it back, which is harmless because appending to an
     * empty label gives the same result.
     */
    private boolean first = true;

    public InputQty(String TenHang)
    {
        // On API 11 and above the Holo dialog theme without an action bar is used; older devices
        // get the light no-title theme.
        super(R.layout.inputqty, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog_NoActionBar : android.R.style.Theme_Light_NoTitleBar);
        // Must run before the next two lines, which use the ptWarning and lblTieuDe fields that it
        // assigns.
        BindControls();
        ptWarning.setVisibility(View.INVISIBLE);
        lblTieuDe.setText(TenHang);
    }

    private void BindControls()
    {
        btnGhiChu = (TsButton) findViewById(R.id.btnGhiChu);
        lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
        btnDot = (TsButton) findViewById(R.id.btnDot);
        ptWarning = (TsPicture) findViewById(R.id.ptWarning);
        lblValue = (TsLabel) findViewById(R.id.lblValue);
        btnCancel = (TsButton) findViewById(R.id.btnCancel);
        btnNext = (TsButton) findViewById(R.id.btnNext);
        btn0 = (TsButton) findViewById(R.id.btn0);
        btnBack = (TsButton) findViewById(R.id.btnBack);
        btn9 = (TsButton) findViewById(R.id.btn9);
        btn8 = (TsButton) findViewById(R.id.btn8);
        btn7 = (TsButton) findViewById(R.id.btn7);
        btn6 = (TsButton) findViewById(R.id.btn6);
        btn5 = (TsButton) findViewById(R.id.btn5);
        btn4 = (TsButton) findViewById(R.id.btn4);
        btn3 = (TsButton) findViewById(R.id.btn3);
        btn2 = (TsButton) findViewById(R.id.btn2);
        btn1 = (TsButton) findViewById(R.id.btn1);

        btnGhiChu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnGhiChu_clicked(view);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnCancel_clicked(view);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnNext_clicked(view);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnBack_clicked(view);
            }
        });

        // All eleven keys share one handler, which appends the pressed button's own caption, so
        // the layout text of each button decides what gets typed.
        TsButton[] btns = new TsButton[]{btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDot};

        for (TsButton btn : btns) {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ptWarning.setVisibility(View.INVISIBLE);
                    TsButton btn = (TsButton) view;
                    // The dot gets special handling: on an empty value it writes "0" followed by
                    // the dot, giving "0.", and on a value that already contains the dot the press
                    // is ignored, so "12" then dot then dot gives "12.".
                    if (btn == btnDot) {
                        if (lblValue.getText().length() == 0) {
                            lblValue.setText("0" + btn.getText());
                            first = false;
                            return;
                        } else {
                            if (lblValue.getText().contains(btn.getText()))
                                return;
                        }
                    }

                    // Tracing the keys 5 then 3: the first press replaces the text with "5" and
                    // clears first, and the second press appends to give "53".
                    if (first) {
                        lblValue.setText(btn.getText());
                        first = false;
                    } else
                        lblValue.setText(lblValue.getText() + btn.getText());
                }
            });
        }
    }

    private void btnGhiChu_clicked(View sender)
    {
        // The note is kept only as btnGhiChu's caption, which is replaced only when ChonGhiChu
        // closes with RESULT_OK.
        final ChonGhiChu form = new ChonGhiChu();
        form.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object sender, int result) {
                if(result== Activity.RESULT_OK)
                    btnGhiChu.setText(form.GetGhiChu());
            }
        });
    }

    /**
     * Shows a plain text-entry dialog for the note, with no title and pinned to the top on screens
     * of 5 inches or less across the diagonal. The diagonal comes from pixels divided by dpi; for
     * example, 1080x1920 at 480 dpi gives 2.25 by 4 inches, sqrt(5.06+16) ≈ 4.59, so the
     * small-screen branch is taken.
     */
    private void btnGhiChu2_clicked(View sender)
    {
        final Dialog dlg = new Dialog(getContext());
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) No1System.ActiveContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y= Math.pow(dm.heightPixels / dm.ydpi, 2);

        //diagonal
        double screenInches = Math.sqrt(x+y);

        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dlg.setTitle(No1System.ActiveContext.getString(R.string.NhapSoLuongThemGhiChu));
        if(screenInches<=5)
        {
            // requestWindowFeature has to come before setContentView, because Android rejects it
            // once content has been added.
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.getWindow().setGravity(Gravity.TOP);
        }
        dlg.setContentView(R.layout.textbox_input);
        final EditText txt = (EditText)dlg.findViewById(R.id.txtValue);
        Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGhiChu.setText(txt.getText().toString());
                dlg.dismiss();
            }
        });

        // Pre-fills the box with an empty string while the caption still equals the GhiChu
        // resource text, ignoring case, so the default label is never edited as if it were a note.
        txt.setText((btnGhiChu.getText().equalsIgnoreCase(No1System.ActiveContext.getString(R.string.GhiChu))?"":btnGhiChu.getText()));

        Button btnCancel = (Button) dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Posting defers focusing, selecting and opening the keyboard until the view is attached
        // to the shown dialog; done right away, the focus request may not take.
        txt.post(new Runnable() {
            public void run() {
                txt.setFocusableInTouchMode(true);
                txt.requestFocus();
                txt.selectAll();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txt, 0);
            }
        });

        dlg.show();

    }

    private void btnCancel_clicked(View sender)
    {
        DialogResult(Activity.RESULT_CANCELED);
    }

    private void btnNext_clicked(View sender)
    {
        // An empty value, for example after btnBack, keeps the dialog open and reveals the
        // warning; any digit key hides it again.
        if(lblValue.getText().length()==0)
        {
            ptWarning.setVisibility(View.VISIBLE);
        }
        else
            DialogResult(Activity.RESULT_OK);
    }

    private void btnBack_clicked(View sender)
    {
        lblValue.setText("");
    }
    public float getSoLuong()
    {
        // Parses the label text as typed through ConvertTo.Float, so values such as "0." or "12."
        // reach that converter unchanged.
        return ConvertTo.Float(lblValue.getText());
    }

    public String getGhiChu()
    {
        // Returns an empty string while the caption still matches the GhiChu resource text,
        // ignoring case; otherwise it returns the caption as the note.
        return btnGhiChu.getText().equalsIgnoreCase(No1System.ActiveContext.getString(R.string.GhiChu))?"":btnGhiChu.getText();
    }
}
