/*
 * Works like the PDF417 node but with cn 49: it sets model, module size and error level, then
 * stores the UTF-8 text with function 80 and prints it with 81.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * &lt;QrCode&gt;: GS ( k (cn 49): modelo, tamaño del módulo, nivel de corrección, datos e impresión.
 */
public class QrCodeNode extends EscPosNode {

	private static final int QR = 49;

	@Override
	public void writeTo(EscPos esc) throws IOException {
		esc.setJustification(getJustificationAttribute());
		// Only model 1 selects byte 49; any other number selects model 2, byte 50.
		int model = getIntAttribute("model", 2) == 1 ? 49 : 50;
		esc.function2D(QR, 65, new byte[]{(byte) model, 0});
		esc.function2D(QR, 67, new byte[]{(byte) (int) getIntAttribute("size", 3)});
		// L, M, Q and H map to 48 to 51; an unknown letter gives -1, which is clamped to 0 and so
		// becomes L.
		int level = "LMQH".indexOf(getStringAttribute("errorCorrectionLevel", "M").toUpperCase());
		esc.function2D(QR, 69, new byte[]{(byte) (48 + Math.max(level, 0))});
		byte[] data = getContent().getBytes(StandardCharsets.UTF_8);
		byte[] store = new byte[data.length + 1];
		store[0] = 48;
		System.arraycopy(data, 0, store, 1, data.length);
		esc.function2D(QR, 80, store);
		esc.function2D(QR, 81, new byte[]{48});
	}
}
