/*
 * Reads the value attribute, matches it against the EscPos.CharacterSetExtensionMode names, and
 * sends that mode to the writer. Element text is ignored.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

public class CharacterSetExtensionModeNode extends EscPosNode {

	/**
	 * The match ignores case and surrounding spaces, so " utf8 " and "UTF8" select the same
	 * constant. A missing, blank or unknown value throws IllegalArgumentException when the node is
	 * written.
	 */
	private EscPos.CharacterSetExtensionMode requireEnum(String raw) {
		if (raw == null || raw.trim().isEmpty())
			throw new IllegalArgumentException("CharacterSetExtensionMode: attribute 'value' is required and must be a valid enum name.");
		for (EscPos.CharacterSetExtensionMode m : EscPos.CharacterSetExtensionMode.values()) {
			if (m.name().equalsIgnoreCase(raw.trim()))
				return m;
		}
		throw new IllegalArgumentException("CharacterSetExtensionMode: invalid enum name '" + raw + "'.");
	}

	@Override
	public void writeTo(EscPos esc) throws IOException {
		String v = this.getStringAttribute("value", null);
		EscPos.CharacterSetExtensionMode mode = this.requireEnum(v);
		esc.setCharacterSetExtensionMode(mode);
	}
}
