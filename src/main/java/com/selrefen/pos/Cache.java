package com.selrefen.pos;

import android.graphics.Bitmap;

import com.quavinex.no1system.Table;

import java.util.HashMap;

public class Cache {
    public static Table dtKhuVuc;
    public static HashMap<String, Bitmap> AnhKhuVuc;
    public static Table dtNhomMatHang;
    public static Table dtMatHang;
}
