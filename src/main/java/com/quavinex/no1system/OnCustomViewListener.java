/*
 * Callback that returns a View for a position, given a reusable view.
 */
package com.quavinex.no1system;

import android.view.View;
import android.view.ViewGroup;

public interface OnCustomViewListener {
	public View OnCustomView(int position, View convertView, ViewGroup parent);
}
