/*
 * Dialog offering the Pro trial. Try runs AppTrial.requestTrial on a background task; on success
 * it marks granted and disposes, on failure it re-enables the button and shows the error.
 * showDialog reads granted after setVisible returns, which waits for the user only when the dialog
 * is modal.
 */
package text2barcode.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import juno.concurrent.AsyncTask;

import text2barcode.storage.AppTrial;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Ofrece la prueba de la versión Pro (AppTrial.requestTrial); true cuando el portal la concede.
 */
public class TryProVersionDialog extends javax.swing.JDialog {

    final JButton btnTry = new JButton(Lang.get("TryProVersionDialog.try"));
    private boolean granted;

    public TryProVersionDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("TryProVersionDialog.title"));
        // TRIAL_DAYS fills the message placeholder with the trial length.
        JLabel message = new JLabel(Lang.get("TryProVersionDialog.message", AppTrial.TRIAL_DAYS));
        message.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JButton btnLater = new JButton(Lang.get("TryProVersionDialog.later"));
        btnTry.addActionListener(e -> requestTrial());
        btnLater.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnTry);
        buttons.add(btnLater);
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
    }

    void requestTrial() {
        // Disabled while the request runs so it cannot be sent twice.
        btnTry.setEnabled(false);
        new AsyncTask<>(() -> {
            AppTrial.get().requestTrial();
            return true;
        }).async(ok -> {
            granted = true;
            dispose();
        }, e -> {
            btnTry.setEnabled(true);
            SwingUtil.showError(this, e);
        });
    }

    public boolean showDialog(Component parent) {
        setLocationRelativeTo(parent);
        setVisible(true);
        // False when the user picks Later or closes the window.
        return granted;
    }
}
