/*
 * Sets justification, then sends the PDF417 settings, stores the UTF-8 text and prints it, each as
 * its own GS ( k function in this fixed order; function 81 must come last because it prints what
 * 80 stored.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * &lt;PDF417&gt;: GS ( k (cn 48): columnas, filas, ancho del módulo, alto de fila, nivel de
 * corrección, datos e impresión. 0 columnas o filas = automático.
 */
public class PDF417Node extends EscPosNode {

	private static final int PDF417 = 48;

	@Override
	public void writeTo(EscPos esc) throws IOException {
		esc.setJustification(getJustificationAttribute());
		// Each value is cast to one byte, so only its low eight bits reach the printer.
		esc.function2D(PDF417, 65, new byte[]{(byte) (int) getIntAttribute("columns", 0)});
		esc.function2D(PDF417, 66, new byte[]{(byte) (int) getIntAttribute("rows", 0)});
		esc.function2D(PDF417, 67, new byte[]{(byte) (int) getIntAttribute("width", 3)});
		esc.function2D(PDF417, 68, new byte[]{(byte) (int) getIntAttribute("height", 3)});
		// The level goes out as an ASCII digit: level 1 gives bytes 48, 49.
		esc.function2D(PDF417, 69, new byte[]{48, (byte) (48 + getIntAttribute("errorCorrectionLevel", 1))});
		byte[] data = getContent().getBytes(StandardCharsets.UTF_8);
		byte[] store = new byte[data.length + 1];
		store[0] = 48;
		System.arraycopy(data, 0, store, 1, data.length);
		esc.function2D(PDF417, 80, store);
		esc.function2D(PDF417, 81, new byte[]{48});
	}
}
