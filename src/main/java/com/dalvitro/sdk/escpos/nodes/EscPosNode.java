/*
 * Holds one XML element's attributes and text, filled through the chained setters, and gives
 * subclasses typed readers with defaults that each writeTo turns into printer commands. Attribute
 * values are trimmed before any parsing, so " 3 " reads as 3.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;

/**
 * Un elemento del XML de EscPos: sus atributos, su texto y los comandos que escribe.
 */
public abstract class EscPosNode {

	/**
	 * Keeps the element's attribute order for toString; calling setAttributes again overwrites
	 * names already present.
	 */
	protected final Map<String, String> attributes = new LinkedHashMap<>();
	protected String content;

	public EscPosNode setAttributes(NamedNodeMap map) {
		if (map != null) {
			for (int i = 0; i < map.getLength(); i++) {
				attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
			}
		}
		return this;
	}

	public EscPosNode setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * The element's text without the indentation around it.
	 */
	public String getContent() {
		return content == null ? "" : content.strip();
	}

	public String getStringAttribute(String name, String def) {
		String value = attributes.get(name);
		return value == null ? def : value.trim();
	}

	/**
	 * A value that is not a whole number throws IllegalArgumentException.
	 */
	public Integer getIntAttribute(String name, Integer def) {
		String value = getStringAttribute(name, null);
		// An empty or blank attribute counts as absent, so width="" falls back to the default.
		if (value == null || value.isEmpty()) {
			return def;
		}
		try {
			// Integer.valueOf accepts a leading sign, so "-5" passes; "3.5" or "abc" is rethrown
			// naming the class and attribute.
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(getClass().getSimpleName() + ": attribute '" + name + "' must be a number, not '" + value + "'.");
		}
	}

	public boolean getBooleanAttribute(String name, boolean def) {
		String value = getStringAttribute(name, null);
		// Boolean.parseBoolean is true only for "true" in any case; "yes" or "1" reads as false,
		// not as the default.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	/**
	 * justification="left|center|right"; left when absent or unknown.
	 */
	public EscPos.Justification getJustificationAttribute() {
		switch (getStringAttribute("justification", "left").toLowerCase()) {
			case "center":
				return EscPos.Justification.Center;
			case "right":
				return EscPos.Justification.Right;
			default:
				return EscPos.Justification.Left_Default;
		}
	}

	public abstract void writeTo(EscPos esc) throws IOException;

	@Override
	public String toString() {
		return getClass().getSimpleName() + attributes + (content == null ? "" : " '" + getContent() + "'");
	}
}
