package com.dalvitro.sdk.escpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.strategy.PrintContext;

class EscPosXmlTest {

    @TempDir
    Path dir;

    @BeforeEach
    void freePrints() throws Exception {
        TestSupport.resetFreePrints();
    }

    /** The bytes as ISO-8859-1 text, so commands can be searched. */
    static String bytesOf(String xml) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EscPosXmlParse.parseXml(xml, false).writeTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void theSampleDocumentBecomesItsCommands() throws Exception {
        String xml = "<EscPos>\n"
                + "  <Init width=\"51\" marginLeft=\"10\"/>\n"
                + "  <Text justification=\"left\" font=\"A\" fontWidth=\"1\" fontHeight=\"1\" underline=\"none\" lineSpacing=\"0\""
                + " doubleStrike=\"false\" bold=\"false\" inverse=\"false\" prefix=\"text:\" lf=\"true\">\n    Hola Mundo \u00f1o\njajaja\n  </Text>\n"
                + "  <Feed lines=\"1\"/>\n"
                + "  <QrCode justification=\"left\" model=\"1\" errorCorrectionLevel=\"M\" size=\"3\">\n    1234567890\n  </QrCode>\n"
                + "  <BarCode justification=\"left\" codeType=\"code128\" width=\"2\" height=\"40\" hriPosition=\"below-bar-code\" hriFont=\"A\">\n    1234567890\n  </BarCode>\n"
                + "  <Feed lines=\"3\"/>\n"
                + "  <Cut mode=\"part\" />\n"
                + "  <Bytes>1D 56 31</Bytes>\n"
                + "</EscPos>";
        String b = bytesOf(xml);
        // ESC @; GS L and GS W: 10 mm and 51 mm at 203 dpi are 80 and 408 dots
        assertTrue(b.startsWith("\u001b@\u001dL\u0050\u0000\u001dW\u0098\u0001"), b);
        assertTrue(b.contains("\u001ba\u0000"));
        // Text in the printer's code page 437: ñ is 0xA4
        assertTrue(b.contains("text:Hola Mundo \u00a4o\njajaja\n"));
        assertTrue(b.contains("\u001bd\u0001"));
        // QR code: model 1, size 3, level M, 10 data bytes stored, then printed
        assertTrue(b.contains("\u001d(k\u0004\u00001A1\u0000"));
        assertTrue(b.contains("\u001d(k\u0003\u00001C\u0003"));
        assertTrue(b.contains("\u001d(k\u0003\u00001E1"));
        assertTrue(b.contains("\u001d(k\r\u00001P01234567890"));
        assertTrue(b.contains("\u001d(k\u0003\u00001Q0"));
        // Barcode: width, height, HRI below, font A, CODE128 with code set B
        assertTrue(b.contains("\u001dw\u0002\u001dh\u0028\u001dH\u0002\u001df\u0000\u001dkI\u000c{B1234567890"));
        assertTrue(b.endsWith("\u001bd\u0003\u001dV\u0001\u001dV1"));
    }

    @Test
    void textStylesAndAnImageBecomeTheirCommands() throws Exception {
        BufferedImage black = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(black, "png", png);
        String xml = "<EscPos><Text justification=\"center\" bold=\"true\" fontWidth=\"2\" fontHeight=\"3\">Total</Text>"
                + "<Image base64=\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\" width=\"16\" height=\"8\" filter=\"monochrome\"/>"
                + "<PDF417>abc</PDF417><Cut/></EscPos>";
        String b = bytesOf(xml);
        assertTrue(b.startsWith("\u001ba\u0001"));
        assertTrue(b.contains("\u001bE\u0001"));
        assertTrue(b.contains("\u001d!\u0012"));
        assertTrue(b.contains("Total\n"));
        // GS v 0: 2 bytes a row, 8 rows, all black
        assertTrue(b.contains("\u001dv0\u0000\u0002\u0000\u0008\u0000\u00ff\u00ff"));
        assertTrue(b.contains("\u001d(k\u0006\u00000P0abc"));
        assertTrue(b.endsWith("\u001dV\u0000"));
    }

    @Test
    void anEscPosBlockPrintsThroughAReceiptTemplate() throws Exception {
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("ticket.prn").toFile(), T2bTemplate.PrinterMode.RECEIPT_MODE);
        new PrintContext(template).printRaw("<EscPos><Init/><Text>Gracias</Text><Feed lines=\"2\"/><Cut mode=\"full\"/></EscPos>");
        String printed = new String(TestSupport.printed(dir.toFile(), "ticket"), StandardCharsets.ISO_8859_1);
        assertTrue(printed.startsWith("\u001b@"), printed);
        assertTrue(printed.contains("Gracias\n\u001bd\u0002\u001dV\u0000"), printed);
        assertTrue(!printed.contains("<EscPos>"));
    }

    @Test
    void unknownElementsAreSkippedAndBadValuesRefused() throws Exception {
        assertEquals("\u001bd\u0001", bytesOf("<EscPos><Blink/><Feed/></EscPos>"));
        assertThrows(IllegalArgumentException.class, () -> bytesOf("<EscPos><Feed lines=\"many\"/></EscPos>"));
        assertThrows(IllegalArgumentException.class, () -> bytesOf("<EscPos><CharacterCodeTable value=\"CP999\"/></EscPos>"));
        assertEquals("\u001bt\u0010", bytesOf("<EscPos><CharacterCodeTable value=\"wpc1252\"/></EscPos>"));
    }
}
