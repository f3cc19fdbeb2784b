package com.selrefen.pos;

/**
 * Item group codes from 0 to 4; the fields are not final, so their values can be changed at run
 * time.
 */
public class KhuyenMaiMatHang {
    //Tat ca
    public static int TatCa=0;
    //Do an
    public static int DoAn=1;
    //Do uong
    public static int DoUong=2;
    //Do khac
    public static int DoKhac=3;
    //Danh muc
    public static int DanhMuc=4;
}
