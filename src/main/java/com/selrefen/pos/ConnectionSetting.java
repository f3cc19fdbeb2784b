/*
 * Edits the server name kept by SystemSettings. The field is filled with the current value, and
 * the update button pings the entered name before saving it. Only a non-null ping response stores
 * the name and closes with RESULT_OK. Otherwise an info message names the unreachable server and
 * no result is given. Cancel closes with RESULT_CANCELED without saving.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;

public class ConnectionSetting extends TsDialog {

	private TsButton btnHuyBo;
	private TsButton btnCapNhat;
	private TsLabel txtMayChu;
	
	public ConnectionSetting() {
		super(R.layout.connectionsetting);
		
		BindControls();
	}

	private void BindControls() {
		txtMayChu = (TsLabel) findViewById(R.id.txtMayChu);
		btnHuyBo = (TsButton) findViewById(R.id.btnHuyBo);
		btnCapNhat = (TsButton) findViewById(R.id.btnCapNhat);
		
		btnHuyBo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnHuyBo_clicked(v);
			}
		});
		
		btnCapNhat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCapNhat_clicked(v);
			}
		});
		
		// Shows the stored server name so the user edits it rather than typing it from scratch.
		txtMayChu.setText(SystemSettings.GetServerName());
	}
	
	private void btnHuyBo_clicked(View v){
		DialogResult(Activity.RESULT_CANCELED);
	}
	
	private void btnCapNhat_clicked(View v){
		// An empty field is rejected before any network work starts.
		if(txtMayChu.getText().length() == 0){
			Msg.ShowWarning(No1System.ActiveContext.getString(R.string.MoiBanNhapTenMayChu));
		}else{
			// Captured in a final local because the anonymous AsyncTask reads it on its background
			// thread.
			final String ip = txtMayChu.getText();
			No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.KiemTraKetNoiMayChu));
			new AsyncTask<String, Void, No1HttpResponse>() {
	            @Override
	            protected No1HttpResponse doInBackground(String... params) {
	                No1HttpResponse res = null;
	                try{
	                	res = No1Http.Ping(ip);
	                }catch(Exception ex){
	                	// a failed ping leaves res null, reported below
	                }
	                return res;
	            }
	            @Override
	            protected void onPostExecute(No1HttpResponse res) {
	            	No1System.CloseWaitDialog();
	            	// Any returned response counts as reachable; its status is not inspected.
	            	if(res != null){
	            		SystemSettings.SetServerName(txtMayChu.getText());
	            		DialogResult(Activity.RESULT_OK);
	            	}else{
	            		Msg.ShowInfo(No1System.ActiveContext.getString(R.string.KhongTheKetNoiToiMayChuMoiBanKiemTraLaiMang) + " '" + txtMayChu.getText() +"'");
	            	}
	            }
	        }.execute();
		}
	}
}
