package com.dalvitro.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.Pixel;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageSwing;
import com.dalvitro.sdk.zpl.ZplDecodeGraphic;
import com.dalvitro.sdk.zpl.graphic.ZplCompressedGraphic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintScript;
import text2barcode.printing.strategy.PrintContext;

class GraphicsTest {

    private static final Pattern GFA = Pattern.compile("\\^GFA,(\\d+),(\\d+),(\\d+),([^\\^]*)\\^FS");

    @TempDir
    Path dir;

    @BeforeEach
    void freePrints() throws Exception {
        TestSupport.resetFreePrints();
    }

    /** 200x100, the left half black. */
    static BufferedImage halfBlack() {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        return image;
    }

    private String print(int printerMode, BufferedImage image) throws Exception {
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("label.prn").toFile(), printerMode);
        template.w = 50;
        template.h = 25;
        new PrintContext(template).printImage(image);
        return new String(TestSupport.printed(dir.toFile(), "label"), StandardCharsets.ISO_8859_1);
    }

    @Test
    void anImageThroughAZplTemplateDecodesBackToThePicture() throws Exception {
        String zpl = print(T2bTemplate.PrinterMode.LABEL_MODE_ZPL, halfBlack());
        Matcher m = GFA.matcher(zpl);
        assertTrue(m.find(), zpl);
        // 50 x 25 mm at 203 dpi: 400 x 200 dots, the 2:1 picture fills it
        assertEquals(50, Integer.parseInt(m.group(3)));
        assertEquals(50 * 200, Integer.parseInt(m.group(1)));
        PixelImage decoded = ZplDecodeGraphic.decodeGF("A", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), m.group(4));
        assertEquals(400, decoded.getWidth());
        assertEquals(200, decoded.getHeight());
        assertEquals(0, Pixel.gray(decoded.getPixel(100, 100)));
        assertEquals(255, Pixel.gray(decoded.getPixel(300, 100)));
    }

    @Test
    void anImageThroughATsplTemplateIsABitmapAfterItsSetup() throws Exception {
        String tspl = print(T2bTemplate.PrinterMode.LABEL_MODE_TSPL, halfBlack());
        assertTrue(tspl.contains("BITMAP 0,0,50,200,0,"), tspl.substring(0, 200));
        int data = tspl.indexOf("BITMAP 0,0,50,200,0,") + "BITMAP 0,0,50,200,0,".length();
        // TSPL: 0 is black
        assertEquals(0x00, tspl.charAt(data));
        assertEquals(0xFF, tspl.charAt(data + 49));
        assertTrue(tspl.contains("PRINT 1"));
    }

    @Test
    void rawTsplGetsTheTemplateSetupOnLinesOfItsOwn() throws Exception {
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("raw.prn").toFile(), T2bTemplate.PrinterMode.LABEL_MODE_TSPL);
        template.w = 50;
        template.h = 25;
        new PrintContext(template).printRaw("SIZE 40 mm, 20 mm\nTEXT 10,10,\"3\",0,1,1,\"Hola\"\nPRINT 1,1\n");
        String tspl = new String(TestSupport.printed(dir.toFile(), "raw"), StandardCharsets.ISO_8859_1);
        assertTrue(tspl.contains("SIZE 50.0 mm, 25.0 mm\r\n"), tspl);
        assertTrue(tspl.contains("mm\r\nCLS\n"), tspl);
        assertFalse(tspl.contains("mmCLS"));
        assertFalse(tspl.contains("SIZE 40 mm"));
    }

    @Test
    void anImageThroughAReceiptTemplateIsARasterImage() throws Exception {
        String escpos = print(T2bTemplate.PrinterMode.RECEIPT_MODE, halfBlack());
        // ESC @, then ESC a 0 and GS v 0 m xL xH yL yH: 50 mm at 203 dpi is 400 dots = 50 bytes, 200 rows
        int gs = escpos.indexOf("\u001dv0\u0000");
        assertTrue(escpos.startsWith("\u001b@"));
        assertTrue(gs > 0);
        assertEquals(50, escpos.charAt(gs + 4));
        assertEquals(0, escpos.charAt(gs + 5));
        assertEquals(200, escpos.charAt(gs + 6));
        assertEquals(0xFF, escpos.charAt(gs + 8));
        assertEquals(0x00, escpos.charAt(gs + 8 + 49));
    }

    @Test
    void aPdfPageThroughAZplTemplateIsAGraphicLabel() throws Exception {
        File pdf = dir.resolve("page.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(144, 72));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.addRect(0, 0, 72, 72);
                cs.fill();
            }
            doc.save(pdf);
        }
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("label.prn").toFile(), T2bTemplate.PrinterMode.LABEL_MODE_ZPL);
        template.filePrintMode = T2bTemplate.FilePrintMode.PDF;
        template.w = 50;
        template.h = 25;
        new PrintContext(template).printFile(pdf);
        String zpl = new String(TestSupport.printed(dir.toFile(), "label"), StandardCharsets.ISO_8859_1);
        Matcher m = GFA.matcher(zpl);
        assertTrue(m.find());
        PixelImage decoded = ZplDecodeGraphic.decodeGF("A", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), m.group(4));
        assertEquals(0, Pixel.gray(decoded.getPixel(100, 100)));
        assertEquals(255, Pixel.gray(decoded.getPixel(300, 100)));
    }

    @Test
    void resizeHalvesTheCoordinatesOfAZplLabel() throws Exception {
        String zpl = PrintScript.parse("RESIZE 0.5\n^XA^PW800^FO100,50^A0N,40,30^FDx^FS^FO10,10^GB200,100,3^FS^XZ").compileOutput();
        assertTrue(zpl.contains("^PW400"), zpl);
        assertTrue(zpl.contains("^FO50,25^A0N,20,15^FDx^FS"), zpl);
        assertTrue(zpl.contains("^FO5,5^GB100,50,2^FS"), zpl);
    }

    @Test
    void resizeScalesAGraphicToo() throws Exception {
        String gf = new ZplCompressedGraphic(0, 0, new PixelImageSwing(halfBlack())).generate();
        String zpl = PrintScript.parse("RESIZE 0.5\n^XA" + gf + "^XZ").compileOutput();
        Matcher m = GFA.matcher(zpl);
        assertTrue(m.find(), zpl);
        PixelImage decoded = ZplDecodeGraphic.decodeGF("A", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), m.group(4));
        // 100 dots wide is 13 raster bytes: 104 decoded pixels
        assertEquals(104, decoded.getWidth());
        assertEquals(50, decoded.getHeight());
        assertEquals(0, Pixel.gray(decoded.getPixel(20, 25)));
        assertEquals(255, Pixel.gray(decoded.getPixel(80, 25)));
    }

    @Test
    void theCompressedHexOfAnyPictureDecodesToTheSameBits() throws Exception {
        Random random = new Random(7);
        int[][] matrix = new int[40][37];
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 37; x++) {
                // runs, whole black and white rows and repeated rows
                boolean black = y < 5 ? false : y < 10 ? true : y < 20 ? x < 30 : random.nextBoolean();
                matrix[y][x] = black ? Pixel.BLACK : Pixel.WHITE;
            }
        }
        PixelImage image = com.dalvitro.sdk.image.PixelImageFactory.fromMatrix(matrix);
        Matcher m = GFA.matcher(new ZplCompressedGraphic(0, 0, image).generate());
        assertTrue(m.find());
        assertTrue(m.group(4).contains(",") && m.group(4).contains(":"), m.group(4));
        PixelImage decoded = ZplDecodeGraphic.decodeGF("A", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), m.group(4));
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 37; x++) {
                assertEquals(Pixel.gray(matrix[y][x]), Pixel.gray(decoded.getPixel(x, y)), x + "," + y);
            }
        }
    }

    @Test
    void ditheringKeepsTheToneAndThresholdsSplitIt() {
        BufferedImage gray = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = gray.createGraphics();
        g.setColor(new Color(128, 128, 128));
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        PixelImageSwing image = new PixelImageSwing(gray);
        image.transform(new FloydSteinbergDithering());
        int black = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                int level = Pixel.gray(image.getPixel(x, y));
                assertTrue(level == 0 || level == 255);
                black += level == 0 ? 1 : 0;
            }
        }
        assertTrue(Math.abs(black - 5000) < 300, "black pixels: " + black);
        // Otsu splits a black and white picture between its two levels
        int threshold = PixelImage.calculateOtsuThreshold(new PixelImageSwing(halfBlack()));
        assertTrue(threshold > 0 && threshold <= 255, "threshold " + threshold);
        byte[] raster = new PixelImageSwing(halfBlack()).getRasterBytes(threshold);
        // 200 pixels: 25 bytes a row, 1 = black
        assertEquals(25 * 100, raster.length);
        assertEquals((byte) 0xFF, raster[0]);
        assertEquals((byte) 0x00, raster[24]);
    }

    @Test
    void resizingKeepsTheAspectInsideTheBox() {
        PixelImage image = new PixelImageSwing(halfBlack());
        PixelImage inside = image.createResized(400, 400);
        assertEquals(400, inside.getWidth());
        assertEquals(200, inside.getHeight());
        PixelImage smaller = image.createResized(100, 20);
        assertEquals(40, smaller.getWidth());
        assertEquals(20, smaller.getHeight());
        PixelImage turned = image.rotate(90);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
    }
}
