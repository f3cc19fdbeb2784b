/*
 * Holds process-wide settings as public static fields that any class can read or overwrite;
 * nothing in this class loads or saves them, so each keeps its declared default until other code
 * assigns it. Every boolean starts false except BatBuocChonSoKhach, and every string starts empty.
 */
package com.selrefen.classes;

public class No1Config {
	public static boolean CoTienGio = false;
	public static boolean CoThueSuat = false;
	public static boolean CoPhiDichVu = false;
	public static boolean SuDungGiaoDienThietKe = false;
	public static boolean NhapMatKhauGiamDo = false;
	public static String PasswordGiamDo = "";
	public static boolean ChoPhepKhachNo = false;
	public static boolean SuDungChucNangInXuongBep = false;
	public static boolean TuDongInPhaCheSauKhiGoiMon = false;
	public static boolean BatBuocInKhiThanhToan = false;
	public static boolean GopChungChietKhauLamMot = false;
	public static boolean NhapSoLuongKhiChonMatHang = false;
	public static boolean ChoPhepInTamTinh = false;
	public static boolean DuocChuyenBan = false;
	public static boolean DuocGopBan = false;
	public static boolean HuyHoaDon = false;
	public static boolean DuocThanhToan = false;
	public static boolean DuocGiamGia = false;
	public static boolean ChuyenMatHangSangHoaDonKhac = false;
	public static boolean SuDungManHinhBep = false;
	public static boolean ThayDoiGiamGiaTongHoaDon = false;
	public static boolean BatBuocNhapNhanVienBanHang = false;
	/**
	 * Read by OrderLine.onDraw on every redraw to decide whether the amount column is drawn.
	 */
	public static boolean XemDonGiaTrongHoaDonBanHang = false;
	/**
	 * The only flag that starts true, so it stays on until other code clears it.
	 */
	public static boolean BatBuocChonSoKhach = true;
	public static boolean TraSua = false;
	
	/**
	 * These three switches share their number suffix with the three strings below.
	 */
	public static boolean SuDungGia2 = false;
	public static boolean SuDungGia3 = false;
	public static boolean SuDungGia4 = false;

	public static String DienGiaiGia2 = "";
	public static String DienGiaiGia3 = "";
	public static String DienGiaiGia4 = "";

}
