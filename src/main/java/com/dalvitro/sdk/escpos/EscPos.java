package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.image.ImageConfig;
import com.dalvitro.sdk.image.PixelImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Escribe comandos ESC/POS en un OutputStream. El texto se codifica con el juego de caracteres de
 * la tabla de códigos elegida (PC437 mientras no se elija otra).
 */
public class EscPos {

	public static final int ESC = 0x1B, GS = 0x1D, FS = 0x1C, LF = 0x0A;

	public enum Justification {
		Left_Default(0),
		Center(1),
		Right(2);

		public final int value;

		Justification(int value) {
			this.value = value;
		}
	}

	/**
	 * ESC t n: the printer's code page, and the Java charset that writes text for it.
	 */
	public enum CharacterCodeTable {
		CP437_USA_Standard_Europe(0, "IBM437"),
		CP850_Multilingual(2, "IBM850"),
		CP860_Portuguese(3, "IBM860"),
		CP863_Canadian_French(4, "IBM863"),
		CP865_Nordic(5, "IBM865"),
		WPC1252(16, "windows-1252"),
		CP866_Cyrillic_2(17, "IBM866"),
		CP852_Latin2(18, "IBM852"),
		CP858_Euro(19, "IBM00858"),
		ISO8859_15_Latin9(40, "ISO-8859-15");

		public final int value;
		public final String charsetName;

		CharacterCodeTable(int value, String charsetName) {
			this.value = value;
			this.charsetName = charsetName;
		}
	}

	/**
	 * FS &amp; (multi-byte characters on) and FS . (off).
	 */
	public enum CharacterSetExtensionMode {
		Enabled('&'),
		Disabled('.');

		public final int value;

		CharacterSetExtensionMode(int value) {
			this.value = value;
		}
	}

	public final OutputStream out;
	private Charset charset = Charset.forName(CharacterCodeTable.CP437_USA_Standard_Europe.charsetName);

	public EscPos(OutputStream out) {
		this.out = out;
	}

	public EscPos write(int... bytes) throws IOException {
		for (int b : bytes) {
			out.write(b);
		}
		return this;
	}

	public EscPos write(byte[] bytes) throws IOException {
		out.write(bytes);
		return this;
	}

	/**
	 * Text in the charset of the current code table.
	 */
	public EscPos write(String text) throws IOException {
		return write(text.getBytes(charset));
	}

	public EscPos write(PixelImage image, ImageConfig<?> config) throws IOException {
		return write(config.getBytes(image));
	}

	/** ESC @ */
	public EscPos init() throws IOException {
		return write(ESC, '@');
	}

	/** GS L nL nH, in dots. */
	public EscPos setLeftMargin(int dots) throws IOException {
		return write(GS, 'L', dots & 0xFF, (dots >> 8) & 0xFF);
	}

	/** GS W nL nH, in dots. */
	public EscPos setPrintableWidth(int dots) throws IOException {
		return write(GS, 'W', dots & 0xFF, (dots >> 8) & 0xFF);
	}

	/** ESC t n; later text is written in the table's charset. */
	public EscPos setCharacterCodeTable(CharacterCodeTable table) throws IOException {
		charset = Charset.forName(table.charsetName);
		return write(ESC, 't', table.value);
	}

	public EscPos setCharacterSetExtensionMode(CharacterSetExtensionMode mode) throws IOException {
		return write(FS, mode.value);
	}

	/** ESC a n */
	public EscPos setJustification(Justification justification) throws IOException {
		return write(ESC, 'a', justification.value);
	}

	/** ESC d n */
	public EscPos feed(int lines) throws IOException {
		return write(ESC, 'd', lines);
	}

	/** GS V 0 (full) or GS V 1 (partial). */
	public EscPos cut(boolean partial) throws IOException {
		return write(GS, 'V', partial ? 1 : 0);
	}

	/**
	 * GS ( k pL pH cn fn [parameters]: a 2D code function (cn 48 = PDF417, 49 = QR code).
	 */
	public EscPos function2D(int cn, int fn, byte[] parameters) throws IOException {
		int length = parameters.length + 2;
		write(GS, '(', 'k', length & 0xFF, (length >> 8) & 0xFF, cn, fn);
		return write(parameters);
	}
}
