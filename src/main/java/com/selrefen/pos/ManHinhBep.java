/*
 * Lists pending items from the "man-hinh-bep" request in one of two views that share the screen:
 * an expandable list grouped by order, or a flat list. Only one view is visible at a time. The
 * mode buttons set viewbyOrder and reload, and the refresh button reloads whatever mode is
 * current. BuildData shows a wait dialog and fetches and parses the reply on a background thread.
 * Once the task returns an empty message, it binds a new adapter on the UI thread; otherwise it
 * shows a warning.
 */
package com.selrefen.pos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1Activity;
import com.quavinex.no1system.No1System;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManHinhBep extends No1Activity {
	
	TextView txtHeader;
	CharSequence title;
	Button btnRefresh, btnMon, btnOrder;
	ManHinhBepOrderAdapter orderAdapter;
	BepItemAdapter itemAdapter;
	ExpandableListView lvOrder;
	ListView lvDetail;
	/**
	 * 1 shows the grouped order view and 0 the flat item list; the mode buttons set it before each
	 * reload.
	 */
	int viewbyOrder=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.man_hinh_bep);
		
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		// Kept so the order view can put the layout's own header text back after showing the
		// empty-queue text.
		title = txtHeader.getText();
		btnMon = (Button)findViewById(R.id.btnMon);
		btnOrder = (Button)findViewById(R.id.btnOrder);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				BuildData();
			}
		});
		
		btnMon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				viewbyOrder=0;
				BuildData();
			}
		});
		
		btnOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				viewbyOrder=1;
				BuildData();
			}
		});
	
		lvOrder = (ExpandableListView)findViewById(R.id.lvOrder);
		
		lvOrder.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
	                int childPosition, long id){
				// The child is looked up through whichever order adapter is bound now; returning
				// true marks the click as handled.
				BepItemRow selected = (BepItemRow)orderAdapter.getChild(groupPosition, childPosition);
		        Toast.makeText(getBaseContext(),
		        		selected.getTENMON(),
		        		Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		lvDetail = (ListView)findViewById(R.id.lvDetail);
		
		// performClick runs the listener at once, so the first load is always the grouped order
		// view.
		btnOrder.performClick();
	}

	/**
	 * Fills new collections on a background thread and binds them to a new adapter in
	 * onPostExecute.
	 */
	private void BuildData(){
		// Each load fills lists of its own, for the view chosen now, and only its onPostExecute
		// hands them to a new adapter; the one on screen keeps its lists until then.
		final List<BepOrderRow> orderList = new ArrayList<BepOrderRow>();
		final Map<String,List<BepItemRow>> itemList = new LinkedHashMap<String,List<BepItemRow>>();
		// The task reads this copy, so a mode click during a request cannot make its reply be
		// parsed or bound as the other view.
		final int viewbyOrder = this.viewbyOrder;
		
		if(viewbyOrder==1){
			lvOrder.setVisibility(View.VISIBLE);
			lvDetail.setVisibility(View.INVISIBLE);
		}
		else{
			lvOrder.setVisibility(View.INVISIBLE);
			lvDetail.setVisibility(View.VISIBLE);
		}
		
		No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.DangTaiDuLieu));
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
		        try{
		        	// The mode goes to the server as 0 or 1, and the reply's shape depends on it.
		        	No1HttpResponse res = No1Http.Request("man-hinh-bep", "viewbyOrder=" + viewbyOrder);
		        	if(res.IsOK()){
		        		Gson gson = new Gson();
		        		if(viewbyOrder==1){
		        			// The order reply is an object: "orderDt" is an array of orders and
		        			// "itemDt" maps each order ID to its item array. An order ID missing
		        			// from "itemDt" throws and fails the whole load with that message.
		        			JSONObject json = new JSONObject(res.getData());
		        			JSONArray arrOrder = json.getJSONArray("orderDt");
		        			JSONObject itemDt = json.getJSONObject("itemDt");
		        			for(int i=0; i<arrOrder.length();i++){
		        				BepOrderRow row = gson.fromJson(arrOrder.getString(i), BepOrderRow.class);
		        				orderList.add(row);
		        				// If an ID repeats, the map keeps only the last list, while
		        				// orderList holds both rows.
		        				itemList.put(row.getID(), new ArrayList<BepItemRow>());
		        				JSONArray arrItem = itemDt.getJSONArray(row.getID());
		        				for(int j=0; j<arrItem.length();j++){
		        					BepItemRow r =  gson.fromJson(arrItem.getString(j), BepItemRow.class);
		        					// The flag is read from the raw JSON number: 1 gives true and
		        					// any other value gives false, replacing whatever Gson set. A
		        					// missing key throws.
		        					if(ConvertTo.Int(arrItem.getJSONObject(j).getInt("DANGCHEBIEN"))==1)
		        						r.setDANGCHEBIEN(true);
		        					else
		        						r.setDANGCHEBIEN(false);
		        					itemList.get(row.getID()).add(r);
		        				}
		        			}
		        			
		        			// Only the order view sets the header: the empty-queue text, or the title again.
		        			final boolean empty = orderList.size()==0;
		        			runOnUiThread(new Runnable() {
		        				  @Override
		        				  public void run() {
		        					  txtHeader.setText(empty ? "KHÔNG CÓ MÓN NÀO ĐƯỢC YÊU CẦU" : title);
		        				  }
		        			});
		        		}
		        		else{
		        			// An empty reply means nothing is pending, so the flat list is emptied.
		        			ArrayList<BepItemRow> arr = new ArrayList<BepItemRow>();
		        			// The flat reply is a JSON array of items.
		        			if(res.getData().length()>0){
		        				JSONArray json = new JSONArray(res.getData());
		        				for(int j=0; j<json.length();j++){
		        					arr.add(gson.fromJson(json.getString(j),BepItemRow.class));
		        				}
		        			}
		        			// Built here but stored in the field; it is only attached to lvDetail
		        			// in onPostExecute.
		        			itemAdapter = new BepItemAdapter(arr); 
		        		}
		        		
		        	}
		        	else
		        		return res.getMessage();
		        }
		        catch(Exception ex){
		        	Logger.SetErrorLog(ex);
		        	// The fallback keeps the result non-empty, so onPostExecute treats it as a
		        	// failure; a NullPointerException without a message yields
		        	// "java.lang.NullPointerException".
		        	return ex.getMessage() == null ? ex.toString() : ex.getMessage();
		        }
				// An empty string tells onPostExecute that the load succeeded.
				return "";
			}
			
			 protected void onPostExecute(String msg) {
				 No1System.CloseWaitDialog();
				 
				// On a warning no adapter is replaced, so the list keeps showing the previous
				// data.
				if(msg.length()>0)
					Msg.ShowWarning(msg);
				else{
					if(viewbyOrder==1){
						orderAdapter = new ManHinhBepOrderAdapter(orderList, itemList);
						lvOrder.setAdapter(orderAdapter);
					}
					else{
						lvDetail.setAdapter(itemAdapter);
					}
				}
			 } 
		}.execute();
	}
	
	/**
	 * Pins the expand indicator near the right edge: on a 1080-pixel screen at density 2, the
	 * bounds run from 1080-70=1010 to 1080-10=1070.
	 */
	private void setGroupIndicatorToRight() {
	    /* Get the screen width */
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;

	    lvOrder.setIndicatorBounds(width - getDipsFromPixel(35), width
	            - getDipsFromPixel(5));
	}
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to nearest:
	 * 35 at density 1.5 gives 52.5+0.5=53.
	 */
	public int getDipsFromPixel(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
}
