/*
 * Builds the About window as a two-column form of labeled rows and a button bar, filled from
 * AppData's device id, key and email. updateComponent derives the status line and the Deactivate
 * button from LicenseManager and AppTrial, and runs after construction and after each activation
 * or removal. activate checks the key length locally, then asks PortalApi on a background task to
 * verify the key for this device, and saves the activation only when the answer says activate.
 * mostrarAcercaDe opens it modally over the main window.
 */
package text2barcode.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import juno.concurrent.AsyncTask;
import juno.util.Dates;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.license.LicenseManager;
import text2barcode.storage.AppData;
import text2barcode.storage.AppTrial;
import text2barcode.ui.MainFrame;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysUtils;

/**
 * Acerca de: versión, código del equipo, estado de la licencia, y la activación (clave y correo,
 * verificadas con el portal) o desactivación.
 */
public class AboutDialog extends javax.swing.JDialog {

    public static final String BUY_URL = "https://portal.vendor.example";

    final JTextField txtLicense = new JTextField(28);
    final JTextField txtEmail = new JTextField(28);
    final JLabel lblState = new JLabel();
    final JButton btnActivate = new JButton(Lang.get("AboutDialog.activate"));
    final JButton btnDeactivate = new JButton(Lang.get("AboutDialog.deactivate"));
    private final JPanel form = new JPanel(new GridBagLayout());
    /**
     * Next free grid row; addRow increments it, so rows stack in call order.
     */
    private int rows;

    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("AboutDialog.title"));
        AppData appData = AppData.get();
        form.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        addRow("AboutDialog.version", new JLabel("Text2 Barcode LD v5.2.6"));
        // Read-only so the device id can be selected and copied but not edited.
        addRow("AboutDialog.deviceId", new JTextField(appData.deviceId)).setEditable(false);
        addRow("AboutDialog.state", lblState);
        addRow("AboutDialog.license", txtLicense);
        addRow("AboutDialog.email", txtEmail);
        txtLicense.setText(appData.licenseKey);
        txtEmail.setText(appData.emailCli);
        JButton btnBuy = new JButton(Lang.get("AboutDialog.buy"));
        JButton btnClose = new JButton(Lang.get("AboutDialog.close"));
        btnActivate.addActionListener(e -> activate());
        btnDeactivate.addActionListener(e -> deactivate());
        btnBuy.addActionListener(e -> SysUtils.openUrl(BUY_URL));
        btnClose.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnActivate);
        buttons.add(btnDeactivate);
        buttons.add(btnBuy);
        buttons.add(btnClose);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        updateComponent();
        pack();
    }

    /**
     * Puts the translated label in column 0 and the field in column 1, which takes all extra width
     * (weightx 1) and stretches horizontally; returns the field so callers can keep configuring
     * it.
     */
    private <C extends JComponent> C addRow(String labelKey, C field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(4, 4, 4, 8);
        c.anchor = GridBagConstraints.LINE_START;
        form.add(new JLabel(Lang.get(labelKey)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
        return field;
    }

    /**
     * The licence state: active until its end date, the trial until its end, or free with the
     * reason the licence check gives.
     */
    void updateComponent() {
        LicenseManager license = LicenseManager.get();
        AppTrial trial = AppTrial.get();
        String state;
        // The checks run in order, so an active key wins over a valid trial; end dates are taken
        // as epoch milliseconds by new Date.
        if (license.isActiveKey()) {
            state = Lang.get("pro_subscription") + " - " + Dates.dateFormat(new Date(AppData.get().endDate));
        } else if (trial.isTrialValid()) {
            state = Lang.get("AboutDialog.trial", Dates.dateFormat(new Date(trial.endDate)));
        } else {
            state = Lang.get("free_subscription") + " (" + license.errors() + ")";
        }
        lblState.setText(state);
        // Deactivate is offered only while a key is active.
        btnDeactivate.setEnabled(license.isActiveKey());
    }

    /**
     * A key of the wrong length is refused here; any other is verified with the portal, and only
     * an active answer is saved.
     */
    void activate() {
        String key = txtLicense.getText().trim();
        String email = txtEmail.getText().trim();
        // The key must pass either the licence or the subscription length check; only when both
        // fail is it refused without contacting the portal.
        if (!LicenseManager.validarLongitudLicense(key) && !LicenseManager.validarLongitudSubscription(key)) {
            SwingUtil.showError(this, new Exception(Lang.get("AboutDialog.keyLength")));
            return;
        }
        // Disabled during the request so a second click cannot start another verification; both
        // callbacks re-enable it.
        btnActivate.setEnabled(false);
        new AsyncTask<>(() -> {
            // sync blocks this background task until the portal answers.
            JSONObject verify = PortalApi.get().verify(key, AppData.get().deviceId).sync();
            // A missing or false activate flag is a refusal; the detail of the message object,
            // when present, is appended to the error shown.
            if (!verify.optBoolean("activate", false)) {
                JSONObject message = verify.optJSONObject("message");
                throw new Exception(Lang.get("AboutDialog.refused") + (message != null ? " " + message.optString("detail") : ""));
            }
            JSONObject message = verify.optJSONObject("message");
            // The expiry comes from message.expireAt when the portal sends it; otherwise the end
            // date already stored in AppData is kept.
            Date expireAt = message != null && message.has("expireAt") ? Dates.toDate(message.getString("expireAt")) : new Date(AppData.get().endDate);
            // Saved on the background task, so the success callback's refresh already sees the new
            // activation.
            LicenseManager.get().saveActivation(key, email, expireAt);
            return verify;
        }).async(verify -> {
            btnActivate.setEnabled(true);
            updateComponent();
        }, e -> {
            // The status is refreshed on failure too, since saving may fail after the portal
            // accepted, then the error is shown.
            btnActivate.setEnabled(true);
            updateComponent();
            SwingUtil.showError(this, e);
        });
    }

    void deactivate() {
        try {
            LicenseManager.get().removeActivation();
        } catch (Exception e) {
            // The error is shown and the status below is still refreshed to whatever state
            // remains.
            SwingUtil.showError(this, e);
        }
        updateComponent();
    }

    /**
     * Opens the dialog over the main window; with openPay the buy page is opened first.
     */
    public static void mostrarAcercaDe(boolean openPay) {
        if (openPay) {
            // The buy page opens before the modal dialog blocks this call.
            SysUtils.openUrl(BUY_URL);
        }
        MainFrame frame = MainFrame.getInstance();
        AboutDialog dialog = new AboutDialog(frame, true);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
