/*
 * Inflates its layout and looks up one grid, with no handlers or data loading of its own.
 */
package com.selrefen.pos;

import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsGrid;

public class ConfirmInCheBien extends TsDialog {
	private TsGrid grLyDo;

	public ConfirmInCheBien() {
		super(R.layout.confirminchebien);
		grLyDo = (TsGrid) findViewById(R.id.grLyDo);
	}
}
