/*
 * Backs the grouped view with order rows and a map from order ID to item rows. Both collections
 * are the screen's own instances and are edited in place here. Groups show an order's note.
 * Children show an item's name, note and quantity, with a yellow background and a hidden start
 * button while DANGCHEBIEN is set. The start button sends "che-bien" and, on success, flags the
 * row. The serve button sends "tra-mon" and, on success, removes the item, its order once empty,
 * and sets the header when nothing remains. Every count and child lookup goes through the map by
 * the group's ID, so each order needs a map entry.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;

import java.util.List;
import java.util.Map;

public class ManHinhBepOrderAdapter extends BaseExpandableListAdapter  {

	/**
	 * Shared with the activity that built the adapter; removals here change the same list and map
	 * it passed in.
	 */
	public List<BepOrderRow> orderList;
	public Map<String,List<BepItemRow>> itemList;
	
	public ManHinhBepOrderAdapter(List<BepOrderRow> orders, Map<String,List<BepItemRow>> items){
		this.orderList = orders;
		this.itemList = items;
	}
	
	public Object getChild(int groupPosition, final int childPosition) {
		// Resolves the order at groupPosition, then its item list by ID; an order with no map
		// entry gives null here and the call throws.
		return itemList.get(orderList.get(groupPosition).getID()).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which shift after a removal; hasStableIds reports false to
		// match.
		return childPosition;
	}
	
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View v, ViewGroup parent) {
		final BepItemRow row = (BepItemRow)getChild(groupPosition, childPosition);
		final BepOrderRow order = (BepOrderRow)getGroup(groupPosition);
		
		// A recycled view may still carry another row's state, so every field below is reset on
		// each bind.
		if(v == null){
			LayoutInflater infalInflater = (LayoutInflater) No1System.ActiveContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = infalInflater.inflate(R.layout.man_hinh_bep_item_in_order, null);
		}
		
		// The background and the start button are both driven by the flag, so a started item turns
		// yellow and loses its button together.
		v.setBackgroundColor(row.isDANGCHEBIEN() ? Color.YELLOW : Color.TRANSPARENT);
			
		TextView txtTenMon = (TextView) v.findViewById(R.id.txtTenMon);
		txtTenMon.setText(row.getTENMON());

		TextView txtGhichu = (TextView) v.findViewById(R.id.txtGhichu);
		txtGhichu.setText(row.getGHICHU());
		
		TextView txtSoLuong = (TextView) v.findViewById(R.id.txtSoLuong);
		txtSoLuong.setText(String.valueOf(row.getSOLUONG()));

		final Button btnCheBien = (Button)v.findViewById(R.id.btnCheBien);
		btnCheBien.setVisibility(row.isDANGCHEBIEN() ? View.INVISIBLE : View.VISIBLE);
		
		// A new listener is attached on each bind, capturing this bind's row and order.
		btnCheBien.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Uses the row this view was bound to: an earlier removal may have shifted the
				// positions since.
		    	if(row.isDANGCHEBIEN())
					return;
				
		    	No1System.ShowWaitDialog();
				new AsyncTask<Void, Void, String>(){
					protected String doInBackground(Void... params) {
				        try{
				        	No1HttpResponse res = No1Http.Request("che-bien", "ID=" + row.getID());
				        	if(res.IsOK()){
				        		// The flag is set before the redraw; on failure the row stays
				        		// unflagged and the button stays visible.
				        		row.setDANGCHEBIEN(true);
				        		return "";
				        	}
				        	else
				        		return res.getMessage();
				        }
				        catch(Exception ex){
				        	Logger.SetErrorLog(ex);
				        	return ex.getMessage() == null ? ex.toString() : ex.getMessage();
				        }
					}
					
					 protected void onPostExecute(String msg) {
						 No1System.CloseWaitDialog();
						 
						if(msg.length()>0)
							Msg.ShowWarning(msg);
						// Runs on both outcomes so the flag change, if any, is drawn.
						notifyDataSetChanged();
					 } 
				}.execute();
			}
		});
		
		Button btnTraMon = (Button)v.findViewById(R.id.btnTraMon);
		btnTraMon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				No1System.ShowWaitDialog();
				new AsyncTask<Void, Void, String>(){
					protected String doInBackground(Void... params) {
				        try{
				        	// Nothing changes locally until the server replies OK; the removal
				        	// happens on the UI thread in onPostExecute.
				        	No1HttpResponse res = No1Http.Request("tra-mon", "ID=" + row.getID());
				        	if(res.IsOK())
				        		return "";
				        	else
				        		return res.getMessage();
				        }
				        catch(Exception ex){
				        	Logger.SetErrorLog(ex);
				        	return ex.getMessage() == null ? ex.toString() : ex.getMessage();
				        }
				}
				
				 protected void onPostExecute(String msg) {
					 No1System.CloseWaitDialog();
					 
					if(msg.length()>0)
						Msg.ShowWarning(msg);
					else{
						// Drop the served item, found by the row and order this view was bound to,
						// here on the UI thread; an order with no items left is dropped too
						String parentId = order.getID();
						// Removal is by object, and an emptied order is dropped from both the map
						// and the order list, keeping counts and lookups consistent.
						itemList.get(parentId).remove(row);
						if(itemList.get(parentId).size() == 0){
							itemList.remove(parentId);
							orderList.remove(order);
							if(orderList.size() == 0){
								// The header is looked up in whatever activity
								// No1System.ActiveContext holds at that moment.
								TextView txtHeader = (TextView)((Activity)No1System.ActiveContext).findViewById(R.id.txtHeader);
								// A screen without a header view only gets the lists updated.
								if(txtHeader != null)
									txtHeader.setText("KHÔNG CÓ MÓN NÀO ĐƯỢC YÊU CẦU");
							}
						}
					}
					// Runs even after a warning, so the list redraws either way.
					notifyDataSetChanged();
				 } 
				}.execute();
			}
		});
		
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		// Same lookup as getChild: this throws if the order's ID has no map entry.
		return itemList.get(orderList.get(groupPosition).getID()).size();
	}

	public Object getGroup(int groupPosition) {
		return orderList.get(groupPosition);
	}

	public int getGroupCount() {
		return orderList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		final BepOrderRow row = (BepOrderRow)getGroup(groupPosition);
		
		if(v == null){
			LayoutInflater infalInflater = (LayoutInflater) No1System.ActiveContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = infalInflater.inflate(R.layout.man_hinh_bep_order, null);
		}
		
		TextView txtNote = (TextView) v.findViewById(R.id.txtNote);
		// The bold style is set on every bind rather than only at inflation.
		txtNote.setTypeface(null, Typeface.BOLD);
		txtNote.setText(row.getNOTE());
		
		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the screen's child click listener receive clicks.
		return true;
	}

}
