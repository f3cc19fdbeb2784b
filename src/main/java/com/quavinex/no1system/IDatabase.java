/*
 * Database access contract. It runs SQL as plain text or as prepared statements, and reads results
 * as a Table, a single Row, or the first field of the first row converted to a chosen type.
 * DbUtils reaches it through Config.Db. Clone returns a separate IDatabase instance.
 */
package com.quavinex.no1system;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IDatabase {

	Row GetRow(String table, String id) throws SQLException;

	PreparedStatement GetCommand(String sql) throws SQLException;

	/**
	 * The string form declares no SQLException, unlike the prepared-statement form.
	 */
	void ExecSql(String sql);

	void ExecSql(PreparedStatement cmd) throws SQLException;

	Table GetTable(String sql) throws SQLException;

	Row GetFirstRow(String sql) throws SQLException;

	Object GetFirstField(String sql) throws SQLException;


	String GetFirstFieldString(String sql) throws SQLException;

	float GetFirstFieldDec(String sql) throws SQLException;

	Double GetFirstFieldDouble(String sql) throws SQLException;
	
	Integer GetFirstFieldInt(String sql) throws SQLException;

	Date DbDate() throws SQLException;

	Date DbDateTime() throws SQLException;

	Table GetAllTable(String tableName) throws SQLException;

	Table GetAllTable(String tableName, String orderby) throws SQLException;

	String GetServerPath();

	void Delete(String tblName, String id);

	String GetDbPath();

	boolean TryConnect();

	Date GetFirstFieldDate(String sql) throws SQLException;

	Table GetTable(PreparedStatement cmd) throws SQLException;

	IDatabase Clone();
}
