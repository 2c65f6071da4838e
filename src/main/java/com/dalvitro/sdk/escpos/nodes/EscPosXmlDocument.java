/*
 * Parses one EscPos XML block with DOM, copies the root's attributes onto itself, and turns each
 * direct child element into an EscPosNode chosen by tag name, in document order. writeTo replays
 * those nodes in order to an EscPos writer. The generate methods capture that output in memory as
 * raw bytes, as one char per byte, or as Base64. All parsing happens in the constructor, so
 * malformed XML fails at construction.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EscPosXmlDocument extends EscPosNode {

	/**
	 * The exact text this document was built from. EscPosXmlParse uses it as the search key when
	 * substituting output.
	 */
	public final String xmlContent;
	public final List<EscPosNode> nodes = new ArrayList<>();

	public EscPosXmlDocument(String xmlContent) throws Exception {
		this.xmlContent = xmlContent;
		Document document = this.parseXmlContent(xmlContent);
		Node rootNode = document.getDocumentElement();
		// Root attributes are stored here, but writeTo in this class reads none of them.
		this.setAttributes(rootNode.getAttributes());
		this.processChildNodes(rootNode);
	}

	private Document parseXmlContent(String xmlContent) throws Exception {
		// Each listed feature is switched off separately. A parser that rejects a feature name
		// keeps its default for that feature, and parsing still proceeds.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Bloquear entidades externas y DTD externos donde el parser lo permita
		for (String feature : new String[] {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException ignored) {
				// El parser no soporta esta opción
			}
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlContent)));
	}

	/**
	 * Only direct children are visited. Text, comment and whitespace nodes are skipped. Elements
	 * nested inside a child are not turned into nodes, but their text still becomes part of that
	 * child's getTextContent.
	 */
	private void processChildNodes(Node rootNode) {
		NodeList childNodes = rootNode.getChildNodes();

		// Procesar cada nodo hijo
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				EscPosNode escPosNode = createEscPosNode(childNode);
				if (escPosNode != null) {
					this.addNode(escPosNode);
				}
			}
		}
	}

	public final void addNode(EscPosNode node) {
		this.nodes.add(node);
	}

	/**
	 * An unrecognised tag returns null, and processChildNodes drops it without error.
	 * getTextContent includes descendant text and the surrounding whitespace and newlines. Bytes
	 * receives only its content, so any attributes on it are ignored. Init, Cut, Feed and Image
	 * receive only attributes.
	 */
	public static EscPosNode createEscPosNode(Node node) {
		String nodeName = node.getNodeName();
		String content = node.getTextContent();
		NamedNodeMap attributes = node.getAttributes();

		switch (nodeName) {
			case "Init":
				return new InitNode().setAttributes(attributes);
			case "Text":
				return new TextNode().setAttributes(attributes).setContent(content);
			case "QrCode":
				return new QrCodeNode().setContent(content).setAttributes(attributes);
			case "BarCode":
				return new BarCodeNode().setContent(content).setAttributes(attributes);
			case "Cut":
				return new CutNode().setAttributes(attributes);
			case "Feed":
				return new FeedNode().setAttributes(attributes);
			case "Image":
				return new ImageNode().setAttributes(attributes);
			case "Bytes":
				return new BytesNode().setContent(content);
			case "CharacterSetExtensionMode":
				return new CharacterSetExtensionModeNode().setAttributes(attributes).setContent(content);
			case "CharacterCodeTable":
				return new CharacterCodeTableNode().setAttributes(attributes).setContent(content);
			case "PDF417":
				return new PDF417Node().setContent(content).setAttributes(attributes);
			default:
				return null;
		}
	}

	@Override
	public void writeTo(EscPos esc) throws IOException {
		for (EscPosNode node: this.nodes) {
			node.writeTo(esc);
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		EscPos escPos = new EscPos(out);
		this.writeTo(escPos);
	}

	/**
	 * Each call runs every node again against a fresh EscPos. Work such as loading an image is
	 * therefore repeated on every call.
	 */
	public byte[] generateEscPosCommandBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			this.writeTo(baos);
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	public String generateEscPosCommandChars() throws IOException {
		byte[] bytes = this.generateEscPosCommandBytes();
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i += 1) {
			chars[i] = (char)(bytes[i] & 0xFF);
		}
		return new String(chars, 0, chars.length);
	}

	public String generateEscPosCommandBase64() throws IOException {
		byte[] bytes = this.generateEscPosCommandBytes();
		return Base64.getEncoder().encodeToString(bytes);
	}

}
