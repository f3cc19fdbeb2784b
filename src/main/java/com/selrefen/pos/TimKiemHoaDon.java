/*
 * Lists the currently open invoices and lets the user pick one. BindControls shows a wait dialog
 * at once, wires the row drawing, tap and cancel handlers, and posts a background request whose
 * result fills grHoaDon. Tapping a row copies its id, table name and table id into the public
 * fields and closes with RESULT_OK, so the caller should read those fields only after an OK
 * result. The cancel button closes with RESULT_CANCELED and leaves the fields as empty strings.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.ThongKeLine;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.OnItemDrawListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;

import java.sql.SQLException;

import org.json.JSONObject;

public class TimKiemHoaDon extends TsDialog {
    private TsButton btnHuyBo;
    private TsGrid grHoaDon;
    private TsLabel lblTieuDe;
    private Table dt;

    /**
     * These public fields start as empty strings. Only a row tap sets them, just before the dialog
     * closes with RESULT_OK.
     */
    public String DBANID = "";
    public String TENBAN = "";
    public String ORDERID = "";
    public TimKiemHoaDon() throws SQLException {
        super(R.layout.timkiemhoadon);
        BindControls();
    }


    private void BindControls(){
        this.grHoaDon = findViewById(R.id.grHoaDon);
        this.btnHuyBo = findViewById(R.id.btnHuyBo);
        this.lblTieuDe = findViewById(R.id.lblTieuDe);

        btnHuyBo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHuyBo_clicked(v);
            }
        });

        grHoaDon.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object sender, View view, Row node, int pos) {
                ThongKeLine cl = (ThongKeLine)  view;
                // TenHang is filled here, and the other captions follow the same "label: value"
                // pattern as the order list.
                cl.TenHang = node.GetString("MATHANG");
                cl.Gio = No1System.ActiveContext.getString(R.string.BatDau) + ": " + node.GetString("BATDAU");
                cl.So = "Số: "  + node.GetString("SO");
                cl.TenBan = "Bàn: " + node.GetString("TENBAN");
                cl.TongCong = No1System.FormatNum(node.GetFloat("TONGCONG"));
                cl.FontSize = grHoaDon.getFontSize();
                cl.invalidate();
            }
        });
        grHoaDon.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View view, Row row, int position) {
                // The row's own id is taken as the order id. TENBAN and DBANID come from columns
                // of the same row, so the server reply must include them.
                ORDERID  =  row.GetID();
                TENBAN =  row.GetString("TENBAN");
                DBANID = row.GetString("DBANID");
                DialogResult(Activity.RESULT_OK);
            }
        });
        // The wait dialog opens before the load is posted and is closed at the start of
        // onPostExecute, whether the request succeeded, failed or threw.
        No1System.ShowWaitDialog();
        grHoaDon.post(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(Void... voids) {
                        No1HttpResponse ret = null;
                        try{
                            // No parameters are sent; the server decides which invoices count as
                            // open.
                            ret = No1Http.Request("hoa-don-dang-mo");
                        }catch (Exception e){
                            Logger.SetErrorLog(e);
                        }
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                        No1System.CloseWaitDialog();
                        try{
                            if(res ==null){
                                Logger.DisplayLog();
                                return;
                            }
                            if(res.LostConnection){
                                Msg.ShowLostConnection();
                                return;
                            }
                            if(res.IsOK()){
                                 JSONObject jsonObject = new JSONObject(res.getData());
                                Table dt = new Table( jsonObject.getJSONArray("Rows"),
                                                        jsonObject.getJSONArray("Cols"));
                                grHoaDon.LoadData(dt,R.layout.thongkeline,"");
                            }
                            else Msg.ShowWarning(res.getMessage());
                        }catch (Exception ex){
                            // Parsing errors, such as missing Rows or Cols arrays, are shown
                            // through the logger and the dialog stays open.
                            Logger.DisplayLog(ex);
                        }

                    }
                }.execute();
            }
        });
    }

    /**
     * Closing this way gives no selection; the public fields keep their current values.
     */
    private void btnHuyBo_clicked(View view){
        DialogResult(Activity.RESULT_CANCELED);
    }
}
