/*
 * Finds each <EscPos>…</EscPos> block inside a larger text, parses each one into an
 * EscPosXmlDocument, and then either streams their printer commands to an EscPos writer or returns
 * a copy of the text with each block replaced by its generated commands. parseXml must run first.
 * It fills documents in the order the blocks appear. The conversion methods then search content
 * for each document's exact matched text. Conversions build new strings and leave content
 * unchanged. main parses one sample receipt and prints its Base64 form.
 */
package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.nodes.EscPosNode;
import com.dalvitro.sdk.escpos.nodes.EscPosXmlDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosXmlParse {

	/**
	 * The match is non-greedy and DOTALL, so a block may span lines and two blocks in one text
	 * match separately. Groups 1 and 2 capture the opening-tag attributes and the body, but only
	 * group 0 is read.
	 */
	public final static Pattern PATTERN_ESC_POS = Pattern.compile(
			"<EscPos(?:\\s+([^>]*))?>(.*?)</EscPos>",
			Pattern.DOTALL
	);

	public final String content;
	public final boolean debug;

	/**
	 * Holds one entry per matched block, in the order the blocks were matched.
	 */
	public final List<EscPosXmlDocument> documents = new ArrayList<>();

	public EscPosXmlParse(String content, boolean debug) {
		this.content = content;
		this.debug = debug;
	}

	public void addDocument(EscPosXmlDocument content) {
		this.documents.add(content);
	}

	/**
	 * Text with no EscPos block gives a parser with an empty documents list. A block that is not
	 * well-formed XML makes the EscPosXmlDocument constructor throw, which aborts the whole parse.
	 */
	public static EscPosXmlParse parseXml(String rawContent, boolean debug) throws Exception {
		EscPosXmlParse escPosConverter = new EscPosXmlParse(rawContent, debug);
		Matcher escPosMatcher = PATTERN_ESC_POS.matcher(rawContent);
		while (escPosMatcher.find()) {
			// The whole match, tags included, is kept so the convert methods can find it verbatim
			// in content and replace it.
			String xmlContent = escPosMatcher.group(0);
			EscPosXmlDocument escPosXmlRoot = new EscPosXmlDocument(xmlContent);
			escPosConverter.addDocument(escPosXmlRoot);
			if (debug) {
				System.out.println("--- PARSE XML ---");
				System.out.println(escPosXmlRoot.xmlContent);
				System.out.println("--- NODES ---");
				for (EscPosNode node : escPosXmlRoot.nodes) {
					System.out.println(node);
				}
				System.out.println("----------------");
			}
		}
		return escPosConverter;
	}

	/**
	 * Documents are written one after another to the same writer, so their commands form one
	 * continuous stream.
	 */
	public void writeTo(EscPos esc) throws IOException {
		for (EscPosXmlDocument document: this.documents) {
			document.writeTo(esc);
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		EscPos escPos = new EscPos(out);
		this.writeTo(escPos);
	}

	/**
	 * With a non-empty charset, the command bytes are decoded through that charset. Otherwise each
	 * byte becomes the char with the same value, from 0 to 255. String.replace swaps every
	 * occurrence, so identical blocks are all replaced on the first pass. Any failure, such as an
	 * unknown charset name, is rethrown as a plain Exception that keeps only the message.
	 */
	public String convertToEscPosCommands(String charset) throws Exception {
		try {
			String newContent = this.content;
			for (EscPosXmlDocument document: this.documents)
			{
				String replacement;
				if (charset != null && !charset.isEmpty()) {
					byte[] bytes = document.generateEscPosCommandBytes();
					replacement = new String(bytes, charset);
				} else {
					replacement = document.generateEscPosCommandChars();
				}
				newContent = newContent.replace(document.xmlContent, replacement);
			}
			return newContent;
		} catch (Exception e) {
			throw new Exception("Error decoding XML-ESC/POS commands: " + e.getMessage());
		}
	}

	/**
	 * Replaces each block with the Base64 of its commands, so the result mixes the untouched
	 * surrounding text with Base64 runs.
	 */
	public String convertToEscPosBase64() throws Exception {
		try {
			String newContent = this.content;
			for (EscPosXmlDocument document: this.documents)
			{
				String replacement = document.generateEscPosCommandBase64();
				newContent = newContent.replace(document.xmlContent, replacement);
			}
			return newContent;
		} catch (Exception e) {
			throw new Exception("Error decoding XML-ESC/POS commands: " + e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
		String xml = "<EscPos>\n" +
				"  <Init width=\"51\" marginLeft=\"10\"/>\n" +
				"  <Text\n" +
				"    justification=\"left\"\n" +
				"    font=\"A\"\n" +
				"    fontWidth=\"1\" \n" +
				"    fontHeight=\"1\" \n" +
				"    underline=\"none\"\n" +
				"    lineSpacing=\"0\"\n" +
				"    doubleStrike=\"false\" \n" +
				"    bold=\"false\" \n" +
				"    inverse=\"false\" \n" +
				"    prefix=\"text:\"\n" +
				"    lf=\"true\"\n" +
				"  >\n" +
				"    Hola Mundo \u00f1o\n" +
				"jajaja\n" +
				"  </Text>\n" +
				"  <Feed lines=\"1\"/>\n" +
				"  <QrCode \n" +
				"    justification=\"left\"\n" +
				"    model=\"1\" \n" +
				"    errorCorrectionLevel=\"M\" \n" +
				"    size=\"3\" \n" +
				"  >\n" +
				"    1234567890\n" +
				"  </QrCode>\n" +
				"  <Feed lines=\"1\"/>\n" +
				"  <Feed lines=\"1\"/>\n" +
				"  <BarCode \n" +
				"    justification=\"left\"\n" +
				"    codeType=\"code128\" \n" +
				"    width=\"2\" \n" +
				"    height=\"40\" \n" +
				"    hriPosition=\"below-bar-code\" \n" +
				"    hriFont=\"A\" \n" +
				"  >\n" +
				"    1234567890\n" +
				"  </BarCode>\n" +
				"  <Feed lines=\"3\"/>\n" +
				"  <Cut mode=\"part\" />\n" +
				"  <Bytes>1D 56 31</Bytes>\n" +
				"</EscPos>";

		// With debug set to true, each matched XML block and its node list are printed before
		// conversion.
		EscPosXmlParse parser = parseXml(xml, true);
		String contentBase64 = parser.convertToEscPosBase64();
		System.out.println("--- base64 ---");
		System.out.println(contentBase64);
	}
}
