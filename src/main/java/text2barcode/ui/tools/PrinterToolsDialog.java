/*
 * A modal Swing dialog for driving a label or receipt printer directly. The user picks a target by
 * installed driver or by IP, chooses a command language and media settings, and can then send
 * fixed maintenance commands, a generated test label, or free text that is typed or dropped into
 * the command tab. The free-text send and the maintenance commands open their connection through
 * newSocket, while the test print passes the same connection choice inside a T2bTemplate.
 * Maintenance commands, the test print and file loading run in background AsyncTasks, and failures
 * surface as error dialogs. Every control is restored from LocalStorage when the window opens and
 * written back when it closes, and updateComponent must run after either combo changes so that
 * button visibility and field enablement match the language and media type.
 */
package text2barcode.ui.tools;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import text2barcode.printing.printer.PrintServiceUtils;

import java.awt.dnd.DropTarget;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.concurrent.Callable;

import juno.concurrent.AsyncTask;
import juno.io.Files;
import juno.util.Convert;
import juno.util.Strings;

import text2barcode.components.ComboItem;
import text2barcode.components.DragAndDrop;
import text2barcode.components.TextUndoRedoManager;
import text2barcode.components.Toast;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintUtils;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.storage.core.LocalStorage;
import text2barcode.ui.MainFrame;
import text2barcode.ui.ip.IpScannerDialog;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysUtils;
import text2barcode.utils.ZipUtil;

/**
 * Shown through showDialog; because the close operation disposes the window, saving settings hangs
 * on the windowClosed event rather than on hiding.
 */
public class PrinterToolsDialog extends javax.swing.JDialog {

    /**
     * Holds the drop target registered on the command editor, which routes dropped files to
     * dragAndDrop.
     */
    DropTarget dropTarget;
    /**
     * Pairs each language label with the integer code the rest of the class tests: updateComponent
     * and btnTest treat 1 as ZPL, 3 as TSPL and 2 as ESC/POS, and the same code is persisted under
     * printer.mode. The list order only sets display order; the codes themselves must stay fixed
     * or stored preferences and the checks below stop matching.
     */
    private final ComboItem.Binder<Integer> printerModeOpts = new ComboItem.Binder<>(
            new ComboItem("ZPL", 1),
            new ComboItem("TSPL", 3),
            new ComboItem("ESC/POS", 2)
    );

    /**
     * Media codes shared by both calibrate handlers, updateComponent and the test template: 0
     * continuous, 1 gap, 2 black mark. Both calibrate switches throw AssertionError for any other
     * code, so a new entry here needs a matching case there.
     */
    private final ComboItem.Binder<Integer> mediaTypeOpts = new ComboItem.Binder<>(
            new ComboItem("GAP", 1),
            new ComboItem("Black Mark", 2),
            new ComboItem("Continuous", 0)
    );

    /**
     * The parent frame becomes the owner and the dialog is modal, so showDialog blocks its caller
     * until the window closes.
     */
    public PrinterToolsDialog(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        // The caret takes the text colour, and selection swaps foreground and background so that
        // selected text appears inverted on the dark editor.
        txtData.setCaretColor(txtData.getForeground());
        txtData.setSelectedTextColor(txtData.getBackground());
        txtData.setSelectionColor(txtData.getForeground());
        // Attaches undo and redo handling to the command editor.
        TextUndoRedoManager.setupUndo(txtData);
        // dragAndDrop is declared below the constructor, but as an instance field initializer it
        // is assigned before this body runs, so it is not null here.
        dropTarget = new DropTarget(txtData, dragAndDrop);
        // Fills the driver combo with the installed print services; because the combo is editable,
        // a name not in this list can still be typed or restored.
        PrintServiceUtils.fill(cbPrinters);
        SwingUtil.rightClick(txtData);
        // Binding the combos to their option lists fills them; formWindowOpened then selects the
        // stored codes.
        printerModeOpts.setup(cbPrinterMode);
        mediaTypeOpts.setup(cbMediaType);
    }

    /**
     * Only dropFile is overridden; each dropped file is loaded off the event thread through
     * setFileAsync.
     */
    private final DragAndDrop dragAndDrop = new DragAndDrop() {
        @Override
        public void dropFile(File file) {
            setFileAsync(file);
        }
    };

