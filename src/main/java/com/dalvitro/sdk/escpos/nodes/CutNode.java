/*
 * Sends a partial cut only when mode is "part", in any case; any other or absent mode gives a full
 * cut.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Cut mode="full|part"/&gt;: GS V.
 */
public class CutNode extends EscPosNode {

	@Override
	public void writeTo(EscPos esc) throws IOException {
		esc.cut("part".equalsIgnoreCase(getStringAttribute("mode", "full")));
	}
}
