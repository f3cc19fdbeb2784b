/*
 * Renders a list of GhiChu entries as list rows and tracks which entries the user has chosen.
 * Entries whose isGr is true become plain text labels, and the rest become buttons that are red
 * when in lstChoose and yellow-green otherwise. Tapping a button changes lstChoose according to
 * the entry's getNhom group: the "Khac" group asks for free text through No1System.ShowInputText,
 * entries with isChonNhieu toggle freely, and the rest replace any chosen entry of the same group.
 * Each change calls notifyDataSetChanged so rows redraw with their new colors, and callers read
 * the result through getListChoose.
 */
package com.selrefen.classes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrefen.com.GhiChu;
import com.selrefen.pos.R;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnTextInputResultListener;

import java.util.ArrayList;
import java.util.List;

public class GhiChuAdapter extends ArrayAdapter<GhiChu> {

    Context context;
    List<GhiChu> lstGr;
    /**
     * Holds the chosen entries. Membership is checked with contains and remove, so it relies on
     * GhiChu equality.
     */
    List<GhiChu> lstChoose;

    public GhiChuAdapter(Context context, List<GhiChu> lstGr) {
        super(context, 0, lstGr);
        lstChoose = new ArrayList<>();
        this.context = context;
        this.lstGr = lstGr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GhiChu ghiChuModel = lstGr.get(position);
        // A fresh row is inflated on every call and convertView is never reused, so each row's
        // colors and listener are built from the current state of lstChoose.
        View listItem = LayoutInflater.from(context).inflate(R.layout.item_ghi_chu, parent, false);
        if (ghiChuModel.isGr()) {
            Button btn = listItem.findViewById(R.id.btnGc);
            btn.setVisibility(View.GONE);
            TextView tv = listItem.findViewById(R.id.tvGc);
            tv.setText(ghiChuModel.getName());
        } else {
            TextView tv = listItem.findViewById(R.id.tvGc);
            tv.setVisibility(View.GONE);
            Button btn = listItem.findViewById(R.id.btnGc);
            btn.setText(ghiChuModel.getName());
            // Button height is fixed at 30 dp; on a 480 dpi screen that is 30 * 480 / 160 = 90
            // pixels.
            btn.setHeight((int) convertDpToPixel(30, context));
            if (lstChoose.contains(ghiChuModel)) {
                btn.setBackgroundColor(0xFFFF0000);
            } else {
                btn.setBackgroundColor(0xFF9ACD32);
            }
            btn.setTextColor(Color.WHITE);
            btn.setTag(ghiChuModel.getNhom());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ghiChuModel.getNhom().equalsIgnoreCase("Khac")) {
                        No1System.ShowInputText("", new OnTextInputResultListener() {
                            @Override
                            public void OnTextInputResult(String value) {
                                // Walks backward so removing an index does not shift entries still
                                // to be checked. Clearing every "Khac" entry first keeps at most
                                // one free-text entry chosen.
                                for (int i = lstChoose.size() - 1; i >= 0; i--) {
                                    GhiChu m_gc = lstChoose.get(i);
                                    if (m_gc.getNhom().equalsIgnoreCase("Khac"))
                                        lstChoose.remove(i);
                                }
                                // Non-empty text becomes the entry's name and marks it chosen.
                                // Empty text leaves no "Khac" entry chosen and resets both the
                                // name and the button to a fixed text.
                                if (value.length() > 0) {
                                    ghiChuModel.setNhom("Khac");
                                    ghiChuModel.setName(value);
                                    btn.setText(value);
                                    lstChoose.add(ghiChuModel);
                                } else {
                                    ghiChuModel.setName("Viết ghi chú");
                                    btn.setText("Viết ghi chú");
                                }
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (ghiChuModel.isChonNhieu()) {
                            if (lstChoose.contains(ghiChuModel)) {
                                lstChoose.remove(ghiChuModel);
                            } else {
                                lstChoose.add(ghiChuModel);
                            }
                        } else {
                            try {
                                if (lstChoose.contains(ghiChuModel))
                                    lstChoose.remove(ghiChuModel);
                                else {
                                    // Before choosing, drops every chosen entry whose group
                                    // matches ignoring case, so a single-choice group holds at
                                    // most one choice. Tapping the already chosen entry just
                                    // unchooses it.
                                    for (int i = lstChoose.size() - 1; i >= 0; i--) {
                                        GhiChu m_gc = lstChoose.get(i);
                                        if (m_gc.getNhom().equalsIgnoreCase(ghiChuModel.getNhom()))
                                            lstChoose.remove(m_gc);
                                    }
                                    lstChoose.add(ghiChuModel);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return listItem;
    }

    /**
     * Scales dp by densityDpi over DENSITY_DEFAULT (160), so 30 dp at 240 dpi gives 30 * 240 / 160
     * = 45 pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Returns the field itself, so later taps change the list that callers already hold.
     */
    public List<GhiChu> getListChoose() {
        return lstChoose;
    }
}
