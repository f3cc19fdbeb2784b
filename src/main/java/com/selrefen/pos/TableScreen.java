/*
 * Shows the tables of one area as tappable items loaded from the server, and polls their status
 * every 15 seconds while the screen is visible. onLoad fills the area grid from Cache.dtKhuVuc,
 * selects the first area and calls LoadKhuVuc. LoadKhuVuc requests "danh-sach-ban" off the UI
 * thread and then either places absolutely positioned buttons scaled from the area's design size
 * or feeds the plain grid, depending on No1Config.SuDungGiaoDienThietKe. Tapping a table goes
 * through ViewOrderInTable, which stops polling, asks the server for the table's order state and
 * opens the order dialog; polling restarts when that flow ends. lastKvRow holds the area most
 * recently requested and is shared by polling, drawing and order opening.
 */
package com.selrefen.pos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.selrefen.com.TableButton;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.OnGridItemClickListener;
import com.quavinex.no1system.OnItemDrawListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsActivity;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsGrid;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.UiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TableScreen extends TsActivity {

	private TsButton btnDangXuat;
	private TsLabel lblAccount;
	private TsButton btnDangMo;
	private TsGrid grKhuVuc;
	private TsButton btnThongKe;
	private TsButton btnThongTin;
	private TsGrid grTable;
	/**
	 * Buttons for the designed layout, reused by index across reloads so row i always maps to
	 * lst.get(i); surplus buttons are hidden, never removed.
	 */
	private ArrayList<TsButton> lst;
	private Handler tmrRefresh;
	private Runnable bwRefreshWork;
	/**
	 * Guards StartRefreshTimer so repeated calls from onResume or dialog closes never queue a
	 * second polling chain.
	 */
	private boolean tmrRefreshRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablescreen);
		
		lst = new ArrayList<TsButton>();
		// Each run reposts itself, forming a 15000 ms chain that lasts until StopRefreshTimer
		// clears the handler; the first post happens in StartRefreshTimer after tmrRefresh is
		// created, so run always finds it set.
		bwRefreshWork = new Runnable() {
			@Override
	        public void run() {
				RefreshStatusSilent();
				tmrRefresh.postDelayed(bwRefreshWork, 15000);
	        }
	    };
	    
		BindControls();
		
		// In design mode the grid is hidden and tables are buttons placed by SetupBanTheoKhuVuc;
		// otherwise the grid draws and handles them.
		if ( No1Config.SuDungGiaoDienThietKe ) {
			grTable.setVisibility( View.GONE );
		} else {
			grTable.setOnItemDrawListener( new OnItemDrawListener() {
				@Override
				public void OnItemDraw(Object sender, View view, Row row, int position) {
					TableButton btn = (TableButton)view;
					// The icon comes from the current area row, not the table row; the paid flag
					// needs DATHANHTOAN == 1, while any nonzero DAINPHIEUINTHU sets the printed
					// flag.
					btn.SetData(row.GetString("NAME"), lastKvRow.GetString("DBIEUTUONGID"), row.GetInteger("DATHANHTOAN") == 1, row.GetInteger("DAINPHIEUINTHU") != 0, grTable.getFontSize());
				}} );
			grTable.setOnGridItemClickListener( new OnGridItemClickListener() {
				@Override
				public void OnGridItemClick(View view, Row row, int position) {
					ViewOrderInTable(row.GetID(), row.GetString("NAME"));
				}} );
		}
		// Posted so it runs after layout, when getHeight and getWidth hold real sizes. Cells are
		// 80 dp tall and 160 dp wide: 640 px high at density 2 gives 640/160 = 4 rows, and 1280 px
		// wide gives 1280/320 = 4 columns.
		grTable.post(new Runnable() {
	        @Override public void run() {
	        	try {
	        		grTable.setNumRows((int)(grTable.getHeight()/(80 * UiUtils.getDensity())));
	        		grTable.setNumColumns((int)(grTable.getWidth()/(160 * UiUtils.getDensity())));
					grTable.invalidateViews();
				} catch (Exception ex) {
					Logger.DisplayLog(ex);
				}
	        }
	    });
	}
	
	private void BindControls() {
		btnDangXuat = (TsButton)findViewById(R.id.btnDangXuat);
		lblAccount = (TsLabel) findViewById(R.id.lblAccount);
		btnDangMo = (TsButton)findViewById(R.id.btnDangMo);
		grKhuVuc = (TsGrid)findViewById(R.id.grKhuVuc);
		btnThongKe = (TsButton)findViewById(R.id.btnThongKe);
		btnThongTin = (TsButton) findViewById(R.id.btnThongTin);
		grTable = (TsGrid)findViewById(R.id.grTable);

		btnDangXuat.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View view) { btnDangXuat_clicked(view);}} );
		btnDangMo.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View view) { btnDangMo_clicked(view);}} );
		btnThongKe.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View view) { btnThongKe_clicked(view); }} );
		btnThongTin.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View view) { btnThongTin_clicked(view); }} );
		lblAccount.setText(Config.UserName);
	}
	
	private void btnThongTin_clicked(View view) {
		About form = new About();
		form.show();
	}
	
	private void StartRefreshTimer() {
		if ( tmrRefreshRunning == false ) {
			if ( tmrRefresh == null ) tmrRefresh = new Handler();
			tmrRefresh.postDelayed(bwRefreshWork, 15000);
			tmrRefreshRunning = true;
		}
	}
	
	/**
	 * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
	 * chain's next run; a request already started still completes.
	 */
	private void StopRefreshTimer() {
		if ( tmrRefresh != null ) tmrRefresh.removeCallbacksAndMessages(null);
		tmrRefreshRunning = false;
	}

	@Override
	protected void onLoad() {
		// Deferred with post, so the first load runs after the area grid has been laid out.
		grKhuVuc.post( new Runnable() { @Override public void run() {
			try {
				Table dt = Cache.dtKhuVuc;
				grKhuVuc.LoadData( dt );
				// With no areas nothing loads and the timer is not started here; onResume still
				// starts it, but RefreshStatusSilent does nothing while lastKvRow is null.
				if ( dt.Rows.size() > 0 ) {
					grKhuVuc.setSelectedID(dt.Rows(0).GetID());
					LoadKhuVuc(dt.Rows(0), true, true);
					StartRefreshTimer();
				}
			} catch (Exception ex ) {
				Logger.DisplayLog(ex);
			}
		}} );
		grKhuVuc.setOnGridItemClickListener( new OnGridItemClickListener() {
			@Override
			public void OnGridItemClick(View view, Row row, int position) {
				try {
					LoadKhuVuc( row, true, true);
				} catch ( Exception ex ) {
					Logger.DisplayLog(ex);
				}
			}} );
	}
	
	protected void onStop()
	{
	    super.onStop();
	    StopRefreshTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StopRefreshTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StartRefreshTimer();
	}
	
	/**
	 * Reloads the current area with a wait dialog but without rebuilding button layout.
	 */
	private void RefreshStatus() {
		if ( lastKvRow != null ) LoadKhuVuc(lastKvRow, false, true);
	}
	
	/**
	 * Used by the timer: no wait dialog, no relayout, and an exception thrown while starting the
	 * request is dropped so the polling chain keeps going.
	 */
	private void RefreshStatusSilent() {
		if ( lastKvRow != null ) try { LoadKhuVuc(lastKvRow, false, false); } catch (Exception ex ) {}
	}
	
	Row lastKvRow;
	/**
	 * Returns at once while any wait dialog is open, so a poll never overlaps a visible load.
	 * lastKvRow is set before the request, so later polls target this area even if this request
	 * fails. reload true rebuilds positions and looks; false only updates the in-use state.
	 */
	private void LoadKhuVuc(final Row kvRow, final boolean reload, final boolean showWait ) {
		if ( No1System.waitingDialog ) return;
		lastKvRow = kvRow;
		if ( showWait ) No1System.ShowWaitDialog(No1System.ActiveContext.getString(R.string.TaiDuLieu));
		AsyncTask<String, Void, No1HttpResponse> asyncTask = new AsyncTask<String, Void, No1HttpResponse>(){
			@Override protected No1HttpResponse doInBackground(String... params) {
				return No1Http.Request("danh-sach-ban", "KhuVucId=" + kvRow.GetID() );
			}
			@Override protected void onPostExecute(No1HttpResponse res ) {
				try {
					if ( showWait ) No1System.CloseWaitDialog();
					// On lost connection the whole screen closes once the message is dismissed.
					if ( res.LostConnection ) Msg.ShowOk(No1System.ActiveContext.getString(R.string.KhongTheKetNoiToiMayChuMoiBanKiemTraLaiMang), new OnDialogCloseListener() { @Override public void OnDialogClose(Object sender, int result) { finish(); } });
					else if ( res.IsOK() ) {
						JSONObject json = new JSONObject( res.getData() );
						// The response body is a JSON object whose "Rows" and "Cols" arrays make
						// up the table list.
						Table dt = new Table(json.getJSONArray("Rows"), json.getJSONArray("Cols"));
						if ( No1Config.SuDungGiaoDienThietKe ) SetupBanTheoKhuVuc( kvRow, reload, dt );
						else SetupBanKhongTheoKhuVuc( reload, dt );
					}
				} catch (Exception ex ) {
					if ( showWait ) No1System.CloseWaitDialog();
					Logger.DisplayLog(ex);
				}
			}};
		asyncTask.execute();
	}
	
	/**
	 * Maps design coordinates to the screen. Design 1024x768 on a 1280x800 screen with a 256 px
	 * area grid gives xRate = (1280-256)/1024 = 1.0 and yRate = 800/768 ≈ 1.04, so a table at
	 * POSTOP 100 lands at 104 px.
	 */
	private void SetupBanTheoKhuVuc( Row kvRow, boolean reload, Table dt ) {
		Display d = ((WindowManager)getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		int h = displayMetrics.heightPixels;
		int w = displayMetrics.widthPixels;
		int hh = kvRow.GetInteger("HEIGHT");
		int ww = kvRow.GetInteger("WIDTH");
		// A zero or negative design size falls back to 1024x768, which also keeps the rate
		// divisions from dividing by zero.
		if ( hh <= 0 ) hh = 768;
		if ( ww <= 0 ) ww = 1024;
		// New buttons join the parent of the area grid and are placed there with AbsoluteLayout
		// params.
		ViewGroup pnMain = (ViewGroup)grKhuVuc.getParent(); 
		float xRate = (float)(w-grKhuVuc.getWidth())/ww;
		float yRate = (float)h/hh;
		int cnt = 0;
		TsButton btn = null;
		if ( dt != null ) {
			cnt = dt.Rows.size();
			for (int i=0;i<cnt;i++) {
				Row row = dt.Rows(i);
				if (i < lst.size() ) btn = lst.get(i);
				else {
					btn = new TsButton(this);
					lst.add(btn);
					pnMain.addView(btn);
					btn.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View view) { OnTableClicked((TsButton)view); }} );
				}
				// Any positive DANGSUDUNG marks the table as in use, shown through the hot state
				// with the red hot color.
				int using = row.GetInteger("DANGSUDUNG");
				if ( reload ) {
					btn.beginUpdate();
					btn.setHotColor(Color.RED);
					btn.setText(row.GetString("NAME"));
					int width = (int)(row.GetInteger("WIDTH") * xRate);
					int height = (int)(row.GetInteger("HEIGHT") * yRate);
					int posLeft = (int)(row.GetInteger("POSLEFT") * xRate);
					int posTop = (int)(row.GetInteger("POSTOP") * yRate);
					// A size that scales down to 0 becomes 10 px so the table stays visible and
					// tappable.
					if ( width == 0 ) width = 10;
					if ( height == 0 ) height = 10;
					btn.setLayoutParams(new AbsoluteLayout.LayoutParams( width, height, posLeft, posTop));
					btn.setBackColor( row.GetInteger("BACKCOLOR") );
					btn.setBorderColor( Color.WHITE);
					btn.setForeColor( row.GetInteger("FONTCOLOR"));
					float fSize = row.GetFloat("FONTSIZE");
					// A zero font size defaults to 10 before scaling.
					if ( fSize == 0 ) fSize = 10;
					btn.setFontSize( fSize * yRate * yResizeRate * 1.5f);
					btn.setButtonShape( row.GetInteger("BUTTONSHAPE"));
					btn.setNumChairs( row.GetInteger("NUMCHAIRS"));
					btn.setHot( using > 0 );
					btn.setTagRow(row);
					btn.setVisibility(View.VISIBLE);
					btn.endUpdate();
				} else {
					btn.setHot( using > 0 );
				}
			}
		}
		// Only a reload hides buttons beyond the current row count; a status-only refresh leaves
		// layout alone.
		if ( reload ) for ( int i=cnt;i<lst.size();i++) lst.get(i).setVisibility(View.INVISIBLE);
	}
	
	private void SetupBanKhongTheoKhuVuc( boolean reload, Table dt ) {
		// reload is not used here; the grid reloads from dt on every call, polls included.
		grTable.LoadData(dt, R.layout.tablescreenline, "");		
	}
	
	private void ViewOrderInTable( final String DBANID, final String TENBAN ) {
		// Polling stops while a table is being opened. It restarts when the order dialog closes,
		// where no order screen opens, or on the next onResume.
		StopRefreshTimer();
		// Stored in Config before the status request is sent; the request itself passes no table
		// id.
		Config.DBANID = DBANID;
		Config.TENBAN = TENBAN;
		No1System.ShowWaitDialog();
		(new AsyncTask<Void, Void, No1HttpResponse>() {
			@Override protected No1HttpResponse doInBackground(Void... voids) {
				return No1Http.Request("trang-thai-ban");
			}
			@Override protected void onPostExecute(No1HttpResponse res) {
				try {
					No1System.CloseWaitDialog();
					if ( res.LostConnection ) { Msg.ShowLostConnection(); StartRefreshTimer(); }
					else if ( res.IsOK() ) {
						// The response data is an order id, empty when the table has no open
						// order.
						final String TDONHANGID = res.getData();
						// The guest count prompt appears only for a table with no order and only
						// when configured; every other case opens the order with a count of 0.
						if ( TDONHANGID.length() == 0 && No1Config.BatBuocChonSoKhach ) {
							final NumberInput frmInput = new NumberInput("NHẬP SỐ KHÁCH");
							frmInput.showDialog( new OnDialogCloseListener() {
								@Override public void OnDialogClose(Object sender, int result) {
									if ( result == Activity.RESULT_OK ) ShowOrder(TDONHANGID, DBANID, TENBAN, frmInput.Value() );
									else StartRefreshTimer();
								}});
						}
						else ShowOrder(TDONHANGID, DBANID, TENBAN, 0);
					} else {
						// Any other response shows a warning built from the table name and the
						// server message, then polling resumes.
						Msg.ShowWarning("BÀN " + TENBAN + " ĐANG ĐƯỢC THAO TÁC BỞI " + res.getMessage());
						StartRefreshTimer();
					}
				} catch (Exception ex ) {
					Logger.DisplayLog(ex);
					StartRefreshTimer();
				}
			}}).execute(); 
	}
	
	private void ShowOrder( final String TDONHANGID, final String DBANID, final String TENBAN, float SoKhach) {
		try {
			// The guest count is truncated to int; the current area's DGIAMATHANGID is passed
			// along, so lastKvRow must already be set.
			final OrderAe form = new OrderAe(TDONHANGID, (int)SoKhach, DBANID, TENBAN, lastKvRow.GetString("DGIAMATHANGID"));
			// On dismiss, "unlock-table" is sent in the background; its response and any error are
			// ignored.
			form.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialogInterface) {
					(new AsyncTask<Void, Void, No1HttpResponse>() {
						@Override protected No1HttpResponse doInBackground(Void... voids) {
							No1HttpResponse response = null;
							try { response = No1Http.Request("unlock-table"); } 
							catch (Exception ex ) {}
							return response;
						}}).execute();
				}});
			// Polling restarts after the dialog, and the current area reloads with a wait dialog
			// only when the form reports changes.
			form.showDialog( new OnDialogCloseListener() {
				@Override public void OnDialogClose(Object sender, int result) {
					StartRefreshTimer();
					if ( form.IsChanged ) RefreshStatus();
				}});
		} catch (Exception ex ) {
			Logger.DisplayLog(ex);
			StartRefreshTimer();
		}
	}
	
	private void OnTableClicked(TsButton btn ) {
		try {
			// The id comes from the row attached in SetupBanTheoKhuVuc, and the name from the
			// button text, which was set from that row's NAME.
			String DBANID = btn.getTagRow().GetID();
			String TENBAN = btn.getText();
			ViewOrderInTable(DBANID, TENBAN);
		} catch (Exception ex ) {
			Logger.DisplayLog(ex);
		}
	}
	
	private void btnDangXuat_clicked(View sender) {
		// Ends this activity; onStop then clears the polling chain.
		finish();
	}
	
	private void btnDangMo_clicked(View sender) {
		try {
			final TimKiemHoaDon form = new TimKiemHoaDon();
			form.showDialog( new OnDialogCloseListener() {
				@Override public void OnDialogClose(Object sender, int result) {
					// Only an OK result opens the chosen table; cancelling leaves polling as it
					// was.
					if ( result == Activity.RESULT_OK) ViewOrderInTable(form.DBANID, form.TENBAN);
				}});
		} catch (Exception ex ) {
			Logger.DisplayLog(ex);
		}
	}

	private void btnThongKe_clicked(View sender) {
		try {
			ThongKe form = new ThongKe();
			form.show();
		} catch (Exception ex ) {
			Logger.DisplayLog(ex);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
