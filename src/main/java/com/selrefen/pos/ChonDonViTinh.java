/*
 * Fetches a list from the server, shows it in a grid and closes on a row click, leaving that row's
 * ID and NAME column in public fields for the caller. The constructor inflates the layout and
 * wires the handlers. The fetch is queued with post and then runs off the UI thread through an
 * AsyncTask. Cancelling closes with RESULT_CANCELED and leaves both fields empty.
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

public class ChonDonViTinh extends TsDialog {

	private TsLabel lblTieuDe;
	private TsGrid grLyDo;
	private TsButton btnCancel;
	private String GhiChu = "";
	/**
	 * Filled from the clicked row's GetID just before the OK result, so it is still empty after a
	 * cancel.
	 */
	public String DDONVITINHID = "";
	/**
	 * Filled from the clicked row's NAME column at the same moment as DDONVITINHID.
	 */
	public String TenDonViTinh = "";

	public ChonDonViTinh() {
		super(R.layout.chondonvitinh);
		BindControls();
	}
	
	private void BindControls() {
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		grLyDo = (TsGrid) findViewById(R.id.grLyDo);
		btnCancel = (TsButton) findViewById(R.id.btnCancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnCancel_clicked(v); }
		});
		
		grLyDo.setOnGridItemClickListener(new OnGridItemClickListener() {
			@Override
			public void OnGridItemClick(View view, Row item, int position) {
				DDONVITINHID = item.GetID();
				TenDonViTinh = item.GetString("NAME");
				DialogResult(Activity.RESULT_OK);
			}
		});
		
		// Queued on the UI thread's message queue, so the wait dialog and the request start only
		// after construction has finished.
		grLyDo.post(new Runnable(){
            @Override
            public void run() {
            	No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangThucHien));
            	
            	new AsyncTask<Void, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(Void... voids) {
                        // Stays null if the request throws; the error is logged here and reported
                        // on the UI thread below.
                        No1HttpResponse res = null;
                        try{
                            res = No1Http.Request("danh-sach-don-vi-tinh");
                        }catch(Exception ex){
                            Logger.SetErrorLog(ex);
                        }
                        return res;
                    }
                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                    	// Closed before any branch, so the wait dialog goes away on every outcome,
                    	// including a parse failure.
                    	No1System.CloseWaitDialog();
                    	
                        try{
                            if(res == null){
                                Logger.DisplayLog();
                            }else if(res.LostConnection){
                                Msg.ShowLostConnection();
                            }else if (res.IsOK()) {
                            	// The response data must be JSON with Rows and Cols arrays; a
                            	// missing key throws into the catch below, and the grid is then
                            	// not loaded.
                            	JSONObject respJson = new JSONObject(res.getData());
                            	Table dt = new Table(respJson.getJSONArray("Rows"), respJson.getJSONArray("Cols"));
                            	grLyDo.LoadData(dt);
                            } else {
                                Msg.ShowWarning(res.getMessage());
                            }
                        }catch(Exception e){
                            Logger.DisplayLog(e);
                        }
                    }
                }.execute();
            }
		});
	}
	
	private void btnCancel_clicked(View v){
		DialogResult(Activity.RESULT_CANCELED);
	}
}
