/*
 * Drives the Services tab through its buttons, wizard and file dialogs on the Swing event thread,
 * and checks the stored templates, the file watcher and the printed output. Each test starts with
 * free prints reset, no stored templates and a new TemplateListPanel. Afterwards the watcher is
 * stopped and the templates are deleted, so no test sees another's services. Actions that open
 * dialogs are posted with invokeLater, and their dialogs are then found and answered through
 * TestSupport; actions that return at once use invokeAndWait.
 */
package text2barcode.ui.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.components.mediator.ConcreteDialog;
import text2barcode.json.JsonMapper;
import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.service.FileWatcherService;

/**
 * The Services tab on the (Xvfb) screen, driven through its own buttons and wizard.
 */
class TemplateListPanelTest {

    @TempDir
    Path dir;

    /**
     * Built on the event thread in setUp; the tests read its listModel, listView, btnStart and
     * logPane fields directly.
     */
    TemplateListPanel panel;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.resetFreePrints();
        T2bTemplate.dao.deleteAll();
        SwingUtilities.invokeAndWait(() -> panel = new TemplateListPanel());
    }

    @AfterEach
    void tearDown() throws Exception {
        // Stops the watcher a test may have started, so it does not keep running into the next
        // test.
        FileWatcherService.getInstance().stop();
        T2bTemplate.dao.deleteAll();
    }

    private Window wizard() throws Exception {
        // The wizard is the first ConcreteDialog that appears within 10000 ms.
        return TestSupport.waitWindow(w -> w instanceof ConcreteDialog, 10000);
    }

    private static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    @Test
    void aServiceMadeWithTheWizardPrintsADroppedFile() throws Exception {
        File in = Files.createDirectories(dir.resolve("in")).toFile();
        File out = Files.createDirectories(dir.resolve("out")).toFile();
        SwingUtilities.invokeLater(panel::newTemplate);
        Window w = wizard();
        // The first text field on the first page holds the service name.
        type(TestSupport.findAll(w, JTextField.class).get(0), "Etiquetas ZPL");
        TestSupport.click(w, "Next >");
        // Service: folder, then extensions
        List<JTextField> fields = TestSupport.findAll(w, JTextField.class);
        type(fields.get(0), in.getPath());
        type(fields.get(1), "zpl");
        TestSupport.click(w, "Next >");
        // The second click moves past the page after the service page, which is left as it is.
        TestSupport.click(w, "Next >");
        // Printer: a file
        JComboBox<?> printerType = TestSupport.findAll(w, JComboBox.class).get(0);
        // Index 2 of the printer-type combo picks a file printer, as the FILE printerType checked
        // below confirms.
        SwingUtilities.invokeAndWait(() -> printerType.setSelectedIndex(2));
        // The output path field is the enabled text field whose parent also holds a "..." browse
        // button.
        JTextField path = TestSupport.find(w, JTextField.class, f -> f.isEnabled() && TestSupport.find(f.getParent(), javax.swing.JButton.class, b -> "...".equals(b.getText())) != null);
        type(path, new File(out, "wizard.prn").getPath());
        TestSupport.click(w, "Next >");
        TestSupport.click(w, "Next >");
        TestSupport.click(w, "Finish");
        assertTrue(TestSupport.waitFor(() -> panel.listModel.size() == 1, 5000));

        List<T2bTemplate> saved = T2bTemplate.dao.all();
        assertEquals(1, saved.size());
        T2bTemplate service = saved.get(0);
        assertEquals("Etiquetas ZPL", service.name);
        assertEquals(T2bTemplate.PrinterType.FILE, service.printerType);
        assertEquals(1, panel.listModel.size());

        // The first toggleServices call starts the watcher and the second stops it, and each call
        // flips the button text.
        SwingUtilities.invokeAndWait(panel::toggleServices);
        assertTrue(FileWatcherService.getInstance().isRunning());
        assertEquals("Stop services", panel.btnStart.getText());
        Files.writeString(in.toPath().resolve("job.zpl"), "^XA^FDwizard^FS^XZ");
        // job.dat appears once the watcher has printed job.zpl and renamed it; the log line
        // checked below reports the same rename.
        assertTrue(TestSupport.waitFor(() -> new File(in, "job.dat").exists(), 10000));
        assertEquals("^XA^FDwizard^FS^XZ\n", new String(TestSupport.printed(out, "wizard"), StandardCharsets.UTF_8));
        assertTrue(TestSupport.waitFor(() -> panel.logPane.getText().contains("File job.zpl renamed to job.dat"), 3000), panel.logPane.getText());
        SwingUtilities.invokeAndWait(panel::toggleServices);
        assertFalse(FileWatcherService.getInstance().isRunning());
        assertTrue(TestSupport.waitFor(() -> "Start services".equals(panel.btnStart.getText()), 3000));
    }

    @Test
    void theWizardDoesNotFinishWithoutAName() throws Exception {
        SwingUtilities.invokeLater(panel::newTemplate);
        Window w = wizard();
        JTextField name = TestSupport.findAll(w, JTextField.class).get(0);
        TestSupport.click(w, "Next >");
        assertTrue(name.isShowing());
        // With the name left empty, Next keeps the wizard on its first page and sets the field's
        // tooltip to Required.
        assertEquals("Required", name.getToolTipText());
        TestSupport.click(w, "Cancel");
        assertEquals(0, T2bTemplate.dao.count());
    }

    @Test
    void servicesAreDuplicatedExportedImportedAndDeleted() throws Exception {
        // A ZPL label-mode service with size 50 by 25; its test print is expected to contain ^GFA,
        // which is a ZPL graphic field.
        T2bTemplate one = TestSupport.fileTemplate(dir.resolve("one.prn").toFile(), T2bTemplate.PrinterMode.LABEL_MODE_ZPL);
        one.name = "One";
        one.w = 50;
        one.h = 25;
        T2bTemplate.dao.save(one);
        SwingUtilities.invokeAndWait(() -> {
            panel.updateComponent();
            panel.listView.setSelectedIndex(0);
        });
        // Duplicates the selected service, so two are stored.
        SwingUtilities.invokeAndWait(panel::duplicateTemplate);
        assertEquals(2, T2bTemplate.dao.count());

        // Test print of the selected service, to its file printer
        SwingUtilities.invokeAndWait(() -> panel.listView.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(panel::printTest);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                // Read as ISO-8859-1 so every byte maps to one char and binary image data cannot
                // break the ^GFA, search. The catch keeps polling while the file is not written
                // yet.
                return new String(TestSupport.printed(dir.toFile(), "one"), StandardCharsets.ISO_8859_1).contains("^GFA,");
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        File exported = dir.resolve("services.ttb").toFile();
        SwingUtilities.invokeLater(panel::exportTemplates);
        Window export = TestSupport.waitWindow(w -> w instanceof text2barcode.ui.tools.ExportDialog, 10000);
        TestSupport.click(export, "All");
        // Export is posted with invokeLater because it opens a file chooser, which chooseFile then
        // answers.
        SwingUtilities.invokeLater(() -> TestSupport.find(export, javax.swing.JButton.class, b -> "Export".equals(b.getText())).doClick());
        TestSupport.chooseFile(exported);
        assertTrue(TestSupport.waitFor(exported::isFile, 5000));

        // Delete both (confirmed), then import them back
        for (int i = 0; i < 2; i++) {
            // Each round selects the top entry and confirms the Delete prompt, so both services
            // are removed.
            SwingUtilities.invokeAndWait(() -> panel.listView.setSelectedIndex(0));
            SwingUtilities.invokeLater(panel::deleteTemplate);
            assertTrue(TestSupport.answerOptionPane(10000).startsWith("Delete '"));
        }
        // Deletion is polled because the confirmation is answered from the test thread while the
        // delete runs on the event thread.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return T2bTemplate.dao.count() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        SwingUtilities.invokeLater(panel::importTemplates);
        TestSupport.chooseFile(exported);
        Window imported = TestSupport.waitWindow(w -> w instanceof text2barcode.ui.tools.ImportDialog, 10000);
        TestSupport.click(imported, "All");
        TestSupport.click(imported, "Import");
        assertTrue(TestSupport.waitFor(() -> panel.listModel.size() == 2, 5000));
        // Looking up the original uuid finds the re-imported One, so import keeps the uuid.
        assertEquals("One", T2bTemplate.dao.find(one.uuid).name);
    }

    @Test
    void theFreeVersionKeepsItsServiceLimit() throws Exception {
        // Lowers the limit to 3 and stores 3 services, so New is refused at once with the limit in
        // the message, and nothing is added.
        text2barcode.config.AppConfigs.setFreeVersionTemplateLimit(3);
        for (int i = 0; i < 3; i++) {
            T2bTemplate t = new T2bTemplate();
            t.name = "s" + i;
            T2bTemplate.dao.save(t);
        }
        SwingUtilities.invokeLater(panel::newTemplate);
        assertEquals("The free version keeps up to 3 services", TestSupport.answerOptionPane(10000));
        assertEquals(3, T2bTemplate.dao.count());
    }

    @Test
    void aRegularExpressionReplacementKeepsItsMark() throws Exception {
        T2bTemplate t = new T2bTemplate();
        t.replacements.add(new T2bReplacement("\\d+", "#", true));
        // Round-trips through JSON to check that the regular-expression flag survives; the pattern
        // \d+ then turns "lot 123" into "lot #".
        T2bTemplate back = JsonMapper.getInstance().readObject(JsonMapper.getInstance().stringify(t), T2bTemplate.class);
        assertTrue(back.replacements.get(0).isRegularExpression);
        assertEquals("lot #", back.replacements.get(0).applyReplacementRule("lot 123"));
    }
}
