/*
 * Reads the value attribute, matches it against the EscPos.CharacterCodeTable names, and sends
 * that table selection to the writer. Element text is ignored.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

public class CharacterCodeTableNode extends EscPosNode {

	/**
	 * The match ignores case and surrounding spaces. A missing, blank or unknown name throws
	 * IllegalArgumentException during writeTo, not during XML parsing.
	 */
	private EscPos.CharacterCodeTable requireEnum(String raw) {
		if (raw == null || raw.trim().isEmpty())
			throw new IllegalArgumentException("CharacterCodeTable: attribute 'value' is required and must be a valid enum name.");
		for (EscPos.CharacterCodeTable t : EscPos.CharacterCodeTable.values()) {
			if (t.name().equalsIgnoreCase(raw.trim()))
				return t;
		}
		throw new IllegalArgumentException("CharacterCodeTable: invalid enum name '" + raw + "'.");
	}

	@Override
	public void writeTo(EscPos esc) throws IOException {
		String v = this.getStringAttribute("value", null);
		EscPos.CharacterCodeTable table = this.requireEnum(v);
		esc.setCharacterCodeTable(table);
	}
}
