/*
 * Loads a list from the "danh-sach-nhan-vien" request into a grid and closes with RESULT_OK when a
 * row is tapped. That row's ID and its NAME column are kept for getSelectedID and getSelectedName.
 * The load goes through the grid's post, so it starts later on the UI thread rather than inside
 * the constructor. The cancel button closes with RESULT_CANCELED.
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

public class NhanVienSelector extends TsDialog {
	private TsButton btnHuyBo;
	private TsGrid grNhanVien;
	private TsLabel lblTieuDe;

	/**
	 * Null until a row is tapped; it is only set on the path that returns RESULT_OK.
	 */
	private String selectedID;
	private String selectedName;
	
	public NhanVienSelector(){
		super(R.layout.nhanvienselector);
		BindControls();
	}
	
	private void BindControls(){
		 btnHuyBo = (TsButton) findViewById(R.id.btnHuyBo);
		 lblTieuDe = (TsLabel) findViewById(R.id.lblTieuDe);
		 grNhanVien = (TsGrid) findViewById(R.id.grNhanVien);
		 grNhanVien.setOnGridItemClickListener(new OnGridItemClickListener() {
			 
			 public void OnGridItemClick(View v, Row row, int position){
				 selectedID = row.GetID();
				 selectedName = row.GetString("NAME");
				 DialogResult(Activity.RESULT_OK);
			 }
		 });
		 
		grNhanVien.post(new Runnable() {
			public void run(){
				No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
				
				new AsyncTask<Void, Void, No1HttpResponse>(){
					protected No1HttpResponse doInBackground(Void... params) {
						// Null is returned when the request throws, after the exception is logged,
						// and onPostExecute handles that case first.
						No1HttpResponse response = null;
						try{
							response = No1Http.Request("danh-sach-nhan-vien");
						}
						catch(Exception ex){
							Logger.SetErrorLog(ex);
						}
						return response;
					}
					
					protected void onPostExecute(No1HttpResponse res) {
						No1System.CloseWaitDialog();
						try {
							// Each failure takes its own path: no response shows the log, a lost
							// connection shows its message, and a non-OK reply shows the server's
							// message.
							if(res==null)
								Logger.DisplayLog();
							else if (res.LostConnection)
								Msg.ShowLostConnection();
							else if (res.IsOK()) {
								
								JSONObject json = new JSONObject(res.getData());
			    				// The reply is an object with "Rows" and "Cols" arrays, which are
			    				// turned into a Table for the grid.
			    				Table dt = new Table(json.getJSONArray("Rows"), json.getJSONArray("Cols"));
			    				grNhanVien.LoadData(dt);
							} else
								Msg.ShowWarning(res.getMessage());
						} catch (Exception ex) {
							// A malformed reply ends here, and the grid keeps whatever it showed
							// before.
							Logger.DisplayLog(ex);
						}
					}
				}.execute();
			}
		});
		 
		 btnHuyBo.setOnClickListener(new View.OnClickListener() { 
			 public void onClick(View v){
				 btnHuyBo_clicked(v);
			 }
		 });
	 }
	
	private void btnHuyBo_clicked(View sender){
		// Cancelling leaves any earlier selection in the fields; callers go by the result code.
		DialogResult(Activity.RESULT_CANCELED);
	}

	public String getSelectedID() {
		return selectedID;
	}

	public String getSelectedName() {
		return selectedName;
	}
}
