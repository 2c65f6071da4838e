/*
 * Builds a ZPL label from optional printer settings plus an ordered list of elements, then renders
 * it to a string, bytes or a stream. Each add method stores an Element lambda that captures its
 * arguments and only builds its command text when toZplString runs. Setters and adders return this
 * for chaining, and sizes or gaps given in units are converted to dots right away with the label's
 * dpi. toZplString writes ^XA, each settings command whose field is non-null, one line per
 * element, ^PQ and ^XZ, ending every line with CRLF.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.util.Unit;
import com.dalvitro.sdk.util.Utils;
import com.dalvitro.sdk.zpl.graphic.ZplCompressedGraphic;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ZplLabel {

	/**
	 * Each value is the letter written after ^MN.
	 */
	public enum PaperType {
		CONTINUOUS("N"), NO_CONTINUOUS("Y"), WEB_SENSING("W"), MARK_SENSING("M");

		public final String value;

		PaperType(String value) {
			this.value = value;
		}
	}

	public enum PrintOrientation {
		NORMAL("N"), INVERT("I");

		public final String value;

		PrintOrientation(String value) {
			this.value = value;
		}
	}

	/**
	 * value is the font name placed after ^CF or ^A; TEN writes "10".
	 */
	public enum FontType {
		ZERO("0"),
		ONE("1"),
		TWO("2"),
		THREE("3"),
		FOUR("4"),
		FIVE("5"),
		SIX("6"),
		SEVEN("7"),
		EIGHT("8"),
		NINE("9"),
		TEN("10"),
		A("A"),
		B("B"),
		C("C"),
		D("D"),
		F("F"),
		G("G");

		public final String value;

		FontType(String value) {
			this.value = value;
		}
	}

	public enum BlockAlignment {
		LEFT("L"), CENTER("C"), RIGHT("R"), JUSTIFIED("J");

		public final String value;

		BlockAlignment(String value) {
			this.value = value;
		}
	}

	public enum BarcodeRotation {
		NORMAL("N"), ROTATE_90("R"), INVERTED("I"), READ_FROM_BOTTOM("B");

		public final String value;

		BarcodeRotation(String value) {
			this.value = value;
		}
	}

	public enum BarcodeTxt {
		NOT("N"), YES("Y");

		public final String value;

		BarcodeTxt(String value) {
			this.value = value;
		}
	}

	public enum QrModel {
		_1((byte) '1'), _2((byte) '2');

		public final byte value;

		QrModel(byte c) {
			this.value = c;
		}
	}

	public enum QrLevel {
		H("H"), Q("Q"), M("M"), L("L");

		public final String value;

		QrLevel(String c) {
			this.value = c;
		}
	}

	/**
	 * One command producer; an exception thrown by generate propagates out of toZplString and
	 * aborts the render.
	 */
	@FunctionalInterface
	public interface Element {
		String generate() throws Exception;
	}

	/**
	 * Fixed at construction and used for every unit conversion.
	 */
	protected final int dpi;
	/**
	 * Every settings field is null until set; null fields are left out of the rendered header.
	 */
	protected Integer widthDots;
	protected Integer heightDots;
	protected PrintOrientation orientation;
	protected PaperType paperType;
	protected Integer paperTypeGap;
	protected Integer labelHomeX;
	protected Integer labelHomeY;
	protected Integer labeTop;
	protected Integer labeShift;
	protected Boolean printImageOfLabel;
	protected Integer mediaDarkness;
	protected Integer printSpeed;
	protected Integer copys;

	/**
	 * Rendered in insertion order; getElements returns this same list, so changes made through it
	 * affect the output.
	 */
	protected final List<Element> elements = new ArrayList<>();

	public ZplLabel(int dpi) {
		this.dpi = dpi;
	}

	public ZplLabel() {
		// At 203 dpi, 10 mm converts to round(10/25.4*203) = 80 dots.
		this(203);
	}

	public ZplLabel add(Element element) {
		elements.add(element);
		return this;
	}

	public ZplLabel addCommand(String cmd) {
		// cmd is emitted verbatim, without escaping or a field separator.
		return add(() -> cmd);
	}

	@Deprecated
	public ZplLabel addRawCommand(String cmd) {
		return addCommand(cmd);
	}

	public ZplLabel addFont(FontType font, int fontSizeX, int fontSizeY) {
		// ^CF takes height before width, so the arguments are written in the reverse order of this
		// method's parameters.
		return add(() -> "^CF" + font.value + "," + fontSizeY + "," + fontSizeX);
	}

	public ZplLabel addFont(FontType font, int fontSize) {
		return addFont(font, fontSize, fontSize);
	}

	public ZplLabel addRectangle(int x, int y, int width, int height, int borderSize) {
		return add(() -> "^FO" + x + "," + y + "^GB" + width + "," + height + "," + borderSize + "^FS");
	}

	public ZplLabel addBar(int x, int y, int width, int line) {
		// A bar is a box one dot tall whose border thickness is line.
		return addRectangle(x, y, width, 1, line);
	}

	public ZplLabel addBar(int x, int y, int width) {
		return addBar(x, y, width, 1);
	}

	public ZplLabel addText(int x, int y, String text) {
		// fd wraps the text in ^FH/^FD/^FS and escapes it with formatField.
		return add(() -> "^FO" + x + "," + y + fd(text));
	}

	public ZplLabel addText(int x, int y, String text,
			int blockWidth, int blockLines, BlockAlignment align) {
		// ^FB wraps the text within blockWidth dots over up to blockLines lines with the given
		// alignment.
		return add(() -> "^FO" + x + "," + y + block(blockWidth, blockLines, align) + fd(text));
	}

	public ZplLabel addText(int x, int y, String text, int blockWidth) {
		return addText(x, y, text, blockWidth, 1, BlockAlignment.LEFT);
	}

	public ZplLabel addText(int x, int y, String text, FontType font, int fontWidth, int fontHeight) {
		return add(() -> "^FO" + x + "," + y + afont(font, fontWidth, fontHeight) + fd(text));
	}

	public ZplLabel addText(int x, int y, String text, FontType font, int fontSize) {
		return addText(x, y, text, font, fontSize, fontSize);
	}

	public ZplLabel addText(int x, int y, String text, FontType font, int fontWidth, int fontHeight,
			int blockWidth, int blockLines, BlockAlignment align) {
		// Emits position, font, block and escaped data in this fixed order.
		return add(() -> "^FO" + x + "," + y +
				afont(font, fontWidth, fontHeight) +
				block(blockWidth, blockLines, align) +
				fd(text));
	}

	public ZplLabel addText(int x, int y, String text, FontType font,
			int fontWidth, int fontHeight, int blockWidth) {
		return addText(x, y, text, font, fontWidth, fontHeight, blockWidth, 1, BlockAlignment.LEFT);
	}

	public ZplLabel addBarcode128(int x, int y, String data,
			int width, int height, BarcodeRotation rotation, BarcodeTxt txt) {
		// ^BY sets the module width; ^BC gets rotation, height, the interpretation-line flag and
		// N,N for its last two fields.
		return add(() -> "^FO" + x + "," + y +
				"^BY" + width + "^" + "BC" + rotation.value + "," + height + "," + txt.value + ",N,N" +
				fd(data));
	}

	public ZplLabel addBarcode128(int x, int y, String data) {
		// Defaults: module width 2, height 40 dots, normal rotation, with interpretation line.
		return addBarcode128(x, y, data, 2, 40, BarcodeRotation.NORMAL, BarcodeTxt.YES);
	}

	public ZplLabel addBarcode39(int x, int y, String data, int width, int height, int wideBarRatio) {
		// Here ^BY carries width, wide bar ratio and height, and ^B3 gets no parameters of its
		// own.
		return add(() -> "^FO" + x + "," + y +
				"^BY" + width + "," + wideBarRatio + "," + height + "^B3" + fd(data));
	}

	public ZplLabel addBarcode39(int x, int y, String data) {
		return addBarcode39(x, y, data, 2, 40, 1);
	}

	public ZplLabel addQrCode(int x, int y, String data, int magnification, QrModel model, QrLevel level) {
		// The level letter and "A," are written before the escaped data inside ^FD; for example,
		// level M and data "ab" give ^FDMA,ab^FS.
		return add(() -> "^FO" + x + "," + y +
				"^BQN," + model.value + "," + magnification + "^FH\\^FD" + level.value + "A," + formatField(data)
				+ "^FS");
	}

	public ZplLabel addQrCode(int x, int y, String data) {
		return addQrCode(x, y, data, 4, QrModel._2, QrLevel.M);
	}

	public ZplLabel addImage(int x, int y, PixelImage pixels, int blackThreshold) {
		// ZplCompressedGraphic is itself the Element, so its generate output becomes the command
		// line.
		return add(new ZplCompressedGraphic(x, y, pixels, blackThreshold));
	}

	public ZplLabel addImage(int x, int y, PixelImage pixels) {
		return addImage(x, y, pixels, 127);
	}

	public ZplLabel addBorderOnLabel() {
		// Width and height are read now and unboxed into the lambda, so later size changes do not
		// move the border; if either is unset, nothing is added.
		if (widthDots != null && heightDots != null) {
			addRectangle(0, 0, widthDots, heightDots, 1);
		}
		return this;
	}

	public int getDpi() {
		return dpi;
	}

	public Integer getWidthDots() {
		return widthDots;
	}

	public Integer getHeightDots() {
		return heightDots;
	}

	public PaperType getPaperType() {
		return paperType;
	}

	public Integer getPaperTypeGap() {
		return paperTypeGap;
	}

	public PrintOrientation getOrientation() {
		return orientation;
	}

	public Boolean getPrintImageOfLabel() {
		return printImageOfLabel;
	}

	public Integer getLabelHomeX() {
		return labelHomeX;
	}

	public Integer getLabelHomeY() {
		return labelHomeY;
	}

	public Integer getLabeTop() {
		return labeTop;
	}

	public Integer getLabeShift() {
		return labeShift;
	}

	public Integer getMediaDarkness() {
		return mediaDarkness;
	}

	public Integer getPrintSpeed() {
		return printSpeed;
	}

	public Integer getCopys() {
		return copys;
	}

	public List<Element> getElements() {
		return elements;
	}

	public ZplLabel setWidthDots(Integer widthDots) {
		this.widthDots = widthDots;
		return this;
	}

	public ZplLabel setHeightDots(Integer heightDots) {
		this.heightDots = heightDots;
		return this;
	}

	public ZplLabel setWidth(float width, Unit unit) {
		// Converted immediately; for example, 2 inches at 203 dpi gives 406 dots.
		this.widthDots = unit.toDots(width, dpi);
		return this;
	}

	public ZplLabel setHeight(float height, Unit unit) {
		this.heightDots = unit.toDots(height, dpi);
		return this;
	}

	public ZplLabel setSize(float width, float height, Unit unit) {
		setWidth(width, unit);
		setHeight(height, unit);
		return this;
	}

	public ZplLabel setSizeDots(Integer width, Integer height) {
		this.widthDots = width;
		this.heightDots = height;
		return this;
	}

	public ZplLabel setOrientation(PrintOrientation orientation) {
		this.orientation = orientation;
		return this;
	}

	public ZplLabel setPrintImageOfLabel(Boolean printImageOfLabel) {
		this.printImageOfLabel = printImageOfLabel;
		return this;
	}

	public ZplLabel setLabelHome(Integer labelHomeX, Integer labelHomeY) {
		this.labelHomeX = labelHomeX;
		this.labelHomeY = labelHomeY;
		return this;
	}

	public ZplLabel setLabeTop(Integer labeTop) {
		this.labeTop = labeTop;
		return this;
	}

	public ZplLabel setLabeShift(Integer labeShift) {
		this.labeShift = labeShift;
		return this;
	}

	public ZplLabel setCopys(Integer copys) {
		this.copys = copys;
		return this;
	}

	public ZplLabel setPaperType(PaperType paperType) {
		this.paperType = paperType;
		return this;
	}

	public ZplLabel setPaperType(PaperType paperType, Integer gapDots) {
		this.paperType = paperType;
		this.paperTypeGap = gapDots;
		return this;
	}

	public ZplLabel setPaperType(PaperType paperType, float gap, Unit unitGap) {
		// The gap is converted to dots with the label's dpi before being stored.
		return setPaperType(paperType, Integer.valueOf(unitGap.toDots(gap, dpi)));
	}

	public ZplLabel setMediaDarkness(Integer mediaDarkness) {
		this.mediaDarkness = mediaDarkness;
		return this;
	}

	public ZplLabel setPrintSpeed(Integer printSpeed) {
		this.printSpeed = printSpeed;
		return this;
	}

	public void writeTo(OutputStream out) throws Exception {
		writeTo(out, true);
	}

	public void writeTo(OutputStream out, boolean wrap) throws Exception {
		byte[] b = toBytes(wrap);
		out.write(b, 0, b.length);
	}

	public byte[] toBytes() throws Exception {
		// getBytes() with no charset uses the platform default encoding; the charset overloads
		// choose it explicitly.
		return toZplString(true).getBytes();
	}

	public byte[] toBytes(boolean wrap) throws Exception {
		return toZplString(wrap).getBytes();
	}

	public byte[] toBytes(String charset) throws Exception {
		return toZplString(true).getBytes(charset);
	}

	public byte[] toBytes(String charset, boolean wrap) throws Exception {
		return toZplString(wrap).getBytes(charset);
	}

	public String toZplString() throws Exception {
		return toZplString(true);
	}

	public String toZplString(boolean wrap) throws Exception {
		StringBuilder zpl = new StringBuilder();

		if (wrap) {
			// With wrap false, ^XA and ^XZ are left out, so the output can be spliced into another
			// format.
			zpl.append("^XA\r\n");
		}

		if (paperType != null) {
			zpl.append("^MN").append(paperType.value);
			// The gap is written only when a paper type is set; for example, WEB_SENSING with gap
			// 24 gives ^MNW,24.
			if (paperTypeGap != null) {
				zpl.append(",").append(paperTypeGap);
			}
			zpl.append("\r\n");
		}

		if (labelHomeX != null) {
			zpl.append("^LH").append(labelHomeX);
			// labelHomeY is written only alongside labelHomeX; a Y value alone is dropped.
			if (labelHomeY != null) {
				zpl.append(",").append(labelHomeY);
			}
			zpl.append("\r\n");
		}

		if (labeTop != null) {
			zpl.append("^LT").append(labeTop).append("\r\n");
		}

		if (labeShift != null) {
			zpl.append("^LS").append(labeShift).append("\r\n");
		}

		if (widthDots != null) {
			zpl.append("^PW").append(widthDots).append("\r\n");
		}

		if (heightDots != null) {
			zpl.append("^LL").append(heightDots).append("\r\n");
		}

		if (orientation != null) {
			zpl.append("^PO").append(orientation.value).append("\r\n");
		}

		if (printImageOfLabel != null) {
			zpl.append("^PM").append((printImageOfLabel) ? "Y" : "N").append("\r\n");
		}

		if (mediaDarkness != null) {
			zpl.append("^MD").append(mediaDarkness).append("\r\n");
		}

		if (printSpeed != null) {
			zpl.append("^PR").append(printSpeed).append("\r\n");
		}

		for (Element e : elements) {
			// Elements generate here in insertion order, so their values reflect what was captured
			// when each was added.
			zpl.append(e.generate()).append("\r\n");
		}

		if (copys != null) {
			// For example, copys 3 gives ^PQ3,0,1,Y.
			zpl.append("^PQ").append(copys).append(",0,1,Y\r\n");
		}

		if (wrap) {
			zpl.append("^XZ\r\n");
		}

		return zpl.toString();
	}

	/**
	 * Keeps letters, digits and spaces, and turns every other char into a backslash plus its
	 * uppercase hex code from Utils.asciiHex; for example, "A-1" becomes "A\2D1".
	 * Character.isLetter also passes non-ASCII letters through unescaped.
	 */
	public static String formatField(CharSequence str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			int c = str.charAt(i);
			if (Character.isLetter(c) || Character.isDigit(c) || c == ' ') {
				sb.append((char) c);
			} else {
				sb.append('\\').append(Utils.asciiHex(c));
			}
		}
		return sb.toString();
	}

	private static String fd(String data) {
		// ^FH\ makes backslash the hex escape marker, matching the escapes formatField produces.
		return "^FH\\^FD" + formatField(data) + "^FS";
	}

	private static String afont(FontType font, int width, int height) {
		// Orientation is fixed at N, and height comes before width.
		return "^A" + font.value + "N," + height + "," + width;
	}

	private static String block(int blockWidth, int blockLines, BlockAlignment align) {
		// Third value fixed at 1 and last at 0; for example, width 300, 2 lines, CENTER gives
		// ^FB300,2,1,C,0.
		return "^FB" + blockWidth + "," + blockLines + "," + "1" + "," + align.value + ",0";
	}
}
