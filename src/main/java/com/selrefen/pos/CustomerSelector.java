/*
 * Lets the user pick one customer from a grid filled by a server request, then closes with
 * RESULT_OK and exposes the ID and NAME of the picked row. BindControls wires the grid click and
 * the cancel button, and posts a runnable that shows a wait dialog and fetches the list off the UI
 * thread through an AsyncTask. onPostExecute closes the wait dialog, then loads the grid or
 * reports a lost connection, a server warning or a logged error. The getters return values only
 * after a row click; after cancel, or before any click, they return null.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;

import org.json.JSONObject;

public class CustomerSelector extends TsDialog {
    private TsButton btnHuyBo;
    private TsLabel lblTieuDe;
    private TsGrid grKhachHang;
    /**
     * Set together with selectedName only in the grid click handler, so both stay null when the
     * dialog is cancelled.
     */
    private String selectedID;
    private String selectedName;

    public CustomerSelector() {
        super(R.layout.customerselector);
        BindControls();
    }

    private void BindControls() {
        btnHuyBo = (TsButton)findViewById(R.id.btnHuyBo);
        lblTieuDe = (TsLabel)findViewById(R.id.lblTieuDe);
        grKhachHang = (TsGrid)findViewById(R.id.grKhachHang);

        grKhachHang.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View view, Row row, int position) {
                // Both fields are written before DialogResult, so they are already filled by the
                // time the dialog reports RESULT_OK.
                selectedID = row.GetID();
                selectedName = row.GetString("NAME");
                DialogResult(Activity.RESULT_OK);
            }
        });

        // Posting to the grid delays the wait dialog and the request until the grid's queue runs
        // the runnable, instead of starting them inside the constructor.
        grKhachHang.post(new Runnable() {
            @Override
            public void run() {
                No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
                new AsyncTask<Void, Void, No1HttpResponse>(){
                    @Override
                    protected No1HttpResponse doInBackground(Void... params) {
                        // Any exception from the request is logged and null is returned, which
                        // onPostExecute treats as an error to show from the log.
                        No1HttpResponse res = null;
                        try {
                            res = No1Http.Request("danh-sach-khach-hang");
                        } catch (Exception ex) {
                            Logger.SetErrorLog(ex);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                        No1System.CloseWaitDialog();
                        try {
                            // Null means the request threw in doInBackground, so the logged error
                            // is shown and the grid stays empty.
                            if (res == null) { Logger.DisplayLog(); return; }

                            if (res.LostConnection) {
                                Msg.ShowLostConnection();
                            } else if (res.IsOK()) {
                                // The body must be JSON with "Rows" and "Cols" arrays; a missing
                                // key or malformed text throws into the catch below and is shown
                                // through the logger.
                                JSONObject json = new JSONObject(res.getData());
                                Table dt = new Table(json.getJSONArray("Rows"), json.getJSONArray("Cols"));

                                grKhachHang.LoadData(dt);
                            } else {
                                Msg.ShowWarning(res.getMessage());
                            }
                        } catch (Exception ex) {
                            Logger.DisplayLog(ex);
                        }
                    }
                }.execute();
            }
        });

        btnHuyBo.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnHuyBo_clicked(v); }});
    }

    private void btnHuyBo_clicked(View sender) {
        DialogResult(Activity.RESULT_CANCELED);
    }

    public String getSelectedID() { return selectedID; }
    public String getSelectedName() { return  selectedName; }
}
