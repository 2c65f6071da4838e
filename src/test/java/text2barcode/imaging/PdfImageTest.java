/*
 * Checks that PdfImage turns a PDF into a sequence of rendered page images and rejects files it
 * cannot open. The first test draws a small two-page PDF with PDFBox and reads the pages back
 * through an ImageSequence, which try-with-resources closes.
 */
package text2barcode.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfImageTest {

    @TempDir
    Path dir;

    /** Two pages of 100x50 pt, the second one black: the pages a PDF print job renders. */
    @Test
    void rendersEveryPageAtTheDefaultScale() throws IOException {
        File pdf = dir.resolve("labels.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // A blank page; the second page is filled black below.
            doc.addPage(new PDPage(new PDRectangle(100, 50)));
            PDPage black = new PDPage(new PDRectangle(100, 50));
            doc.addPage(black);
            try (PDPageContentStream cs = new PDPageContentStream(doc, black)) {
                // A rectangle covering the whole page, filled in the default black.
                cs.addRect(0, 0, 100, 50);
                cs.fill();
            }
            doc.save(pdf);
        }
        // Pages come one at a time from nextElement, and the sequence holds exactly the two pages.
        try (ImageSequence pages = PdfImage.from(pdf)) {
            BufferedImage first = pages.nextElement();
            BufferedImage second = pages.nextElement();
            assertFalse(pages.hasMoreElements());
            // A 100 x 50 pt page renders as 400 x 200 px, so the default scale is four pixels per
            // point.
            assertEquals(400, first.getWidth());
            assertEquals(200, first.getHeight());
            // The middle pixel is (200, 100). The mask drops the alpha byte, so only RGB is
            // compared.
            assertEquals(0xFFFFFF, first.getRGB(200, 100) & 0xFFFFFF);
            assertEquals(0x000000, second.getRGB(200, 100) & 0xFFFFFF);
        }
    }

    @Test
    void rejectsAMissingFileAndAFileThatIsNoPdf() throws IOException {
        // A missing file is an argument error, while an existing file that is not a PDF fails with
        // IOException when it is parsed.
        assertThrows(IllegalArgumentException.class, () -> PdfImage.from(dir.resolve("none.pdf").toFile()));
        File text = Files.writeString(dir.resolve("text.pdf"), "^XA^XZ").toFile();
        assertThrows(IOException.class, () -> PdfImage.from(text));
    }
}
