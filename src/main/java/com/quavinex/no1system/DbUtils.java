/*
 * Database helpers built on the shared Config.Db. They check for duplicate values, generate GUIDs,
 * and compare each table's columns with a matching Info class through reflection. CanLogin always
 * returns false.
 */
package com.quavinex.no1system;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

public class DbUtils {
	
	public static boolean CanLogin(String function) {
		return false;
	}
	/**
	 * Counts rows whose field equals the value. When ID is non-empty, the row with that ID is
	 * excluded, so a record being edited does not count against itself.
	 */
	public static boolean RecordExists(String Table, String FieldName,
			String FieldValue, String ID) throws SQLException {
		String sql = "SELECT COUNT(*) FROM [" + Table + "] WHERE [" + FieldName
				+ "] = '" + No1System.EscapeString(FieldValue) + "'";
		if (ID != null && ID.length() > 0) {
			sql += " AND ID <> '" + No1System.EscapeString(ID) + "'";
		}
		return Config.Db.GetFirstFieldInt(sql) > 0;
	}

	public static String GenGuid() {
		return UUID.randomUUID().toString();
	}

	public static void AutoUpdateDb() throws SQLException, ClassNotFoundException{
		Class<?> c = Class.forName("Tables");
		 Field[] fields = c.getFields();
		 for(Field field: fields){
			 String tableName = field.getName();
			try {
				Class<?> tblCls = Class.forName(
							"com.sstc.dbinfo." + tableName + "Info");
				 String sql = "Pragma table_info([" + tableName + "])";
				Table dtColumns= Config.Db.GetTable(sql);
				boolean changed = false;
				Field[] columns = tblCls.getFields();
				if (columns.length == dtColumns.Rows.size()) {
					ArrayList<String> lst = new ArrayList<String>();
					for (int i = 0; i < dtColumns.Rows.size(); i++) {
						lst.add(dtColumns.Rows(i).GetString("name"));
					}
					for (Field column : columns) {
						String colName = column.getName();
						if (!lst.contains(colName)) {
							changed = true;
							break;
						}
					}
				} else {
					changed = true;
				}
				if (changed) {
					DropTable(tableName);
					CreateTable(tableName);
				}
			} catch (ClassNotFoundException e) {
				CreateTable(tableName);
			}
		 }
	}

	private static void CreateTable(String tableName) {
	}

	private static void DropTable(String tableName) {
	}
}
