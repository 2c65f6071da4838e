/*
 * Ad dialog that counts down before letting the user continue. The constructor loads the next
 * advertising entry into the banner and contact line and prepares a one-second Swing timer.
 * showDialog runs on the event thread, starts the timer, shows the dialog and then reports whether
 * Continue was pressed. Each tick lowers the remaining seconds and relabels the button, which is
 * enabled only when the count reaches zero.
 */
package text2barcode.ui.ads;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import text2barcode.config.AppConfigs;
import text2barcode.models.Advertising;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysUtils;

/**
 * Anuncio que la versión gratuita muestra al pasar su límite de impresiones: el botón Continuar se
 * habilita tras AppConfigs.getWaitTimeToHideAds() segundos y devuelve true; cerrar devuelve false.
 */
public class AdvertisingDialog extends javax.swing.JDialog {

    private final JButton btnContinue = new JButton();
    private final JLabel lblBanner = new JLabel(Lang.get("AdvertisingDialog.free"), SwingConstants.CENTER);
    private final JLabel lblContact = new JLabel(" ", SwingConstants.CENTER);
    /**
     * Set only by the Continue button; closing the window leaves it false.
     */
    private boolean accepted;
    /**
     * Seconds before Continue enables; a configured value of 0 or less enables it at once.
     */
    private int secondsLeft;
    Timer countdown;

    public AdvertisingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("AdvertisingDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        lblBanner.setPreferredSize(new Dimension(600, 300));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnContinue);
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(lblBanner, BorderLayout.CENTER);
        content.add(lblContact, BorderLayout.PAGE_END);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        btnContinue.addActionListener(e -> {
            accepted = true;
            dispose();
        });
        setAdvertising(Advertising.nextAdvertising());
        secondsLeft = AppConfigs.getWaitTimeToHideAds();
        // Created stopped; showDialog starts it so the wait counts from when the dialog appears.
        countdown = new Timer(1000, e -> tick());
        updateButton();
        pack();
    }

    private void setAdvertising(Advertising ad) {
        // With no ad the banner keeps its default text and is not clickable.
        if (ad == null) {
            return;
        }
        lblContact.setText(String.join("   ", ad.email, ad.phone, ad.whatsapp));
        lblBanner.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblBanner.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                SysUtils.openUrl(ad.pageUrl);
            }
        });
        if (ad.bannerPath != null) {
            // The banner image loads asynchronously and replaces the text once it arrives; a load
            // error is only logged.
            ad.getBanner().async(icon -> {
                lblBanner.setText(null);
                lblBanner.setIcon(icon);
            }, Log::e);
        }
    }

    void tick() {
        secondsLeft--;
        updateButton();
        // With a start of 3 the button shows the wait text for 3, 2 and 1, then enables and the
        // timer stops on the third tick.
        if (secondsLeft <= 0) {
            countdown.stop();
        }
    }

    private void updateButton() {
        btnContinue.setEnabled(secondsLeft <= 0);
        btnContinue.setText(secondsLeft <= 0 ? Lang.get("AdvertisingDialog.continue")
                : Lang.get("AdvertisingDialog.wait", secondsLeft));
    }

    /**
     * Shows the ad (from any thread) and tells whether the user chose to continue.
     */
    public boolean showDialog(Component parent) {
        try {
            // When the dialog is modal, setVisible blocks here, so stopping the timer and reading
            // accepted happen after the user closes it.
            return SwingUtil.callOnEdt(() -> {
                setLocationRelativeTo(parent);
                countdown.start();
                setVisible(true);
                countdown.stop();
                return accepted;
            });
        } catch (Exception e) {
            // A failure while showing the dialog counts as not continuing.
            Log.e(e);
            return false;
        }
    }
}
