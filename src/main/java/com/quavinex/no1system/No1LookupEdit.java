/*
 * Spinner that lists rows of a lookup table by their NAME column and is read or set by row ID.
 * LoadData fills it through UiUtils.LoadSpinner, and the ID methods then read or select rows from
 * that adapter.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrefen.pos.R;

import java.sql.SQLException;

public class No1LookupEdit extends Spinner {

	public No1LookupEdit(Context context) {
		super(context);
	}

	public No1LookupEdit(Context context, int mode) {
		super(context, mode);
	}

	public No1LookupEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public No1LookupEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public No1LookupEdit(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}

	/**
	 * Loads every row of the named table; the table version below does the same drawing with rows
	 * the caller already has.
	 */
	public void LoadData(String table) throws SQLException {
		Table dt = Config.Db.GetAllTable(table);
		UiUtils.LoadSpinner(dt, this, R.layout.data_mg_row, new OnItemDrawListener() {

			@Override
			public void OnItemDraw(Object sender, View view, Row row, int position) {

				// The row layout must contain a TextView with ID txtName, or the draw callback
				// fails.
				TextView txtItemName = (TextView) view.findViewById(R.id.txtName);
				txtItemName.setText(row.GetString("NAME"));
			}
		});
	}
	
	public void LoadData(Table dt) {
		UiUtils.LoadSpinner(dt, this, R.layout.data_mg_row, new OnItemDrawListener() {

			@Override
			public void OnItemDraw(Object sender, View view, Row row, int position) {

				TextView txtItemName = (TextView) view.findViewById(R.id.txtName);
				txtItemName.setText(row.GetString("NAME"));
			}
		});
	}

	/**
	 * Returns an empty string when nothing is selected, so callers never get null.
	 */
	public String GetEditValue() {

		Row row = (Row) this.getSelectedItem();
		return row == null ? "" : row.GetID();
	}

	/**
	 * Expects the adapter to be an ArrayRowAdapter, so LoadData must run first. IDs match without
	 * regard to case, and the first match wins.
	 */
	public void SetEditValue(String ID) {

		ArrayRowAdapter adapter = (ArrayRowAdapter) this.getAdapter();

		if (ID.length() > 0)
			for (int position = 0; position < adapter.getCount(); position++) {
				if (adapter.getItem(position).GetID().equalsIgnoreCase(ID)) {
					this.setSelection(position);
					return;
				}
			}

		// Reached for an empty ID or an ID with no match, and passes -1 to clear the selection.
		this.setSelection(-1);
	}

}
