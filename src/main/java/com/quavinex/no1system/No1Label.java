package com.quavinex.no1system;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Label holding a raw value and showing the original text as a prefix before the formatted value.
 */
public class No1Label extends TextView implements INo1Control {

	private Object value;
	private String format = "";
	//initial text, add before real value; null until the first SetValue captures it
	private String display = null;

	private String refTable = "";

	public No1Label(Context context) {
		super(context);
	}

	public No1Label(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public No1Label(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetRefTable(String table) {
		this.refTable = table;
	}

	@Override
	public Object GetValue() {
		return this.value;
	}

	public Double GetDoubleValue() {
		return ConvertTo.Double(this.GetValue());
	}

	@Override
	public void SetValue(Object value) {

		// The first SetValue captures the current text as the prefix, even when it is empty.
		if (this.display == null)
			this.display = super.getText().toString();

		this.value = value;
		this.setText(this.display + this.GetValueFormatted());
	}

	/**
	 * Any error, including a failed lookup, leaves an empty display string.
	 */
	private String GetValueFormatted() {
		String s = "";
		try {

			if (this.value == null || this.value.toString().length() == 0) {
				s = "";
			}
			else if(this.refTable.length() > 0){
				// quotes are doubled so the value stays inside the SQL literal
				String sql = "SELECT NAME FROM " + this.refTable +" WHERE ID = '" + this.value.toString().replace("'", "''") + "'";
				// With a ref table the shown text is the NAME of the row whose ID equals the
				// value.
				s = Config.Db.GetFirstFieldString(sql);
			}
			else if (this.value instanceof Float) {
				s = No1System.FormatNum((Float) value);
			}
			else
				s = this.value.toString();
		}
		catch (Exception ex) {
		}
		return s;
	}

	/**
	 * The stored format is not used when formatting the value.
	 */
	@Override
	public void SetFormat(String format) {
		this.format = format;
	}

}
