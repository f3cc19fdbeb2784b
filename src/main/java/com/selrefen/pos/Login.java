/*
 * Runs the app's login screen, which switches between a numeric ID keypad and a user-name/password
 * form. onCreate inflates the layout and calls BindControls, which wires the buttons, restores the
 * saved checkbox states and credentials from SystemSettings, may schedule an automatic login, and
 * then applies the saved mode through SetLoginByID. A login runs in three steps. DoLogin first
 * fetches license data in the background. It then checks the license on the UI thread, checks the
 * input with IsValid, and finally runs a second background request. That request fills Config,
 * No1Config and Cache and then opens the next screen. The userID field holds the keypad digits
 * between these steps.
 */
package com.selrefen.pos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;

import com.selrefen.classes.No1Config;
import com.selrefen.classes.No1Http;
import com.selrefen.classes.No1HttpResponse;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.Logger;
import com.quavinex.no1system.Msg;
import com.quavinex.no1system.No1System;
import com.quavinex.no1system.OnDialogCloseListener;
import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;
import com.quavinex.no1system.TsActivity;
import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsCheckBox;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;
import com.quavinex.no1system.TsTextBox;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class Login extends TsActivity {
	private static final int REG_UNREG=0;
	private static final int REG_REGISTERED=1;	
	/**
	 * Holds the digits entered on the keypad, with one bullet per digit shown in lblID. Back
	 * clears it, and so does every finished login attempt, whether it succeeds or fails.
	 */
	private String userID;
	private TsButton btnID;
	private TsButton btnUserPass;
	private TsLabel lblTitle;
	private TsButton btnConfig;
	private TsButton btnNext;
	private TsButton btn0;
	private TsButton btnBack;
	private TsButton btn9;
	private TsButton btnQuit;
	private TsButton btn8;
	private TsLabel lblError;
	private TsLabel lblID;
	private TsButton btn7;
	private TsLabel lblPhienBan;
	private TsButton btn6;
	private TsLabel lblBanQuyen;
	private TsButton btn5;
	private TsButton btn1;
	private TsButton btn4;
	private TsButton btn2;
	private TsButton btn3;
	private TsTextBox txtPass;
	private TsTextBox txtUser;
	private TsButton btnNhapLai;
	private TsButton btnDangNhap;
	private TsCheckBox chkNhoMatKhau;
	private TsCheckBox chkTuDongDangNhap;
	private TsLabel lblMatKhau;
	private TsLabel lblTaiKhoan;
	private TsLabel lblMacDinh;
	private TsPicture ptImage;
	/**
	 * BindControls must run right after setContentView, because txtPass and ptImage are only
	 * assigned inside it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);		
		BindControls();
		userID="";
		txtPass.PasswordMode = true;
		ptImage.setVisibility(TsPicture.INVISIBLE);
	}
	/**
	 * Besides looking up views, this restores saved options, may start the auto-login timer and
	 * applies the login mode, so it depends on the layout already being set.
	 */
	private void BindControls()
	{
		lblTaiKhoan=(TsLabel)findViewById(R.id.lblTaiKhoan);
		lblMatKhau=(TsLabel)findViewById(R.id.lblMatKhau);
		lblMacDinh=(TsLabel)findViewById(R.id.lblMacDinh);
		chkNhoMatKhau=(TsCheckBox)findViewById(R.id.chkNhoMatKhau);
		chkTuDongDangNhap=(TsCheckBox)findViewById(R.id.chkTuDongDangNhap);
		txtPass=(TsTextBox)findViewById(R.id.txtPass);
		txtUser=(TsTextBox)findViewById(R.id.txtUser);
		btnNhapLai=(TsButton)findViewById(R.id.btnNhapLai);
		btnDangNhap=(TsButton)findViewById(R.id.btnDangNhap);
		btnID=(TsButton)findViewById(R.id.btnID);
		btnUserPass=(TsButton)findViewById(R.id.btnUserPass);
		lblTitle=(TsLabel)findViewById(R.id.lblTitle);
		btnConfig=(TsButton)findViewById(R.id.btnConfig);
		btnNext=(TsButton)findViewById(R.id.btnNext);
		btn0=(TsButton)findViewById(R.id.btn0);
		btnBack=(TsButton)findViewById(R.id.btnBack);
		btn9=(TsButton)findViewById(R.id.btn9);
		btnQuit=(TsButton)findViewById(R.id.btnQuit);
		btn8=(TsButton)findViewById(R.id.btn8);
		lblError=(TsLabel)findViewById(R.id.lblError);
		lblID=(TsLabel)findViewById(R.id.lblID);
		btn7=(TsButton)findViewById(R.id.btn7);
		lblPhienBan=(TsLabel)findViewById(R.id.lblPhienBan);
		btn6=(TsButton)findViewById(R.id.btn6);
		lblBanQuyen=(TsLabel)findViewById(R.id.lblBanQuyen);
		btn5=(TsButton)findViewById(R.id.btn5);
		btn1=(TsButton)findViewById(R.id.btn1);
		btn4=(TsButton)findViewById(R.id.btn4);
		btn2=(TsButton)findViewById(R.id.btn2);
		btn3=(TsButton)findViewById(R.id.btn3);
		ptImage=(TsPicture)findViewById(R.id.ptImage);
		btnConfig.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnConfig_clicked(v);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnNext_clicked(v);				
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnBack_clicked(v);				
			}
		});
		btnQuit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnQuit_clicked(v);				
			}
		});
		// All ten digit buttons share the same handler, which reads the digit from the pressed
		// button's own text.
		TsButton[] btns = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
		for(final TsButton btn : btns)
		{
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a failed entry, the first new digit hides the error and shows the ID
					// label again. For example, pressing 4 and then 7 leaves userID as "47" and
					// lblID showing two bullets.
					if(lblError.getVisibility()==View.VISIBLE)
					{
						lblError.setVisibility(View.INVISIBLE);
						lblID.setVisibility(View.VISIBLE);
					}
					lblID.setText(lblID.getText()+ "\u2022");
					userID+=((TsButton)v).getText();
				}
			});
		}		
		lblError.setVisibility(View.INVISIBLE);
		btnID.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetLoginByID(true, true);
			}
		});
		btnUserPass.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetLoginByID(false, true);
			}
		});
		btnNhapLai.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				txtPass.setText("");
			}
		});
		btnDangNhap.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The options are saved before the login starts. If "remember password" is
				// unchecked, the stored user and password are blanked.
				SystemSettings.SetAutoLogin(chkTuDongDangNhap.getChecked());
				SystemSettings.SetRememberPass(chkNhoMatKhau.getChecked());
				if(chkNhoMatKhau.getChecked())
				{
					SystemSettings.SetLastPassword(txtPass.getText());
					SystemSettings.SetLastUser(txtUser.getText());
				}
				else
				{
					SystemSettings.SetLastPassword("");
					SystemSettings.SetLastUser("");
				}
				DoLogin(false);				
			}
		});
		
		// When credentials are not remembered, the user box is prefilled with "Admin" and the
		// password is left empty.
		chkNhoMatKhau.setChecked(SystemSettings.IsRememberPass());
		chkTuDongDangNhap.setChecked(SystemSettings.IsAutoLogin());
		if(chkNhoMatKhau.getChecked())
		{
			txtUser.setText(SystemSettings.GetLastUser());
			txtPass.setText(SystemSettings.GetLastPassword());
		}
		else
		{
			txtUser.setText("Admin");
			txtPass.setText("");
		}
		// Auto-login applies only in user/password mode. The timer runs for 1000 ms and ignores
		// its 1 ms ticks. onFinish then clicks the login button, so the automatic login saves
		// settings and calls DoLogin(false) exactly like a manual click.
		if(chkTuDongDangNhap.getChecked() && !SystemSettings.IsLoginByID())
		{
			CountDownTimer tmr = new CountDownTimer(1000, 1) {
				
				@Override
				public void onTick(long millisUntilFinished) {					
				}
				
				@Override
				public void onFinish() {
					btnDangNhap.performClick();
				}
			};
			tmr.start();
		}
		// updateSettings is false here, so restoring the saved mode does not write it back to
		// settings.
		SetLoginByID(SystemSettings.IsLoginByID(), false);
	}
	/**
	 * true shows the digit keypad with Next and Back and hides every user/password control; false
	 * does the reverse. vishow and vihide are always opposite visibilities. Both modes highlight
	 * their own mode button and set a matching title.
	 */
	private void SetLoginByID(boolean value, boolean updateSettings)
	{
		int vishow = value ? View.VISIBLE: View.INVISIBLE;
		int vihide = !value ? View.VISIBLE : View.INVISIBLE;
		btnID.setHot(value);
		btnUserPass.setHot(!value);
		txtUser.setVisibility(vihide);
		txtPass.setVisibility(vihide);
		btnDangNhap.setVisibility(vihide);
		btnNhapLai.setVisibility(vihide);
		lblTaiKhoan.setVisibility(vihide);
		lblMatKhau.setVisibility(vihide);
		lblMacDinh.setVisibility(vihide);
		chkNhoMatKhau.setVisibility(vihide);
		chkTuDongDangNhap.setVisibility(vihide);
		btn0.setVisibility(vishow);
		btn1.setVisibility(vishow);
		btn2.setVisibility(vishow);
		btn3.setVisibility(vishow);
		btn4.setVisibility(vishow);
		btn5.setVisibility(vishow);
		btn6.setVisibility(vishow);
		btn7.setVisibility(vishow);
		btn8.setVisibility(vishow);
		btn9.setVisibility(vishow);
		btnNext.setVisibility(vishow);
		btnBack.setVisibility(vishow);
		// The error text is cleared whenever the mode changes, so a message from the other mode
		// does not stay on screen.
		lblError.setText("");
		lblTitle.setText(value ? getString(R.string.NhapSoIdCuaBanDeDangNhap) : getString(R.string.NhapTaiKhoanCuaBanDeDangNhap));
		if(updateSettings)
			SystemSettings.SetLoginByID(value);
	}
	private void btnConfig_clicked(View sender)
	{
		ConnectionSetting form = new ConnectionSetting();
		form.show();
	}	
	/**
	 * Returns false and shows an info message when no server name is set. In ID mode at least one
	 * digit is required. In user mode only the user name must be non-empty, so an empty password
	 * passes. A failed check replaces lblID with the error label.
	 */
	private boolean IsValid(boolean loginByID)
	{
		boolean result = false;		
		String serverName = SystemSettings.GetServerName();
		if(serverName.length()==0)
		{			
			Msg.ShowInfo(getString(R.string.BanChuaThietLapKetNoiToiMayChu));
		}
		else
		{
			if(loginByID)
			{
				if(userID.length()==0)
				{
					lblID.setVisibility(View.INVISIBLE);
					lblError.setText(getString(R.string.NhapSoIdCuaBanDeDangNhap));
					lblError.setVisibility(View.VISIBLE);					
					return result;
				}
			}
			else
			{
				if(txtUser.getText().length()==0)
				{
					lblID.setVisibility(View.INVISIBLE);
					lblError.setText(getString(R.string.NhapTaiKhoanCuaBanDeDangNhap));
					lblError.setVisibility(View.VISIBLE);					
					return result;
				}
			}
			result = true;
		}
		return result;
	}	
	private void btnNext_clicked(View sender)
	{		
		DoLogin(true);
	}
	/**
	 * A wait dialog covers both requests. The first onPostExecute closes it, and the second task
	 * closes it again when it finishes.
	 */
	private void DoLogin(final boolean loginByID)
	{
		No1System.ShowWaitDialog(getString(R.string.DangThucHien));
		new AsyncTask<String, Void, No1HttpResponse>(){

			@Override
			protected No1HttpResponse doInBackground(String... params) {
				No1HttpResponse res = null;
				try
				{
					// Any exception is logged and null is returned; onPostExecute then displays
					// the log instead of continuing.
					res = No1Http.Request("dang-ky");
				}
				catch (Exception ex)
				{
					Logger.SetErrorLog(ex);
				}
				return res;
			}
			
			@Override
			protected void onPostExecute(No1HttpResponse res) {
				No1System.CloseWaitDialog();
				if(res==null)
				{
					Logger.DisplayLog();
				}
				else
				{
					// A lost connection is checked before IsOK, so it gets its own message instead
					// of the server's warning.
					if(res.LostConnection)
						Msg.ShowLostConnection();
					else if(res.IsOK())
					{
						try
						{
							JSONObject json = new JSONObject(res.getData());
							Config.LicMode = json.getInt("LicMode");
							Config.DayLefts = json.getInt("DayLefts");
							boolean next = true;
							// License mode 0: trial limited by remaining days; 1: device-bound key
							if(Config.LicMode==0)
							{
								// A DayLefts value of 0 still passes; only a negative count blocks
								// the login. A LicMode other than 0 or 1 leaves next true and lets
								// the login proceed.
								if(Config.DayLefts<0)
									next=false;
							}
							else if(Config.LicMode==1)
							{
								boolean isRightKey = IsValidKey(SystemSettings.GetLicKey(), No1System.GetDeviceId());
								if(!isRightKey)
								{
									next = false;
								}								
							}
							// When the license check fails, the About dialog is shown with an
							// empty close listener, and the login goes no further.
							if(!next)
							{
								About form = new About();
								form.showDialog(new OnDialogCloseListener() {
									
									@Override
									public void OnDialogClose(Object sender, int result) {
									}
								});								
							}
							else
							{
								// If the input check fails, nothing more runs, because IsValid has
								// already shown its message.
								if(IsValid(loginByID))
								{
									new AsyncTask<String, Void, String>(){

										@Override
										protected String doInBackground(String... params) {
											String error = "";
											try
											{
												// In ID mode taikhoan is sent empty and the keypad
												// digits go in matkhau. In user mode the text boxes
												// supply both values.
												No1HttpResponse res = No1Http.Request("dang-nhap-new", "taikhoan=" + (loginByID ? "" : txtUser.getText()),
														"matkhau=" + (loginByID ? userID : txtPass.getText()));
												if(res.IsOK())
												{													
														// A missing or mistyped JSON key throws here. The
														// exception is turned into the error string below,
														// and any fields assigned before it keep their new
														// values.
														JSONObject json = new JSONObject(res.getData());
														Config.UserID = json.getString("UserId");
														Config.UserName = json.getString("UserName");
														Config.IsAdmin = json.getBoolean("IsAdmin");
														No1Config.PasswordGiamDo =json.getString("PasswordGiamDo");
														No1Config.CoTienGio =json.getBoolean("CoTienGio");
														No1Config.CoThueSuat =json.getBoolean("CoThueSuat");
														No1Config.CoPhiDichVu =json.getBoolean("CoPhiDichVu");
														No1Config.SuDungGiaoDienThietKe = json.getBoolean("SuDungGiaoDienThietKe");
														No1Config.NhapMatKhauGiamDo = json.getBoolean("NhapMatKhauGiamDo");
														No1Config.SuDungChucNangInXuongBep = json.getBoolean("SuDungChucNangInXuongBep");
														No1Config.TuDongInPhaCheSauKhiGoiMon = json.getBoolean("TuDongInPhaCheSauKhiGoiMon");
														No1Config.BatBuocInKhiThanhToan = json.getBoolean("BatBuocInKhiThanhToan");
														No1Config.GopChungChietKhauLamMot = json.getBoolean("GopChungChietKhauLamMot");
														No1Config.ChoPhepInTamTinh = json.getBoolean("ChoPhepInTamTinh");
														No1Config.NhapSoLuongKhiChonMatHang = json.getBoolean("NhapSoLuongKhiChonMatHang");
														No1Config.DuocChuyenBan = json.getBoolean("DuocChuyenBan");
														No1Config.DuocGopBan = json.getBoolean("DuocGopBan");
														No1Config.DuocThanhToan = json.getBoolean("DuocThanhToan");
														No1Config.DuocGiamGia = json.getBoolean("DuocGiamGia");
														No1Config.HuyHoaDon = json.getBoolean("HuyHoaDon");
														No1Config.ChuyenMatHangSangHoaDonKhac = json.getBoolean("ChuyenMatHangSangHoaDonKhac");
														No1Config.ThayDoiGiamGiaTongHoaDon = json.getBoolean("ThayDoiGiamGiaTongHoaDon");
														No1Config.SuDungManHinhBep = json.getBoolean("SuDungManHinhBep");
														No1Config.BatBuocNhapNhanVienBanHang = json.getBoolean("BatBuocNhapNhanVienBanHang");
														No1Config.XemDonGiaTrongHoaDonBanHang = json.getBoolean("XemDonGiaTrongHoaDonBanHang");
														// This flag is always forced to false, whatever the
														// server sends.
														No1Config.BatBuocChonSoKhach = false;					
														No1Config.SuDungGia2 = json.getBoolean("SuDungGia2");
														No1Config.SuDungGia3 = json.getBoolean("SuDungGia3");
														No1Config.SuDungGia4 = json.getBoolean("SuDungGia4");
														
														No1Config.DienGiaiGia2 = json.getString("DienGiaiGia2");
														No1Config.DienGiaiGia3 = json.getString("DienGiaiGia3");
														No1Config.DienGiaiGia4 = json.getString("DienGiaiGia4");											
														
														// Each of the three tables is built from the "Rows"
														// and "Cols" arrays of its JSON object.
														JSONObject objKhuVuc = json.getJSONObject("KhuVuc");
														Cache.dtKhuVuc = new Table(objKhuVuc.getJSONArray("Rows"), objKhuVuc.getJSONArray("Cols"));
														
														JSONObject objNhomHang = json.getJSONObject("NhomHang");
														Cache.dtNhomMatHang = new Table(objNhomHang.getJSONArray("Rows"), objNhomHang.getJSONArray("Cols"));
														
														JSONObject objMatHang = json.getJSONObject("MatHang");
														Cache.dtMatHang = new Table(objMatHang.getJSONArray("Rows"), objMatHang.getJSONArray("Cols"));
														
														// A new map is created on every login. Icons are
														// keyed by DBIEUTUONGID and downloaded from the
														// server on port 6868. An id shared by several areas
														// is fetched only once, because of the containsKey
														// check.
														Cache.AnhKhuVuc = new HashMap<String, Bitmap>();
														for(Row kv: Cache.dtKhuVuc.Rows)
														{															
															String IconId = kv.GetString("DBIEUTUONGID");
															URL url = new URL("http://" + SystemSettings.GetServerName()+":6868/anh-khu-vuc?Id=" + IconId);
															if(!Cache.AnhKhuVuc.containsKey(IconId))
															{																
																HttpURLConnection conn = (HttpURLConnection)url.openConnection();
								            		            conn.setDoInput(true);
								            		            conn.connect();
								            		            InputStream is = conn.getInputStream();
								            		            BitmapFactory.Options options = new BitmapFactory.Options();
								            					// decodeStream returns null for data it cannot
								            					// decode. That null is stored too, so the id is not
								            					// fetched again during this login.
								            					Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
								            					is.close();
								            					Cache.AnhKhuVuc.put(IconId, bmp);
																
															}															
														}														
												}
												else
												{
													// A response that is not OK ends the step with the
													// server's message as the error.
													error = res.getMessage();
												}
											}
											catch (Exception ex)
											{
												error = ex.toString();
											}
											return error;
										}										
										@Override
										protected void onPostExecute(String error) {
											No1System.CloseWaitDialog();
											// In either mode, any non-empty error shows a warning,
											// shows the ID error text and clears the keypad entry.
											if(error.length()>0)
											{
												Msg.ShowWarning(error);
												lblError.setText(getString(R.string.IdKhongDungMoiBanNhapLai));
												lblError.setVisibility(View.VISIBLE);
												lblID.setVisibility(View.INVISIBLE);
												userID = "";
												lblID.setText("");
											}
											else
											{
												userID = "";
												lblID.setText("");
												// The kitchen screen opens when the server enables
												// it; otherwise the table screen opens.
												if(No1Config.SuDungManHinhBep)
													No1System.StartActivity(ManHinhBep.class);
												else
													No1System.StartActivity(TableScreen.class);
											}											
										}
									}.execute();
								}
							}
						}
						catch (Exception ex)
						{
							Logger.SetErrorLog(ex);
							Logger.DisplayLog();
						}						
					}
					else
					{
						Msg.ShowWarning(res.getMessage());
					}
				}
			}
		}.execute();		
	}
	/**
	 * Back clears the whole ID entry, not just the last digit, and hides any error.
	 */
	private void btnBack_clicked(View sender) 
	{
		lblError.setVisibility(View.INVISIBLE);
		lblID.setVisibility(View.VISIBLE);
		lblID.setText("");
		userID = "";
	}
	/**
	 * Quit only finishes this activity.
	 */
	private void btnQuit_clicked(View sender)
	{
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	// Checks a three-part license key against the machine code using a weighted digit sum and CRC32
	private boolean IsValidKey(String key, long machineCode)
	{
		// An empty key is rejected. Otherwise the key must split on "-" into exactly three parts,
		// and only the middle part is used in the check.
		if(key.length()==0)
		{
			return false;
		}
		else
		{
			String[] vals = key.split("-");
			if(vals.length==3)
			{
				try
				{
					long test = 0;
					long runVal = machineCode;
					int weight = 1;
					// Each decimal digit of machineCode is weighted by its position from the
					// right, starting at 1. For example, 345 gives 5*1 + 4*2 + 3*3 = 22. A zero or
					// negative machineCode gives 0.
					while(runVal>0)
					{
						test+= weight * (runVal%10);
						weight++;
						runVal = runVal/10;
					}
					// Both the sum and the difference are tried. For example, with a middle part
					// of "100" and test 22, the CRC32 values of "122" and "-78" are compared, and
					// the key passes if either one equals testValue.
					long val = Long.parseLong(vals[1]) + test;
					long val2 = -Long.parseLong(vals[1]) + test;
					long testValue = 1391251060l;
					if(No1System.CalcCrc32(String.valueOf(val))!=testValue && No1System.CalcCrc32(String.valueOf(val2))!=testValue)
					{
						return false;
					}
					return true;			
				}
				catch (Exception ex)
				{
					// A middle part that is not a valid long, or any other exception, rejects the
					// key.
					return false;
				}
			}
		}
		return false;
	}
}
