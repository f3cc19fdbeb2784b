/*
 * Binds a list of form fields to the columns of one database table, so that one record can be
 * loaded into controls and read back from them. Each mapping pairs a column name with an optional
 * control; a mapping without a control keeps its value in memory instead. GetDataToFill builds a
 * query over every mapped column and returns the first row, and Fill pushes that row into the
 * mappings and remembers the record ID. Update then collects the current non-null values into a
 * Row for the same table and ID. The typed getters read single values by column name.
 */
package com.quavinex.no1system;

import java.sql.SQLException;
import java.util.ArrayList;

public class Mapper {

	/**
	 * ID of the loaded record, set by Fill; a blank value means a new record, and Update replaces
	 * it with the ID the Row reports.
	 */
	private String ID;

	private String table;

	/**
	 * Mappings in the order they were added; that order sets the column order of the SELECT, and
	 * lookups by name stop at the first case-insensitive match.
	 */
	private ArrayList<MapperItem> lst;

	public Mapper(String table) {
		this.table = table;
		this.lst = new ArrayList<MapperItem>();
	}

	public void AddMap(INo1Control view, String fieldName) {
		this.lst.add(new MapperItem(view, fieldName));
	}

	public void AddMap(String fieldName) {
		this.lst.add(new MapperItem(fieldName));
	}

	/**
	 * The result must come from here for Fill to work on TsLabel columns, because only this query
	 * supplies the extra _NAME columns.
	 */
	public Row GetDataToFill(String ID) throws SQLException {
		return Config.Db.GetFirstRow(GetLoadSql(ID));
	}

	/**
	 * Example: table ITEM mapped to NAME and to UNIT, where UNIT's control is a TsLabel with ref
	 * table UNITS, gives SELECT ID, NAME, UNIT, (SELECT NAME FROM UNITS WHERE ID = ITEM.UNIT) AS
	 * UNIT_NAME FROM ITEM WHERE ID = '...'.
	 */
	private String GetLoadSql(String ID) {
		String sql = "SELECT ID";

		for (int i = 0; i < this.lst.size(); i++) {
			MapperItem itm = this.lst.get(i);

			sql += ", " + itm.fieldName;
			//find NAME value in REF table
			if (itm.view instanceof TsLabel) {
				String refTable = ((TsLabel) itm.view).getRefTable();
				// The subquery reads the display name from the ref table, keyed by this row's
				// column value, and aliases it as the column name plus _NAME.
				if (refTable.length() > 0)
					sql += ", (SELECT NAME FROM " + refTable + " WHERE ID = " + this.table + "." + itm.fieldName + ") AS " + itm.fieldName + "_NAME";
			}

		}

		// quotes are doubled so the ID stays inside the SQL literal
		return sql + " FROM " + this.table + " WHERE ID = '" + String.valueOf(ID).replace("'", "''") + "'";
	}

	/**
	 * ID must be non-null. With a blank ID no control is touched and only the ID is stored,
	 * marking the mapper as holding a new record.
	 */
	public void Fill(String ID, Row row) {

		if (ID.length() > 0) {
			for (int i = 0; i < this.lst.size(); i++) {
				MapperItem itm = this.lst.get(i);

				// TsLabels bound to a ref table get both the stored code and its looked-up name;
				// every other mapping gets the raw column value.
				if (itm.view instanceof TsLabel) {
					String refTable = ((TsLabel) itm.view).getRefTable();
					if (refTable.length() > 0)
						((TsLabel) itm.view).SetValue(row.GetString(itm.fieldName), row.GetString(itm.fieldName + "_NAME"));
					else
						itm.SetValue(row.Get(itm.fieldName));
				}
				else
					itm.SetValue(row.Get(itm.fieldName));
			}
		}
		this.ID = ID;
	}

	/**
	 * Run Fill first so that ID is set. Mappings whose value is null are skipped, so their columns
	 * are not put into the Row.
	 */
	public void Update() throws SQLException {

		Row row = new Row(this.table, this.ID);

		for (int i = 0; i < this.lst.size(); i++) {
			MapperItem itm = this.lst.get(i);

			if (itm.GetValue() != null)
				row.Put(itm.fieldName, itm.GetValue());

		}

		//them ID neu la them moi
		if (this.ID.length() == 0)
			this.ID = row.GetID();

	}

	public String GetID() {
		return this.ID;
	}

	/**
	 * Only the first mapping whose name matches without regard to case is set; an unknown name
	 * does nothing.
	 */
	public void SetValue(String fieldName, Object value) throws SQLException {
		for (int i = 0; i < this.lst.size(); i++) {
			MapperItem itm = this.lst.get(i);

			if (itm.fieldName.equalsIgnoreCase(fieldName)) {
				itm.SetValue(value);
				break;
			}
		}
	}

	public void RemoveMap(String fieldName) {
		for (int i = 0; i < this.lst.size(); i++) {
			MapperItem itm = this.lst.get(i);

			if (itm.fieldName.equalsIgnoreCase(fieldName)) {
				this.lst.remove(i);
				break;
			}
		}
	}

	/**
	 * Unlike SetValue and RemoveMap, a name that matches no mapping is an error here rather than
	 * being ignored.
	 */
	public Object GetValue(String fieldName) throws Exception {

		for (int i = 0; i < this.lst.size(); i++) {
			MapperItem itm = this.lst.get(i);

			if (itm.fieldName.equalsIgnoreCase(fieldName))
				return itm.GetValue();
		}
		throw new Exception("FIELD '" + fieldName + "' NOT FOUND");
	}

	/**
	 * These typed getters pass the raw value to ConvertTo, so they throw the same not-found
	 * exception as GetValue.
	 */
	public int GetIntValue(String fieldName) throws Exception {
		return ConvertTo.Int(this.GetValue(fieldName));
	}

	public String GetStringValue(String fieldName) throws Exception {
		return ConvertTo.String(this.GetValue(fieldName));
	}

	public float GetDecValue(String fieldName) throws Exception {
		return ConvertTo.Float(this.GetValue(fieldName));
	}

	public Date GetDateValue(String fieldName) throws Exception {
		return ConvertTo.Date(this.GetValue(fieldName));
	}

	/**
	 * One column mapping; when view is null, the value lives in the object field instead of a
	 * control.
	 */
	class MapperItem {
		public INo1Control view;
		public String fieldName;
		public Object object;

		public MapperItem(INo1Control control, String fieldName) {
			this.view = control;
			this.fieldName = fieldName;
		}

		public MapperItem(String fieldName) {
			this.fieldName = fieldName;
		}

		public MapperItem(String fieldName, Object object) {
			this.fieldName = fieldName;
			this.object = object;
		}

		/**
		 * The control, when present, is the source of truth, so object is ignored for mappings
		 * that have a view.
		 */
		public Object GetValue() {
			return this.view == null ? this.object : this.view.GetValue();
		}

		public void SetValue(Object value) {
			if (this.view == null)
				this.object = value;
			else
				this.view.SetValue(value);
		}

		@Override
		public String toString() {
			return fieldName;
		}
	}

}
