/*
 * Lets the user edit the printer settings of a T2bTemplate: print mode, DPI, label size, media
 * type, gap, image filter and image rotation. setModel copies a template's fields into the
 * controls. Each mode, filter or media-type selection runs updateComponent, which enables or
 * disables the dependent controls and swaps the preview icons. On OK, isInputValid checks the
 * form, commit writes the controls back into the same template (or a new one), resultOk is set and
 * the dialog is disposed. showDialog clears resultOk, shows the dialog and returns that flag, so
 * callers call setModel first and read their own template afterwards.
 */
package text2barcode.ui.services;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import juno.util.Convert;

import text2barcode.components.CheckGroup;
import text2barcode.components.ComboItem;
import text2barcode.components.ErrorProvider;
import text2barcode.components.HintTextFieldUI;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Swing dialog that owns its controls and the template being edited. One instance can be shown
 * more than once, because showDialog clears the previous result each time.
 */
public class PrinterPreferencesDialog extends JDialog {
    /**
     * Cleared at the start of every isInputValid call. It then marks the first failing control
     * with the required-field message.
     */
    ErrorProvider errorProvider = new ErrorProvider();

    /**
     * The template being edited. It is null until setModel is called. If it is still null when
     * commit runs, commit creates a fresh T2bTemplate and stores it here.
     */
    T2bTemplate model;
    /**
     * Set to true only by the OK handler, after validation and commit both succeed. showDialog
     * resets it to false before showing, so Cancel, closing the window or an exception all leave
     * it false.
     */
    boolean resultOk = false;

    /**
     * Pairs each media-type label with the integer code stored in T2bTemplate.mediaType. The combo
     * shows GAP, Black Mark, Continuous in that order, so a combo index is not the same as its
     * code: GAP is index 0 but code 1. Codes 1 and 2 count as media with a gap or mark in both
     * updateComponent and isInputValid.
     */
    private final ComboItem.Binder<Integer> mediaTypeOpts = new ComboItem.Binder<>(
            new ComboItem<Integer>("GAP", 1),
            new ComboItem<Integer>("Black Mark", 2),
            new ComboItem<Integer>("Continuous", 0)
    );

