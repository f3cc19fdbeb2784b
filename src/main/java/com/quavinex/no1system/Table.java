/*
 * Builds an in-memory table of column names and rows from a JSON array of objects plus a JSON
 * array of names, from a JDBC result set, or from an Android cursor, or starts empty. Each source
 * constructor first fills Columns and columnsMap, then hands the map to every Row it creates while
 * walking the source. Tables travel between Android components as a Parcelable by serializing the
 * map, the columns and the rows in a fixed order. Rows can be fetched by position or found by a
 * column's value.
 */
package com.quavinex.no1system;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Table implements Parcelable
{
    public ArrayList<com.quavinex.no1system.Row> Rows;
    public ArrayList<String> Columns;

    /**
     * Maps a zero-based column position to its name; every source constructor passes it to each
     * Row it creates.
     */
    private HashMap<Integer, String> columnsMap;


    public Table(JSONArray arr, JSONArray cols)
    {
        Columns = new ArrayList<>();
        columnsMap = new HashMap<>();
        Rows = new ArrayList<>();

        // If reading a name throws, that name is left out of Columns, but later names keep their
        // original index as map keys, so the map can have gaps.
        for (int i = 0; i < cols.length(); i++)
        {
            try
            {
                String colName = cols.getString(i);
                Columns.add(colName);
                columnsMap.put(i, colName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // An entry that cannot be read as an object is skipped, so Rows can be shorter than arr.
        for (int i = 0; i < arr.length(); i++)
        {
            try
            {
                JSONObject obj = arr.getJSONObject(i);
                Row row = new com.quavinex.no1system.Row(obj, columnsMap);
                Rows.add(row);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Table(ResultSet resultSet) throws SQLException
    {
        Columns = new ArrayList<>();
        columnsMap = new HashMap<>();

        ResultSetMetaData metaData = resultSet.getMetaData();

        // JDBC column indexes start at 1, so map key 0 holds the name read with index 1, keeping
        // keys zero-based like the cursor path.
        for (int i = 0; i < metaData.getColumnCount(); i++)
        {
            String colName = metaData.getColumnName(i + 1);
            Columns.add(colName);
            columnsMap.put(i, colName);
        }

        Rows = new ArrayList<>();

        while (resultSet.next())
        {
            Row row = new Row(resultSet, metaData, columnsMap);
            Rows.add(row);
        }
        // The result set is consumed and closed here, so callers cannot reuse it afterwards.
        resultSet.close();
    }

    public Table(Cursor cursor)
    {
        Columns = new ArrayList<>();
        columnsMap = new HashMap<>();

        for (int i = 0; i < cursor.getColumnCount(); i++)
        {
            String colName = cursor.getColumnName(i);
            Columns.add(colName);
            columnsMap.put(i, colName);
        }

        Rows = new ArrayList<>();

        // moveToFirst returns false for an empty cursor, leaving Rows empty; the cursor is closed
        // either way.
        if (cursor.moveToFirst())
        {
            do
            {
                Row row = new Row(cursor, columnsMap);
                Rows.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public Table()
    {
        Rows = new ArrayList<>();
        Columns = new ArrayList<>();
        columnsMap = new HashMap<>();
    }

    /**
     * Out-of-range positions such as -1 or Rows.size() yield null instead of throwing.
     */
    public Row Rows(int iRow)
    {
        if (iRow >= 0 && iRow < Rows.size())
            return Rows.get(iRow);

        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads must follow the order writeToParcel writes: map, then columns, then rows.
     */
    public Table (Parcel parcel)
    {
        columnsMap = (HashMap<Integer, String>) parcel.readSerializable();
        Columns = (ArrayList<String>) parcel.readSerializable();
        Rows = (ArrayList<Row>) parcel.readSerializable();
    }

    public static final Parcelable.Creator<Table> CREATOR = new Parcelable.Creator<Table>()
    {
        public Table createFromParcel(Parcel parcel)
        {
            return new Table(parcel);
        }

        public Table[] newArray(int size)
        {
            return new Table[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeSerializable(columnsMap);
        parcel.writeSerializable(Columns);
        parcel.writeSerializable(Rows);
    }

    @Override
    public String toString()
    {
        return Rows == null ? "null" : String.valueOf(Rows.size()) + " rows";
    }

    /**
     * Scans rows in order and returns the first whose text in column iName has the same content as
     * value, or null when no row matches.
     */
    public Row findRow(String iName, String value){

        for (Row row : Rows) {
            if (row.GetString(iName).contentEquals(value))
                return row;
        }
        return null;
    }
}
