/*
 * Shows a dialog for picking one item from a cached item table, grouped by category, and sending
 * the choice to the server through the "update-topping" request. Categories from
 * Cache.dtNhomMatHang fill grCat, and tapping one runs LoadItem, which loads or filters grItem
 * from Cache.dtMatHang or opens the name search box for the "SEARCH" ID. Tapping an item posts
 * ACTION=THEMMOI with the item's ID and ctRow's ID and SLXUAT, then closes with RESULT_OK on
 * success. setControls must run before setEvents because the listeners attach to the views it
 * looks up, and onLoad supplies the grids' data.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.ItemLine;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.OnItemDrawListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;

import java.util.HashMap;
import java.util.Map;

public class AddTopping extends TsDialog {
    TsButton btnThem;
    TsButton btnCancel;
    TsGrid grCat;
    TsGrid grItem;
    /**
     * Row whose ID is sent as TDONHANGCHITIETID and whose SLXUAT decimal is sent as SOLUONG. Only
     * the Row constructor sets it, and the item click reads it.
     */
    Row ctRow;

    public AddTopping() {
        super(R.layout.add_topping);
        setControls();
        setEvents();
    }

    public AddTopping(Row ctRow) {
        super(R.layout.add_topping);
        this.ctRow = ctRow;
        setControls();
        setEvents();
    }

    private void setControls() {
        btnThem = (TsButton) findViewById(R.id.btnThem);
        btnCancel = (TsButton) findViewById(R.id.btnCancel);
        grCat = (TsGrid) findViewById(R.id.grCat);
        grItem = (TsGrid) findViewById(R.id.grItem);

        // With the add button hidden, the dialog closes only through a successful item tap or
        // through cancel.
        btnThem.setVisibility(View.GONE);
    }

    private void setEvents() {
        btnThem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogResult(Activity.RESULT_CANCELED);
            }
        });

        grItem.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object sender, View item, Row data, int position) {
                // Item views come from R.layout.itemline, which LoadItem passes to the grid. They
                // are cast to ItemLine to set the name, the price with no decimals, the color and
                // the font size.
                ItemLine il = (ItemLine) item;
                il.itemName = data.GetString("NAME");
                il.donGia = No1System.FormatDec(data.GetFloat("GIABAN"), 0);
                int color = data.GetInteger("MAUSAC");
                // A MAUSAC of 0 counts as unset and falls back to dark green rgb(0, 100, 0). Item
                // text size follows the category grid.
                il.color = color == 0 ? Color.rgb(0, 100, 0) : color;
                il.FontSize = grCat.getFontSize();
                il.invalidate();
            }
        });
        grItem.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View GridView, final Row data, int position) {
                // The request runs off the UI thread in doInBackground. onPostExecute runs on the
                // UI thread, so it can show messages and close the dialog.
                new AsyncTask<Void, Void, No1HttpResponse>() {
                    @Override
                    protected No1HttpResponse doInBackground(Void... voids) {
                        return No1Http.Request("update-topping",
                                "ACTION=THEMMOI",
                                "DMATHANGID=" + data.GetID(),
                                "TDONHANGCHITIETID=" + ctRow.GetID(),
                                "SOLUONG=" + ctRow.GetDecimal("SLXUAT"));
                    }

                    @Override
                    protected void onPostExecute(No1HttpResponse no1HttpResponse) {
                        // A null response shows the logger output, and a lost connection shows its
                        // own message. Only an OK response closes the dialog; any other response
                        // shows the server message and keeps the dialog open for another pick.
                        if (no1HttpResponse == null){
                            Logger.DisplayLog();
                            return;
                        }
                        if (no1HttpResponse.LostConnection){
                            Msg.ShowLostConnection();
                            return;
                        }
                        if (no1HttpResponse.IsOK()){
                            DialogResult(Activity.RESULT_OK);
                        }
                        else{
                            Msg.ShowWarning(no1HttpResponse.getMessage());
                        }
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void onLoad() {
        final Table dt = Cache.dtNhomMatHang;
        // With at least one category, the first one is preselected and its items are loaded. An
        // empty table leaves grItem without data.
        if (dt.Rows.size() > 0) {
            final String DNHOMMATHANGID = dt.Rows(0).GetID();
            grCat.setSelectedID(DNHOMMATHANGID);
            // Loading is posted to the view's queue so it runs after onLoad returns rather than
            // during it.
            grItem.post(new Runnable() {
                @Override
                public void run() {
                    LoadItem(DNHOMMATHANGID);
                }
            });
        }
        grCat.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object sender, View item, Row data, int position) {
                ((TsButton) item).setBackColor(data.GetInteger("MAUSAC"));
            }
        });
        grCat.post(new Runnable() {
            @Override
            public void run() {
                grCat.LoadData(dt);
            }
        });
        // Each tap passes the category ID to LoadItem, which loads the items or filters them by
        // that ID.
        grCat.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View GridView, Row data, int position) {
                LoadItem(data.GetID());
            }
        });
    }

    private void LoadItem(String DNHOMMATHANGID) {
        Map<String, String> vfilter = new HashMap<>();
        // With No1Config.TraSua set, the table given to the grid is first filtered on PHANTHEM
        // with the value 30 through Cache.FilterTable.
        if (No1Config.TraSua) {
            vfilter.put("PHANTHEM", "30");
        }
        // The first call loads the filtered item table showing the given category; later calls
        // filter the loaded data by category.
        if (grItem.getAdapter() == null) {
            grItem.LoadData(Cache.FilterTable(Cache.dtMatHang, vfilter), R.layout.itemline, "DNHOMMATHANGID=" + DNHOMMATHANGID);
        } else if (DNHOMMATHANGID.equalsIgnoreCase("SEARCH")) {
            ShowSearchItem();
        } else {
            grItem.Filter("DNHOMMATHANGID", DNHOMMATHANGID);
        }
    }

    private void ShowSearchItem() {
        final Dialog dlg = new Dialog(getContext());
        //Đẩy không cho bàn phím dí nút
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dlg.setTitle(No1System.ActiveContext.getString(R.string.TimKiem));
        // Without a title bar, the title set above is not shown.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the search box to the top-left corner of the screen.
        dlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        dlg.setContentView(R.layout.textbox_input);

        final EditText txt = (EditText) dlg.findViewById(R.id.txtValue);
        Button b = (Button) dlg.findViewById(R.id.btnOK);
        // OK only dismisses the box, and the last name filter stays applied to grItem.
        b.setText("OK");
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        b = (Button) dlg.findViewById(R.id.btnCancel);
        b.setVisibility(View.GONE);
        // Focus, selection and the soft keyboard are requested in a posted runnable, which runs
        // after the content view is set and the text box is attached.
        txt.post(new Runnable() {
            @Override
            public void run() {
                txt.setFocusableInTouchMode(true);
                txt.requestFocus();
                txt.selectAll();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txt, 0);
            }
        });
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters grItem by NAMEKODAU on every keystroke, adding a leading % to the
                // typed text; an empty box passes just %.
                grItem.Filter("NAMEKODAU", "%" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dlg.show();
    }

}
