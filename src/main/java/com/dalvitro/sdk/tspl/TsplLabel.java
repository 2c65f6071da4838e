/*
 * Builds a TSPL label program as bytes. Setup fields are optional and set through fluent setters.
 * toBytes writes CLS, then one command for each setup field that is set, in a fixed order, then
 * every element in the order it was added, then PRINT if a count was set. Elements are lambdas run
 * at export time, so formatting and image conversion repeat on every toBytes call. Each command
 * ends in CR LF, and command text is encoded as UTF-8, except the BITMAP header.
 */
package com.dalvitro.sdk.tspl;

import com.dalvitro.sdk.image.Pixel;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.util.Unit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TsplLabel {

    /**
     * Each constant holds the complete command line, which toBytes writes as it is.
     */
    public enum Ribbon {
        ON("SET RIBBON ON"),
        OFF("SET RIBBON OFF"),
        INSIDE("SET RIBBON INSIDE"),
        OUTSIDE("SET RIBBON OUTSIDE");
        public final String value;
        Ribbon(String v) { this.value = v; }
    }

    /** TSPL DIRECTION n,m: n: 0 normal(360°), 1 -> 90° turn; m: 0 normal, 1 = mirror/inverse. */
    public enum Direction {
        DIRECTION_0_NORMAL(0, 0),
        DIRECTION_1_90_DEGREES(1, 0),
        DIRECTION_0_MIRROR(0, 1),
        DIRECTION_1_MIRROR(1, 1);
        /**
         * Written by toBytes as "DIRECTION n,m", for example DIRECTION_1_MIRROR gives "DIRECTION
         * 1,1".
         */
        public final int n;
        public final int m;
        Direction(int n, int m) { this.n = n; this.m = m; }
    }

    /** Several commands accept a rotation (0, 90, 180, 270). */
    public enum Rotation {
        _0(0),
        _90(90),
        _180(180),
        _270(270);
        public final int value;
        Rotation(int v) { this.value = v; }
    }

    /** Barcode type of the BARCODE command. */
    public enum BarcodeType {
        _128("128"),
        _128M("128M"),
        _EAN128("EAN128"),
        _EAN128M("EAN128M"),
        _25("25"),
        _25C("25C"),
        _25S("25S"),
        _25I("25I"),
        _39("39"),
        _39C("39C"),
        _39S("39S"),
        _EAN13("EAN13"),
        _EAN13_2("EAN13+2"),
        _EAN13_5("EAN13+5"),
        _EAN8("EAN8"),
        _EAN8_2("EAN8+2"),
        _EAN8_5("EAN8+5"),
        _CODA("CODA"),
        _POST("POST"),
        _UPCA("UPCA"),
        _UPCA_2("UPCA+2"),
        _UPCA_5("UPCA+5"),
        _UPCE("UPCE"),
        _UPCE_2("UPCE+2"),
        _UPCE_5("UPCE+5"),
        _CPOST("CPOST"),
        _MSI("MSI"),
        _MSIC("MSIC"),
        _PLESSEY("PLESSEY"),
        _ITF14("ITF14"),
        _EAN14("EAN14"),
        _11("11"),
        _TELEPEN("TELEPEN"),
        _TELEPENN("TELEPENN"),
        _PLANET("PLANET"),
        _CODE49("CODE49"),
        _DPI("DPI"),
        _DPL("DPL");

        public final String value;
        BarcodeType(String v) { this.value = v; }
    }

    /** Human Readable of BARCODE */
    public enum BarcodeHR {
        OFF(0),
        LEFT(1),
        CENTER(2),
        RIGHT(3);

        /**
         * Stored as a byte but formatted with %d, so BARCODE receives 0 to 3.
         */
        public final byte value;
        BarcodeHR(int b) { this.value = (byte)b; }
    }

    /** QR error correction level (QRCODE). */
    public enum QRLevel {
        H("H"),
        Q("Q"),
        M("M"),
        L("L");
        public final String value;
        QRLevel(String v) { this.value = v; }
    }

    /** QR mode (QRCODE). */
    public enum QRMode {
        AUTO("A"),
        MANUAL("M");
        public final String value;
        QRMode(String v) { this.value = v; }
    }

    /** QR model (QRCODE). */
    public enum QRModel {
        _1("M1"),
        _2("M2");
        public final String value;
        QRModel(String v) { this.value = v; }
    }

    /** QR mask (QRCODE). */
    public enum QRMask {
        S0("S0"),
        S1("S1"),
        S2("S2"),
        S3("S3"),
        S4("S4"),
        S5("S5"),
        S6("S6"),
        S7("S7"),
        S8("S8");
        public final String value;
        QRMask(String v) { this.value = v; }
    }

    /**
     * Setup fields are boxed, so null means "not set" and toBytes leaves out the matching command.
     */
    protected Float width;
    protected Float height;
    protected Unit  sizeUnits;

    protected Integer speed;
    protected Integer density;

    /**
     * First and second numbers of the GAP or BLINE command, written in gapUnits.
     */
    protected Float gapM;
    protected Float gapN;
    protected Boolean useBlineSensor;
    protected Boolean continuous;
    protected Unit  gapUnits;

    protected Ribbon ribbon;
    protected Direction direction;
    protected Integer referenceX;
    protected Integer referenceY;
    protected Float offset;

    protected String codepage;

    /**
     * Become PRINT's first and optional second argument.
     */
    protected Integer labelSetsCount;
    protected Integer copiesPerSet;

    /**
     * Commands kept in insertion order. getElements returns this same list, so changes to it
     * change the output.
     */
    protected final List<Element> elements = new ArrayList<>();

    @FunctionalInterface
    public interface Element {
        byte[] bytes() throws java.io.IOException;
    }

    public TsplLabel() {
    }

    /**
     * Sets only the size. Every other setup field stays null until its setter is called.
     */
    public TsplLabel(final float width, final float height, final Unit units) {
        this.width = width;
        this.height = height;
        this.sizeUnits = units;
    }

    /**
     * Uses Unit.INCH, so SIZE is written without a unit suffix.
     */
    public TsplLabel(final float widthInches, final float heightInches) {
        this(widthInches, heightInches, Unit.INCH);
    }

    /**
     * All add* methods go through here and return this, so calls can be chained.
     */
    public TsplLabel add(final Element e) {
        elements.add(e);
        return this;
    }

    /** TEXT command: TEXT x,y,"font",rotation,x-multiplier,y-multiplier,[alignment,]"content" */
    public TsplLabel addText(final int x, final int y,
                               final String font,
                               final Rotation r,
                               final int xm, final int ym,
                               final String content) {
        // Font and content pass through esc. For example, addText(40, 82, "Hi") gives TEXT 40, 82,
        // "D.FNT", 0, 1, 1, "Hi".
        return add(() -> fmt("TEXT %d, %d, \"%s\", %d, %d, %d, \"%s\"",
                x, y, esc(font), r.value, xm, ym, esc(content)));
    }

    /** Short version with default font and multipliers. */
    public TsplLabel addText(final int x, final int y, final String content) {
        // default font "D.FNT"
        return addText(x, y, "D.FNT", Rotation._0, 1, 1, content);
    }

    /** BARCODE command (narrow/wide in dots). */
    public TsplLabel addBarcode(final int x, final int y,
                                  final String content,
                                  final BarcodeType type,
                                  final int height,
                                  final BarcodeHR humanReadable,
                                  final Rotation rotation,
                                  final int narrowWidth,
                                  final int wideWidth) {
        // For example, addBarcode(10, 20, "ABC") gives BARCODE 10,20 ,"128M" ,36 ,2 ,0 ,2 ,4
        // ,"ABC".
        return add(() -> fmt("BARCODE %d,%d ,\"%s\" ,%d ,%d ,%d ,%d ,%d ,\"%s\"",
                x, y, type.value, height, humanReadable.value, rotation.value, narrowWidth, wideWidth, content));
    }

    public TsplLabel addBarcode(final int x, final int y, final String content) {
        // Defaults: Code 128M, 36 dots high, centered human-readable text, no rotation, narrow 2
        // and wide 4.
        return addBarcode(x, y, content, BarcodeType._128M, 36, BarcodeHR.CENTER, Rotation._0, 2, 4);
    }

    /** QRCODE command. */
    public TsplLabel addQrCode(final int x, final int y,
                                 final String content,
                                 final QRLevel ecl,
                                 final int cellWidth,
                                 final QRMode mode,
                                 final Rotation rotation,
                                 final QRModel model,
                                 final QRMask mask) {
        // Level, mode, model and mask are written unquoted. The defaults give QRCODE 10, 20, M, 4,
        // A, 0, M2, S7, "text".
        return add(() -> fmt("QRCODE %d, %d, %s, %d, %s, %d, %s, %s, \"%s\"",
                x, y, ecl.value, cellWidth, mode.value, rotation.value, model.value, mask.value, esc(content)));
    }

    public TsplLabel addQrCode(final int x, final int y, final String content) {
        return addQrCode(x, y, content, QRLevel.M, 4, QRMode.AUTO, Rotation._0, QRModel._2, QRMask.S7);
    }

    /** BAR and BOX primitives. */
    public TsplLabel addBar(final int x, final int y, final int width, final int height) {
        // Draws a filled bar from its top-left corner, with width and height.
        return add(() -> fmt("BAR %d, %d, %d, %d", x, y, width, height));
    }

    public TsplLabel addBox(final int x, final int y, final int xEnd, final int yEnd, final int thickness) {
        // Two-corner form. The overload below adds a corner radius as a sixth argument.
        return add(() -> fmt("BOX %d, %d, %d, %d, %d", x, y, xEnd, yEnd, thickness));
    }

    public TsplLabel addBox(final int x, final int y, final int xEnd, final int yEnd, final int thickness, final int radius) {
        return add(() -> fmt("BOX %d, %d, %d, %d, %d, %d", x, y, xEnd, yEnd, thickness, radius));
    }

    /**
     * Writes any command (already formatted). Useful for commands that are not yet explicitly supported.
     */
    public TsplLabel addCommand(final String command) {
        // The text is sent verbatim as UTF-8. toBytes adds CR LF, so the command should not
        // contain its own.
        return add(() -> command.getBytes(StandardCharsets.UTF_8));
    }

    /** DOWNLOAD (internal memory) + raw data. */
    public TsplLabel addDownload(final String filename, final byte[] data) {
        // Cloning at call time keeps later changes to the caller's array out of the output. A null
        // array throws here, not at export.
        final byte[] copy = data.clone();
        return add(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The header is followed by CR LF and then the raw bytes. The length counts the bytes
            // of the copy.
            out.write(fmt("DOWNLOAD \"%s\",%d", filename, copy.length));
            out.write('\r');
            out.write('\n');
            out.write(copy);
            return out.toByteArray();
        });
    }

    /** BITMAP (x,y,width(bytes),height,mode,data...). */
    public TsplLabel addImage(final int x, final int y,
                              final PixelImage image,
                              final int threshold /* 0..255 */,
                              final int mode) {
        return add(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The width field is the byte width the image reports for its raster, not a pixel
            // count.
            String part = String.format("BITMAP %d,%d,%d,%d,%d,",
                x, y, image.getHorizontalBytesOfRaster(), image.getHeight(), mode);
            // getBytes() with no argument uses the platform default charset, unlike the UTF-8 used
            // elsewhere.
            out.write(part.getBytes());
            // Pixels whose Pixel.gray value is below threshold map to 0 and the rest map to 1.
            // With threshold 127, gray 100 gives 0 and gray 200 gives 1.
            out.write(image.getRasterBytes(argb -> Pixel.gray(argb) < threshold ? 0 : 1));
            return out.toByteArray();
        });
    }

    public TsplLabel addImage(final int x, final int y, final PixelImage image, final int threshold) {
        return addImage(x, y, image, threshold, 0);
    }

    public TsplLabel addImage(final int x, final int y, final PixelImage image) {
        // Defaults: threshold 127 and mode 0.
        return addImage(x, y, image, 127, 0);
    }

    /** PUTBMP - bitmap stored in printer memory (e.g. UF:). */
    public TsplLabel addPutBmp(final int x, final int y, final String filename) {
        // Refers to a file already stored in the printer, so no image data is sent.
        return add(() -> fmt("PUTBMP %d,%d,\"%s\"", x, y, filename));
    }

    // === Getters ===

    public Float getWidth() { return width; }
    public Float getHeight() { return height; }
    public Unit  getSizeUnits() { return sizeUnits; }

    public Integer getSpeed() { return speed; }
    public Integer getDensity() { return density; }

    public Float getGapM() { return gapM; }
    public Float getGapN() { return gapN; }
    public Unit  getGapUnits() { return gapUnits; }
    public Boolean getUseBlineSensor() { return useBlineSensor; }

    public Ribbon getRibbon() { return ribbon; }
    public Direction getDirection() { return direction; }
    public Integer getReferenceX() { return referenceX; }
    public Integer getReferenceY() { return referenceY; }
    public Float getOffset() { return offset; }

    public String getCodepage() { return codepage; }

    public Integer getLabelSetsCount() { return labelSetsCount; }
    public Integer getCopiesPerSet() { return copiesPerSet; }
    public Boolean getContinuous() { return continuous; }

    /**
     * Returns the live list, not a copy.
     */
    public List<Element> getElements() { return elements; }

    // === Fluent setters ===

    public TsplLabel setWidth(final Float widthValue) { this.width = widthValue; return this; }
    public TsplLabel setHeight(final Float heightValue) { this.height = heightValue; return this; }

    public TsplLabel setSizeUnits(final Unit unit) { this.sizeUnits = unit; return this; }
    /**
     * Unlike the separate setters, all three values are set together, so SIZE is written as soon
     * as this is called.
     */
    public TsplLabel setSize(final float w, final float h, final Unit unit) { this.width = w; this.height = h; this.sizeUnits = unit; return this; }

    public TsplLabel setSpeed(final Integer speedValue) { this.speed = speedValue; return this; }
    public TsplLabel setDensity(final Integer densityValue) { this.density = densityValue; return this; }

    public TsplLabel setRibbon(final Ribbon ribbonValue) { this.ribbon = ribbonValue; return this; }
    public TsplLabel setDirection(final Direction directionValue) { this.direction = directionValue; return this; }
    public TsplLabel setReference(final Integer refX, final Integer refY) { this.referenceX = refX; this.referenceY = refY; return this; }
    public TsplLabel setOffset(final Float offsetValue) { this.offset = offsetValue; return this; }

    public TsplLabel setCodepage(final String codepageValue) { this.codepage = codepageValue; return this; }

    // GAP
    public TsplLabel setGap(final float m, final float n, final Unit units) {
        // Delegates with the black-line sensor off, so toBytes writes GAP.
        return setGap(m, n, /*useBline*/ false, units);
    }

    public TsplLabel setGap(final float m, final float n, final boolean useBline, final Unit units) {
        // Setting a gap clears continuous, so the GAP or BLINE branch of toBytes is used
        // afterwards.
        this.gapM = m; this.gapN = n; this.useBlineSensor = useBline; this.gapUnits = units; this.continuous = false;
        return this;
    }

    /**
     * toBytes checks continuous first and then writes "GAP 0 mm, 0 mm" regardless of the gap
     * values stored here.
     */
    public TsplLabel setContinuous() {
        this.continuous = true;
        this.gapM = 0f;
        this.gapN = 0f;
        this.gapUnits = Unit.MM;
        this.useBlineSensor = false;
        return this;
    }

    // PRINT / quantity
    public TsplLabel setCopies(final Integer labelSetsCount, final Integer copiesPerSet) {
        this.labelSetsCount = labelSetsCount;
        this.copiesPerSet = copiesPerSet;
        return this;
    }

    public TsplLabel setCopies(final Integer quantity) {
        // Leaves copiesPerSet null, so PRINT gets one argument. A null quantity suppresses PRINT.
        return setCopies(quantity, null);
    }

    // === Exports ===

    public void writeTo(final OutputStream out) throws Exception {
        // The whole program is built in memory first, so an element that throws leaves the stream
        // untouched.
        out.write(toBytes());
    }

    public byte[] toBytes() throws Exception {
        ByteArrayOutputStream tspl = new ByteArrayOutputStream();
        try {
            // CLS always comes first and clears the image buffer before any drawing command.
            write(tspl, "CLS");

            // SIZE
            if (width != null && height != null && sizeUnits != null) {
                if (sizeUnits == Unit.MM) {
                    write(tspl, "SIZE " + width + " mm, " + height + " mm");
                } else {
                    write(tspl, "SIZE " + width + ", " + height);
                }
            }

            // SPEED / DENSITY
            if (speed != null) write(tspl, "SPEED " + speed);
            if (density != null) write(tspl, "DENSITY " + density);

            // GAP/BLINE
            if (Boolean.TRUE.equals(continuous)) {
                // Continuous media (non-pre-cut)
                write(tspl, "GAP 0 mm, 0 mm");
            } else if (gapM != null && gapN != null && gapUnits != null) {
                // BLINE replaces GAP when the black-line sensor was chosen. For example,
                // setGap(0.12f, 0, INCH) gives "GAP 0.12, 0.0".
                String cmd = Boolean.TRUE.equals(useBlineSensor) ? "BLINE " : "GAP ";
                if (gapUnits == Unit.MM) {
                    write(tspl, cmd + gapM + " mm, " + gapN + " mm");
                } else {
                    write(tspl, cmd + gapM + ", " + gapN);
                }
            }

            // RIBBON
            if (ribbon != null) write(tspl, ribbon.value);

            // DIRECTION
            if (direction != null) write(tspl, "DIRECTION " + direction.n + "," + direction.m);

            // REFERENCE / OFFSET
            if (referenceX != null && referenceY != null) write(tspl, "REFERENCE " + referenceX + "," + referenceY);
            // The offset is always written in millimetres, whatever unit the size or gap uses.
            if (offset != null) write(tspl, "OFFSET " + offset + " mm");

            // CODEPAGE
            if (codepage != null) write(tspl, "CODEPAGE " + codepage);

            // Elements
            for (Element e : elements) {
                // Element bytes are written unchanged, followed by CR LF.
                tspl.write(e.bytes());
                tspl.write('\r');
                tspl.write('\n');
            }

            // PRINT
            if (labelSetsCount != null) {
                if (copiesPerSet != null) {
                    write(tspl, "PRINT " + labelSetsCount + "," + copiesPerSet);
                } else {
                    write(tspl, "PRINT " + labelSetsCount);
                }
            }

            return tspl.toByteArray();
        } finally {
            tspl.close();
        }
    }

    public String toTsplString(final Charset charset) throws Exception {
        // Decoding with a charset other than UTF-8 garbles any non-ASCII text, because the
        // commands were encoded as UTF-8.
        return new String(toBytes(), charset);
    }

    public String toTsplString() throws Exception {
        return toTsplString(StandardCharsets.UTF_8);
    }

    // === Helpers ===

    /** Writes a command followed by CR LF. */
    private void write(final ByteArrayOutputStream out, final String cmd) throws IOException {
        // Adds CR LF after every setup command.
        out.write(cmd.getBytes(StandardCharsets.UTF_8));
        out.write('\r');
        out.write('\n');
    }

    private static byte[] fmt(final String pattern, final Object... args) {
        // Formats the pattern, then encodes it as UTF-8.
        return String.format(pattern, args).getBytes(StandardCharsets.UTF_8);
    }

    /** Escapes double quotes to avoid breaking TSPL. */
    public static String esc(final String s) {
        // Replaces each double quote with \["]. For example, ab"c becomes ab\["]c. A null argument
        // throws.
        return s.replace("\"", "\\[\"]");
    }

    // === Example ===

    public static void main(final String[] args) throws Exception {
        // Prints CLS, SIZE 4.0, 3.0, SPEED 4, DENSITY 8, GAP 0.12, 0.0, SET RIBBON OFF, the TEXT
        // line with font "4" and multipliers 1 and 0, and PRINT 2, each on its own line.
        TsplLabel label = new TsplLabel(4, 3, Unit.INCH)
                .setSpeed(4)
                .setDensity(8)
                .setGap(0.12f, 0, Unit.INCH)
                .setRibbon(Ribbon.OFF)
                .addText(40, 82, "4", Rotation._0, 1, 0, "\u0024 20.99 \u00f1ol") // "$ 20.99 ñol"
                .setCopies(2);

        // Decodes with UTF-8, so the ñ encoded by fmt shows correctly.
        System.out.println(label.toTsplString());
    }
}
