/*
 * Renewal reminder window stating the licence end date from AppData, with Renew opening the
 * purchase page and Close disposing it. The caller builds it and calls showFrameIfNesesary, which
 * shows it only when LicenseManager reports an active key ending within 15 days.
 */
package text2barcode.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import juno.util.Dates;

import text2barcode.license.LicenseManager;
import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.SysUtils;

/**
 * Aviso de renovación cuando una licencia activa termina dentro de los próximos 15 días.
 */
public class EffectiveDateFrame extends javax.swing.JFrame {

    public EffectiveDateFrame() {
        setTitle(Lang.get("EffectiveDateFrame.title"));
        // The end date is read once, when the frame is built, as epoch milliseconds.
        JLabel message = new JLabel(Lang.get("EffectiveDateFrame.message", Dates.dateFormat(new Date(AppData.get().endDate))));
        message.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JButton btnRenew = new JButton(Lang.get("EffectiveDateFrame.renew"));
        // Reuses the About dialog's close label key.
        JButton btnClose = new JButton(Lang.get("AboutDialog.close"));
        btnRenew.addActionListener(e -> SysUtils.openUrl(AboutDialog.BUY_URL));
        btnClose.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnRenew);
        buttons.add(btnClose);
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
    }

    /**
     * Shows the notice only for an active licence that ends within 15 days; true when shown.
     */
    public boolean showFrameIfNesesary(Frame parent) {
        LicenseManager license = LicenseManager.get();
        if (!license.isActiveKey() || !license.isWithinNext15Days()) {
            return false;
        }
        setLocationRelativeTo(parent);
        // A JFrame's setVisible returns at once, so true means the frame was shown, not that the
        // user dismissed it.
        setVisible(true);
        return true;
    }
}
