/*
 * Tests cutting a PDF sheet into single-label pages by a stored cutting template. One test checks
 * that a saved template appears by name in the panel's combo box. Another checks that
 * ZaldeTraUtils.cutPdf gives one page per usable area, each with the free-version mark. A third
 * checks that the file watcher prints a dropped PDF through a cropping service. Before each test
 * the free print count is reset and both template tables are emptied. The fourLabels method draws
 * the input sheet with PDFBox, and grid builds the matching 2 x 2 template in millimetres.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.components.mediator.ConcreteDialog;
import text2barcode.models.T2bTemplate;
import text2barcode.service.FileWatcherService;
import text2barcode.ui.services.form.ZaldeTraPanel;
import text2barcode.utils.ZaldeTraUtils;
import zaldetra.model.PdfTemplate;

class PdfCutTest {

    /**
     * PDF points per millimetre, 72 points to the inch over 25.4 mm, about 2.835, so 50 * MM is
     * about 141.7 points.
     */
    private static final float MM = 72f / 25.4f;

    @TempDir
    Path dir;

    @BeforeEach
    void clean() throws Exception {
        TestSupport.resetFreePrints();
        PdfTemplate.dao.deleteAll();
        T2bTemplate.dao.deleteAll();
    }

    /** One 100 x 60 mm page with four 50 x 30 mm labels, each with its number written in it. */
    private File fourLabels() throws Exception {
        File pdf = dir.resolve("labels.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(100 * MM, 60 * MM));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                for (int i = 0; i < 4; i++) {
                    // Labels run left to right, then top to bottom: column i % 2 and row i / 2.
                    // PDF y grows upward, so row 1's top is 60 - 30 = 30 mm from the bottom; e.g.
                    // i = 3 gives x = 50 mm and top = 30 mm.
                    float x = (i % 2) * 50 * MM, top = 60 * MM - (i / 2) * 30 * MM;
                    // A black bar in the top half of every label
                    cs.addRect(x + 5 * MM, top - 12 * MM, 40 * MM, 8 * MM);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 10);
                    // The text baseline is 25 mm below the label's top, under the bar.
                    cs.newLineAtOffset(x + 5 * MM, top - 25 * MM);
                    cs.showText("LABEL" + (i + 1));
                    cs.endText();
                }
            }
            doc.save(pdf);
        }
        return pdf;
    }

    private static PdfTemplate grid(String name) {
        PdfTemplate t = new PdfTemplate();
        t.nombre = name;
        // Areas are x, y, width and height in millimetres with y counted from the page top, listed
        // in the order fourLabels numbers its labels, so cut page i holds LABEL i.
        t.areas = List.of(new PdfTemplate.Area(0, 0, 50, 30), new PdfTemplate.Area(50, 0, 50, 30),
                new PdfTemplate.Area(0, 30, 50, 30), new PdfTemplate.Area(50, 30, 50, 30));
        return t;
    }

    @Test
    void aStoredTemplateIsOfferedByName() throws Exception {
        PdfTemplate template = grid("Cuatro por hoja");
        PdfTemplate.dao.save(template);
        // One-element arrays carry the components built inside the lambda back to the test thread.
        ConcreteDialog<T2bTemplate>[] dialog = new ConcreteDialog[1];
        ZaldeTraPanel[] panel = new ZaldeTraPanel[1];
        // The dialog and panel are Swing components, so they are built on the event thread, and
        // invokeAndWait returns once they exist.
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ConcreteDialog<>(null, true);
            panel[0] = new ZaldeTraPanel(dialog[0]);
        });
        JComboBox<?> combo = TestSupport.find(panel[0], JComboBox.class, c -> true);
        // The combo entry is the name, " : ", then the uuid, the same text printerPdf uses to pick
        // a template in the watcher test.
        assertEquals("Cuatro por hoja : " + template.uuid, combo.getItemAt(0));
    }

    @Test
    void aPageIsCutIntoItsLabelsInOrderWithTheFreeVersionMark() throws Exception {
        PdfTemplate template = grid("grid");
        // An area partly outside the page is clipped; one wholly outside is left out
        template.areas = new java.util.ArrayList<>(template.areas);
        // Area (80, 50, 50, 30) runs past the 100 x 60 mm page, so only 20 x 10 mm remain. Area
        // (200, 0) starts beyond the page width and gives no page, so the cut has 5 pages, not 6.
        template.areas.add(new PdfTemplate.Area(80, 50, 50, 30));
        template.areas.add(new PdfTemplate.Area(200, 0, 10, 10));
        File cut = ZaldeTraUtils.cutPdf(template, fourLabels());
        try (PDDocument doc = PDDocument.load(cut)) {
            assertEquals(5, doc.getNumberOfPages());
            PDFTextStripper text = new PDFTextStripper();
            for (int i = 1; i <= 4; i++) {
                PDRectangle box = doc.getPage(i - 1).getMediaBox();
                assertEquals(50 * MM, box.getWidth(), 0.01);
                assertEquals(30 * MM, box.getHeight(), 0.01);
                // Start and end pages are 1-based and inclusive, so each pass extracts page i
                // alone.
                text.setStartPage(i);
                text.setEndPage(i);
                String page = text.getText(doc);
                assertTrue(page.contains("LABEL" + i), page);
                assertTrue(page.contains("VERSION DE PRUEBA"), page);
            }
            assertEquals(20 * MM, doc.getPage(4).getMediaBox().getWidth(), 0.01);
            assertEquals(10 * MM, doc.getPage(4).getMediaBox().getHeight(), 0.01);
        }
    }

    @Test
    void aPdfDroppedInACroppingServicePrintsFourLabels() throws Exception {
        PdfTemplate template = grid("grid");
        PdfTemplate.dao.save(template);
        File in = Files.createDirectories(dir.resolve("in")).toFile();
        File out = Files.createDirectories(dir.resolve("out")).toFile();
        T2bTemplate service = TestSupport.fileTemplate(new File(out, "pdf.prn"), T2bTemplate.PrinterMode.LABEL_MODE_ZPL);
        service.path = in.getPath();
        service.lookFileExt = "pdf";
        service.filePrintMode = T2bTemplate.FilePrintMode.PDF;
        service.shouldCropPdf = true;
        // The cutting template is chosen by the same "name : uuid" text that the panel's combo box
        // shows.
        service.printerPdf = template.nombre + " : " + template.uuid;
        // The width and height match the 50 x 30 mm size of each grid area.
        service.w = 50;
        service.h = 30;
        // A second service whose cutting template is gone
        File lost = Files.createDirectories(dir.resolve("lost")).toFile();
        T2bTemplate missing = TestSupport.fileTemplate(new File(out, "lost.prn"), T2bTemplate.PrinterMode.LABEL_MODE_ZPL);
        missing.path = lost.getPath();
        missing.lookFileExt = "pdf";
        missing.filePrintMode = T2bTemplate.FilePrintMode.PDF;
        missing.shouldCropPdf = true;
        missing.printerPdf = "deleted : 00000000-0000-0000-0000-000000000000";

        FileWatcherService watcher = FileWatcherService.getInstance();
        // The watcher is a shared instance, so its template list is replaced here and cleared
        // again in finally.
        watcher.templates.clear();
        watcher.templates.addAll(List.of(service, missing));
        List<String> errors = new java.util.ArrayList<>();
        // Errors are collected into a list and checked with waitFor at the end, not at once.
        text2barcode.events.Events.registerError(e -> errors.add(e.getValue().getMessage()));
        watcher.start();
        try {
            Files.copy(fourLabels().toPath(), in.toPath().resolve("sheet.pdf"));
            Files.copy(fourLabels().toPath(), lost.toPath().resolve("sheet.pdf"));
            // A handled file is renamed to .dat when it is printed and to .failed when it fails;
            // these names show that each service has finished.
            assertTrue(TestSupport.waitFor(() -> new File(in, "sheet.dat").exists(), 20000), "printed and renamed");
            assertTrue(TestSupport.waitFor(() -> new File(lost, "sheet.failed").exists(), 20000), "failed");
        } finally {
            watcher.stop();
            watcher.templates.clear();
        }
        // ISO-8859-1 maps each byte to one char, so binary bytes in the output cannot break the
        // regex search.
        String zpl = new String(TestSupport.printed(out, "pdf"), StandardCharsets.ISO_8859_1);
        // Each ^GFA, begins one ZPL graphic field, so the four cut pages should give exactly four
        // matches.
        Matcher labels = Pattern.compile("\\^GFA,").matcher(zpl);
        int count = 0;
        while (labels.find()) {
            count++;
        }
        assertEquals(4, count);
        // The lost service's error is waited for briefly, since it may be recorded after its
        // .failed file appears.
        assertTrue(TestSupport.waitFor(() -> errors.contains("Cutting template not found for this file"), 3000), String.valueOf(errors));
    }
}
