/*
 * Offers percentage discounts for the whole bill and for four item groups, using five grids that
 * share one fixed list of percentage choices, and returns the selected percentages as floats.
 * onLoad builds the choice table once the view can run posted work, and starts the four group
 * grids on 0. The getters parse each grid's selected ID. Accept closes with RESULT_OK, cancel with
 * RESULT_CANCELED, and the value button with 2, leaving the selections as they are.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.view.View;

import com.quavinex.no1system.ConvertTo;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;

import java.util.ArrayList;
import java.util.Collections;

public class GiamGiaTheoNhom extends TsDialog {
    private TsGrid grCaHoaDon;
    private TsGrid grDoKhac;
    private TsLabel tsLabel5;
    private TsGrid grDoUong;
    private TsGrid grDichVu;
    private TsLabel tsLabel4;
    private TsGrid grDoAn;
    private TsLabel tsLabel3;
    private TsLabel tsLabel2;
    private TsLabel tsLabel1;
    private TsButton btnHuyBo;
    private TsButton btnChapNhan;
    private TsButton btnGiaTri;

    public GiamGiaTheoNhom() {
        super(R.layout.giamgiatheonhom);
        BindControls();
    }

    @Override
    protected void onLoad() {
        // Posted so that filling the grids runs from the grid's queue instead of inside onLoad
        // itself.
        grCaHoaDon.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The choices are parsed from a comma-separated string: each entry is trimmed,
                    // non-integers are skipped and duplicates are dropped.
                    String ds = "0, 10, 20, 30, 50, 100";

                    String[] arr = ds.split(",");
                    ArrayList<Integer> lst = new ArrayList<Integer>();

                    for (String x : arr) {
                        try {
                            int intValue = Integer.parseInt(x.trim());
                            if (!lst.contains(intValue)) lst.add(intValue);
                        } catch (Exception ex) {}
                    }
                    // 0 is added when missing, provided at least one entry parsed, and the list is
                    // sorted, so "20, 10" would give 0, 10, 20.
                    if (lst.size() > 0 && !lst.contains(0)) lst.add(0);
                    Collections.sort(lst);

                    Table dt = new Table();
                    for (Integer x : lst) {
                        // Each row uses the number as ID and "n%" as NAME; the getters turn the
                        // selected ID back into a float, e.g. ID "30" gives 30.0f.
                        Row r = new Row("", "");

                        r.PutString("ID", String.valueOf(x));
                        r.PutString("NAME", x + "%");

                        dt.Rows.add(r);
                    }

                    // The four group grids are given ID "0" (0%) as their selection, while
                    // grCaHoaDon gets no preset.
                    grDoAn.setSelectedID("0");
                    grDoUong.setSelectedID("0");
                    grDoKhac.setSelectedID("0");
                    grDichVu.setSelectedID("0");

                    // All five grids are loaded from the same Table instance.
                    grCaHoaDon.LoadData(dt);
                    grDoAn.LoadData(dt);
                    grDoUong.LoadData(dt);
                    grDoKhac.LoadData(dt);
                    grDichVu.LoadData(dt);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
    }

    public float getGiamGiaDoAn() {
        // Parses the selected row's ID as a float, e.g. "20" gives 20.0f; the other four getters
        // work the same way on their grids.
        return ConvertTo.Float(grDoAn.getSelectedID());
    }

    public float getGiamGiaDoUong() {
        return ConvertTo.Float(grDoUong.getSelectedID());
    }

    public float getGiamGiaDoKhac() {
        return ConvertTo.Float(grDoKhac.getSelectedID());
    }

    public float getGiamGiaHoaDon() {
        return ConvertTo.Float(grCaHoaDon.getSelectedID());
    }

    public float getGiamGiaDichVu() {
        return ConvertTo.Float(grDichVu.getSelectedID());
    }

    private void BindControls() {
        grCaHoaDon = (TsGrid)findViewById(R.id.grCaHoaDon);
        grDoKhac = (TsGrid)findViewById(R.id.grDoKhac);
        tsLabel5 = (TsLabel)findViewById(R.id.tsLabel5);
        grDoUong = (TsGrid)findViewById(R.id.grDoUong);
        grDichVu = (TsGrid)findViewById(R.id.grDichVu);
        tsLabel4 = (TsLabel)findViewById(R.id.tsLabel4);
        grDoAn = (TsGrid)findViewById(R.id.grDoAn);
        tsLabel3 = (TsLabel)findViewById(R.id.tsLabel3);
        tsLabel2 = (TsLabel)findViewById(R.id.tsLabel2);
        tsLabel1 = (TsLabel)findViewById(R.id.tsLabel1);
        btnHuyBo = (TsButton)findViewById(R.id.btnHuyBo);
        btnChapNhan = (TsButton)findViewById(R.id.btnChapNhan);
        btnGiaTri = (TsButton)findViewById(R.id.btnGiaTri);

        btnHuyBo.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnHuyBo_clicked(v); }});
        btnChapNhan.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { btnChapNhan_clicked(v); }});
        // Result 2 closes without RESULT_OK, and what it means is left to the caller.
        btnGiaTri.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { DialogResult(2); }});
    }

    private void btnHuyBo_clicked(View sender) {
        DialogResult(Activity.RESULT_CANCELED);
    }

    private void btnChapNhan_clicked(View sender) {
        DialogResult(Activity.RESULT_OK);
    }
}
