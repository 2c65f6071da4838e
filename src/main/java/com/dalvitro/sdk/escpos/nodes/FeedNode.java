/*
 * Feeds the number of lines given by the lines attribute, or one when it is absent or blank.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Feed lines="n"/&gt;: ESC d n.
 */
public class FeedNode extends EscPosNode {

	@Override
	public void writeTo(EscPos esc) throws IOException {
		esc.feed(getIntAttribute("lines", 1));
	}
}
