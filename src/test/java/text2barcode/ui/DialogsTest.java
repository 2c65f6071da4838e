/*
 * Drives the licence, trial, store, advertising, print-prompt, label-format, pause and IP-scanner
 * dialogs on the Swing event thread, and checks what they show, store or print. One portal server
 * is started for the whole class from a JSON data file and is reached through the t2b.portal.url
 * system property, which one test swaps and then restores. A test builds its window with
 * invokeAndWait and shows it with invokeLater, so a blocking show call does not hold the test
 * thread; it then finds and clicks components through TestSupport helpers with timeouts. Print
 * jobs and the pause run on CompletableFuture threads, so the dialogs they open can be answered
 * from the test thread.
 */
package text2barcode.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PortalStandIn;
import text2barcode.TestSupport;
import text2barcode.config.AppConfigs;
import text2barcode.license.LicenseManager;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.storage.AppTrial;
import text2barcode.ui.ads.AdvertisingDialog;
import text2barcode.ui.dialogs.AboutDialog;
import text2barcode.ui.dialogs.TryProVersionDialog;
import text2barcode.ui.ip.IpScannerDialog;
import text2barcode.ui.printer.DynamicForm;
import text2barcode.ui.store.StoreDialog;

/**
 * The licence, trial, store and advertising dialogs, the print prompts and the IP scanner, on the
 * (Xvfb) screen with the portal stand-in.
 */
class DialogsTest {

    static PortalStandIn standIn;

    /**
     * A new folder for each test; the ad and form print jobs write their output files here, and
     * TestSupport.printed reads them back by base name.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = PortalStandIn.start(0, Path.of("stubs/portal/data.json"));
        // Set before any dialog is built, because the activation and store tests read the portal
        // address from this property.
        System.setProperty("t2b.portal.url", standIn.baseUrl() + "portal/");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
        // The ad test shortens the ad wait to 1, so it is set back to 10 here and later classes in
        // the same JVM do not get the short wait.
        AppConfigs.setWaitTimeToHideAds(10);
    }

    @BeforeEach
    void freePrints() throws Exception {
        // Resets the free-print counter before each test, so counter changes and prints from one
        // test do not carry into the next.
        TestSupport.resetFreePrints();
    }

    /**
     * Sets the text on the event thread and waits for it, so a click that follows sees the new
     * value.
     */
    private static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    @Test
    void activationIsRefusedByTheKeyLengthOrByThePortal() throws Exception {
        AboutDialog[] about = new AboutDialog[1];
        // invokeAndWait makes sure about[0] is set before the test goes on; setVisible is then
        // posted with invokeLater, so the test thread is not held while the dialog is open.
        SwingUtilities.invokeAndWait(() -> about[0] = new AboutDialog(null, true));
        SwingUtilities.invokeLater(() -> about[0].setVisible(true));
        // Waits up to 10000 ms for this exact dialog instance, not just any window.
        Window w = TestSupport.waitWindow(x -> x == about[0], 10000);
        assertTrue(TestSupport.find(w, JLabel.class, l -> l.getText().startsWith("Free version")) != null);
        List<JTextField> fields = TestSupport.findAll(w, JTextField.class);
        // device id, licence key, e-mail
        assertEquals(text2barcode.storage.AppData.get().deviceId, fields.get(0).getText());

        String portal = System.getProperty("t2b.portal.url");
        System.setProperty("t2b.portal.url", "http://127.0.0.1:1/");
        try {
            type(fields.get(1), "SHORT-KEY");
            TestSupport.click(w, "Activate");
            assertEquals("The key must have 20 (licence) or 25 (subscription) letters and digits", TestSupport.answerOptionPane(10000));
        } finally {
            System.setProperty("t2b.portal.url", portal);
        }
        // This key has 20 letters in four blocks of five, so it passes the length check and
        // reaches the portal; the portal refuses it and isActiveKey stays false.
        type(fields.get(1), "ABCDE-FGHIJ-KLMNO-PQRST");
        type(fields.get(2), "buyer@example.invalid");
        TestSupport.click(w, "Activate");
        assertEquals("The portal did not activate this key. The licence is not active", TestSupport.answerOptionPane(10000));
        assertFalse(LicenseManager.get().isActiveKey());
        TestSupport.click(w, "Close");
    }

