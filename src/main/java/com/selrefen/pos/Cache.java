/*
 * Keeps static tables and a name-to-bitmap map shared across screens; ChonBan reads dtKhuVuc,
 * which must already be filled.
 */
package com.selrefen.pos;

import android.graphics.Bitmap;

import com.quavinex.no1system.Row;
import com.quavinex.no1system.Table;

import java.util.HashMap;
import java.util.Map;

public class Cache {
    public static Table dtKhuVuc;
    public static HashMap<String, Bitmap> AnhKhuVuc;
    public static Table dtNhomMatHang;
    public static Table dtMatHang;

    /** A new Table with the rows of dt whose fields equal every value of filter. */
    public static Table FilterTable(Table dt, Map<String, String> filter) {
        Table res = new Table();
        // The result reuses the same Row objects rather than copies, and an empty filter matches
        // every row.
        res.Columns.addAll(dt.Columns);
        for (Row row : dt.Rows) {
            boolean match = true;
            for (Map.Entry<String, String> e : filter.entrySet())
                match &= row.GetString(e.getKey()).equals(e.getValue());
            if (match)
                res.Rows.add(row);
        }
        return res;
    }
}
