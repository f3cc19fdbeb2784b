/*
 * Contract for grid cells that carry a highlight ("hot") flag and the Row they display.
 */
package com.quavinex.no1system;

public interface IGridItem {
	public void setHot(boolean hot);

	boolean getHot();

	public void setTagRow(Row row);

	Row getTagRow();
}
