/*
 * Resets the printer, then optionally sets the left margin and printable width. Both are given in
 * millimetres and converted to dots at the dpi attribute, which defaults to 203.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.util.Unit;

import java.io.IOException;

public class InitNode extends EscPosNode {

	@Override
	public void writeTo(EscPos esc) throws IOException {
		// init is sent first so that the reset does not clear the margin and width set after it.
		esc.init();
		int dpi = this.getDpi();
		// Left margin
		Integer leftMargin = this.getMarginLeft();
		if (leftMargin != null) {
			// For example, marginLeft="10" at 203 dpi converts to about 80 dots (10 / 25.4 × 203 ≈
			// 79.9).
			int points = Unit.MM.toDots(leftMargin, dpi);
			esc.setLeftMargin(points);
		}
		// Printable width
		Integer width = this.getWidth();
		if (width != null) {
			int points = Unit.MM.toDots(width, dpi);
			esc.setPrintableWidth(points);
		}
	}

	public Integer getWidth() {
		return this.getIntAttribute("width", null);
	}

	public Integer getMarginLeft() {
		return this.getIntAttribute("marginLeft", null);
	}

	public int getDpi() {
		return this.getIntAttribute("dpi", 203);
	}
}
