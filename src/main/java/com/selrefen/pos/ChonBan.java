/*
 * Dialog for picking a table: the left grid lists the rows of Cache.dtKhuVuc, and choosing one
 * fetches that area's tables through No1Http's "danh-sach-ban" request on a background thread.
 * When No1Config.SuDungGiaoDienThietKe is set, the tables are drawn as absolutely positioned
 * buttons scaled from the area's design size. Otherwise they are loaded into grTable. A tap stores
 * DBANID and TENBAN, and OnDialogResult closes with RESULT_OK unless the pick equals the caller's
 * current table. Callers then read the pick through getSelectedID and getSelectedName.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.TableButton;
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
import com.quavinex.no1system.UiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChonBan extends TsDialog {
    /**
     * Action modes passed by the caller; in this class only MODE_TACH changes behavior, allowing
     * the current table to be picked.
     */
    public static final int MODE_CHUYEN = 0;
    public static final int MODE_GOP = 1;
    public static final int MODE_TACH = 2;
    public static final int MODE_CHUYEN_MAT_HANG = 3;

    private TsButton btnThoat;

    private TsGrid grKhuVuc;
    private TsGrid grTable;
    /**
     * The table the caller is already working on, compared against the pick in OnDialogResult.
     */
    private String CurrentBanID;
    private int mode;
    private String DBANID;
    private String TENBAN;
    /**
     * Area row of the most recent load; the grid draw listener reads its DBIEUTUONGID for every
     * table button.
     */
    Row lastKvRow;

    /**
     * Pool of buttons reused across area switches; it only grows, and surplus buttons are hidden
     * instead of removed.
     */
    private ArrayList<TsButton> lst = new ArrayList<TsButton>();


    public ChonBan(int mode, String DBANID) {
        super(R.layout.chonban);
        this.CurrentBanID = DBANID;
        this.mode = mode;
        BindControls();

        // The designed layout uses positioned buttons, so the grid is hidden and its listeners are
        // attached only in grid mode.
        if (No1Config.SuDungGiaoDienThietKe) {
            grTable.setVisibility(View.GONE);
        } else {
            grTable.setOnItemDrawListener(new OnItemDrawListener() {
                @Override
                public void OnItemDraw(Object sender, View view, Row row, int rowIndex) {
                    TableButton btn = (TableButton) view;
                    // Draws the table name, the area's DBIEUTUONGID, a paid flag when DATHANHTOAN
                    // is 1, and a receipt-printed flag when DAINPHIEUINTHU is nonzero.
                    btn.SetData(row.GetString("NAME"), lastKvRow.GetString("DBIEUTUONGID"), row.GetInteger("DATHANHTOAN") == 1, row.GetInteger("DAINPHIEUINTHU") != 0, grTable.getFontSize());


                }
            });

            grTable.setOnGridItemClickListener(new OnGridItemClickListener() {
                @Override
                public void OnGridItemClick(View view, Row row, int rowIndex) {
                    if (view != null) {
                        ChonBan.this.DBANID = row.GetID();
                        TENBAN = row.GetString("NAME");
                        OnDialogResult();
                    }
                }
            });
        }

        // Posted so the grid is measured before sizing: cells are 80 dp high and 160 dp wide, so
        // density 2 with an 800x1280 grid gives 800/160 = 5 rows and 1280/320 = 4 columns.
        grTable.post(new Runnable() {
            @Override
            public void run() {
                grTable.setNumRows((int)(grTable.getHeight() / (80 * UiUtils.getDensity())));
                grTable.setNumColumns((int)(grTable.getWidth() / (160 * UiUtils.getDensity())));
                grTable.invalidateViews();
            }
        });
    }

    private void BindControls() {
        grKhuVuc = (TsGrid) findViewById(R.id.grKhuVuc);
        btnThoat = (TsButton) findViewById(R.id.btnThoat);
        grTable = (TsGrid) findViewById(R.id.grTable);
        btnThoat.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final android.view.View v) {
                ChonBan.this.btnThoat_clicked(v);
            }
        });
    }

    private void SetupBanKhongTheoKhuVuc(boolean reload, Table dt) {
        // Each cell uses the tablescreenline layout and is filled by the draw listener set in the
        // constructor.
        grTable.LoadData(dt, R.layout.tablescreenline, "");
    }

    private void btnThoat_clicked(final View sender) {
        this.DialogResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onLoad() {
        // Posted so the grid is laid out first; the first area is selected and loaded, and an
        // empty table loads nothing.
        grKhuVuc.post(new Runnable() {
            @Override
            public void run() {
                Table dt = Cache.dtKhuVuc;
                grKhuVuc.LoadData(dt);
                if (dt.Rows.size() > 0) {
                    grKhuVuc.setSelectedID(dt.Rows(0).GetID());
                    LoadKhuVuc(dt.Rows(0), true, true);
                }
            }
        });
        grKhuVuc.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View view, Row row, int rowIndex) {
                LoadKhuVuc(row, true, true);
            }
        });
    }

    private void LoadKhuVuc(final Row kvRow, final boolean reload, final boolean showWait) {
        // While a wait dialog is showing, the request is skipped, so taps during a load are
        // ignored and lastKvRow keeps the previous area.
        if (!No1System.waitingDialog) {
            lastKvRow = kvRow;
            if (showWait)
                No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.TaiDuLieu));

            AsyncTask<String, Void, No1HttpResponse> asyncTask = new AsyncTask<String, Void, No1HttpResponse>() {

                @Override
                protected No1HttpResponse doInBackground(String... params) {
                    No1HttpResponse res;
                    try {
                        // Exceptions are logged and turned into null, which onPostExecute reports
                        // through Logger.DisplayLog.
                        res = No1Http.Request("danh-sach-ban", "KhuVucId=" + kvRow.GetID());
                    } catch (Exception ex) {
                        Logger.SetErrorLog(ex);
                        res = null;
                    }
                    return res;
                }

                protected void onPostExecute(No1HttpResponse res) {
                    try {
                        if (showWait)
                            No1System.CloseWaitDialog();
                        // Order matters: null means an exception was logged, then lost connection,
                        // then success, and any other response shows the server's message.
                        if (res == null) {
                            Logger.DisplayLog();
                        } else if (res.LostConnection) {
                            Msg.ShowLostConnection();
                        } else if (res.IsOK()) {
                            JSONObject json = new JSONObject(res.getData());
                            // The reply's JSON carries "Rows" and "Cols" arrays, which are built
                            // into a Table.
                            Table dt = new Table(json.getJSONArray("Rows"), json.getJSONArray("Cols"));
                            if (No1Config.SuDungGiaoDienThietKe) {
                                SetupBanTheoKhuVuc(kvRow, reload, dt);
                            } else {
                                SetupBanKhongTheoKhuVuc(reload, dt);
                            }
                        } else
                            Msg.ShowWarning(res.getMessage());
                    } catch (Exception ex) {
                        // The wait dialog is also closed when JSON parsing or setup throws, so it
                        // never stays on screen.
                        if (showWait)
                            No1System.CloseWaitDialog();
                        Logger.DisplayLog(ex);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    private void SetupBanTheoKhuVuc(Row kvRow, boolean reload, Table dt) {
        int designH = kvRow.GetInteger("HEIGHT");
        // 120 is subtracted from the stored design width; zero or negative sizes fall back to 1024
        // by 768.
        int designW = kvRow.GetInteger("WIDTH") - 120;
        if (designH <= 0) {
            designH = 768;
        }
        if (designW <= 0) {
            designW = 1024;
        }
        ViewGroup al = (ViewGroup) grKhuVuc.getParent();
        // Scale factors map design coordinates to the screen: a WIDTH of 1120 gives designW 1000,
        // and a 1200-wide parent with a 200-wide area grid gives xRate 1000/1000 = 1.0.
        float xRate = ((float) al.getWidth() - grKhuVuc.getWidth()) / designW;
        float yRate = (float) al.getHeight() / designH;
        int cnt = 0;
        if (dt != null) {
            cnt = dt.Rows.size();
            for (int i = 0; i < cnt; i++) {
                Row row = dt.Rows(i);
                TsButton btn;
                // Reuses the pooled button at this index; a new one is added to the parent and
                // given a click handler only once.
                if (i < lst.size()) {
                    btn = lst.get(i);
                } else {
                    btn = new TsButton(No1System.ActiveContext);
                    lst.add(btn);
                    al.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnTableClicked((TsButton) v);
                        }
                    });
                }
                int using = row.GetInteger("DANGSUDUNG");
                // A reload applies position, size, colors and text; otherwise only the hot state
                // from DANGSUDUNG is refreshed.
                if (reload) {
                    btn.beginUpdate();

                    btn.setHotColor(Color.RED);
                    btn.setText(row.GetString("NAME"));
                    // AbsoluteLayout params take width, height, x and y, each scaled by the
                    // matching rate.
                    btn.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (row.GetInteger("WIDTH") * xRate), (int) (row.GetInteger("HEIGHT") * yRate), (int) (row.GetInteger("POSLEFT") * xRate), (int) (row.GetInteger("POSTOP") * yRate)));
                    btn.setBackColor(row.GetInteger("BACKCOLOR"));
                    btn.setBorderColor(Color.WHITE);
                    btn.setForeColor(row.GetInteger("FONTCOLOR"));
                    btn.setFontSize(row.GetFloat("FONTSIZE") * yRate * yResizeRate * 1.5f);
                    btn.setButtonShape(row.GetInteger("BUTTONSHAPE"));
                    btn.setNumChairs(row.GetInteger("NUMCHAIRS"));
                    btn.setHot(using > 0);
                    // The row is stored on the button so OnTableClicked can read the table id from
                    // it.
                    btn.setTagRow(row);
                    btn.setVisibility(View.VISIBLE);
                    btn.endUpdate();
                } else {
                    btn.setHot(using > 0);
                }
            }
        }
        if (reload) {
            // Hides leftover pooled buttons: switching from 12 tables to 8 hides buttons 8 to 11.
            for (int i = cnt; i < lst.size(); i++) {
                lst.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void OnTableClicked(TsButton btn) {
        if (btn != null) {
            // The id comes from the tagged row and the name from the button text.
            DBANID = btn.getTagRow().GetID();
            TENBAN = btn.getText();
            OnDialogResult();
        }
    }

    private void OnDialogResult() {
        // Picking the current table closes the dialog only in MODE_TACH; other modes warn and keep
        // the dialog open for another choice.
        if (DBANID.contentEquals(CurrentBanID)) {
            if (mode == MODE_TACH) {
                DialogResult(Activity.RESULT_OK);
            } else {
                Msg.ShowWarning(No1System.ActiveContext.getString(R.string.BanDangThaoTacTrenBanPhongDangChonMoiBanChonBanPhongKhac));
            }
        } else {
            DialogResult(Activity.RESULT_OK);
        }
    }

    public String getSelectedID() {
        // Stays null until the user picks a table.
        return DBANID;
    }

    public String getSelectedName() {
        return TENBAN;
    }
}
