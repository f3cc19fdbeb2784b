/*
 * Contract for an add/edit form that sets a field by name, reloads by record ID and reports its
 * current ID.
 */
package com.quavinex.no1system;

public interface IAddEditForm {

	void SetValue(String fieldName, String value);

	void Reload(String id);

	String GetID();
}