    /**
     * Builds the whole component tree: a connection strip on top and a tabbed area below it,
     * holding a configuration tab and a raw command tab. The listeners only forward to the handler
     * methods further down, so behaviour changes belong in those handlers rather than in this
     * layout code.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        connectionPanel = new javax.swing.JPanel();
        rbtnPrinter = new javax.swing.JRadioButton();
        rbtnIp = new javax.swing.JRadioButton();
        cbPrinters = new javax.swing.JComboBox<>();
        txtIpPrinter = new javax.swing.JTextField();
        chckHardwareAcceleration = new javax.swing.JCheckBox();
        btnIpScanner = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        configurationPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        btnTest = new javax.swing.JButton();
        btnCalibrateZpl = new javax.swing.JButton();
        btnCalibrateTspl = new javax.swing.JButton();
        btnPrintConfZpl = new javax.swing.JButton();
        btnPrintConfTspl = new javax.swing.JButton();
        btnSetEpl = new javax.swing.JButton();
        btnSetZpl = new javax.swing.JButton();
        btnResetZpl = new javax.swing.JButton();
        btnResetFactory = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        cbDpi = new javax.swing.JComboBox<>();
        spinW = new javax.swing.JSpinner();
        spinH = new javax.swing.JSpinner();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        cbMediaType = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        spinGap = new javax.swing.JSpinner();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        cbPrinterMode = new javax.swing.JComboBox<>();
        commandPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtData = new javax.swing.JTextArea();
        buttonPanel = new javax.swing.JPanel();
        btnSendToPrinter = new javax.swing.JButton();
        cbCodePage = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        // Disposing on close is what raises windowClosed, the event that formWindowClosed relies
        // on to save settings.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All visible labels come from this resource bundle; each key used below must exist in it
        // or getString throws MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("PrinterToolsDialog.title")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new java.awt.CardLayout());

        mainPanel.setLayout(new java.awt.BorderLayout());

        connectionPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, java.awt.Color.lightGray));

        // Both radio buttons share one group, so selecting one deselects the other; driver mode is
        // the initial choice until stored preferences are applied.
        buttonGroup1.add(rbtnPrinter);
        rbtnPrinter.setSelected(true);
        rbtnPrinter.setText(bundle.getString("PrinterToolsDialog.rbtnPrinter.text")); // NOI18N

        buttonGroup1.add(rbtnIp);
        rbtnIp.setText(bundle.getString("PrinterToolsDialog.rbtnIp.text")); // NOI18N

        // Editable so that a printer name not reported by the print services can be typed;
        // newSocket reads whatever item is selected or entered.
        cbPrinters.setEditable(true);
        cbPrinters.setMaximumRowCount(25);

        // Starts checked, which matches the default used in formWindowOpened when no stored flag
        // exists.
        chckHardwareAcceleration.setSelected(true);
        chckHardwareAcceleration.setText(bundle.getString("TemplateDialog.chckHardwareAcceleration.text")); // NOI18N

        btnIpScanner.setText(bundle.getString("PrinterToolsDialog.btnIpScanner.text")); // NOI18N
        btnIpScanner.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIpScannerActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout connectionPanelLayout = new javax.swing.GroupLayout(connectionPanel);
        connectionPanel.setLayout(connectionPanelLayout);
        connectionPanelLayout.setHorizontalGroup(
            connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(connectionPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(rbtnPrinter)
                    .addComponent(rbtnIp))
                .addGap(18, 18, 18)
                .addGroup(connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(cbPrinters, 0, 275, Short.MAX_VALUE)
                    .addComponent(txtIpPrinter))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chckHardwareAcceleration)
                    .addComponent(btnIpScanner))
                .addContainerGap(422, Short.MAX_VALUE))
        );
        connectionPanelLayout.setVerticalGroup(
            connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(connectionPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rbtnPrinter)
                    .addComponent(cbPrinters, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(chckHardwareAcceleration))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(connectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rbtnIp)
                    .addComponent(txtIpPrinter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnIpScanner))
                .addGap(10, 10, 10))
        );

        mainPanel.add(connectionPanel, java.awt.BorderLayout.PAGE_START);

        configurationPanel.setBackground(java.awt.Color.white);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("PrinterToolsDialog.jPanel1.border.title"))); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        btnTest.setBackground(new java.awt.Color(0, 150, 136));
        btnTest.setForeground(new java.awt.Color(255, 255, 255));
        btnTest.setText(bundle.getString("PrinterToolsDialog.btnTest.text")); // NOI18N
        btnTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTestActionPerformed(evt);
            }
        });
        jPanel1.add(btnTest);

        btnCalibrateZpl.setText(bundle.getString("PrinterToolsDialog.btnCalibrateZpl.text")); // NOI18N
        btnCalibrateZpl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCalibrateZplActionPerformed(evt);
            }
        });
        jPanel1.add(btnCalibrateZpl);

        btnCalibrateTspl.setText(bundle.getString("PrinterToolsDialog.btnCalibrateTspl.text")); // NOI18N
        btnCalibrateTspl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCalibrateTsplActionPerformed(evt);
            }
        });
        jPanel1.add(btnCalibrateTspl);

        btnPrintConfZpl.setText(bundle.getString("PrinterToolsDialog.btnPrintConfZpl.text")); // NOI18N
        btnPrintConfZpl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintConfZplActionPerformed(evt);
            }
        });
        jPanel1.add(btnPrintConfZpl);

        btnPrintConfTspl.setText(bundle.getString("PrinterToolsDialog.btnPrintConfTspl.text")); // NOI18N
        btnPrintConfTspl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintConfTsplActionPerformed(evt);
            }
        });
        jPanel1.add(btnPrintConfTspl);

        btnSetEpl.setText(bundle.getString("PrinterToolsDialog.btnSetEpl.text")); // NOI18N
        btnSetEpl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSetEplActionPerformed(evt);
            }
        });
        jPanel1.add(btnSetEpl);

        btnSetZpl.setText(bundle.getString("PrinterToolsDialog.btnSetZpl.text")); // NOI18N
        btnSetZpl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSetZplActionPerformed(evt);
            }
        });
        jPanel1.add(btnSetZpl);

        btnResetZpl.setText(bundle.getString("PrinterToolsDialog.btnResetZpl.text")); // NOI18N
        btnResetZpl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResetZplActionPerformed(evt);
            }
        });
        jPanel1.add(btnResetZpl);

        btnResetFactory.setText(bundle.getString("PrinterToolsDialog.btnResetFactory.text")); // NOI18N
        btnResetFactory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResetFactoryActionPerformed(evt);
            }
        });
        jPanel1.add(btnResetFactory);

        jPanel5.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
        jPanel5.setOpaque(false);

        jLabel3.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel3.setText(bundle.getString("PrinterToolsDialog.jLabel3.text")); // NOI18N

        jLabel4.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel4.setText(bundle.getString("PrinterToolsDialog.jLabel4.text")); // NOI18N

        // getDpi maps by the order of these entries (index 0 to 152, 1 to 203, 2 to 300, 3 to
        // 600), so reordering or inserting an entry changes the dpi sent for a test print. Index 1
        // is preselected, matching getDpi's default branch.
        cbDpi.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "6 dpmm (152 dpi)", "8 dpmm (203 dpi)", "12 dpmm (300 dpi)", "24 dpmm (600 dpi)" }));
        cbDpi.setSelectedIndex(1);

        // Number models without minimum or maximum, so any float can be entered, zero or negative
        // sizes included; the initial 76 by 51 matches the fallbacks in formWindowOpened.
        spinW.setModel(new javax.swing.SpinnerNumberModel(76.0f, null, null, 1.0f));

        spinH.setModel(new javax.swing.SpinnerNumberModel(51.0f, null, null, 1.0f));

        jLabel6.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setText(bundle.getString("PrinterToolsDialog.jLabel6.text")); // NOI18N

        jLabel7.setText(bundle.getString("PrinterToolsDialog.jLabel7.text")); // NOI18N

        // A media type change re-runs updateComponent to toggle the gap spinner.
        cbMediaType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbMediaTypeItemStateChanged(evt);
            }
        });

        jLabel8.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel8.setText(bundle.getString("PrinterToolsDialog.jLabel8.text")); // NOI18N

        jLabel9.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel9.setText(bundle.getString("PrinterToolsDialog.jLabel9.text")); // NOI18N

        // Starts disabled; updateComponent turns it on only for gap or black-mark media in a label
        // language.
        spinGap.setModel(new javax.swing.SpinnerNumberModel(3.0f, null, null, 1.0f));
        spinGap.setEnabled(false);

        jLabel10.setText(bundle.getString("PrinterToolsDialog.jLabel10.text")); // NOI18N

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel8))
                .addGap(18, 18, 18)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(cbMediaType, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cbDpi, 0, 175, Short.MAX_VALUE)
                    .addComponent(spinW))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(spinGap)
                    .addComponent(spinH, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(jLabel7))
                .addContainerGap(396, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(cbDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel4)
                    .addComponent(spinW, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(spinH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel8)
                    .addComponent(cbMediaType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(spinGap, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addContainerGap())
        );

        jLabel11.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel11.setText(bundle.getString("PrinterToolsDialog.jLabel11.text")); // NOI18N

        // A language change re-runs updateComponent, which shows or hides the language-specific
        // buttons.
        cbPrinterMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbPrinterModeItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout configurationPanelLayout = new javax.swing.GroupLayout(configurationPanel);
        configurationPanel.setLayout(configurationPanelLayout);
        configurationPanelLayout.setHorizontalGroup(
            configurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(configurationPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(configurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(configurationPanelLayout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cbPrinterMode, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jPanel5, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(20, 20, 20))
        );
        configurationPanelLayout.setVerticalGroup(
            configurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(configurationPanelLayout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(configurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cbPrinterMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11))
                .addGap(18, 18, 18)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)
                .addContainerGap(275, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab(bundle.getString("PrinterToolsDialog.configurationPanel.TabConstraints.tabTitle"), configurationPanel); // NOI18N

        commandPanel.setLayout(new java.awt.BorderLayout());

        txtData.setBackground(new java.awt.Color(35, 47, 52));
        txtData.setColumns(20);
        txtData.setFont(new java.awt.Font("Consolas", 0, 18)); // NOI18N
        txtData.setForeground(new java.awt.Color(24, 198, 156));
        txtData.setRows(5);
        jScrollPane1.setViewportView(txtData);

        commandPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        btnSendToPrinter.setText(bundle.getString("PrinterToolsDialog.btnSendToPrinter.text")); // NOI18N
        btnSendToPrinter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSendToPrinterActionPerformed(evt);
            }
        });

        // Editable so that any charset name can be typed; the text is passed as it stands to
        // PrintUtils.printCompiled when the command tab is sent.
        cbCodePage.setEditable(true);
        cbCodePage.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "UTF-8", "ISO-8859-1", "ISO-8859-15", "UTF-16", "US-ASCII", "Windows-1252", "Cp1252", "GB2312", "GB18030" }));

        jLabel1.setText(bundle.getString("PrinterToolsDialog.jLabel1.text")); // NOI18N

        jLabel2.setForeground(java.awt.Color.blue);
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); // NOI18N
        jLabel2.setText(bundle.getString("PrinterToolsDialog.jLabel2.text")); // NOI18N
        // Pressing the help label opens the command help page through SysUtils.openUrl.
        jLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jLabel2MousePressed(evt);
            }
        });

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnSendToPrinter)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 368, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cbCodePage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(15, 15, 15))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSendToPrinter)
                    .addComponent(cbCodePage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addContainerGap())
        );

        commandPanel.add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        jTabbedPane1.addTab(bundle.getString("PrinterToolsDialog.commandPanel.TabConstraints.tabTitle"), commandPanel); // NOI18N

        mainPanel.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        // The main panel is the only card in the content pane's card layout.
        getContentPane().add(mainPanel, "card2");

        // Only the size matters here, because showDialog repositions the dialog relative to a
        // component before showing it.
        setBounds(0, 0, 1005, 759);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends the command tab's text through PrintUtils.printCompiled, on the event thread and
     * without the CRLF suffix that sendCommand adds. Any exception from choosing the target or
     * from printing, including a blank printer selection reported by newSocket, is shown as an
     * error dialog instead of propagating.
     */
    private void btnSendToPrinterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSendToPrinterActionPerformed
        try {
            PrinterSocket printer = newSocket();
            // newSocket throws rather than returning null in the paths shown, so this check only
            // catches a null from the socket factory.
            if (printer == null) {
                throw new Exception("Unknown printer");
            }
            // Reads the selected or typed code page; in an editable combo this is whatever text
            // the user committed.
            String codepage = cbCodePage.getSelectedItem().toString();
            PrintUtils.printCompiled(txtData.getText(), codepage, printer);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_btnSendToPrinterActionPerformed

    /**
     * Restores every control from the same storage node that formWindowClosed writes, using
     * identical keys.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        LocalStorage pref = LocalStorage.get(PrinterToolsDialog.class);
        // Deselecting a button that belongs to a ButtonGroup has no effect, so if both stored
        // flags come back false, the driver option selected in initComponents stays selected.
        rbtnPrinter.setSelected(pref.getBool("rbtnPrinter.isSelected"));
        rbtnIp.setSelected(pref.getBool("rbtnIp.isSelected"));
        // The driver combo is editable, so any stored string is shown, even one that is not an
        // installed printer.
        cbPrinters.setSelectedItem(pref.getString("printer.driver"));
        txtIpPrinter.setText(pref.getString("printer.ip"));
        chckHardwareAcceleration.setSelected(pref.getBool("printer.isHardwareAcceleration", true));
        // If this changes the combo's selection, the item listener runs updateComponent before the
        // media type below is restored; the final updateComponent call covers that ordering.
        printerModeOpts.selectValue(pref.getInt("printer.mode", 1));
        // cbDpi is not editable, so a stored string that is missing or is not one of its entries
        // leaves the preselected 203 dpi entry in place.
        cbDpi.setSelectedItem(pref.getString("printer.dpi"));
        spinW.setValue(pref.getFloat("media.w", 76f));
        spinH.setValue(pref.getFloat("media.h", 51f));
        // The fallback of 0 means continuous media on first use.
        mediaTypeOpts.selectValue(pref.getInt("media.type", 0));
        spinGap.setValue(pref.getFloat("media.gap", 3f));
        txtData.setText(pref.getString("command.text"));
        // Runs once every value is in place, so enablement and visibility reflect the restored
        // language and media type even when restoring fired no item events because the selections
        // did not change.
        updateComponent();
    }//GEN-LAST:event_formWindowOpened

    /**
     * Runs after disposal and reads the still-existing components, writing each value under the
     * key that formWindowOpened reads back, then commits them together.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        LocalStorage pref = LocalStorage.get(PrinterToolsDialog.class);
        pref.put("rbtnPrinter.isSelected", rbtnPrinter.isSelected());
        pref.put("rbtnIp.isSelected", rbtnIp.isSelected());
        // Stores the combo item itself, which may be a typed string rather than a list entry.
        pref.put("printer.driver", cbPrinters.getSelectedItem());
        pref.put("printer.ip", txtIpPrinter.getText());
        pref.put("printer.isHardwareAcceleration", chckHardwareAcceleration.isSelected());
        pref.put("printer.mode", printerModeOpts.getSelectedValue());
        pref.put("printer.dpi", cbDpi.getSelectedItem());
        // Spinner values are stored as the model returns them and read back with getFloat.
        pref.put("media.w", spinW.getValue());
        pref.put("media.h", spinH.getValue());
        pref.put("media.type", mediaTypeOpts.getSelectedValue());
        pref.put("media.gap", spinGap.getValue());
        pref.put("command.text", txtData.getText());
        pref.commit();
    }//GEN-LAST:event_formWindowClosed

    private void jLabel2MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel2MousePressed
        SysUtils.openUrl("https://help.example/2023/08/24/text2-barcode-comandos-especiales");
    }//GEN-LAST:event_jLabel2MousePressed

    /**
     * Builds one ZPL sequence from the media code: the first format sets ^MN with N for 0
     * continuous, Y for 1 gap or M for 2 black mark, then ~JC follows and a last format with ^JUS.
     * Example: media code 1 sends ^XA^MNY^XZ ~JC^XA^JUS^XZ followed by CR LF. A missing selection
     * falls back to code 0.
     */
    private void btnCalibrateZplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCalibrateZplActionPerformed
        int mediaType = mediaTypeOpts.getSelectedValue(0);
        switch (mediaType) {
            case 0 ->
                sendCommand("^XA^MNN^XZ ~JC^XA^JUS^XZ");
            case 1 ->
                sendCommand("^XA^MNY^XZ ~JC^XA^JUS^XZ");
            case 2 ->
                sendCommand("^XA^MNM^XZ ~JC^XA^JUS^XZ");
            // Unreachable with the three codes in mediaTypeOpts; it flags any new code that has no
            // case here.
            default ->
                throw new AssertionError();
        }
    }//GEN-LAST:event_btnCalibrateZplActionPerformed