    @Test
    void theTrialOfferIsRefusedAndTheProgramStaysFree() throws Exception {
        TryProVersionDialog[] offer = new TryProVersionDialog[1];
        CompletableFuture<Boolean> granted = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> offer[0] = new TryProVersionDialog(null, true));
        // The future is completed with showDialog's return value, so granted.get() below only
        // returns after Later has closed the dialog.
        SwingUtilities.invokeLater(() -> granted.complete(offer[0].showDialog(null)));
        Window w = TestSupport.waitWindow(x -> x == offer[0], 10000);
        TestSupport.click(w, "Start the trial");
        // The trial request is refused, and the dialog stays open until Later is clicked.
        assertEquals("The trial is not available", TestSupport.answerOptionPane(10000));
        TestSupport.click(w, "Later");
        assertFalse(granted.get());
        assertFalse(LicenseManager.get().canTry());
    }

    @Test
    void theStoreListsTheSellersOfTheUsersCountry() throws Exception {
        StoreDialog[] store = new StoreDialog[1];
        // The dialog is built non-modal and never shown; the seller list arrives after
        // construction, so the labels are polled instead of read at once.
        SwingUtilities.invokeAndWait(() -> store[0] = new StoreDialog(null, false));
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(store[0], JLabel.class, l -> "2 sellers".equals(l.getText())) != null, 10000));
        // The failure message prints the scroll pane's view, so a failed wait shows what the list
        // did contain.
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(store[0], JLabel.class, l -> l.getText() != null && l.getText().contains("b@stand-in.invalid")) != null, 5000),
                String.valueOf(TestSupport.find(store[0], javax.swing.JScrollPane.class, p -> true).getViewport().getView()));
        SwingUtilities.invokeAndWait(store[0]::dispose);
    }

    /** Prints one label while the free prints are used up, answering the ad as told. */
    private CompletableFuture<Void> printPastTheLimit(File out) throws Exception {
        AppTrial trial = AppTrial.get();
        // Puts the counter exactly at the free limit and saves it, so the next print is the first
        // one past the limit and brings up the ad.
        trial.count = AppConfigs.getFreeVersionPrintLimit();
        trial.saveOrFail();
        T2bTemplate template = TestSupport.fileTemplate(out, T2bTemplate.PrinterMode.NONE);
        // Runs the print off the test thread because it waits on the ad dialog. A failure is
        // rethrown unchecked with its message kept, so the test can read that message from get().
        return CompletableFuture.runAsync(() -> {
            try {
                new PrintContext(template).printRaw("^XA^FDad^FS^XZ");
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        });
    }

    @Test
    void pastTheFreeLimitTheAdDecidesWhetherThePrintGoesOn() throws Exception {
        // Makes the ad's button wait one second before it is enabled, so the disabled-then-enabled
        // check passes within the 5000 ms poll.
        AppConfigs.setWaitTimeToHideAds(1);
        CompletableFuture<Void> job = printPastTheLimit(dir.resolve("ad.prn").toFile());
        Window ad = TestSupport.waitWindow(w -> w instanceof AdvertisingDialog, 20000);
        // Takes the first button found; the checks below assume it is Continue.
        JButton next = TestSupport.find(ad, JButton.class, b -> true);
        assertFalse(next.isEnabled());
        assertTrue(TestSupport.waitFor(next::isEnabled, 5000));
        TestSupport.click(ad, "Continue");
        job.get();
        assertEquals("^XA^FDad^FS^XZ\n", new String(TestSupport.printed(dir.toFile(), "ad"), StandardCharsets.UTF_8));
        // The counter was set to the limit and now reads 1, so a print past the limit with the ad
        // accepted starts the count again rather than adding to it.
        assertEquals(1, AppTrial.get().count);

        // Second round: the counter is set back to the limit, and this time the ad is disposed
        // instead of continued.
        job = printPastTheLimit(dir.resolve("closed.prn").toFile());
        Window closed = TestSupport.waitWindow(w -> w instanceof AdvertisingDialog && w.isShowing(), 20000);
        SwingUtilities.invokeAndWait(closed::dispose);
        // Disposing the ad fails the job; get() throws, and its message carries the Limited free
        // version text raised inside the print.
        Exception refused = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, job::get);
        assertTrue(refused.getMessage().contains("Limited free version"), refused.getMessage());
    }

    @Test
    void twoPromptsOnOneLineAskForTwoValues() throws Exception {
        // With PrinterMode.NONE, the expected file holds the printed code followed by one newline.
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("form.prn").toFile(), T2bTemplate.PrinterMode.NONE);
        CompletableFuture<Void> job = CompletableFuture.runAsync(() -> {
            try {
                // The code has two @INPUT markers, one text and one number, which open one form;
                // each answer replaces its own marker in place.
                new PrintContext(template).printRaw("^XA^FO10,10^FD@INPUT('text','Lote')^FS^FO10,50^FD@INPUT('number','Piezas')^FS^XZ");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Window form = TestSupport.waitWindow(w -> w instanceof DynamicForm, 10000);
        type(TestSupport.findAll(form, JTextField.class).get(0), "L-77");
        javax.swing.JSpinner pieces = TestSupport.find(form, javax.swing.JSpinner.class, s -> true);
        // The spinner is set to 12.0, yet the field prints 12, so the number prompt prints whole
        // values without a decimal part.
        SwingUtilities.invokeAndWait(() -> pieces.setValue(12.0));
        TestSupport.click(form, "OK");
        job.get();
        assertEquals("^XA^FO10,10^FDL-77^FS^FO10,50^FD12^FS^XZ\n", new String(TestSupport.printed(dir.toFile(), "form"), StandardCharsets.UTF_8));
    }

    @Test
    void theIpScannerFindsAPrinterPortOnTheLoopback() throws Exception {
        try (TestSupport.Listener printer = new TestSupport.Listener("127.0.0.2", IpScannerDialog.PORT)) {
            IpScannerDialog[] scanner = new IpScannerDialog[1];
            CompletableFuture<Boolean> ok = new CompletableFuture<>();
            SwingUtilities.invokeAndWait(() -> scanner[0] = new IpScannerDialog(null, true));
            SwingUtilities.invokeLater(() -> ok.complete(scanner[0].showDialog(null)));
            Window w = TestSupport.waitWindow(x -> x == scanner[0], 10000);
            List<JTextField> range = TestSupport.findAll(w, JTextField.class);
            type(range.get(0), "127.0.0.1");
            type(range.get(1), "127.0.0.4");
            TestSupport.click(w, "Scan");
            // The scan finishes in the background; polling getIpAddressSelected shows that the
            // address it found is selected.
            assertTrue(TestSupport.waitFor(() -> "127.0.0.2".equals(scanner[0].getIpAddressSelected()), 10000));
            TestSupport.click(w, "OK");
            assertTrue(ok.get());
            assertEquals("127.0.0.2", scanner[0].getIpAddressSelected());
        }
    }

    @Test
    void theLabelsTabOpensTheListOfLabelFormats() throws Exception {
        text2barcode.models.TextLabelFormat format = new text2barcode.models.TextLabelFormat();
        format.name = "Caja";
        format.code = "^XA^FD%code%^FS^XZ";
        // The format is saved before the panel is built, so the list dialog has it to load.
        text2barcode.models.TextLabelFormat.dao.save(format);
        text2barcode.ui.labels.LabelsPanel[] tab = new text2barcode.ui.labels.LabelsPanel[1];
        SwingUtilities.invokeAndWait(() -> tab[0] = new text2barcode.ui.labels.LabelsPanel());
        JButton open = TestSupport.find(tab[0], JButton.class, b -> "Label formats".equals(b.getText()));
        // The click is posted with invokeLater because it opens the list dialog.
        SwingUtilities.invokeLater(open::doClick);
        Window list = TestSupport.waitWindow(w -> w instanceof text2barcode.ui.labels.TextLabelFormatListDialog, 20000);
        javax.swing.JList<?> formats = TestSupport.find(list, javax.swing.JList.class, l -> true);
        // Matches each element's string form against the name, so the test relies on the list
        // showing formats by their name.
        assertTrue(TestSupport.waitFor(() -> {
            for (int i = 0; i < formats.getModel().getSize(); i++) {
                if ("Caja".equals(String.valueOf(formats.getModel().getElementAt(i)))) {
                    return true;
                }
            }
            return false;
        }, 5000));
        SwingUtilities.invokeAndWait(list::dispose);
        text2barcode.models.TextLabelFormat.dao.delete(format);
    }

    @Test
    void closingThePauseOfAPrintScriptStopsIt() throws Exception {
        // pause waits on a confirm dialog, so it runs on a pool thread, and an interruption is
        // rethrown unchecked.
        CompletableFuture<Void> pause = CompletableFuture.runAsync(() -> {
            try {
                new text2barcode.python.DefaultPrintService().pause("Pallet 1 of 2");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e.getMessage());
            }
        });
        Window question = TestSupport.waitWindow(w -> w instanceof javax.swing.JDialog && "Confirmar".equals(((javax.swing.JDialog) w).getTitle()), 10000);
        // Sends WINDOW_CLOSING, as the title-bar close would, instead of pressing a button; the
        // pause then fails with Process cancelled.
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JDialog) question).dispatchEvent(new java.awt.event.WindowEvent(question, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        Exception stopped = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, pause::get);
        assertTrue(stopped.getMessage().contains("Process cancelled"), stopped.getMessage());
    }

    @Test
    void keyLengthsAndTheTrayNotice() {
        // 20 letters and digits pass the licence check and 19 fail, while 25 pass the subscription
        // check, which matches the refusal message in the activation test.
        assertTrue(LicenseManager.validarLongitudLicense("ABCDE-FGHIJ-KLMNO-PQRST"));
        assertFalse(LicenseManager.validarLongitudLicense("ABCDE-FGHIJ-KLMNO-PQRS"));
        assertTrue(LicenseManager.validarLongitudSubscription("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY"));
        // Without a system tray (Xvfb has none) the notice goes to the log
        Dock.get().displayMessage("Text2 Barcode LD", "minimised");
    }
}
