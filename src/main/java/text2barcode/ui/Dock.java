/*
 * Lazily creates one system-tray icon whose menu restores the main window or exits the process;
 * activating the icon also restores the window. get builds it on first call under the class lock,
 * and remove takes it out at shutdown. When the platform has no tray or adding the icon fails,
 * trayIcon stays null and displayMessage writes to the log instead.
 */
package text2barcode.ui;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import text2barcode.utils.ImageUtils;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

/**
 * Icono de la bandeja del sistema (abrir la ventana, salir) y sus avisos. Sin bandeja en la
 * plataforma, los avisos van al registro.
 */
public final class Dock {

    private static Dock instance;

    /**
     * Null when there is no icon in the tray; displayMessage and remove both check it.
     */
    private TrayIcon trayIcon;

    private Dock() {
        if (!SystemTray.isSupported()) {
            Log.d("Dock: the platform has no system tray");
            return;
        }
        PopupMenu menu = new PopupMenu();
        MenuItem open = new MenuItem(Lang.get("Dock.open"));
        open.addActionListener(e -> showMainFrame());
        MenuItem exit = new MenuItem(Lang.get("Dock.exit"));
        exit.addActionListener(e -> System.exit(0));
        menu.add(open);
        menu.add(exit);
        trayIcon = new TrayIcon(ImageUtils.iconImage64, "Text2 Barcode LD", menu);
        trayIcon.setImageAutoSize(true);
        trayIcon.addActionListener(e -> showMainFrame());
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Exception e) {
            Log.e(e);
            // Clearing it here makes later messages fall back to the log.
            trayIcon = null;
        }
    }

    public static synchronized Dock get() {
        if (instance == null) {
            instance = new Dock();
        }
        return instance;
    }

    private static void showMainFrame() {
        MainFrame frame = MainFrame.getInstance();
        // NORMAL undoes a minimized state so toFront brings back a usable window.
        frame.setExtendedState(java.awt.Frame.NORMAL);
        frame.setVisible(true);
        frame.toFront();
    }

    public void displayMessage(String caption, String text) {
        if (trayIcon != null) {
            trayIcon.displayMessage(caption, text, TrayIcon.MessageType.INFO);
        } else {
            Log.i(caption + ": " + text);
        }
    }

    /**
     * Takes the icon out of the tray (on shutdown), if it was put there.
     */
    public static synchronized void remove() {
        if (instance != null && instance.trayIcon != null) {
            SystemTray.getSystemTray().remove(instance.trayIcon);
            // Cleared so a second remove does not touch the tray again and later messages go to
            // the log.
            instance.trayIcon = null;
        }
    }
}
