/*
 * Callback that receives a sender, a view, its Row and its position.
 */
package com.quavinex.no1system;

import android.view.View;

public interface OnItemDrawListener {
	public void OnItemDraw(Object sender, View view, Row row, int position);
}
