/*
 * Adapts a list of Row objects for list and spinner views. Each row comes either from a
 * custom-view callback or from inflating the given layout resource and handing it to a draw
 * callback. Drop-down views use the same path as normal views. The filter reads a "field=value"
 * constraint and saves the full list into orgArray the first time it runs. On publish it swaps the
 * filtered list into array, so getCount and getItem always read the current filtered set.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

public class ArrayRowAdapter extends ArrayAdapter<Row> implements SpinnerAdapter,
		Filterable {

	int resource;
	Context context;
	ArrayList<Row> array;
	/**
	 * Stays null until the first filter pass, so AllRows returns null before any filtering.
	 */
	ArrayList<Row> orgArray;
	OnItemDrawListener onItemDrawListener;
	OnCustomViewListener onCustomViewListener;

	public ArrayRowAdapter(Context context, int textViewResourceId,
			ArrayList<Row> objects, OnItemDrawListener draw) {
		super(context, textViewResourceId, objects);
		onItemDrawListener = draw;
		this.context = context;
		resource = textViewResourceId;
		array = objects;
	}
	/**
	 * Leaves context and resource unset, so rows are expected to come from the custom-view
	 * listener.
	 */
	public ArrayRowAdapter(Context context,ArrayList<Row> objects, OnCustomViewListener custom) {
		super(context, 0, objects);
		onCustomViewListener = custom;
		array = objects;
	}

	public ArrayList<Row> Rows() {
		return array;
	}

	public ArrayList<Row> AllRows() {
		return orgArray;
	}

	/**
	 * Reads from array rather than the superclass list, so after filtering the index refers to the
	 * filtered rows.
	 */
	public Row getItem(int index) {
		return array.get(index);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (onCustomViewListener!=null) {
			// When a custom-view listener is set it builds the whole view, including any reuse of
			// convertView.
			v = onCustomViewListener.OnCustomView(position, convertView, parent);
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated on every call; convertView is not reused in this branch.
			v = inflater.inflate(resource, parent, false);
			if (v == null) {
				v = null;
			} else {
				Row row;
				// An out-of-range position still gets an inflated view, but the draw callback is
				// skipped, so the layout stays undrawn.
				if (position >= 0 && position < array.size()) {
					row = array.get(position);
				} else {
					row = null;
				}
				if (row != null && onItemDrawListener != null) {
					onItemDrawListener.OnItemDraw(parent, v, row, position);
				}
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// After an empty constraint or a malformed one, array becomes orgArray itself
				// rather than a copy.
				array = (ArrayList<Row>) results.values;
				notifyDataSetChanged();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<Row> FilteredArrList = new ArrayList<Row>();

				if (orgArray == null) {
					// The copy is taken once, from whatever array holds at the first filter, and
					// later filters always start from it.
					orgArray = new ArrayList<Row>(array); // saves the original
															// data in orgArray
				}

				/********
				 * 
				 * If constraint(CharSequence that is received) is null returns
				 * the orgArray(Original) values else does the Filtering
				 * and returns FilteredArrList(Filtered)
				 * 
				 ********/
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = orgArray.size();
					results.values = orgArray;
				} else {
					// Example: "Name=%abc" splits into field "Name" and value "%abc". pos must be
					// above 0, so "=x", with no field name, goes to the error branch.
					int pos = constraint.toString().indexOf("=");
					if (pos>0) {
						String field = constraint.subSequence(0, pos).toString().trim();
						String value = constraint.subSequence(pos+1, constraint.length()).toString().trim();
						// A leading "%" means a case-insensitive contains match. A leading ">"
						// keeps rows whose field is above zero. Anything else is an exact,
						// case-sensitive match.
						boolean like = value.startsWith("%");
						boolean greater = value.startsWith(">");
						if (like) {
							value = value.substring(1, value.length());
						}
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < orgArray.size(); i++) {
							String data = orgArray.get(i).GetString(field);
							boolean valid = false;
							if (like) {
								valid = data.toLowerCase().contains(value.toLowerCase());
							} else if(greater){
								// Only the sign is tested and the rest of the value is ignored:
								// "Qty=>5" also keeps a row whose Qty is 0.5.
								valid = orgArray.get(i).GetFloat(field)>0;
							} else {
								valid = data.contentEquals(value);
							}
							if (valid) {
								FilteredArrList.add(orgArray.get(i));
							}
						}
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
					} else{
						Log.e("ArrayRowAdapter", "filter error - must be [FIELD_NAME]=[FIELD_VALUE]");
						// set the Original result to return
						results.count = orgArray.size();
						results.values = orgArray;
					}
				}
				return results;
			}
		};
		return filter;
	}

}
