/*
 * A Swing settings tab that controls the local web print service and saves its options. The
 * constructor builds the form and subscribes to server events, and `updateComponent` loads the
 * controls from the shared `AppData` instance and the `WebPrintService` singleton. `save` copies
 * control values back into `AppData` and writes them out. The start switch starts or stops the
 * service directly rather than through `save`, then calls `updateComponent` again so the controls
 * match the service's real state. While the service is not alive, most of the dependent controls
 * are disabled.
 */
package text2barcode.ui.webapi;

import javax.swing.JOptionPane;

import juno.concurrent.EventManager;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.components.HintTextFieldUI;
import text2barcode.service.WebPrintServer;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.ui.TabPanel;
import text2barcode.ui.UI;
import text2barcode.utils.SysUtils;

public class WebApiPanel extends javax.swing.JPanel implements TabPanel {
    /**
     * Subscribes to events published under the `WebPrintServer` class key. Each handler registered
     * in `initListeners` shows the event's value as the port label's tooltip.
     */
    final EventManager eventManager = EventManager.get(WebPrintServer.class);
    /**
     * The same `AppData` object is read by `updateComponent` and changed by `save`, so edits in
     * memory are visible to any other code that holds it.
     */
    private final AppData appData = AppData.get();

    public WebApiPanel() {
        // `initComponents` must run first, because every statement after it uses the fields it
        // creates; calling `setUI` on a null `txtFilter` would throw.
        initComponents();
        initListeners();
        // Sets a hint-drawing UI on the filter field. The sample vendor names in the hint appear
        // only while the field is empty, and they are never stored as its text.
        txtFilter.setUI(new HintTextFieldUI("4barcode, zebra, tsc, bixolon"));
        // Applies the shared switch styling to each of the four checkboxes. This happens after
        // their text and listeners are set in `initComponents`.
        UI.setupSwitch(chckStart);
        UI.setupSwitch(chckAutoRun);
        UI.setupSwitch(chckHardwareAcceleration);
        UI.setupSwitch(chckEnabledTemplates);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code. All sixteen fields are created here before any property or layout
        // call uses them.
        jLabel1 = new javax.swing.JLabel();
        chckAutoRun = new javax.swing.JCheckBox();
        btnOpenTheBrowser = new javax.swing.JButton();
        chckEnabledTemplates = new javax.swing.JCheckBox();
        chckHardwareAcceleration = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        txtFilter = new javax.swing.JTextField();
        btnReset = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        lblConsultDocs = new javax.swing.JLabel();
        chckStart = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        cbCodePage = new javax.swing.JComboBox<>();
        btnPrintW2b = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        lblPorts = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));

        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 18)); // NOI18N
        // Every visible caption comes from this resource bundle by key. The text shown depends on
        // the locale's properties file, not on these variable names.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel1.setText(bundle.getString("WebApiPanel.jLabel1.text")); // NOI18N

        // These hard-coded ticks are only the initial form state; `updateComponent` overwrites
        // them from `AppData`.
        chckAutoRun.setSelected(true);
        chckAutoRun.setText(bundle.getString("WebApiPanel.chckAutoRun.text")); // NOI18N
        chckAutoRun.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chckAutoRunItemStateChanged(evt);
            }
        });

        btnOpenTheBrowser.setForeground(new java.awt.Color(25, 118, 210));
        btnOpenTheBrowser.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/browser_16.png"))); // NOI18N
        btnOpenTheBrowser.setText(bundle.getString("WebApiPanel.btnOpenTheBrowser.text")); // NOI18N
        btnOpenTheBrowser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenTheBrowserActionPerformed(evt);
            }
        });

        chckEnabledTemplates.setSelected(true);
        chckEnabledTemplates.setText(bundle.getString("WebApiPanel.chckEnabledTemplates.text")); // NOI18N

        chckHardwareAcceleration.setSelected(true);
        chckHardwareAcceleration.setText(bundle.getString("WebApiPanel.chckHardwareAcceleration.text")); // NOI18N

        jLabel3.setText(bundle.getString("WebApiPanel.jLabel3.text")); // NOI18N

        btnReset.setText(bundle.getString("WebApiPanel.btnReset.text")); // NOI18N
        btnReset.setBorder(null);
        btnReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        btnSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png"))); // NOI18N
        btnSave.setText(bundle.getString("WebApiPanel.btnSave.text")); // NOI18N
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        lblConsultDocs.setForeground(java.awt.Color.blue);
        lblConsultDocs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/about_16.png"))); // NOI18N
        lblConsultDocs.setText(bundle.getString("WebApiPanel.lblConsultDocs.text")); // NOI18N
        lblConsultDocs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblConsultDocsMousePressed(evt);
            }
        });

        chckStart.setText(bundle.getString("WebApiPanel.chckStart.text")); // NOI18N
        // An `ActionListener` is used rather than an item listener, so only a user click starts or
        // stops the service. Calling `setSelected` from code, as in `updateComponent` and the
        // reset handler, does not fire it.
        chckStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chckStartActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("WebApiPanel.jLabel2.text")); // NOI18N

        // Editable, so a charset name not in the list can be typed in. `save` stores whatever
        // `getSelectedItem` returns as text.
        cbCodePage.setEditable(true);
        cbCodePage.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "UTF-8", "windows-1252", "ISO-8859-1", "Cp1252" }));

        btnPrintW2b.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/link_24.png"))); // NOI18N
        btnPrintW2b.setText(bundle.getString("WebApiPanel.btnPrintW2b.text")); // NOI18N
        btnPrintW2b.setBorder(null);
        btnPrintW2b.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintW2bActionPerformed(evt);
            }
        });

        lblPorts.setText(bundle.getString("WebApiPanel.lblPorts.text")); // NOI18N

        // Both axes use a 40-pixel left and right margin. Vertically, the switches, code page,
        // filter and button row stack from the top, and the stretchable gap of 107 or more pushes
        // the two link controls to the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addGap(40, 40, 40).addGroup(
                                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup().addComponent(jLabel2).addContainerGap(
                                                -1, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup().addComponent(cbCodePage,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, -1,
                                                javax.swing.GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout
                                                .createSequentialGroup()
                                                .addGroup(layout
                                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jSeparator1,
                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtFilter, javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                .addGroup(layout
                                                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jLabel1,
                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel3,
                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(chckAutoRun,
                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(chckHardwareAcceleration,
                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(chckEnabledTemplates,
                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(chckStart)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblPorts)))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(layout.createSequentialGroup().addComponent(btnSave)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(btnReset)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 472, Short.MAX_VALUE)
                                                                .addComponent(btnOpenTheBrowser))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addGroup(layout
                                                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(btnPrintW2b)
                                                                        .addComponent(lblConsultDocs))))
                                                .addGap(40, 40, 40)))));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                        .addGap(30, 30, 30).addComponent(jLabel1).addGap(51, 51, 51)
                        .addGroup(layout
                                .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(chckStart)
                                .addComponent(lblPorts))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chckAutoRun)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chckHardwareAcceleration)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chckEnabledTemplates)
                        .addGap(18, 18, 18).addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(cbCodePage,
                                javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtFilter, javax.swing.GroupLayout.PREFERRED_SIZE, -1,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(btnSave, javax.swing.GroupLayout.PREFERRED_SIZE, 32,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnReset, javax.swing.GroupLayout.PREFERRED_SIZE, 32,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnOpenTheBrowser, javax.swing.GroupLayout.PREFERRED_SIZE, 32,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 107, Short.MAX_VALUE)
                        .addComponent(btnPrintW2b).addGap(26, 26, 26).addComponent(lblConsultDocs).addGap(26, 26, 26)));
    }// </editor-fold>//GEN-END:initComponents

    private void initListeners() {
        // All three lifecycle events just replace the tooltip text, so the tooltip always shows
        // the value of the most recent of these events. The visible ✓/✗ text changes only when
        // `updateComponent` runs.
        eventManager.on("onStart", evt -> lblPorts.setToolTipText(evt.getValue()));
        eventManager.on("onStop", evt -> lblPorts.setToolTipText(evt.getValue()));
        eventManager.on("onError", evt -> lblPorts.setToolTipText(evt.getValue()));
    }

    /**
     * Returns true only when every field has been assigned and `saveOrFail` finished without
     * throwing. Any exception is shown to the user as a dialog with its message, and the method
     * returns false. The running state of the service is not part of what is saved.
     */
    public boolean save() {
        try {

            // The fields are assigned one by one before the write is attempted. If `saveOrFail`
            // throws, `AppData` in memory still holds the new values even though `save` returns
            // false.
            appData.webAutoRun = chckAutoRun.isSelected();
            appData.webEnabledTemplates = chckEnabledTemplates.isSelected();
            appData.webIsHardwareAcceleration = chckHardwareAcceleration.isSelected();
            appData.webFilterPrinter = txtFilter.getText();
            // `toString` is needed because an editable combo can return the typed text as its
            // item. If nothing were selected, `getSelectedItem` would be null, and the resulting
            // exception would be reported by the catch below.
            appData.webCodePage = cbCodePage.getSelectedItem().toString();
            appData.saveOrFail();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getRootPane(), e.getMessage());
        }
        return false;
    }

    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnSaveActionPerformed
        // The result is ignored here; failures have already been reported inside `save`.
        if (save()) {
        }
    }// GEN-LAST:event_btnSaveActionPerformed

    private void btnResetActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnResetActionPerformed
        // Restores default values in the controls only. Nothing is stored until Save is pressed,
        // and the running service is left alone, because `setSelected` on `chckStart` does not
        // fire its action listener.
        chckAutoRun.setSelected(true);
        chckEnabledTemplates.setSelected(true);
        chckHardwareAcceleration.setSelected(true);
        txtFilter.setText("");
        chckStart.setSelected(true);
        // Uses the charset that `SysUtils` picks for the current OS. Because the combo is
        // editable, the value is accepted even when it is not one of the four listed entries.
        cbCodePage.setSelectedItem(SysUtils.getCharsetByOS());
    }// GEN-LAST:event_btnResetActionPerformed

    private void chckAutoRunItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_chckAutoRunItemStateChanged
    }// GEN-LAST:event_chckAutoRunItemStateChanged

    private void btnOpenTheBrowserActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnOpenTheBrowserActionPerformed
        SysUtils.openUrl("http://labels.example/text2barcode/test");
    }// GEN-LAST:event_btnOpenTheBrowserActionPerformed

    private void lblConsultDocsMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_lblConsultDocsMousePressed
        SysUtils.openUrl("https://labels.example/text2barcode/docs/api.html");
    }// GEN-LAST:event_lblConsultDocsMousePressed

    private void chckStartActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chckStartActionPerformed
        // The selection has already flipped when this runs, so a ticked box means the user asked
        // to start the service.
        if (chckStart.isSelected()) {
            WebPrintService service = WebPrintService.getInstance();
            service.start();
        } else {
            WebPrintService service = WebPrintService.getInstance();
            service.stop();
        }
        // Reloads every control from `AppData` and the service. `chckStart` ends up matching
        // `service.isAlive()` rather than the click, and any unsaved edits in the other controls
        // are replaced by the stored values.
        updateComponent();
    }// GEN-LAST:event_chckStartActionPerformed

    private void btnPrintW2bActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnPrintW2bActionPerformed
        SysUtils.openUrl("https://print.labels.example/");
    }// GEN-LAST:event_btnPrintW2bActionPerformed

    @Override
    public void updateComponent() {
        chckAutoRun.setSelected(appData.webAutoRun);
        chckEnabledTemplates.setSelected(appData.webEnabledTemplates);
        chckHardwareAcceleration.setSelected(appData.webIsHardwareAcceleration);
        cbCodePage.setSelectedItem(appData.webCodePage);
        txtFilter.setText(appData.webFilterPrinter);
        WebPrintService service = WebPrintService.getInstance();
        // Reflects whether the service is actually running, not the last click, so a start that
        // did not bring the service up leaves the box unticked.
        chckStart.setSelected(service.isAlive());
        // Rebuilt on every refresh. Between refreshes, the label text does not follow port
        // changes; only the tooltip does, through the event listeners.
        lblPorts.setText(buildPortsStatus(service));
        chckAutoRun.setEnabled(chckStart.isSelected());
        chckHardwareAcceleration.setEnabled(chckStart.isSelected());
        // Shown only on macOS or Linux, while `setEnabled` above still ties it to the running
        // state. On other systems it stays hidden, but `save` still stores its selection.
        chckHardwareAcceleration.setVisible(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX);
        chckEnabledTemplates.setEnabled(chckStart.isSelected());
        jLabel3.setEnabled(chckStart.isSelected());
        txtFilter.setEnabled(chckStart.isSelected());
        btnOpenTheBrowser.setEnabled(chckStart.isSelected());
    }

    /**
     * Builds HTML for the label. The 9100 entry follows the server's HTTP check and the 9101 entry
     * follows the HTTPS check, and each gets its own colour and a ✓ or ✗ mark. For example, HTTP
     * up and HTTPS down yields "9100 ✓", two non-breaking spaces, then "9101 ✗", each in its own
     * coloured span.
     */
    private String buildPortsStatus(WebPrintService service) {
        // Reads the server object directly through the service's `webPrintServer` field, so it
        // assumes `getInstance` returned a service whose server is not null.
        boolean http = service.webPrintServer.isHttpAlive();
        boolean https = service.webPrintServer.isHttpsAlive();
        String c9100 = http ? "#2e7d32" : "#b71c1c";
        String c9101 = https ? "#2e7d32" : "#b71c1c";
        String s9100 = http ? "9100 ✓" : "9100 ✗";
        String s9101 = https ? "9101 ✓" : "9101 ✗";
        // The `<html>` prefix makes Swing render the label as HTML, which is what makes the inline
        // colour styles take effect.
        return "<html><span style='color:" + c9100 + "'>" + s9100 + "</span>&nbsp;&nbsp;"
                + "<span style='color:" + c9101 + "'>" + s9101 + "</span></html>";
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnOpenTheBrowser;
    /**
     * Opens an external page in the browser. Unlike the "open the browser" button, it is never
     * disabled by `updateComponent`.
     */
    private javax.swing.JButton btnPrintW2b;
    private javax.swing.JButton btnReset;
    private javax.swing.JButton btnSave;
    /**
     * Holds the code page as a `String` item, either one from the preset list or text the user
     * typed.
     */
    private javax.swing.JComboBox<String> cbCodePage;
    private javax.swing.JCheckBox chckAutoRun;
    private javax.swing.JCheckBox chckEnabledTemplates;
    private javax.swing.JCheckBox chckHardwareAcceleration;
    /**
     * The only control that changes the running service. The others only edit settings that take
     * effect through `save`.
     */
    private javax.swing.JCheckBox chckStart;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblConsultDocs;
    /**
     * Its text is the HTML port status and its tooltip is the latest server event value, both
     * described above.
     */
    private javax.swing.JLabel lblPorts;
    /**
     * Holds the printer filter text, which is stored unchanged in `webFilterPrinter`. The empty
     * string is the reset value.
     */
    private javax.swing.JTextField txtFilter;
    // End of variables declaration//GEN-END:variables
}
