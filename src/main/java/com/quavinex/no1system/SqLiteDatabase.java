/*
 * Adapter that runs raw SQL strings through an Android SQLiteOpenHelper and returns results as
 * Table and Row objects. GetTable is the core query path: the first-row and first-field helpers
 * build on it, and typed getters convert the first field with ConvertTo. A failed query is logged,
 * shown as a warning and returned as null, so callers see null and do not get an exception. IDs
 * are inserted into SQL with single quotes doubled by No1System.EscapeString.
 */
package com.quavinex.no1system;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

public class SqLiteDatabase implements IDatabase {
	private SQLiteOpenHelper helper;
	
	public SqLiteDatabase(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	@Override
	public Object GetFirstField(String sql) {
		Table tbl = GetTable(sql);
		if (tbl != null) {
			Row r = tbl.Rows(0);
			if (r == null)
				return null;
			else
				return r.Get(0);
		} else 
			return null;

	}


	@Override
	public Integer GetFirstFieldInt(String sql)
	{
		return ConvertTo.Int(GetFirstField(sql));
	}
	

	@Override
	public Double GetFirstFieldDouble(String sql)
	{
		return ConvertTo.Double(GetFirstField(sql));
	}
	
	@Override
    public float GetFirstFieldDec(String sql)
            throws SQLException {
       return ConvertTo.Float(GetFirstField(sql));
	}
	
	@Override
	public String GetFirstFieldString(String sql)
	{
		return ConvertTo.String(GetFirstField(sql));
	}
	

	@Override
	public Date GetFirstFieldDate(String sql)
	{
		return ConvertTo.Date(GetFirstField(sql));
	}

	@Override
	public Date DbDate() {
		// DbDate and DbDateTime both return the device's current time.
		return new Date(Calendar.getInstance().getTime());
	}

	@Override
	public Date DbDateTime() {
		return new Date(Calendar.getInstance().getTime());
	}

	@Override
	public String GetDbPath() {
		return null;
	}

	@Override
	public String GetServerPath() {
		return null;
	}

	@Override
	public Row GetRow(String Table, String ID) {
		// The ID is escaped and quoted; a null ID is written as the word null inside the quotes.
		return GetFirstRow("SELECT * FROM " + Table + " WHERE ID = '"
				+ (ID == null ? null : No1System.EscapeString(ID)) + "'");
	}

	@Override
	public Row GetFirstRow(String sql) {
		Table tbl = GetTable(sql);
		if (tbl == null) {
			return null;
		} else {
			return tbl.Rows(0);
		}

	}

	public Table GetTable(String sql) {
		Table t_ARet = null;
		Cursor cursor = null;
		// Builds the whole Table from the cursor before the finally block closes it.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			
			cursor = db.rawQuery(sql, null);
			t_ARet = new Table(cursor);
		} catch (Exception ex) {
			// Errors are logged and shown as a warning, and null is returned.
			Log.e("NO1LIB -> " + sql, String.valueOf(ex.getMessage()));
			Msg.ShowWarning(ex.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return t_ARet;
	}
	public void ExecSql(String sql) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Unlike GetTable, this closes the database after running the statement, and errors are
		// not caught.
		db.execSQL(sql);
		db.close();
	}

	@Override
	public void ExecSql(PreparedStatement cmd) {
		
	}

	@Override
	public Table GetTable(PreparedStatement cmd) throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement GetCommand(String sql) {
		return null;
	}

	@Override
	public void Delete(String table, String id) {
		// The ID is escaped and quoted the same way as in GetRow.
		ExecSql("DELETE FROM " + table + " WHERE ID = '"
				+ (id == null ? null : No1System.EscapeString(id)) + "'");
	}
	@Override
	public Table GetAllTable(String tableName) {

		return GetTable("SELECT * FROM " + tableName);
	}
	@Override
	public Table GetAllTable(String tableName, String OrderBy) {

		return GetTable("SELECT * FROM " + tableName + " ORDER BY " + OrderBy);
	}
	@Override
	public boolean TryConnect() {
		return true;
	}
	@Override
	public IDatabase Clone() {
		return null;
	}
}
