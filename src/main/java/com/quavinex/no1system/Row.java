/*
 * A single record stored as a map from field name to value, filled from a JSON object, a JDBC
 * result set, an Android cursor or a Parcel. columnsMap maps column positions to field names, so
 * values can also be read by position. Put records each change in both the values and hstUpdate,
 * which IsChanged checks, while PutNonUpdate changes only the values. When a table name is set,
 * the ID comes from the separate id field; otherwise it comes from the "ID" value. Parcel writing
 * and reading use the same field order.
 */
package com.quavinex.no1system;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Row implements Parcelable, Serializable {
	/**
	 * Field values by name; null means the row has no data, which IsNull reports.
	 */
	private HashMap<String, Object> arr;
	private HashMap<Integer, String> columnsMap;
	/**
	 * Only the fields changed through Put, kept apart from values loaded at construction.
	 */
	private HashMap<String, Object> hstUpdate;
	private String table = "";
	private String id = "";

	/**
	 * Copies only the keys named in columnsMap; a key missing from the JSON is logged and left out
	 * of the row.
	 */
	public Row(JSONObject arr, HashMap<Integer, String> columnsMap) {
		this.arr = new HashMap<String, Object>(columnsMap.size());
		this.columnsMap = columnsMap;
		Object val;
		for (Map.Entry<Integer, String> entry : columnsMap.entrySet()) {

			try {
				val = arr.get(entry.getValue());
				this.arr.put(entry.getValue(), val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	public Row(ResultSet resultSet, ResultSetMetaData metaData, HashMap<Integer, String> columnsMap) throws SQLException {
		int i, iType;
		this.arr = new HashMap<String, Object>(columnsMap.size());
		this.columnsMap = columnsMap;
		for (Map.Entry<Integer, String> entry : columnsMap.entrySet()) {
			// JDBC columns are numbered from 1, while the map keys are 0-based like cursor
			// positions.
			i = entry.getKey()+1;
			iType = metaData.getColumnType(i);
			switch (iType) {
			case java.sql.Types.BLOB:

				arr.put(entry.getValue(), resultSet.getBlob(i));
				break;
			case java.sql.Types.VARCHAR:

				arr.put(entry.getValue(), resultSet.getString(i));
				break;
			case java.sql.Types.INTEGER:
				arr.put(entry.getValue(), resultSet.getInt(i));
				break;
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				arr.put(entry.getValue(), resultSet.getFloat(i));
				break;
			case java.sql.Types.FLOAT:
				arr.put(entry.getValue(), resultSet.getFloat(i));
				break;
			case java.sql.Types.DATE:
			case java.sql.Types.TIMESTAMP:
				arr.put(entry.getValue(), resultSet.getTimestamp(i));
				break;
			default:
				arr.put(entry.getValue(), resultSet.getObject(i));
			}
		}
		// The id comes from the "ID" value as converted by ConvertTo.String.
		id = ConvertTo.String(arr.get("ID"));
	}

	/**
	 * Only blob, string, integer and float columns are stored; a NULL column gets no entry, and
	 * Get then returns null for it.
	 */
	public Row(Cursor cursor, HashMap<Integer, String> columnsMap) {
		int i, iType;
		this.arr = new HashMap<String, Object>(columnsMap.size());
		this.columnsMap = columnsMap;
		for (Map.Entry<Integer, String> entry : columnsMap.entrySet()) {
			i = entry.getKey();
			iType = cursor.getType(i);
			switch (iType) {
			case Cursor.FIELD_TYPE_BLOB:

				arr.put(entry.getValue(), cursor.getBlob(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				arr.put(entry.getValue(), cursor.getString(i));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				arr.put(entry.getValue(), cursor.getInt(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				arr.put(entry.getValue(), cursor.getFloat(i));
				break;
			}
		}
		id = ConvertTo.String(arr.get("ID"));
	}

	public Row(String table, Row row) {
		if (row != null) {
			//Nếu Row table null thì cũng khởi tạo array luôn 
			if (row.arr == null)
				row.arr = new HashMap<String, Object>();
			if (row.hstUpdate == null)
				row.hstUpdate = new HashMap<String, Object>();
			// The maps are shared, not copied, so Put on either row changes both, and the source
			// row's table is changed too.
			this.arr = row.arr;
			this.columnsMap = row.columnsMap;
			this.id = row.GetID();
			this.table = table;
			row.table = table;
			this.hstUpdate = row.hstUpdate;
		}
	}

	public boolean IsNull() {
		// row nào có hàm khởi tạo ( Row()) thì không null
		// Còn row nào không có hàm abstract ( Row ) thì là null
		return (arr == null);
	}

	/**
	 * Reads in the same order writeToParcel writes: values, columns, changes, id, table.
	 */
	@SuppressWarnings("unchecked")
	public Row(Parcel parcel) {
		this.arr = (HashMap<String, Object>) parcel.readSerializable();
		this.columnsMap = (HashMap<Integer, String>) parcel.readSerializable();
		this.hstUpdate = (HashMap<String, Object>) parcel.readSerializable();
		this.id = parcel.readString();
		this.table = parcel.readString();
	}

	/**
	 * Creates a row with no values, so IsNull is true until a Put.
	 */
	public Row(String Table, String ID) {
		this.table = Table;
		this.id = ID;
	}

	/**
	 * Creates both maps on first use, so Put works on a row built from only a table and ID.
	 */
	public void Put(String field, Object value) {
		if (hstUpdate == null) {
			hstUpdate = new HashMap<String, Object>();
		}
		hstUpdate.put(field, value);
		if (arr == null)
			arr = new HashMap<String, Object>();
		arr.put(field, value);
	}

	public void PutNonUpdate(String field, Object value) {
		if (arr == null)
			arr = new HashMap<String, Object>();
		arr.put(field, value);
	}

	public boolean IsChanged() {
		return (hstUpdate != null && hstUpdate.size() > 0);
	}

	/**
	 * An error such as no values map is logged and shown, and null is returned; an unknown field
	 * just returns null.
	 */
	public Object Get(String field) {
		try {
			return arr.get(field);
		} catch (Exception e) {
			Logger.ClearLog();
			Logger.AddLog("Field '" + field + "' does not exists!");
			Logger.DisplayLog();
			return null;
		}
	}

	/**
	 * Hàm đặc biệt để xử lý cho việc lưu dữ dữ liệu vào databse. Khi save cho
	 * local sql dùng id thì xài t_ARow.GetID(), khi save mysql thì dùng
	 * t_ARow.Get("ID").toString()
	 * 
	 * @return
	 */
	public String GetID() {
		String id;
		// When a table name is set, the separate id field is returned; otherwise the "ID" value is
		// used, with null or the text "null" giving an empty string.
		if (table.length() > 0) {
			id = this.id;
		} else {
			Object val = Get("ID");
			if (val != null && !val.toString().equalsIgnoreCase("null")) {
				id = val.toString();
			} else {
				id = "";
			}
		}
		return id;
	}

	/**
	 * Follows the same rule as GetID; without a table the ID is stored as a changed field through
	 * Put.
	 */
	public void SetID(String ID) {
		if (table.length() > 0) {
			this.id = ID;
		} else {
			this.Put("ID", ID);
		}
	}

	public Object Get(Integer index) {
		return Get(columnsMap.get(index));
	}

	public String GetString(String field) {
		Object val = Get(field);
		// Null values and the literal text "null" in any case both give an empty string.
		if (val != null
				&& !val.toString().equalsIgnoreCase("null")) {
			return val.toString();
		} else {
			return "";
		}
	}

	public Integer GetInteger(String field) {
		return ConvertTo.Int(Get(field));
	}

	public Double GetDouble(String field) {
		return ConvertTo.Double(Get(field));
	}

	public float GetFloat(String field) {
		return ConvertTo.Float(Get(field));
	}

	public float GetDecimal(String field) {
		return ConvertTo.Float(Get(field));
	}

	public void PutFloat(String field, Float value) {
		Put(field, value);
	}

	public void PutInteger(String field, Integer value) {
		Put(field, value);
	}

	/**
	 * Dates are stored in their toDbDate form, not as Date objects.
	 */
	public void PutDate(String field, Date value) {
		Put(field, value.toDbDate());
	}

	public void PutString(String field, String value) {
		Put(field, value);
	}

	public Date GetDate(String field) {
		return ConvertTo.Date(Get(field));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(arr);
		out.writeSerializable(columnsMap);
		out.writeSerializable(hstUpdate);
		out.writeString(this.id);
		out.writeString(this.table);

	}

	public static final Parcelable.Creator<Row> CREATOR = new Parcelable.Creator<Row>() {
		public Row createFromParcel(Parcel parcel) {
			return new Row(parcel);
		}

		public Row[] newArray(int size) {
			return new Row[size];
		}
	};

	@SuppressWarnings("unchecked")
	public Row Copy() {
		Row row = new Row(this.table, this.id);
		row.arr = this.arr == null ? null : (HashMap<String, Object>) this.arr.clone();
		row.columnsMap = this.columnsMap;
		return row;
	}

	public void SetTable(String table) {
		this.table = table;
	}
}
