/*
 * Modal prompt for a newer version described by UpdateChecker.UpdateInfo. The label shows the
 * version message and release notes; Download opens downloadUrl in the browser and closes, Later
 * only closes. showDialog blocks until then and returns whether Download was pressed.
 */
package text2barcode.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import text2barcode.update.UpdateChecker;
import text2barcode.utils.Lang;
import text2barcode.utils.SysUtils;

/**
 * Ofrece una versión nueva; Descargar abre su página y devuelve true.
 */
public class UpdateDialog extends javax.swing.JDialog {

    private boolean downloaded;

    public UpdateDialog(java.awt.Frame parent, UpdateChecker.UpdateInfo info) {
        super(parent, true);
        setTitle(Lang.get("UpdateDialog.title"));
        // HTML label so the notes sit on a line under the message; the notes are inserted as they
        // are, so any markup in them is rendered.
        JLabel message = new JLabel("<html>" + Lang.get("UpdateDialog.message", info.latestVersion) + "<br>" + info.notes + "</html>");
        message.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JButton btnDownload = new JButton(Lang.get("UpdateDialog.download"));
        JButton btnLater = new JButton(Lang.get("TryProVersionDialog.later"));
        btnDownload.addActionListener(e -> {
            SysUtils.openUrl(info.downloadUrl);
            downloaded = true;
            dispose();
        });
        btnLater.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnDownload);
        buttons.add(btnLater);
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
    }

    public boolean showDialog(Component parent) {
        setLocationRelativeTo(parent);
        setVisible(true);
        // True means the download page was opened, not that anything was installed.
        return downloaded;
    }
}
