/*
 * Starts the desktop application. main sets Java2D and IPv4 system properties, initialises the UI,
 * registers a shutdown hook that calls stop, and then calls start. start stores the device id
 * taken from the MAC address in AppData, starts the web print service if needed, and queues run on
 * the Swing event thread. run shows the main window, preceded by the about dialog when no licence
 * key is active, and schedules the licence and advertising tasks. Any exception from start is
 * shown in an error dialog.
 */
package zaldetra;

import java.awt.EventQueue;
import java.util.Timer;

import javax.swing.JOptionPane;

import juno.util.Strings;

import text2barcode.license.LicenseManager;
import text2barcode.schedule.AdvertisingTask;
import text2barcode.schedule.LicenseTask;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.ui.Dock;
import text2barcode.ui.MainFrame;
import text2barcode.ui.UI;
import text2barcode.ui.dialogs.AboutDialog;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysInfo;

public final class App implements Runnable {
    /**
     * Set by the constructor, so it stays null until main creates the App.
     */
    private static App app;

    final LicenseManager keyGen = LicenseManager.get();
    /**
     * A daemon timer, so its scheduled tasks do not keep the JVM alive; stop cancels it.
     */
    final Timer tasks = new Timer("PDF Label CUT_tasks", true);

    private App() {
        app = this;
    }

    public static App getApp() {
        return app;
    }

    public void start() throws Exception {
        Log.d("App.start()");

        SysInfo.get();
        String deviceId = getDeviceId();
        AppData app = AppData.get();
        app.deviceId = deviceId;
        // Device id is persisted first: the licence check compares against it; a save failure
        // aborts start and no window is shown.
        app.saveOrFail();

        // The web print server runs from the start when its "Auto Run" setting is on.
        WebPrintService.getInstance().startIfNecessary();

        // The window is built in run, which is deferred to the event dispatch thread that Swing
        // components require.
        EventQueue.invokeLater(this);
    }

    public void stop() {
        Log.d("App.stop()");
        tasks.cancel();
        WebPrintService.getInstance().stop();
        Dock.remove();
    }

    public void run() {
        if (Log.isDebug()) {
            String message = "Cuando se genera un instalador nuevo hay que desactivar el modo debuger en el archivo de Configuración";
            JOptionPane.showMessageDialog(null, message, "Modo debugger activado", 1);
        }

        Dock.get();
        MainFrame main = MainFrame.getInstance();
        // The about dialog is shown before the main window becomes visible.
        if (!keyGen.isActiveKey()) {
            AboutDialog.mostrarAcercaDe(false);
        }
        main.setVisible(true);
        // Both tasks run at once and then every 300000 ms, which is five minutes.
        tasks.schedule(new LicenseTask(), 0L, 300000L);
        tasks.schedule(new AdvertisingTask(), 0L, 300000L);
    }

    public static void main(String[] args) {
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("java.net.preferIPv4Stack", "true");

        UI.init();

        final App app = new App();

        Runtime.getRuntime().addShutdownHook(new Thread() {

            public void run() {
                app.stop();
            }
        });
        try {
            app.start();

        } catch (Exception e) {
            SwingUtil.showError(null, e);
        }
    }

    public String getDeviceId() throws Exception {
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". An empty or null
        // address throws, which aborts start.
        String deviceId = SysInfo.get().macAddress;

        if (Strings.isEmpty(deviceId)) throw new Exception("Could not find the app code");
        return deviceId.replace(":", "");
    }
}
