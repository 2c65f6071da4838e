package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * &lt;BarCode&gt;: GS w (ancho), GS h (alto), GS H (texto legible), GS f (su fuente) y GS k m n
 * datos.
 */
public class BarCodeNode extends EscPosNode {

	/** codeType values in the order of GS k m = 65... */
	private static final List<String> TYPES = List.of("upca", "upce", "ean13", "ean8", "code39", "itf", "codabar", "code93", "code128");
	private static final List<String> HRI = List.of("none", "above-bar-code", "below-bar-code", "both");

	@Override
	public void writeTo(EscPos esc) throws IOException {
		String codeType = getStringAttribute("codeType", "code128").toLowerCase();
		int type = TYPES.indexOf(codeType);
		if (type < 0) {
			throw new IllegalArgumentException("BarCode: codeType '" + codeType + "' is not one of " + TYPES + ".");
		}
		esc.setJustification(getJustificationAttribute());
		esc.write(EscPos.GS, 'w', getIntAttribute("width", 2));
		esc.write(EscPos.GS, 'h', getIntAttribute("height", 100));
		esc.write(EscPos.GS, 'H', Math.max(0, HRI.indexOf(getStringAttribute("hriPosition", "none").toLowerCase())));
		esc.write(EscPos.GS, 'f', "B".equalsIgnoreCase(getStringAttribute("hriFont", "A")) ? 1 : 0);
		String data = getContent();
		// CODE128 data starts with its code set; B (printable ASCII) unless one is given
		if (codeType.equals("code128") && !data.startsWith("{")) {
			data = "{B" + data;
		}
		byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
		esc.write(EscPos.GS, 'k', 65 + type, bytes.length);
		esc.write(bytes);
	}
}