    /**
     * TSPL counterpart chosen by media code: 0 (continuous) sends GAP 0,0 with both values zero, 1
     * sends GAPDETECT and 2 sends BLINEDETECT, each followed by CR LF from sendCommand. A missing
     * selection again falls back to 0.
     */
    private void btnCalibrateTsplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCalibrateTsplActionPerformed
        int mediaType = mediaTypeOpts.getSelectedValue(0);
        switch (mediaType) {
            case 0 ->
                sendCommand("GAP 0,0");
            case 1 ->
                sendCommand("GAPDETECT");
            case 2 ->
                sendCommand("BLINEDETECT");
            default ->
                throw new AssertionError();
        }
    }//GEN-LAST:event_btnCalibrateTsplActionPerformed

    /**
     * Three pieces go out in one write: a ^JUF format, the ~JR command, and a final format of
     * fixed setting values. The button is visible only in ZPL mode.
     */
    private void btnResetZplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResetZplActionPerformed
        sendCommand("^XA^JUF^XZ ~JR ^XA^LT0^LS0^LH0,0^PON^PMN^JMA^BY2,3,10^MD0^PRA,D,A^XZ");
    }//GEN-LAST:event_btnResetZplActionPerformed

    /**
     * Single TSPL command; the button is shown only in TSPL mode.
     */
    private void btnResetFactoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResetFactoryActionPerformed
        sendCommand("INITIALPRINTER");
    }//GEN-LAST:event_btnResetFactoryActionPerformed

    /**
     * ZPL configuration printout, shown only in ZPL mode; like every single command it is followed
     * by CR LF.
     */
    private void btnPrintConfZplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrintConfZplActionPerformed
        sendCommand("~WC");
    }//GEN-LAST:event_btnPrintConfZplActionPerformed

    /**
     * TSPL self-test printout, shown only in TSPL mode.
     */
    private void btnPrintConfTsplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrintConfTsplActionPerformed
        sendCommand("SELFTEST");
    }//GEN-LAST:event_btnPrintConfTsplActionPerformed

    /**
     * A ! U1 setvar line that writes the device.languages setting; the escaped quotes are part of
     * the command. Both language-switch buttons are visible only in ZPL mode.
     */
    private void btnSetZplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSetZplActionPerformed
        sendCommand("! U1 setvar \"device.languages\" \"zpl\"");
    }//GEN-LAST:event_btnSetZplActionPerformed

    private void btnSetEplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSetEplActionPerformed
        sendCommand("! U1 setvar \"device.languages\" \"line_print\"");
    }//GEN-LAST:event_btnSetEplActionPerformed

    /**
     * Item listeners fire twice per change, once for the deselected item and once for the selected
     * one; filtering on SELECTED runs updateComponent only once.
     */
    private void cbMediaTypeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbMediaTypeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_cbMediaTypeItemStateChanged

    /**
     * Uses the same SELECTED filter as the media type listener.
     */
    private void cbPrinterModeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbPrinterModeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_cbPrinterModeItemStateChanged

    /**
     * Derives enablement and visibility from the two combo codes. Example: TSPL (3) with black
     * mark (2) enables media type, height and gap, shows the three TSPL buttons and hides the five
     * ZPL ones; ESC/POS (2) disables media type, height and gap and hides every language-specific
     * button, leaving only the test button. Width is never disabled here.
     */
    void updateComponent() {
        int printerMode = printerModeOpts.getSelectedValue();
        boolean isZpl = printerMode == 1;
        boolean isTspl = printerMode == 3;
        boolean isEsc = printerMode == 2;

        // Media type and label height apply only to the two label languages.
        boolean isLabelMode = isZpl || isTspl;
        cbMediaType.setEnabled(isLabelMode);
        spinH.setEnabled(isLabelMode);
        if (isLabelMode) {
            // Read only in label mode; continuous (0) leaves the gap spinner disabled.
            int mediaType = mediaTypeOpts.getSelectedValue();
            // gap applies to black mark and gap media
            boolean isGAP = (mediaType == 2 || mediaType == 1);
            spinGap.setEnabled(isGAP);
        } else {
            spinGap.setEnabled(false);
        }

        // ZPL shows its calibrate button, its configuration printout, both language switches and
        // the ZPL reset; TSPL shows its calibrate button, its self-test and the factory reset.
        // btnTest is never hidden.
        btnCalibrateZpl.setVisible(isZpl);
        btnCalibrateTspl.setVisible(isTspl);
        btnPrintConfZpl.setVisible(isZpl);
        btnPrintConfTspl.setVisible(isTspl);
        btnSetZpl.setVisible(isZpl);
        btnSetEpl.setVisible(isZpl);
        btnResetZpl.setVisible(isZpl);
        btnResetFactory.setVisible(isTspl);


    }

    /**
     * Maps the cbDpi index to dots per inch, the unit stored in printerDpi. Index 1 and any other
     * value, including -1 when nothing is selected, take the default branch and yield 203.
     */
    public int getDpi() {
        switch (cbDpi.getSelectedIndex()) {
            case 0: // 152 dpi
                return 152;
            case 2: // 300 dpi
                return 300;
            case 3: // 600 dpi
                return 600;
            default: // 203 dpi
                return 203;
        }
    }

    /**
     * Shows a toast first, then in a background task fills a T2bTemplate from the current controls
     * and lets it print its own test label. The connection is set by type: 1 with the IP text as
     * printerUid, or 0 with the driver name. A missing language falls back to code 1 (ZPL) and a
     * missing media type to 0.
     */
    private void btnTestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTestActionPerformed
        Toast.makeToast(this, "Sending: Print Test").show();
        runTask(() -> {
            T2bTemplate t2b = new T2bTemplate();
            t2b.printerMode = printerModeOpts.getSelectedValue(1);
            // If neither radio is selected, no connection fields are set here, unlike newSocket,
            // which falls back to standard output.
            if (rbtnIp.isSelected()) {
                t2b.printerUid = txtIpPrinter.getText();
                t2b.printerType = 1;
            } else if (rbtnPrinter.isSelected()) {
                t2b.printerName = Convert.toString(cbPrinters.getSelectedItem());
                t2b.printerType = 0;
            }
            t2b.printerDpi = getDpi();
            t2b.w = Convert.toFloat(spinW.getValue());
            t2b.h = Convert.toFloat(spinH.getValue());
            t2b.mediaType = mediaTypeOpts.getSelectedValue(0);
            t2b.gap = Convert.toFloat(spinGap.getValue());

            // Only ZPL gets a trailing format; for the other languages suffix is left untouched.
            if (t2b.printerMode == 1) {
                t2b.suffix = "^XA ^PON ^XZ";
            }
            t2b.printTest();
            // This label is discarded by runTask's empty success handler.
            return "Print Test";
        });
    }//GEN-LAST:event_btnTestActionPerformed

    /**
     * The scanner dialog is owned by the main frame, not by this dialog. The IP field changes only
     * when the scanner returns true with a non-empty address, and the connection radio is not
     * switched to IP, so the user must still choose it.
     */
    private void btnIpScannerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIpScannerActionPerformed
        MainFrame frame = MainFrame.getInstance();
        IpScannerDialog dialog = new IpScannerDialog(frame, true);
        if(dialog.showDialog(frame) && Strings.isNotEmpty(dialog.getIpAddressSelected())){
            txtIpPrinter.setText(dialog.getIpAddressSelected());
        }
    }//GEN-LAST:event_btnIpScannerActionPerformed

    /**
     * Runs the callable through AsyncTask; the result string is ignored, and any exception the
     * callable throws is shown as an error dialog owned by this dialog.
     */
    void runTask(Callable<String> callable) {
        new AsyncTask<String>(callable)
                .async(message -> {
                }, e -> SwingUtil.showError(this, e));
    }

    /**
     * Opens a fresh connection for each command, writes the command and then the optional suffix
     * as separate writes, and closes in finally. Example: sendCommand("~WC") writes the three
     * bytes ~WC, then CR LF. If newSocket itself throws, the try is never entered, nothing is
     * closed, and the error reaches runTask's error handler.
     */
    private void sendCommand(String command, String suffix) {
        Log.d("ToolsDialog.sendCommand:" + command);
        Toast.makeToast(this, "Sending: " + command).show();
        runTask(() -> {
            PrinterSocket socket = newSocket();
            try {
                // 4000 is the open timeout passed to the socket; a failure to connect throws and
                // still reaches the finally block.
                socket.open(4000);
                Log.d("ToolsDialog.open: type:" + socket.getClass().getCanonicalName() + ", id:" + socket.getId());
                // getBytes without a charset uses the platform default encoding, unlike the
                // command tab, which passes the chosen code page.
                socket.write(command.getBytes());
                Log.d("ToolsDialog.write:" + socket.getId());
                // A null or empty suffix skips the second write.
                if (Strings.isNotEmpty(suffix)) {
                    socket.write(suffix.getBytes());
                }
                return command;
            } finally {
                // Runs on every path once newSocket has succeeded, including when open or a write
                // failed.
                socket.close(250);
                Log.d("ToolsDialog.close:" + socket.getId());
            }
        });
    }

    /**
     * This default overload appends CR LF; every maintenance button uses it.
     */
    private void sendCommand(String command) {
        sendCommand(command, "\r\n");
    }

    /**
     * Places the dialog relative to the given component; because the dialog is modal, setVisible
     * blocks until the window closes.
     */
    public void showDialog(java.awt.Component component) {
        setLocationRelativeTo(component);
        setVisible(true);
    }

    /**
     * Chooses the transport from the radio buttons in priority order: installed driver first, then
     * IP, and standard output only when neither is selected. A blank driver name or IP throws an
     * Exception whose message the callers' error handlers display.
     */
    private PrinterSocket newSocket() throws Exception {
        if (rbtnPrinter.isSelected()) {
            String driver = Convert.toString(cbPrinters.getSelectedItem());
            if (Strings.isBlank(driver)) {
                throw new Exception("Select a printer");
            }
            // The hardware acceleration checkbox is passed only on the driver path; the IP path
            // does not read it.
            return PrinterSocketFactory.createSocketForDriverPrinter(driver, chckHardwareAcceleration.isSelected());
        } else if (rbtnIp.isSelected()) {
            String ip = txtIpPrinter.getText();
            if (Strings.isBlank(ip)) {
                throw new Exception("Select a printer");
            }
            // The address text is passed unchanged, so parsing it is left to NetPrinter.
            return new NetPrinter(ip);
        } else {
            // Commands then go to the process's standard output instead of to a printer.
            return new OutputStreamPrinter(System.out);
        }
    }

    /**
     * Loading runs in a background task so that reading a large file or extracting an archive does
     * not block the UI; errors are shown relative to the parent window rather than this dialog.
     */
    private void setFileAsync(File file) {
        Log.d("ToolsDialog.setFileAsync('%s')", file);
        new AsyncTask<String>(() -> {
            setFile(file);
            return null;
        }).async(r -> {
        }, error -> SwingUtil.showError(getParent(), error));
    }

    public void setFile(File file) throws Exception {
        Log.d("ToolsDialog.setFile('%s')", file);
        // The extension match is case-insensitive, so .ZIP also takes the archive path; every
        // other extension is read as plain text.
        String ext = FileManager.ext(file).toLowerCase();
        switch (ext) {
            case "zip" ->
                setFileZip(file);
            default ->
                setFileZpl(file);
        }
    }

    /**
     * Extracts the archive and loads the first text file found; if there is none, the editor keeps
     * its current text and no error is shown.
     */
    public void setFileZip(File zip) throws Exception {
        Log.d("ToolsDialog.setFileZip('%s')", zip);
        File txt = ZipUtil.extractAndRetrieveFirstTxtFile(zip);
        if (txt != null) {
            setFileZpl(txt);
        }
    }

    /**
     * Reads the whole file as one string and replaces the editor's text rather than appending to
     * it; any file routed here is read as text, whatever its format.
     */
    public void setFileZpl(File zpl) throws Exception {
        Log.d("ToolsDialog.setFileZpl('%s')", zpl);
        String data = Files.readString(zpl);
        txtData.setText(data);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCalibrateTspl;
    private javax.swing.JButton btnCalibrateZpl;
    private javax.swing.JButton btnIpScanner;
    private javax.swing.JButton btnPrintConfTspl;
    private javax.swing.JButton btnPrintConfZpl;
    private javax.swing.JButton btnResetFactory;
    private javax.swing.JButton btnResetZpl;
    private javax.swing.JButton btnSendToPrinter;
    private javax.swing.JButton btnSetEpl;
    private javax.swing.JButton btnSetZpl;
    private javax.swing.JButton btnTest;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JComboBox<String> cbCodePage;
    private javax.swing.JComboBox<String> cbDpi;
    /**
     * Raw combo filled and read only through mediaTypeOpts, whose items carry the integer media
     * codes.
     */
    private javax.swing.JComboBox cbMediaType;
    /**
     * Raw combo filled and read only through printerModeOpts, whose items carry the integer
     * language codes.
     */
    private javax.swing.JComboBox cbPrinterMode;
    /**
     * Editable driver list, so its selected item may be a typed string.
     */
    private javax.swing.JComboBox cbPrinters;
    private javax.swing.JCheckBox chckHardwareAcceleration;
    private javax.swing.JPanel commandPanel;
    private javax.swing.JPanel configurationPanel;
    private javax.swing.JPanel connectionPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton rbtnIp;
    private javax.swing.JRadioButton rbtnPrinter;
    /**
     * Its value is stored and put into the test template even while the spinner is disabled.
     */
    private javax.swing.JSpinner spinGap;
    private javax.swing.JSpinner spinH;
    private javax.swing.JSpinner spinW;
    /**
     * Command editor whose content is persisted under command.text and replaced as a whole by
     * dropped files.
     */
    private javax.swing.JTextArea txtData;
    private javax.swing.JTextField txtIpPrinter;
    // End of variables declaration//GEN-END:variables
}
