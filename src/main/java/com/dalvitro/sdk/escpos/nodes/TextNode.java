/*
 * Writes one run of text after resending every style command, so no setting from an earlier node
 * carries over. It then writes the prefix and text in the current code table's charset, and ends
 * with a line feed when lf is absent or "true".
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Text&gt;: texto con su alineación, fuente, tamaño y estilos; cada atributo ausente vuelve a su
 * valor por defecto.
 */
public class TextNode extends EscPosNode {

	@Override
	public void writeTo(EscPos esc) throws IOException {
		esc.setJustification(getJustificationAttribute());
		esc.write(EscPos.ESC, 'M', "B".equalsIgnoreCase(getStringAttribute("font", "A")) ? 1 : 0);
		// Sizes are clamped to 1..8 and packed with width-1 in the high nibble and height-1 in the
		// low nibble: width 2 and height 3 give 0x12.
		int width = Math.max(1, Math.min(8, getIntAttribute("fontWidth", 1)));
		int height = Math.max(1, Math.min(8, getIntAttribute("fontHeight", 1)));
		esc.write(EscPos.GS, '!', ((width - 1) << 4) | (height - 1));
		esc.write(EscPos.ESC, '-', underline());
		int lineSpacing = getIntAttribute("lineSpacing", 0);
		// Zero or a negative value restores the printer's default spacing with ESC 2.
		if (lineSpacing > 0) {
			esc.write(EscPos.ESC, '3', lineSpacing);
		} else {
			esc.write(EscPos.ESC, '2');
		}
		esc.write(EscPos.ESC, 'G', getBooleanAttribute("doubleStrike", false) ? 1 : 0);
		esc.write(EscPos.ESC, 'E', getBooleanAttribute("bold", false) ? 1 : 0);
		esc.write(EscPos.GS, 'B', getBooleanAttribute("inverse", false) ? 1 : 0);
		esc.write(getStringAttribute("prefix", "") + getContent());
		if (getBooleanAttribute("lf", true)) {
			esc.write(EscPos.LF);
		}
	}

	private int underline() {
		switch (getStringAttribute("underline", "none").toLowerCase()) {
			case "single":
				return 1;
			case "double":
				return 2;
			default:
				return 0;
		}
	}
}
