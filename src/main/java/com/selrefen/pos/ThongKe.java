/*
 * Shows the signed-in user's orders and their combined total, and shows one order's header and
 * line items when it is tapped. The constructor inflates the layout and calls BindControls, which
 * looks up every view, attaches the draw, click and exit listeners, and posts the first load. Each
 * server call runs in an AsyncTask: the request runs in doInBackground, and onPostExecute closes
 * the wait dialog and fills the label and grid fields on the UI thread. The order-list load must
 * fill grDonHang before a tap can trigger the detail load. The exit button is the only way this
 * code closes the dialog, always with RESULT_CANCELED.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.OrderLine;
import com.selrefen.com.ThongKeLine;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.Date;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Mapper;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ThongKe extends TsDialog {
    private Mapper mapper;
    private Date date;
    private TsLabel lblKhachHang,lblSo,lblSoKhach,lblGiamGia,lblBatDau;
    private TsLabel lblTenBan,lblTongCong, lblTieuDe,tsLabel1,lblTongTien;
    private TsButton btnThoat;
    private TsGrid grDonHang;
    private TsGrid grDetail;

    public ThongKe() throws SQLException {
        super(R.layout.thongke);
        BindControls();
    }

    private void BindControls(){
        this.lblTongTien = findViewById(R.id.lblTongTien);
        this.lblTieuDe = findViewById(R.id.lblTieuDe);
        this.btnThoat = findViewById(R.id.btnThoat);
        this.lblKhachHang = findViewById(R.id.lblKhachHang);
        this.lblSo = findViewById(R.id.lblSo);
        this.lblSoKhach = findViewById(R.id.lblSoKhach);
        this.grDetail = findViewById(R.id.grDetail);
        this.lblGiamGia = findViewById(R.id.lblGiamGia);
        this.lblBatDau = findViewById(R.id.lblBatDau);
        this.lblTenBan = findViewById(R.id.lblTenBan);
        this.lblTongCong = findViewById(R.id.lblTongCong);
        this.tsLabel1 = findViewById(R.id.tsLabel1);
        this.grDonHang = findViewById(R.id.grDonHang);

        btnThoat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnThoat_clicked(v);
            }
        });
        grDetail.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object sender, View view, Row node, int pos) {
                // The cast holds because the detail handler below loads grDetail with
                // R.layout.orderline. Quantity is formatted with two decimals and amount with
                // none.
                OrderLine cl = (OrderLine)  view;
                cl.itemName = node.GetString("TENHANG");
                cl.qty = No1System.FormatDec(node.GetFloat("SLXUAT") ,2);
                cl.amount = No1System.FormatDec(node.GetFloat("THANHTIEN"),0);
                Float tiLe = node.GetFloat("TILEGIAMGIA");
                // A zero rate leaves the discount cell blank. A rate of 10 shows as a minus sign,
                // 10 with no decimals, and a percent sign.
                cl.tileGiam = tiLe ==0F ? "" : "-" +
                                No1System.FormatDec(tiLe,0) + "%" ;
                cl.FontSize = grDonHang.getFontSize();
                cl.invalidate();
            }
        });
        grDonHang.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object sender, View view, Row node, int pos) {
                ThongKeLine cl = (ThongKeLine)  view;
                // Each caption comes from string resources of the active context, followed by ": "
                // and the row's value.
                cl.Gio = No1System.ActiveContext.getString(R.string.BatDau) + ": " + node.GetString("BATDAU");
                cl.So =  No1System.ActiveContext.getString(R.string.So) + ": "   + node.GetString("SO");
                // The table name is upper-cased for display only; the row data is not changed.
                cl.TenBan = No1System.ActiveContext.getString(R.string.Ban) + ": " + node.GetString("TENBAN").toUpperCase();
                cl.TongCong = No1System.FormatNum(node.GetFloat("TONGCONG"));
                cl.FontSize = grDonHang.getFontSize();
                cl.invalidate();
            }
        });
        grDonHang.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View view, Row row, int position) {
                // The wait dialog opens on the UI thread before the task starts and is closed
                // first thing in onPostExecute, whatever the outcome.
                No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.TaiDuLieu));
                new AsyncTask<String, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(String... strings) {
                        No1HttpResponse ret = null;
                        try {
                            // The tapped row's id is sent as TDONHANGID, so the server returns the
                            // header and lines of that single order.
                            ret = No1Http.Request("load-chi-tiet-hoa-don", "TDONHANGID=" +  row.GetID());
                        }catch (Exception ex){
                            Logger.SetErrorLog(ex);
                            ret = null;
                        }
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                        No1System.CloseWaitDialog();
                        // a request that threw arrives here as null
                        if(res == null){
                            Logger.DisplayLog();
                            return;
                        }
                        // A non-OK reply shows the server's message and leaves the details from
                        // any earlier tap on screen.
                        if(!res.IsOK()){
                            Msg.ShowWarning(res.getMessage());
                            return;
                        }
                        try {

                            // The payload must hold a DONHANGRow value, read as text and turned
                            // into a TDONHANG by Gson, and a BANGCHITIET object with Rows and Cols
                            // arrays that build the line-item table.
                            JSONObject jsonObject = new JSONObject(res.getData());
                            Gson gson = new Gson();
                            TDONHANG item = gson.fromJson(jsonObject.getString("DONHANGRow"), TDONHANG.class);
                            jsonObject = jsonObject.getJSONObject("BANGCHITIET");
                            Table dtChiTiet = new Table( jsonObject.getJSONArray("Rows")
                                                        ,jsonObject.getJSONArray("Cols"));
                            lblTenBan.setText("Bàn: "+ item.getBAN());
                            lblGiamGia.setText("Giảm giá: " + item.getSTRTIENGIAMGIAGIO());
                            lblBatDau.setText("Bắt đầu: " + item.getBATDAU());
                            lblKhachHang.setText("Khách hàng: " + item.getKHACHHANG());
                            lblSo.setText("Số: " + item.getNAME());
                            lblTongCong.setText(item.getSTRTONGCONG());
                            grDetail.LoadData(dtChiTiet,R.layout.orderline,"");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();

            }
        });
        // Posting to the grid defers the load until after the constructor returns, instead of
        // starting network work while the dialog is still being built.
        grDonHang.post(new Runnable() {
            @Override
            public void run() {
                No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
                new AsyncTask<String, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(String... strings) {
                        No1HttpResponse ret = null;
                        try {
                            // Only orders paid by the current Config.UserID are requested.
                            ret = No1Http.Request("thong-ke-hoa-don","USERTHANHTOANID=" + Config.UserID);
                        }catch (Exception ex){
                            Logger.SetErrorLog(ex);
                        }
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                        No1System.CloseWaitDialog();
                        try{
                            if(res==null){
                                Logger.DisplayLog();
                                return;
                            }
                            // Lost connection is checked before IsOK, so a dropped link gets its
                            // own message instead of the generic log display.
                            if(res.LostConnection) {
                                Msg.ShowLostConnection();
                                return;
                            }
                            if(res.IsOK()){
                                JSONObject jsonObject = new JSONObject(res.getData());
                                Table dt = new Table( jsonObject.getJSONArray("Rows"),
                                        jsonObject.getJSONArray("Cols"));
                                // The user name is appended to the title text already in the
                                // layout. The load runs once per dialog, so it is appended once.
                                lblTieuDe.setText(lblTieuDe.getText() + " - "
                                        + Config.UserName);
                                grDonHang.LoadData(dt,R.layout.thongkeline,"");
                                // The total is summed on the client from the loaded rows, e.g.
                                // rows of 50000 and 25000 give 75000.
                                double tong = 0D;
                                // The total comes from TONGCONG in every row of the loaded table,
                                // not from a server field; an empty result shows a total of 0.
                                for (int i = 0 ; i < dt.Rows.size() ; i++){
                                    tong += dt.Rows(i).GetDouble("TONGCONG");
                                }
                                lblTongTien.setText("TỔNG CỘNG: " + No1System.FormatDec(tong, 0));
                            }
                            else Logger.DisplayLog();
                        } catch (Exception e){
                            // Any failure while parsing or loading, including a missing Rows or
                            // Cols key, is shown through the logger instead of closing the dialog.
                            Logger.DisplayLog(e);
                        }
                    }
                }.execute();

            }
        });
    }

    /**
     * This dialog returns no selection, so it always closes as cancelled.
     */
    private void btnThoat_clicked(View view){
        DialogResult(Activity.RESULT_CANCELED);
    }
}
