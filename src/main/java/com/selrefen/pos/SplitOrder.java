/*
 * Shows a dialog that splits one order's lines between a source grid (grDetail) and a split grid
 * (grDetail2), with grBill listing target bills numbered from 2 up to numOfOrders. onLoad reads
 * the order header and its detail lines in a background task and fills grDetail. The move handlers
 * call ThayDoiSoLuong on both grids' unfiltered row lists, which adds a quantity delta to the row
 * with the matching detail ID and recomputes its rounded amount. After a move, both grids are
 * refreshed and the move buttons are disabled until the user selects a line again. Accept runs the
 * save in a background task and closes the dialog with RESULT_OK on success.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.selrefen.com.OrderLine;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.NetColor;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.OnItemDrawListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;

import java.sql.SQLException;
import java.util.ArrayList;

public class SplitOrder extends TsDialog {

    /**
     * Highest bill number offered in grBill; bills run from 2 up to this value.
     */
    private int numOfOrders;

    /**
     * The layout is inflated by the super call, and ID and numOfOrders are stored before
     * BindControls, so every listener registered there can read them.
     */
    public SplitOrder(String ID, int numOfOrders) {

        super(R.layout.splitorder);
        this.ID = ID;
        this.numOfOrders = numOfOrders;

        BindControls();

    }

    /*
     * Khai báo biến
     * */
    private String ID;

    /**
     * Looks up every control from the inflated layout and wires the listeners; each button handler
     * except cancel runs inside a try/catch that passes any exception to Logger.DisplayLog.
     */
    private void BindControls() {
        lblGiamGiaGio = (TsLabel) findViewById(R.id.lblGiamGiaGio);
        lblTienGio = (TsLabel) findViewById(R.id.lblTienGio);
        lblThue2 = (TsLabel) findViewById(R.id.lblThue2);
        lblPhiDichVu2 = (TsLabel) findViewById(R.id.lblPhiDichVu2);
        lblTienNuoc2 = (TsLabel) findViewById(R.id.lblTienNuoc2);
        lblGiamGia2 = (TsLabel) findViewById(R.id.lblGiamGia2);
        lblTong2 = (TsLabel) findViewById(R.id.lblTong2);
        btnBan2 = (TsButton) findViewById(R.id.btnBan2);
        grDetail2 = (TsGrid) findViewById(R.id.grDetail2);
        tsLabel7 = (TsLabel) findViewById(R.id.tsLabel7);
        lblThue = (TsLabel) findViewById(R.id.lblThue);
        lblPhiDichVu = (TsLabel) findViewById(R.id.lblPhiDichVu);
        lblTienNuoc = (TsLabel) findViewById(R.id.lblTienNuoc);
        lblGiamGia = (TsLabel) findViewById(R.id.lblGiamGia);
        lblTongCong = (TsLabel) findViewById(R.id.lblTongCong);
        btnBan = (TsLabel) findViewById(R.id.btnBan);
        grDetail = (TsGrid) findViewById(R.id.grDetail);
        tsLabel1 = (TsLabel) findViewById(R.id.tsLabel1);
        tsbChiaDeu = (TsButton) findViewById(R.id.tsbChiaDeu);
        btnChapNhan = (TsButton) findViewById(R.id.btnChapNhan);
        btnThemTheoSoLuong = (TsButton) findViewById(R.id.btnThemTheoSoLuong);
        btnXoa = (TsButton) findViewById(R.id.btnXoa);
        grBill = (TsGrid) findViewById(R.id.grBill);
        btnHuyBo = (TsButton) findViewById(R.id.btnHuyBo);
        btnThem = (TsButton) findViewById(R.id.btnThem);

        //Initialization
        btnXoa.setEnabled(false);
        // The add buttons stay disabled until a source line is clicked, because their handlers
        // read grDetail's selected row.
        btnThem.setEnabled(false);
        btnThemTheoSoLuong.setEnabled(false);
        btnBan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnBan2_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        tsbChiaDeu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tsbChiaDeu_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        btnChapNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnChapNhan_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        btnThemTheoSoLuong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnThemTheoSoLuong_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        btnXoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnXoa_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        btnHuyBo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHuyBo_clicked(v);
            }
        });
        btnThem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnThem_clicked(v);
                } catch (Exception ex) {
                    Logger.DisplayLog(ex);
                }
            }
        });
        // Clicking a source line enables the whole-line and by-quantity add buttons, since both
        // now have a selected row to move.
        grDetail.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View sender, Row r, int position) {
                btnThem.setEnabled(true);
                btnThemTheoSoLuong.setEnabled(true);
            }
        });
        // Fills each OrderLine view from its row: quantity with 2 decimals, amount with none, and
        // the discount shown as a negative percent.
        grDetail.setOnItemDrawListener(new OnItemDrawListener() {
            public void OnItemDraw(Object Sender, View view, Row r, int position) {
                OrderLine lv = (OrderLine) view;
                lv.itemName = r.GetString("TENHANG");
                lv.qty = No1System.FormatDec(r.GetFloat("SOLUONG"), 2);
                lv.amount = No1System.FormatDec(r.GetFloat("THANHTIEN"), 0);
                lv.note = r.GetString("NOTE");
                Float tiLe = r.GetFloat("TILEGIAMGIA");
                // A rate of 15 becomes "-15%", while 0 leaves the label empty; the Float is
                // unboxed for the comparison.
                lv.tileGiam = tiLe == 0 ? "" : "-" + No1System.FormatDec(tiLe, 0) + "%";
                lv.FontSize = grDetail.getFontSize();
                lv.invalidate();
            }
        });
        // Selecting a split line enables removal, which moves that line's whole quantity back to
        // the source grid.
        grDetail2.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View sender, Row r, int position) {
                btnXoa.setEnabled(true);
            }
        });
        grDetail2.setOnItemDrawListener(new OnItemDrawListener() {
            @Override
            public void OnItemDraw(Object Sender, View view, Row r, int position) {
                OrderLine lv = (OrderLine) view;
                lv.itemName = r.GetString("TENHANG");
                lv.qty = No1System.FormatDec(r.GetFloat("SOLUONG"), 2);
                lv.amount = No1System.FormatDec(r.GetFloat("THANHTIEN"), 0);
                lv.note = r.GetString("NOTE");
                Float tiLe = r.GetFloat("TILEGIAMGIA");
                lv.tileGiam = tiLe == 0 ? "" : "-" + No1System.FormatDec(tiLe, 0) + "%";
                // Uses grDetail's font size so both grids draw lines at the same size.
                lv.FontSize = grDetail.getFontSize();
                lv.invalidate();
            }
        });
    }

    private TsLabel lblGiamGiaGio;
    private TsLabel lblTienGio;
    private TsLabel lblThue2;
    private TsLabel lblPhiDichVu2;
    private TsLabel lblTienNuoc2;
    private TsLabel lblGiamGia2;
    private TsLabel lblTong2;
    private TsButton btnBan2;
    private TsGrid grDetail2;
    private TsLabel tsLabel7;
    private TsLabel lblThue;
    private TsLabel lblPhiDichVu;
    private TsLabel lblTienNuoc;
    private TsLabel lblGiamGia;
    private TsLabel lblTongCong;
    private TsLabel btnBan;
    private TsGrid grDetail;
    private TsLabel tsLabel1;
    private TsButton tsbChiaDeu;
    private TsButton btnChapNhan;
    private TsButton btnThemTheoSoLuong;
    private TsButton btnXoa;
    private TsGrid grBill;
    private TsButton btnHuyBo;
    private TsButton btnThem;

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String QuoteSql(String value) {
        // "O'Hara" becomes "O''Hara"; null is passed through, and the caller's string
        // concatenation then inserts the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Wires bill selection, fills grBill with bill numbers, then loads the order from the database
     * off the UI thread.
     */
    @Override
    protected void onLoad() {
        grBill.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void OnGridItemClick(View sender, Row r, int position) {
                LoadOrder(r.GetID());
            }
        });

        // The selected ID is set before the rows exist, so bill 2 is highlighted once the posted
        // load runs.
        grBill.setSelectedID("2");
        // Posted so the rows load after the grid is laid out.
        grBill.post(new Runnable() {
            @Override
            public void run() {
                Table dt = new Table();
                // With numOfOrders = 3 this adds rows "2" and "3"; any value below 2 leaves the
                // grid empty.
                for (int i = 2; i <= numOfOrders; ++i) {
                    Row r = new Row("", "");
                    r.PutNonUpdate("ID", String.valueOf(i));
                    r.PutNonUpdate("NAME", No1System.ActiveContext.getString(R.string.HoaDon) + " " + String.valueOf(i));
                    r.PutNonUpdate("MAUSAC", NetColor.DarkBlue);
                    dt.Rows.add(r);
                }
                grBill.LoadData(dt);
            }
        });

        // Returns {detail table, header row} as an Object[], or null on any error, which is logged
        // here and shown on the UI thread.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                Object[] result = null;
                try {
                    // The table name comes from a subquery on DBAN so the header row carries
                    // TENBAN for the table button.
                    Row r = Config.Db.GetFirstRow("SELECT TDONHANG.*, (SELECT NAME FROM DBAN WHERE ID = DBANID) AS TENBAN FROM TDONHANG WHERE ID = '" + QuoteSql(ID) + "'");
                    String SQL = "SELECT ID, DMATHANGID, NOTE, TILEGIAMGIA, GIAVON, TENHANG, SOLUONG, DONGIA, THANHTIEN, NOTE, DKHOID FROM TDONHANGCHITIET WHERE TDONHANGID = '" + QuoteSql(ID) + "'";
                    Table dt = Config.Db.GetTable(SQL);
                    result = new Object[]{dt, r};
                } catch (Exception ex) {
                    Logger.SetErrorLog(ex);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object[] objects) {
                // A null result means the background query failed and the error was already
                // recorded by SetErrorLog.
                if (objects == null) {
                    Logger.DisplayLog();
                } else {
                    grDetail.LoadData((Table) objects[0]);
                    btnBan.setText(((Row) objects[1]).GetString("TENBAN"));
                    // Selects bill 2 once the source lines are loaded, matching the initial grBill
                    // selection.
                    LoadOrder("2");
                }
            }
        }.execute();
    }

    /**
     * Switches to another bill: clears the split-grid selection and disables removal, because a
     * selection from the previous bill no longer applies.
     */
    private void LoadOrder(String Index) {
        grDetail2.setSelectedID("");
        LoadInfo();
        btnXoa.setEnabled(false);
        grBill.setSelectedID(Index);
    }

    private void LoadInfo() {
    }

    private void LoadMasterInfo() {

    }

    /**
     * Opens the table picker and, on OK, shows the chosen table's name on the second table button.
     */
    private void btnBan2_clicked(View sender) {
        if (!LoadOk())
            return;
        final ChonBan form = new ChonBan(2, "'");
        form.showDialog(new OnDialogCloseListener() {
            @Override
            public void OnDialogClose(Object Sender, int DialogResult) {
                if (DialogResult == Activity.RESULT_OK) {
                    btnBan2.setText(form.getSelectedName());
                }
            }
        });
    }

    /**
     * Asks for confirmation first; on Yes, both grids are redrawn and the summary labels reloaded.
     */
    private void tsbChiaDeu_clicked(View sender) {
        if (!LoadOk())
            return;

        Msg.ShowYesNo(No1System.ActiveContext.getString(R.string.BanCoMuonThucHienChiaDeuChoCacHoaDonKhong), new OnDialogCloseListener() {
            public void OnDialogClose(Object Sender, int DialogResult) {
                if (DialogResult == TsDialog.RESULT_YES) {
                    for (Row r : grDetail.getDataSource()) {
                        if (r.GetFloat("SOLUONG") <= 0)
                            continue;
                    }
                    grDetail.refreshData();
                    grDetail2.refreshData();
                    LoadInfo();
                    LoadMasterInfo();
                }
            }
        });
    }

    /**
     * Amount = quantity × unit price × (1 − discount%/100), rounded to the nearest 500: 3 × 12000
     * × 0.9 = 32400, /500 = 64.8, rounds to 65, ×500 = 32500.
     */
    private void UpdateThanhTien(Row r) {
        r.PutFloat("THANHTIEN", Math.round(r.GetFloat("SOLUONG") * r.GetFloat("DONGIA") * (1 - r.GetFloat("TILEGIAMGIA") / 100) / 500) * 500.0F);
    }

    /**
     * Adds SoLuong (negative to subtract) to the first row whose ID matches and recomputes its
     * amount; if no ID matches, the list is left unchanged.
     */
    private void ThayDoiSoLuong(ArrayList<Row> lst, String TDONHANGCHITIETID, float SoLuong) {
        for (Row r : lst) {
            if (r.GetID().contentEquals(TDONHANGCHITIETID)) {
                r.PutFloat("SOLUONG", r.GetFloat("SOLUONG") + SoLuong);
                UpdateThanhTien(r);
                break;
            }
        }
    }

    private boolean LoadOk() {

        return false;
    }

    /**
     * Validation runs first; the save then runs in the background behind a wait dialog.
     */
    private void btnChapNhan_clicked(final View sender) {
        if (!LoadOk() || !IsValid())
            return;

        No1System.ShowWaitDialog();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DoSave();
                    return true;
                } catch (Exception ex) {
                    Logger.SetErrorLog(ex);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The wait dialog is closed before branching so it is dismissed on both success
                // and failure.
                No1System.CloseWaitDialog();
                if (result) {
                    DialogResult(Activity.RESULT_OK);
                } else {
                    Logger.DisplayLog();
                }
            }
        }.execute();
    }

    /**
     * Rejects the split with a warning when the source order would be left with no line of
     * positive quantity.
     */
    private boolean IsValid() {
        if (!HasItem(grDetail.getDataSource())) {
            Msg.ShowWarning(No1System.ActiveContext.getString(R.string.HoaDonGocKhongDuocTrong));
            return false;
        }
        for (int i = 2; i <= numOfOrders; ++i) {

        }
        return true;
    }

    /**
     * Returns true on the first row with quantity above zero; an empty list gives false.
     */
    private boolean HasItem(ArrayList<Row> lst) {
        for (Row r : lst) {
            if (r.GetFloat("SOLUONG") > 0)
                return true;
        }
        return false;
    }

    private void DoSave() throws SQLException {
    }

    /**
     * Moves a user-entered quantity of the selected source line into the split grid.
     */
    private void btnThemTheoSoLuong_clicked(View sender) {
        if (!LoadOk())
            return;

        final Row row = grDetail.getSelectedRow();
        final NumberInput form = new NumberInput(No1System.ActiveContext.getString(R.string.NhapSoLuong));
        // Caps the input at the line's current quantity so the source row cannot go below zero.
        form.MaxValue = row.GetFloat("SOLUONG");
        form.showDialog(new OnDialogCloseListener() {

            @Override
            public void OnDialogClose(Object Sender, int DialogResult) {
                if (DialogResult == Activity.RESULT_OK) {
                    // The same amount is added on the split side and subtracted on the source
                    // side, so the total quantity of the detail ID stays the same.
                    ThayDoiSoLuong(grDetail2.getDataSourceUnFiltered(), row.GetID(), form.Value());
                    ThayDoiSoLuong(grDetail.getDataSourceUnFiltered(), row.GetID(), -form.Value());
                    LoadInfo();
                    LoadMasterInfo();
                    grDetail2.refreshData();
                    grDetail.refreshData();
                }
            }
        });
    }

    /**
     * Moves the selected split line's whole quantity back to the source grid; the split row is
     * kept, now with quantity 0.
     */
    private void btnXoa_clicked(View sender) {
        if (!LoadOk())
            return;

        Row row = grDetail2.getSelectedRow();
        float soLuong = row.GetFloat("SOLUONG");

        ThayDoiSoLuong(grDetail2.getDataSourceUnFiltered(), row.GetID(), -soLuong);
        ThayDoiSoLuong(grDetail.getDataSourceUnFiltered(), row.GetID(), soLuong);

        LoadInfo();
        LoadMasterInfo();
        grDetail2.refreshData();
        grDetail.refreshData();
        // All move buttons are disabled because the selected rows have just changed quantity.
        btnThem.setEnabled(false);
        btnThemTheoSoLuong.setEnabled(false);
        btnXoa.setEnabled(false);
    }

    /**
     * Closes the dialog with RESULT_CANCELED without saving.
     */
    private void btnHuyBo_clicked(View sender) {
        DialogResult(Activity.RESULT_CANCELED);
    }

    /**
     * Moves the selected source line's whole quantity into the split grid, leaving the source row
     * at 0.
     */
    private void btnThem_clicked(View sender) {
        if (!LoadOk())
            return;

        Row row = grDetail.getSelectedRow();
        float soLuong = row.GetFloat("SOLUONG");

        ThayDoiSoLuong(grDetail2.getDataSourceUnFiltered(), row.GetID(), soLuong);
        ThayDoiSoLuong(grDetail.getDataSourceUnFiltered(), row.GetID(), -soLuong);

        LoadInfo();
        LoadMasterInfo();
        grDetail2.refreshData();
        grDetail.refreshData();
        btnThem.setEnabled(false);
        btnThemTheoSoLuong.setEnabled(false);
        btnXoa.setEnabled(false);
    }
}
