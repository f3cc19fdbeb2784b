/*
 * Renders a list of BepItemRow objects into rows of the man_hinh_bep_chi_tiet layout, filling five
 * text views per row from the item's string fields.
 */
package com.selrefen.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavinex.no1system.No1System;

import java.util.ArrayList;

public class BepItemAdapter extends ArrayAdapter<BepItemRow> {
    /**
     * Holds the same list reference given to the ArrayAdapter constructor, so edits made through
     * the adapter and through this field reach the same list.
     */
    public ArrayList<BepItemRow> itemDt;

    public BepItemAdapter(ArrayList<BepItemRow> itemDt) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // default one.
        super(No1System.ActiveContext, 0, itemDt);
        this.itemDt = itemDt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BepItemRow item = getItem(position);
        // Inflates only when there is no recycled view; a recycled row has every text view
        // overwritten below, so no stale text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.man_hinh_bep_chi_tiet, parent, false);
        }
        TextView txtTenMon = (TextView) convertView.findViewById(R.id.txtTenMon);
        TextView txtGhichu = (TextView) convertView.findViewById(R.id.txtGhichu);
        TextView txtSoLuong = (TextView) convertView.findViewById(R.id.txtSoLuong);
        TextView txtCheBien = (TextView) convertView.findViewById(R.id.txtCheBien);
        TextView txtDangCho = (TextView) convertView.findViewById(R.id.txtDangCho);

        // Quantities are strings, so setText shows them as text rather than treating them as
        // resource ids.
        txtTenMon.setText(item.getTENMON());
        txtGhichu.setText(item.getGHICHU());
        txtSoLuong.setText(item.getSOLUONG());
        txtCheBien.setText(item.getSLCHEBIEN());
        txtDangCho.setText(item.getSLDANGCHO());

        return convertView;
    }
}
