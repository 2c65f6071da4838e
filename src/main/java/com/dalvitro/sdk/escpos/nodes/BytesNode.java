package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Bytes&gt;1D 56 31&lt;/Bytes&gt;: bytes en hexadecimal separados por espacios, tal cual.
 */
public class BytesNode extends EscPosNode {

	@Override
	public void writeTo(EscPos esc) throws IOException {
		String hex = getContent();
		if (hex.isEmpty()) {
			return;
		}
		for (String b : hex.split("\\s+")) {
			esc.write(Integer.parseInt(b, 16));
		}
	}
}
