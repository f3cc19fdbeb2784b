/*
 * Lets the user pick a text, either from a grid fetched from the server or by typing it, and keeps
 * it for the caller to read through GetGhiChu. A grid click takes the row's NAME column, and the
 * other button opens a text prompt whose entry is taken as it is. Both paths end with RESULT_OK.
 * Cancel ends with RESULT_CANCELED and leaves the value empty. The grid's data is fetched after
 * construction by a posted AsyncTask.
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
import com.quavinex.no1system.OnTextInputResultListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;

import org.json.JSONObject;

public class ChonGhiChu extends TsDialog {

	private TsLabel lblTieuDe;
	private TsGrid grLyDo;
	private TsButton btnCancel;
	private TsButton tsbLyDoKhac;
	/**
	 * Starts empty and is overwritten by whichever selection path finishes, so a cancel leaves it
	 * empty.
	 */
	private String GhiChu = "";

	public ChonGhiChu() {
		super(R.layout.chonghichu);
		BindControls();
	}
	
	private void BindControls() {
		tsbLyDoKhac = (TsButton) findViewById(R.id.tsbLyDoKhac);
		lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		grLyDo = (TsGrid) findViewById(R.id.grLyDo);
		btnCancel = (TsButton) findViewById(R.id.btnCancel);
		
		tsbLyDoKhac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { tsbLyDoKhac_clicked(v); }
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { btnCancel_clicked(v); }
		});
		
		grLyDo.setOnGridItemClickListener(new OnGridItemClickListener() {
			@Override
			public void OnGridItemClick(View view, Row item, int position) {
				GhiChu = item.GetString("NAME");
				DialogResult(Activity.RESULT_OK);
			}
		});
		
		// Posting defers the wait dialog and the fetch until after the constructor returns.
		grLyDo.post(new Runnable(){
            @Override
            public void run() {
            	No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangThucHien));
            	
            	new AsyncTask<Void, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(Void... voids) {
                        // A thrown request leaves res null, which onPostExecute reports through
                        // Logger.DisplayLog.
                        No1HttpResponse res = null;
                        try{
                            res = No1Http.Request("danh-sach-ghi-chu");
                        }catch(Exception ex){
                            Logger.SetErrorLog(ex);
                        }
                        return res;
                    }
                    @Override
                    protected void onPostExecute(No1HttpResponse res) {
                    	No1System.CloseWaitDialog();
                    	
                        try{
                            // The checks run in this order: null, then lost connection, then IsOK.
                            // Only an OK response with Rows and Cols arrays fills the grid, and a
                            // JSON error goes to the outer catch.
                            if(res == null){
                                Logger.DisplayLog();
                            }else if(res.LostConnection){
                                Msg.ShowLostConnection();
                            }else if (res.IsOK()) {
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
	
	private void tsbLyDoKhac_clicked(View v){
		// Whatever text the prompt returns is stored unchanged, with no empty check, and the
		// dialog then closes as OK.
		No1System.ShowInputText("", new OnTextInputResultListener(){
			@Override
			public void OnTextInputResult(String text) {
				GhiChu = text;
				DialogResult(Activity.RESULT_OK);
			}
		});
	}
	
	private void btnCancel_clicked(View v){
		DialogResult(Activity.RESULT_CANCELED);
	}
	
	/**
	 * Read after the dialog closes; it gives the grid NAME or the typed text after an OK, and an
	 * empty string after a cancel.
	 */
	public String GetGhiChu(){
		return GhiChu;
	}
}