    /**
     * Creates new form PrinterPreferencesDialog
     */
    public PrinterPreferencesDialog(Frame parent, boolean modal) {
        // Passes the modal flag straight to JDialog. Only a modal dialog makes setVisible in
        // showDialog wait until the dialog is disposed.
        super(parent, modal);
        initComponents();
        // Placeholder hints for width 51, height 25 and gap 3. These are display only: commit and
        // isInputValid read the fields' real text, never the hint.
        txtW.setUI(new HintTextFieldUI("51"));
        txtH.setUI(new HintTextFieldUI("25"));
        txtGap.setUI(new HintTextFieldUI("3"));

        // Fills cbMediaType from the binder. This must come before updateComponent, which reads
        // the selected media code through the same binder.
        mediaTypeOpts.setup(cbMediaType);
        // Brings the controls into line with the defaults set in initComponents. The None mode is
        // selected, so DPI, size, media and gap are disabled and the media icon is cleared.
        // Dithering is selected, so the dither preview is shown.
        updateComponent();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Three button groups. The mode and dithering groups make their radio buttons mutually
        // exclusive, so each group always has exactly one selected button after the defaults
        // below.
        btnGroupMode = new javax.swing.ButtonGroup();
        btnGroupGap = new javax.swing.ButtonGroup();
        btnGroupDithering = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        rbtnNoneMode = new javax.swing.JRadioButton();
        rbtnZplLabelMode = new javax.swing.JRadioButton();
        rbtnReceiptMode = new javax.swing.JRadioButton();
        mediaSettingsPanel = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        cbDpi = new javax.swing.JComboBox<>();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        txtW = new javax.swing.JTextField();
        txtH = new javax.swing.JTextField();
        lblWmm = new javax.swing.JLabel();
        txtGap = new javax.swing.JTextField();
        lblGapMm = new javax.swing.JLabel();
        lblHmm = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        lblGap = new javax.swing.JLabel();
        lblMediaTypeIcon = new javax.swing.JLabel();
        cbMediaType = new javax.swing.JComboBox<>();
        graphicsPanel = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        rbtnBlackAndWhite = new javax.swing.JRadioButton();
        rbtnDithering = new javax.swing.JRadioButton();
        jLabel4 = new javax.swing.JLabel();
        lblGraphicsOptionsIcon = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        cbImageRotate = new javax.swing.JComboBox();
        btnPanel = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        rbtnTsplLabelMode = new javax.swing.JRadioButton();

        // Closing the window disposes the dialog without touching resultOk. The caller therefore
        // sees the same false result as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every visible string comes from this bundle. A missing key makes
        // ResourceBundle.getString throw MissingResourceException during construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("PrinterPreferencesDialog.title")); // NOI18N
        // A CardLayout holding one card, so jPanel1 fills the whole content pane.
        getContentPane().setLayout(new java.awt.CardLayout());

        jPanel1.setBackground(new java.awt.Color(252, 252, 252));

        jLabel14.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel14.setText(bundle.getString("PrinterPreferencesDialog.jLabel14.text")); // NOI18N

        btnGroupMode.add(rbtnNoneMode);
        // The default is set before the listener is attached below, so this selection does not
        // trigger updateComponent. The constructor calls updateComponent explicitly instead.
        rbtnNoneMode.setSelected(true);
        rbtnNoneMode.setText(bundle.getString("PrinterPreferencesDialog.rbtnNoneMode.text")); // NOI18N
        rbtnNoneMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnNoneModeItemStateChanged(evt);
            }
        });

        btnGroupMode.add(rbtnZplLabelMode);
        // This label text comes from the TemplateDialog key, not a PrinterPreferencesDialog key,
        // so changing that entry also changes this radio button.
        rbtnZplLabelMode.setText(bundle.getString("TemplateDialog.rbtnLabelMode.text")); // NOI18N
        rbtnZplLabelMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnZplLabelModeItemStateChanged(evt);
            }
        });

        btnGroupMode.add(rbtnReceiptMode);
        rbtnReceiptMode.setText(bundle.getString("PrinterPreferencesDialog.rbtnReceiptMode.text")); // NOI18N
        rbtnReceiptMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnReceiptModeItemStateChanged(evt);
            }
        });

        mediaSettingsPanel.setBackground(java.awt.Color.white);
        mediaSettingsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(229, 229, 229), 1, true));

        jLabel9.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel9.setText(bundle.getString("PrinterPreferencesDialog.jLabel9.text")); // NOI18N

        // The order of these entries is the contract for getPrinterDpi and setPrinterDpi: index 0
        // is 152, 1 is 203, 2 is 300 and 3 is 600. Inserting or reordering entries requires
        // changing both switches to match.
        cbDpi.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "6 dpmm (152 dpi)", "8 dpmm (203 dpi)", "12 dpmm (300 dpi)", "24 dpmm (600 dpi)" }));
        // Starts on 203 dpi. A later setPrinterDpi with a value not in the list keeps this
        // selection.
        cbDpi.setSelectedIndex(1);

        jLabel10.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel10.setText(bundle.getString("PrinterPreferencesDialog.jLabel10.text")); // NOI18N

        jLabel11.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel11.setText(bundle.getString("PrinterPreferencesDialog.jLabel11.text")); // NOI18N

        lblWmm.setText(bundle.getString("PrinterPreferencesDialog.lblWmm.text")); // NOI18N

        lblGapMm.setText(bundle.getString("PrinterPreferencesDialog.lblGapMm.text")); // NOI18N

        lblHmm.setText(bundle.getString("PrinterPreferencesDialog.lblHmm.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_label_dark.png"))); // NOI18N
        jLabel1.setText(bundle.getString("PrinterPreferencesDialog.jLabel1.text")); // NOI18N

        jLabel2.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel2.setText(bundle.getString("PrinterPreferencesDialog.jLabel2.text")); // NOI18N

        lblGap.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        lblGap.setText(bundle.getString("PrinterPreferencesDialog.lblGap.text")); // NOI18N

        lblMediaTypeIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Initial media preview. updateComponent replaces it, or clears it, according to the mode
        // and media type.
        lblMediaTypeIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/label_gap_175.png"))); // NOI18N
        lblMediaTypeIcon.setText(bundle.getString("PrinterPreferencesDialog.lblMediaTypeIcon.text")); // NOI18N
        lblMediaTypeIcon.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblMediaTypeIcon.setOpaque(true);

        // Re-runs updateComponent when a media type is selected, so the gap field and the label or
        // continuous preview follow the choice.
        cbMediaType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbMediaTypeItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout mediaSettingsPanelLayout = new javax.swing.GroupLayout(mediaSettingsPanel);
        mediaSettingsPanel.setLayout(mediaSettingsPanelLayout);
        // Two columns of captions and inputs on the left, then a flexible gap, then a fixed
        // 200-pixel preview icon on the right.
        mediaSettingsPanelLayout.setHorizontalGroup(
            mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel9)
                            .addComponent(jLabel10)
                            .addComponent(jLabel11)
                            .addComponent(jLabel2)
                            .addComponent(lblGap))
                        .addGap(10, 10, 10)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(cbDpi, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtGap, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblGapMm))
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtW, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblWmm))
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtH, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblHmm))
                            .addComponent(cbMediaType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 278, Short.MAX_VALUE)
                .addComponent(lblMediaTypeIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        mediaSettingsPanelLayout.setVerticalGroup(
            mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(cbDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtW, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblWmm)
                            .addComponent(jLabel10))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblHmm)
                            .addComponent(jLabel11))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(cbMediaType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtGap, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblGapMm)
                            .addComponent(lblGap)))
                    .addComponent(lblMediaTypeIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        graphicsPanel.setBackground(java.awt.Color.white);
        graphicsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(229, 229, 229), 1, true));

        jLabel12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_image_ldark.png"))); // NOI18N
        jLabel12.setText(bundle.getString("PrinterPreferencesDialog.jLabel12.text")); // NOI18N

        btnGroupDithering.add(rbtnBlackAndWhite);
        rbtnBlackAndWhite.setText(bundle.getString("PrinterPreferencesDialog.rbtnBlackAndWhite.text")); // NOI18N
        rbtnBlackAndWhite.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnBlackAndWhiteItemStateChanged(evt);
            }
        });

        btnGroupDithering.add(rbtnDithering);
        // Dithering is the default filter. It is set before the listener is attached, for the same
        // reason as the None mode above.
        rbtnDithering.setSelected(true);
        rbtnDithering.setText(bundle.getString("PrinterPreferencesDialog.rbtnDithering.text")); // NOI18N
        rbtnDithering.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnDitheringItemStateChanged(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel4.setText(bundle.getString("PrinterPreferencesDialog.jLabel4.text")); // NOI18N

        lblGraphicsOptionsIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblGraphicsOptionsIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/dither_filter.png"))); // NOI18N
        lblGraphicsOptionsIcon.setText(bundle.getString("PrinterPreferencesDialog.lblGraphicsOptionsIcon.text")); // NOI18N
        lblGraphicsOptionsIcon.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblGraphicsOptionsIcon.setOpaque(true);

        jLabel3.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel3.setText(bundle.getString("PrinterPreferencesDialog.jLabel3.text")); // NOI18N

        // Index order defines the angle in getImageRotate: 0, 90, 180, 270, 360. The final blank
        // entry (index 5) has no case in either switch, so getImageRotate maps it to 0.
        cbImageRotate.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0", "90", "180", "270", "360", " " }));

        javax.swing.GroupLayout graphicsPanelLayout = new javax.swing.GroupLayout(graphicsPanel);
        graphicsPanel.setLayout(graphicsPanelLayout);
        // The filter radios and the rotation combo sit beside their captions, with a 200-pixel
        // preview icon on the right.
        graphicsPanelLayout.setHorizontalGroup(
            graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(graphicsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12)
                    .addGroup(graphicsPanelLayout.createSequentialGroup()
                        .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel3))
                        .addGap(10, 10, 10)
                        .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(rbtnBlackAndWhite, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cbImageRotate, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbtnDithering)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblGraphicsOptionsIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        graphicsPanelLayout.setVerticalGroup(
            graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(graphicsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblGraphicsOptionsIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(graphicsPanelLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel12)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(rbtnBlackAndWhite)
                            .addComponent(rbtnDithering)
                            .addComponent(jLabel4))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(cbImageRotate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        btnOk.setText(bundle.getString("PrinterPreferencesDialog.btnOk.text")); // NOI18N
        // OK runs validation and commit through btnOkActionPerformed. Cancel below only disposes.
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(bundle.getString("PrinterPreferencesDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout btnPanelLayout = new javax.swing.GroupLayout(btnPanel);
        btnPanel.setLayout(btnPanelLayout);
        btnPanelLayout.setHorizontalGroup(
            btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnOk)
                .addGap(5, 5, 5)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        btnPanelLayout.setVerticalGroup(
            btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(btnPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnOk)
                    .addComponent(btnCancel))
                .addContainerGap())
        );

        // TSPL joins the same mode group as the other three radios, so selecting it deselects any
        // other mode.
        btnGroupMode.add(rbtnTsplLabelMode);
        rbtnTsplLabelMode.setText(bundle.getString("PrinterPreferencesDialog.rbtnTsplLabelMode.text")); // NOI18N
        rbtnTsplLabelMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnTsplLabelModeItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The mode radios appear in the order ZPL, TSPL, Receipt, None. Their stored codes follow
        // printerModeMap, not this visual order.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(btnPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mediaSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(graphicsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel14)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbtnZplLabelMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnTsplLabelMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnReceiptMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnNoneMode)
                        .addGap(0, 26, Short.MAX_VALUE)))
                .addGap(14, 14, 14))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(rbtnZplLabelMode)
                    .addComponent(rbtnReceiptMode)
                    .addComponent(rbtnNoneMode)
                    .addComponent(rbtnTsplLabelMode))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(mediaSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(graphicsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 85, Short.MAX_VALUE)
                .addComponent(btnPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // The single card. Its name is not referenced anywhere else in this class.
        getContentPane().add(jPanel1, "card2");

        // Sizes the dialog to the preferred sizes of the layouts above, including the fixed
        // 200-pixel preview icons.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Validates only when the ZPL mode is selected; every other mode returns true without checks.
     * It stops at the first failure, so at most one control carries an error after each call.
     */
    public boolean isInputValid() {
        errorProvider.clear();
        if (rbtnZplLabelMode.isSelected()) {
            // getPrinterDpi returns -1 when no DPI entry is selected, which fails this check. Any
            // listed entry passes.
            if (getPrinterDpi() <= 0) {
                errorProvider.setError(cbDpi, Lang.get("validation.required"));
                return false;
            }

            // Reads the media code, not the combo index. For example, Continuous yields 0, so
            // width and height are not checked at all.
            int mediaType = mediaTypeOpts.getSelectedValue(0);
            if (mediaType == 1 || mediaType == 2) {
                // Width must convert to a positive number. A text of "0" or "-5" becomes 0 or -5
                // and is rejected. Height is checked the same way below.
                if (Convert.toFloat(txtW.getText()) <= 0) {
                    errorProvider.setError(txtW, Lang.get("validation.required"));
                    return false;
                }

                if (Convert.toFloat(txtH.getText()) <= 0) {
                    errorProvider.setError(txtH, Lang.get("validation.required"));
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * A ButtonGroup switch fires DESELECTED on the old button and SELECTED on the new one.
     * Reacting only to SELECTED runs updateComponent once per change, and every handler below
     * follows the same rule.
     */
    private void rbtnNoneModeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnNoneModeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnNoneModeItemStateChanged

    private void rbtnZplLabelModeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnZplLabelModeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnZplLabelModeItemStateChanged

    private void rbtnReceiptModeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnReceiptModeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnReceiptModeItemStateChanged

    /**
     * Disposes without calling commit. The template passed to setModel stays unchanged and
     * resultOk stays false.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * The order matters. Validation runs first, so commit never runs on a rejected form. resultOk
     * is set before dispose, so showDialog reads true once setVisible returns.
     */
    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        try {
            if (isInputValid()) {
                commit();
                resultOk = true;
                dispose();
            }
        } catch (Exception e) {
            // Any exception from validation or commit is shown to the user. The dialog then stays
            // open with resultOk still false.
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Switching to black-and-white swaps the filter preview to the threshold image.
     */
    private void rbtnBlackAndWhiteItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnBlackAndWhiteItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnBlackAndWhiteItemStateChanged

    private void rbtnDitheringItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnDitheringItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnDitheringItemStateChanged

    /**
     * TSPL enables the same controls as ZPL in updateComponent.
     */
    private void rbtnTsplLabelModeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rbtnTsplLabelModeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnTsplLabelModeItemStateChanged

    /**
     * The combo fires DESELECTED for the old item and SELECTED for the new one. Only the new item
     * triggers a refresh.
     */
    private void cbMediaTypeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cbMediaTypeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_cbMediaTypeItemStateChanged

    /**
     * Recomputes the enabled state and the preview icons from the current selections only, so it
     * can be called any number of times in any order. It changes no field values.
     */
    private void updateComponent() {
        boolean isZpl = rbtnZplLabelMode.isSelected();
        boolean isTspl = rbtnTsplLabelMode.isSelected();
        boolean isEsc = rbtnReceiptMode.isSelected();
        int mediaType = mediaTypeOpts.getSelectedValue(0);
        // Codes 1 (GAP) and 2 (Black Mark) use a gap. Code 0 (Continuous) does not.
        boolean usesGap = mediaType == 1 || mediaType == 2;

        // DPI and width are enabled for ZPL, TSPL and Receipt. For example, Receipt enables DPI
        // and width but leaves height, media type and gap disabled.
        cbDpi.setEnabled(isZpl || isTspl || isEsc);
        txtW.setEnabled(isZpl || isTspl || isEsc);
        // The unit label mirrors its field's enabled state, so the field has to be updated first.
        lblWmm.setEnabled(txtW.isEnabled());
        txtH.setEnabled(isZpl || isTspl);
        lblHmm.setEnabled(txtH.isEnabled());
        cbMediaType.setEnabled(isZpl || isTspl);
        // The gap needs a label mode and a gap or mark medium. For example, TSPL with Continuous
        // enables DPI, width, height and media type but disables the gap.
        txtGap.setEnabled((isZpl || isTspl) && usesGap);
        lblGapMm.setEnabled((isZpl || isTspl) && usesGap);

        // Label modes show the gap or continuous preview, Receipt shows the receipt image, and
        // None clears the icon.
        if (isZpl || isTspl) {
            if (usesGap) {
                lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/label_gap_175.png")));
            } else {
                lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/label_continuous_175.png")));
            }
        } else if (isEsc) {
            lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/receipt_175.png")));
        } else {
            lblMediaTypeIcon.setIcon(null);
        }

        // The filter preview depends only on whether dithering is selected. It does not depend on
        // the print mode.
        if (rbtnDithering.isSelected()) {
            lblGraphicsOptionsIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/dither_filter.png")));
        } else {
            lblGraphicsOptionsIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/threshold_filter.png")));
        }
    }

    /**
     * Maps the combo index to a DPI value. It returns -1 for any index without a case, including
     * -1 when nothing is selected; isInputValid rejects that value in ZPL mode.
     */
    public int getPrinterDpi() {
        switch (cbDpi.getSelectedIndex()) {
            case 0:
                return 152;
            case 1:
                return 203;
            case 2:
                return 300;
            case 3:
                return 600;
            default:
                return -1;
        }
    }

    /**
     * The inverse of getPrinterDpi. A value without a case, such as 200, leaves the current
     * selection unchanged, so a fresh dialog keeps 203.
     */
    public void setPrinterDpi(int dpi) {
        switch (dpi) {
            case 152:
                cbDpi.setSelectedIndex(0);
                break;
            case 203:
                cbDpi.setSelectedIndex(1);
                break;
            case 300:
                cbDpi.setSelectedIndex(2);
                break;
            case 600:
                cbDpi.setSelectedIndex(3);
                break;
        }
    }

    /**
     * Builds a new mapping from stored mode code to radio button on every call. The codes are not
     * in screen order: TSPL is 3 and Receipt is 2. They are the values written to
     * T2bTemplate.printerMode, so changing them changes what saved templates mean.
     */
    public CheckGroup<Integer> printerModeMap() {
        return new CheckGroup<Integer>()
                .add(0, rbtnNoneMode)
                .add(1, rbtnZplLabelMode)
                .add(3, rbtnTsplLabelMode)
                .add(2, rbtnReceiptMode);
    }

    /**
     * Filter codes stored in T2bTemplate.imageFilterType: 0 is black-and-white and 1 is dithering.
     */
    public CheckGroup<Integer> imageFilterMap() {
        return new CheckGroup<Integer>()
                .add(0, rbtnBlackAndWhite)
                .add(1, rbtnDithering);
    }

    /**
     * Turns the selected index into degrees. Index 5 (the blank entry) and -1 (no selection) both
     * fall to the default of 0.
     */
    public int getImageRotate() {
        switch (cbImageRotate.getSelectedIndex()) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            case 4:
                return 360;
            default:
                return 0;
        }
    }

    /**
     * Selects the entry for a stored angle. An angle without a case, such as 45, leaves the
     * current selection as it is.
     */
    public void setImageRotate(int imageRotate) {
        switch (imageRotate) {
            case 0:
                cbImageRotate.setSelectedIndex(0);
                break;
            case 90:
                cbImageRotate.setSelectedIndex(1);
                break;
            case 180:
                cbImageRotate.setSelectedIndex(2);
                break;
            case 270:
                cbImageRotate.setSelectedIndex(3);
                break;
            case 360:
                cbImageRotate.setSelectedIndex(4);
                break;
        }
    }

    /**
     * Stores the template so a later commit updates the same object in place. The model argument
     * must not be null, because its fields are read right away.
     */
    public void setModel(T2bTemplate model) {
        this.model = model;

        printerModeMap().select(model.printerMode);
        setPrinterDpi(model.printerDpi);

        // Numbers are written with String.valueOf, so a stored width of 51 appears as "51.0".
        // Convert.toFloat in commit reads it back as 51.
        txtW.setText(String.valueOf(model.w));
        txtH.setText(String.valueOf(model.h));
        // Selects by media code through the binder, not by combo index. For example, code 1
        // selects GAP at index 0.
        mediaTypeOpts.selectValue(model.mediaType);
        txtGap.setText(String.valueOf(model.gap));
        // Radio selections go through the code maps from printerModeMap and imageFilterMap. The
        // same maps are used by commit, so loading and saving agree.
        imageFilterMap().select(model.imageFilterType);
        setImageRotate(model.imageRotate);
    }

    /**
     * Writes every setting from the controls into the template and returns it. It does not
     * validate; validation happens only in the OK handler before this call.
     */
    public T2bTemplate commit() {
        if (model == null) {
            // With no prior setModel, this new instance is the only way the caller receives the
            // edited values.
            model = new T2bTemplate();
        }

        // 0 is the None mode key in printerModeMap.
        model.printerMode = printerModeMap().selectedKeyOr(0);
        // This can store -1 when no DPI entry is selected. isInputValid blocks that case only in
        // ZPL mode.
        model.printerDpi = getPrinterDpi();
        // Width, height and gap are read from the text fields even when those fields are disabled.
        // A hidden value from an earlier mode or medium is therefore saved again unchanged.
        model.w = Convert.toFloat(txtW.getText());
        model.h = Convert.toFloat(txtH.getText());
        // Stores the media code (0, 1 or 2), not the combo index.
        model.mediaType = mediaTypeOpts.getSelectedValue(0);
        model.gap = Convert.toFloat(txtGap.getText());
        model.imageFilterType = imageFilterMap().selectedKeyOr(0);
        // Stores degrees from getImageRotate; the blank entry is saved as 0.
        model.imageRotate = getImageRotate();

        return model;
    }

    /**
     * Clears the previous result so a reused dialog cannot report an earlier OK. It then centres
     * the dialog on the given component and shows it. For a modal dialog, setVisible returns only
     * after the dialog is disposed, so the returned flag reflects OK (true) versus Cancel or close
     * (false).
     */
    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.ButtonGroup btnGroupDithering;
    private javax.swing.ButtonGroup btnGroupGap;
    private javax.swing.ButtonGroup btnGroupMode;
    private javax.swing.JButton btnOk;
    private javax.swing.JPanel btnPanel;
    /**
     * Entries and their index order are fixed in initComponents and read only through
     * getPrinterDpi and setPrinterDpi.
     */
    private javax.swing.JComboBox<String> cbDpi;
    private javax.swing.JComboBox cbImageRotate;
    /**
     * Its items come from mediaTypeOpts.setup in the constructor, not from initComponents.
     */
    private javax.swing.JComboBox cbMediaType;
    private javax.swing.JPanel graphicsPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblGap;
    private javax.swing.JLabel lblGapMm;
    private javax.swing.JLabel lblGraphicsOptionsIcon;
    private javax.swing.JLabel lblHmm;
    private javax.swing.JLabel lblMediaTypeIcon;
    private javax.swing.JLabel lblWmm;
    private javax.swing.JPanel mediaSettingsPanel;
    private javax.swing.JRadioButton rbtnBlackAndWhite;
    private javax.swing.JRadioButton rbtnDithering;
    /**
     * Selected by default. Under printerModeMap it stores mode code 0.
     */
    private javax.swing.JRadioButton rbtnNoneMode;
    private javax.swing.JRadioButton rbtnReceiptMode;
    /**
     * Under printerModeMap it stores mode code 3, even though it is the second mode radio on
     * screen.
     */
    private javax.swing.JRadioButton rbtnTsplLabelMode;
    private javax.swing.JRadioButton rbtnZplLabelMode;
    /**
     * Enabled only for a label mode with GAP or Black Mark media, but commit reads it in every
     * case.
     */
    private javax.swing.JTextField txtGap;
    private javax.swing.JTextField txtH;
    private javax.swing.JTextField txtW;
    // End of variables declaration//GEN-END:variables
}
