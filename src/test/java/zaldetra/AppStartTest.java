package zaldetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.PortalStandIn;
import text2barcode.TestSupport;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.ui.MainFrame;
import text2barcode.ui.dialogs.AboutDialog;
import text2barcode.ui.dialogs.TryProVersionDialog;
import text2barcode.utils.SysInfo;

/**
 * The program's start as main runs it, on the (Xvfb) screen, with the outside services on the
 * stand-in.
 */
class AppStartTest {

    @Test
    void theStartOpensTheMainWindowWithItsFourTabsAndStoresTheDeviceId() throws Exception {
        PortalStandIn standIn = PortalStandIn.start(0, Path.of("stubs/portal/data.json"));
        System.setProperty("t2b.portal.url", standIn.baseUrl() + "portal/");
        System.setProperty("t2b.free.url", standIn.baseUrl() + "free.json");
        try {
            App.main(new String[0]);
            // Free version: the about dialog comes first, then the trial offer over the window
            Window about = TestSupport.waitWindow(w -> w instanceof AboutDialog, 20000);
            TestSupport.click(about, "Close");
            Window offer = TestSupport.waitWindow(w -> w instanceof TryProVersionDialog, 20000);
            TestSupport.click(offer, "Later");

            // The frame is looked up only after both dialogs have been closed.
            MainFrame frame = (MainFrame) TestSupport.waitWindow(w -> w instanceof MainFrame, 20000);
            // Tab titles are collected as the text of every JLabel in the frame, so the checks use
            // containsAll and contains rather than equality, and print the whole list on failure.
            List<String> tabs = TestSupport.findAll(frame, JLabel.class).stream().map(JLabel::getText).toList();
            assertTrue(tabs.containsAll(List.of("Services", "Labels for CSV", "Tools", "Web API")), String.valueOf(tabs));
            assertTrue(tabs.contains("Free version"), String.valueOf(tabs));
            // The stored device id is the MAC address without its colons, e.g. 00:1A:2B:3C:4D:5E
            // becomes 001A2B3C4D5E.
            assertEquals(SysInfo.get().macAddress.replace(":", ""), AppData.get().deviceId);
            assertTrue(WebPrintService.getInstance().isAlive());
        } finally {
            App.getApp().stop();
            // The frame is a Swing component, so it is hidden on the event thread, and
            // invokeAndWait waits until that is done.
            SwingUtilities.invokeAndWait(() -> MainFrame.getInstance().setVisible(false));
            standIn.stop();
            text2barcode.config.AppConfigs.setFreeVersionPrintLimit(5);
            text2barcode.config.AppConfigs.setFreeVersionTemplateLimit(3);
            text2barcode.config.AppConfigs.setWaitTimeToHideAds(10);
        }
    }
}
