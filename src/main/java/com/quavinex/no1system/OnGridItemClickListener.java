/*
 * Callback that receives a view, its Row data and its position.
 */
package com.quavinex.no1system;

import android.view.View;

public interface OnGridItemClickListener {
	public void OnGridItemClick(View view, Row row, int position);
}
