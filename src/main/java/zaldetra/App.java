package zaldetra;

import java.awt.EventQueue;
import java.util.Timer;

import javax.swing.JOptionPane;

import juno.util.Strings;

import zaldetra.schedule.AdvertisingTask;
import zaldetra.schedule.LicenseTask;
import zaldetra.storage.AppData;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.SysInfo;
import zaldetra.view.AcercaDeDialog;
import zaldetra.view.MainFrame;

/**
 * Single application object; the constructor publishes itself through getApp(), so getApp()
 * returns null until main() has built it.
 */
public final class App implements Runnable {
    private static App app;

    final LicenseManager keyGen = LicenseManager.get();
    /**
     * Daemon timer, so scheduled tasks never keep the JVM alive after the window closes.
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
        // Device id is persisted before the license key is derived from it; a save failure aborts
        // start and no window is shown.
        app.guardarOrFail();
        keyGen.setKey(deviceId);

        // All Swing work happens in run() on the event dispatch thread.
        EventQueue.invokeLater(this);
    }

    public void stop() {
        Log.d("App.stop()");
        // Cancelling the timer drops any pending license and advertising runs; it is safe to call
        // more than once.
        tasks.cancel();
    }

    public void run() {
        if (Log.isDebug()) {
            String message = "Cuando se genera un instalador nuevo hay que desactivar el modo debuger en el archivo de Configuración";
            JOptionPane.showMessageDialog(null, message, "Modo debugger activado", 1);
        }

        MainFrame main = new MainFrame();
        // Without an active key the about dialog is shown before the main frame becomes visible.
        if (!keyGen.isActiveKey()) {
            AcercaDeDialog.mostrarAcercaDe();
        }
        main.setVisible(true);
        // Both tasks fire immediately and then every 300000 ms (5 minutes).
        tasks.schedule(new LicenseTask(), 0L, 300000L);
        tasks.schedule(new AdvertisingTask(), 0L, 300000L);
    }

    public static void main(String[] args) {
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("java.net.preferIPv4Stack", "true");

        SwingUtil.init();

        final App app = new App();

        Runtime.getRuntime().addShutdownHook(new Thread() {

            public void run() {
                app.stop();
            }
        });
        try {
            app.start();

        } catch (Exception e) {
            // Any startup failure, including a missing MAC address, is shown to the user instead
            // of a stack trace.
            SwingUtil.showError(null, e);
        }
    }

    public String getDeviceId() throws Exception {
        String deviceId = SysInfo.get().macAddress;

        if (Strings.isEmpty(deviceId)) throw new Exception("Could not find the app code");
        // Colons are stripped, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        return deviceId.replace(":", "");
    }
}
