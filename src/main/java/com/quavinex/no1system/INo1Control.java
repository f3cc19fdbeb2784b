/*
 * Contract for input controls that take a display format and get or set a loosely typed value.
 */
package com.quavinex.no1system;

public interface INo1Control {
	void SetFormat(String format);

	Object GetValue();

	void SetValue(Object value);
}
