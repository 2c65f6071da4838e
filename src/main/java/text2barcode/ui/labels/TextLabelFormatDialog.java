/*
 * Swing dialog that edits one TextLabelFormat: its name, the main and pallet label code, pallet
 * interval and interval mode, label width and height in inches, and charset. setModel and the
 * window-opened handler push mModel into the widgets through updateComponent, and commitChanges
 * copies the widgets back into mModel, creating it when absent. Save validates the name, commits,
 * persists through TextLabelFormat.save and sets resultOk, which showDialog returns once the
 * dialog closes. The Database button edits the model's DatabaseConfig. Its fields feed the Insert
 * popup and the Preview, which fills the active tab's code with sample values and renders it as a
 * PNG through Labelary.
 */
package text2barcode.ui.labels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.api.Labelary;
import text2barcode.components.ErrorProvider;
import text2barcode.components.StyleForLabelVars;
import text2barcode.components.TextUndoRedoManager;
import text2barcode.components.mediator.ConcreteDialog;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.DatabaseField;
import text2barcode.models.RowData;
import text2barcode.models.TextLabelFormat;
import text2barcode.models.TextLabelFormat.PalletIntervalMode;
import text2barcode.ui.MainFrame;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysUtils;

/**
 * Holds mModel as the single shared state: the insert, preview and save handlers all read or
 * rewrite it, so widget values and model fields only agree right after updateComponent or
 * commitChanges.
 */
public class TextLabelFormatDialog extends JDialog {

    /**
     * Reset to false by showDialog and set to true only after a successful save, so closing the
     * window any other way reports false.
     */
    private boolean resultOk;
    /**
     * Null means a brand-new format; setModel stores the caller's own instance, so commitChanges
     * mutates that object in place, even before Save is pressed.
     */
    private TextLabelFormat mModel;
    /**
     * Marks invalid fields; isInputValid clears it before each check so markers from an earlier
     * attempt do not linger.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();

    /**
     * initComponents must run first because the two text areas are only created there; undo
     * support and variable styling are then attached to both the main and the pallet code editors.
     */
    public TextLabelFormatDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        TextUndoRedoManager.setupUndo(txtLabelCode);
        StyleForLabelVars.setup(txtLabelCode);

        TextUndoRedoManager.setupUndo(txtPalletLabelCode);
        StyleForLabelVars.setup(txtPalletLabelCode);
    }

    /**
     * Builds three regions in the content pane's BorderLayout: a toolbar at the top, the name
     * field, code tabs and charset in the centre, and the help link and Save button at the bottom.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        insertPopupMenu = new JPopupMenu();
        btnGroupIntervalMode = new ButtonGroup();
        firstPanel = new JPanel();
        btnDb = new JButton();
        btnInsert = new JButton();
        btnPreview = new JButton();
        jLabel2 = new JLabel();
        spinWidth = new JSpinner();
        jLabel3 = new JLabel();
        spinHeight = new JSpinner();
        centerPanel = new JPanel();
        jLabel1 = new JLabel();
        txtName = new JTextField();
        codeTabPanel = new JTabbedPane();
        codeScrollPane = new JScrollPane();
        txtLabelCode = new JTextArea();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        txtPalletLabelCode = new JTextArea();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        spinPalletInterval = new JSpinner();
        jLabel5 = new JLabel();
        jLabel7 = new JLabel();
        rbtnItems = new JRadioButton();
        rbtnCopies = new JRadioButton();
        jLabel6 = new JLabel();
        cbCodePage = new JComboBox<>();
        bPanel = new JPanel();
        btnSave = new JButton();
        jLabel18 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every visible text comes from this bundle; a missing key makes getString throw
        // MissingResourceException and the dialog cannot be built.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("TextLabelFormatDialog.title")); // NOI18N
        // Runs formWindowOpened on first display, so a model passed to setModel before showDialog
        // is shown with the correct title and values.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        firstPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));

        btnDb.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_db_dark.png"))); // NOI18N
        btnDb.setText(bundle.getString("TextLabelFormatDialog.btnDb.text")); // NOI18N
        btnDb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDbActionPerformed(evt);
            }
        });

        btnInsert.setText(bundle.getString("TextLabelFormatDialog.btnInsert.text")); // NOI18N
        btnInsert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInsertActionPerformed(evt);
            }
        });

        btnPreview.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_image_ldark.png"))); // NOI18N
        btnPreview.setText(bundle.getString("TextLabelFormatDialog.btnPreview.text")); // NOI18N
        btnPreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPreviewActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("TextLabelFormatDialog.jLabel2.text")); // NOI18N

        // Width spinner holds Float values, default 2, range 1 to 15, step 1; commitChanges and
        // the preview read it back through Convert.toFloat.
        spinWidth.setModel(new SpinnerNumberModel(Float.valueOf(2.0f), Float.valueOf(1.0f), Float.valueOf(15.0f), Float.valueOf(1.0f)));

        jLabel3.setText(bundle.getString("TextLabelFormatDialog.jLabel3.text")); // NOI18N

        // Same Float model as width, but with a default of 1.
        spinHeight.setModel(new SpinnerNumberModel(Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(15.0f), Float.valueOf(1.0f)));

        GroupLayout firstPanelLayout = new GroupLayout(firstPanel);
        firstPanel.setLayout(firstPanelLayout);
        // The stretchable 408-pixel gap pushes the Database and Insert buttons to the left and the
        // size spinners and Preview to the right.
        firstPanelLayout.setHorizontalGroup(
            firstPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(firstPanelLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(btnDb)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnInsert)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 408, Short.MAX_VALUE)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spinHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnPreview)
                .addGap(15, 15, 15))
        );
        firstPanelLayout.setVerticalGroup(
            firstPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(firstPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(firstPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(firstPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnInsert, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnPreview)
                        .addComponent(jLabel2)
                        .addComponent(spinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3)
                        .addComponent(spinHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(btnDb))
                .addContainerGap())
        );

        getContentPane().add(firstPanel, BorderLayout.PAGE_START);

        centerPanel.setBackground(Color.white);

        jLabel1.setText(bundle.getString("TextLabelFormatDialog.jLabel1.text")); // NOI18N

        txtLabelCode.setColumns(20);
        // A monospaced font keeps label code columns aligned; the pallet editor below uses the
        // same font.
        txtLabelCode.setFont(new Font("Consolas", Font.PLAIN, 15)); // NOI18N
        txtLabelCode.setRows(5);
        // Only the main editor starts with text from the bundle; the pallet editor starts empty
        // until updateComponent fills it.
        txtLabelCode.setText(bundle.getString("TextLabelFormatDialog.txtLabelCode.text")); // NOI18N
        codeScrollPane.setViewportView(txtLabelCode);

        // Added first, so this tab has index 0; getSelectedZplCode and the Insert menu treat index
        // 0 as the main code and anything else as the pallet code.
        codeTabPanel.addTab(bundle.getString("TextLabelFormatDialog.codeScrollPane.TabConstraints.tabTitle"), codeScrollPane); // NOI18N

        jPanel1.setLayout(new BorderLayout());

        txtPalletLabelCode.setColumns(20);
        txtPalletLabelCode.setFont(new Font("Consolas", Font.PLAIN, 15)); // NOI18N
        txtPalletLabelCode.setRows(5);
        jScrollPane1.setViewportView(txtPalletLabelCode);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setBackground(Color.white);

        jLabel4.setText(bundle.getString("TextLabelFormatDialog.jLabel4.text")); // NOI18N

        // The no-argument model holds an Integer starting at 0 with no bounds and step 1;
        // commitChanges reads it with Convert.toInt.
        spinPalletInterval.setModel(new SpinnerNumberModel());

        jLabel5.setFont(new Font("Segoe UI", Font.PLAIN, 12)); // NOI18N
        jLabel5.setText(bundle.getString("TextLabelFormatDialog.jLabel5.text")); // NOI18N

        jLabel7.setText(bundle.getString("TextLabelFormatDialog.jLabel7.text")); // NOI18N

        // Preselecting By Items means one mode is always selected, so commitChanges always finds a
        // selected button unless updateComponent changes it.
        btnGroupIntervalMode.add(rbtnItems);
        rbtnItems.setSelected(true);
        rbtnItems.setText(bundle.getString("TextLabelFormatDialog.rbtnItems.text")); // NOI18N

        btnGroupIntervalMode.add(rbtnCopies);
        rbtnCopies.setText(bundle.getString("TextLabelFormatDialog.rbtnCopies.text")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The 929-pixel preferred width lets the jLabel5 text span the whole pallet options panel
        // under the spinner and radio buttons.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinPalletInterval, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnItems)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnCopies)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jLabel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 929, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(spinPalletInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel7)
                    .addComponent(rbtnItems)
                    .addComponent(rbtnCopies))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel5)
                .addGap(12, 12, 12))
        );

        jPanel1.add(jPanel2, BorderLayout.PAGE_END);

        // Added second, so the pallet panel, with its editor and interval controls, is tab index
        // 1.
        codeTabPanel.addTab(bundle.getString("TextLabelFormatDialog.jPanel1.TabConstraints.tabTitle"), jPanel1); // NOI18N

        jLabel6.setText(bundle.getString("TextLabelFormatDialog.jLabel6.text")); // NOI18N

        // Editable, so the user may type any charset name beyond this list; commitChanges stores
        // whatever text is selected or typed without checking it.
        cbCodePage.setEditable(true);
        cbCodePage.setModel(new DefaultComboBoxModel<>(new String[] { "UTF-8", "ISO-8859-1", "ISO-8859-15", "UTF-16", "US-ASCII", "Windows-1252", "Cp1252", "GB2312", "GB18030" }));

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(codeTabPanel)
                            .addGroup(centerPanelLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtName)))
                        .addGap(14, 14, 14))))
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(codeTabPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13))
        );

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        bPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        btnSave.setText(bundle.getString("TextLabelFormatDialog.btnSave.text")); // NOI18N
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        jLabel18.setForeground(Color.blue);
        jLabel18.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/about_16.png"))); // NOI18N
        jLabel18.setText(bundle.getString("TextLabelFormatDialog.jLabel18.text")); // NOI18N
        jLabel18.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabel18.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jLabel18MousePressed(evt);
            }
        });

        GroupLayout bPanelLayout = new GroupLayout(bPanel);
        bPanel.setLayout(bPanelLayout);
        bPanelLayout.setHorizontalGroup(
            bPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel18)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 629, Short.MAX_VALUE)
                .addComponent(btnSave)
                .addContainerGap())
        );
        bPanelLayout.setVerticalGroup(
            bPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel18))
                .addContainerGap())
        );

        getContentPane().add(bPanel, BorderLayout.PAGE_END);

        // Sets only the initial size; showDialog later positions the dialog relative to the
        // caller's component.
        setBounds(0, 0, 987, 750);
    }

     /**
      * Opens the label design help page in the system browser through SysUtils.openUrl.
      */
     private void jLabel18MousePressed(MouseEvent evt) {
        SysUtils.openUrl(
                "https://help.vendor.example/"
                + "label-format-design/"
        );
    }

    /**
     * Validation runs first, and only an empty name stops the save. If committing or
     * TextLabelFormat.save throws, the error is shown, resultOk stays false and the dialog remains
     * open so the user can retry.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {
        try {
            if (isInputValid()) {
                TextLabelFormat model = commitChanges();
                TextLabelFormat.save(model);
                resultOk = true;
                dispose();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Overrides the bundle title with New Format or the model name. With no model, updateComponent
     * only disables Insert, so the widgets keep their built-in defaults.
     */
    private void formWindowOpened(WindowEvent evt) {        
        this.setTitle(mModel == null
                ? "New Format"
                : "Edit Format: " + mModel.name);
                updateComponent();
    }
    
    /**
     * Creates a model first so the edited configuration has somewhere to live. The mediator dialog
     * gets six colleague panels and either the existing DatabaseConfig or a fresh one. On OK, the
     * returned config is stored and commitChanges runs before updateComponent. Without that
     * commit, updateComponent would overwrite any unsaved name, code or size edits with the older
     * model values. On cancel, only the possibly new empty model remains.
     */
    private void  btnDbActionPerformed(ActionEvent evt){
        if(mModel == null) mModel = new TextLabelFormat();
        DatabaseConfig dbConfig = mModel.databaseConfig == null 
                          ? new DatabaseConfig()
                          : mModel.databaseConfig;
        
        MainFrame mainFrame = MainFrame.getInstance();
        ConcreteDialog<DatabaseConfig> dialog = new ConcreteDialog<>(mainFrame, true);   
        
        dialog.addColleague(new DatabaseTypePanel(dialog));
        dialog.addColleague(new DatabaseConnectionPanel(dialog));
        dialog.addColleague(new DatabaseQueryPanel(dialog));
        dialog.addColleague(new CsvConfigPanel(dialog));
        dialog.addColleague(new ExcelConfigPanel(dialog));
        dialog.addColleague(new DatabaseFieldsPanel(dialog));
        
        // Titles the configuration dialog with the format name, falling back to New.
        dialog.setTitle("Database Config: " + Strings.ifEmpty(mModel.name, "New"));
        dialog.setModel(dbConfig);

        if(dialog.showDialog(this)) {
           mModel.databaseConfig = dialog.getModel();
           commitChanges();
           updateComponent();
        }   
    }
    
    /**
     * One popup instance is reused; btnInsertActionPerformed empties and refills it on every
     * click.
     */
    private JPopupMenu insertPopupMenu;
    
    /**
     * Runs only when Insert is enabled, which updateComponent allows only when a DatabaseConfig
     * with a field list exists. Each press rebuilds the menu from the current fields, so fields
     * added through the Database button appear without reopening the dialog.
     */
    private void btnInsertActionPerformed(ActionEvent evt){
        
        // Without clearing, each click would append another full set of items.
        insertPopupMenu.removeAll();
        
        // The list is copied before sorting so the configuration's own field order stays
        // untouched; compileZplWithData pairs names with values in that order.
        List<DatabaseField> sortedFields = new ArrayList<>(mModel.databaseConfig.databaseFields);
        sortedFields.sort(Comparator.comparing(f -> f.name));
        
        for (DatabaseField field : sortedFields) {
            
            JMenuItem item = new JMenuItem(field.name);

            // String.valueOf turns a null preview value into the text null instead of failing.
            item.setToolTipText(String.valueOf(field.valuePreview));
            item.addActionListener(e -> {
                System.out.println("Selected field: " + field);
                
                 // The placeholder goes into whichever editor is visible: a field named SKU
                 // inserts %SKU% into the main code on tab 0 or the pallet code on tab 1.
                 if(codeTabPanel.getSelectedIndex() == 0){
                     insertAtCursor(txtLabelCode, "%" + field.name + "%");
                } else if(codeTabPanel.getSelectedIndex() == 1){
                    insertAtCursor(txtPalletLabelCode, "%" + field.name + "%");
                }
            });

            insertPopupMenu.add(item);
        }

        // Show the popup menu below the insert button
        insertPopupMenu.show(btnInsert, 0, btnInsert.getHeight()); 
                
    }
    
    /**
     * Fills the active tab's code with sample data and asks Labelary to render the first label
     * (index 0) at 203 dpi as a PNG. The size comes straight from the spinners, not the model. Any
     * failure, such as a network or render error, is reported through SwingUtil.showError.
     */
    private void btnPreviewActionPerformed(ActionEvent evt) {
        try {
            
            String zpl = compileZplWithData(getSelectedZplCode());
            
            
            // Parameters for the label to be rendered
            Labelary.Request request = new Labelary.Request(zpl);
            request.density = Labelary.PrintDensity.DPI_203;
            request.widthInches = Convert.toFloat(spinWidth.getValue());
            request.heightInches = Convert.toFloat(spinHeight.getValue());
            request.index = 0;
            request.returnType = "image/png";

            // Get the image as a byte array
            Labelary.Response response = Labelary.renderLabel(request);
            // The response bytes are decoded into an icon and shown alone in a plain message
            // dialog titled with the Preview button's text.
            ImageIcon image = new ImageIcon(response.data);
            JOptionPane.showMessageDialog(
                    null, image, btnPreview.getText(),
                    JOptionPane.PLAIN_MESSAGE);
            
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }
    
    /**
     * Any selected index other than 0 yields the pallet code, so tab 1 and any later tab share
     * that branch.
     */
    public String getSelectedZplCode() {
        return codeTabPanel.getSelectedIndex() == 0 
                ? txtLabelCode.getText()
                : txtPalletLabelCode.getText();
    }
    
    /**
     * Without a model or database config, the template comes back untouched, and even the pallet
     * placeholders stay literal. Otherwise each field's preview value, in configuration order,
     * goes into a RowData row that DatabaseField.fillLabelCode substitutes. Fixed sample numbers
     * then replace the counters, for example Pallet %PALLET_COUNT%/%TOTAL_PALLETS% becomes Pallet
     * 1/10 and %ITEM_COUNT% becomes 20. %PALLET_INTERVAL% uses mModel.palletInterval, which is the
     * last committed value rather than the spinner's current one.
     */
    public String compileZplWithData(String zplTemplate){
        
        if(mModel == null || mModel.databaseConfig == null){
            return zplTemplate;
        }
        
        List<DatabaseField> databaseFields = mModel.databaseConfig.databaseFields;
        
        String[] columns = databaseFields.stream()
                .map(f -> f.name)
                .toArray(String[]::new);
        
        Object[] values = databaseFields.stream()
                .map(f -> f.valuePreview)
                .toArray();
        
        RowData rowData = new RowData(values);
        
        return DatabaseField.fillLabelCode(zplTemplate, databaseFields, rowData)
                .replace("%PALLET_COUNT%", String.valueOf(1))
                .replace("%TOTAL_PALLETS%", String.valueOf(10))
                .replace("%PALLET_INTERVAL%", String.valueOf(mModel.palletInterval))
                .replace("%ITEM_COUNT%", String.valueOf(20));
    }

    
    /**
     * Inserts at the caret through the Document, so the undo manager attached in the constructor
     * records it as a normal edit. A BadLocationException is printed and the text stays unchanged.
     * Focus is then requested back from the popup menu so typing continues in the editor.
     */
    public  void insertAtCursor(JTextComponent textComponent, String textToInsert) {
        // Get the position of the cursor
        int pos = textComponent.getCaretPosition();

        try {
            // Inserts the text at the cursor position
            Document doc = textComponent.getDocument();
            doc.insertString(pos, textToInsert, null);

            // Moves the focus to the text component
            textComponent.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the previous result and places the dialog near the caller. When the dialog is modal,
     * setVisible blocks until dispose, so the returned flag tells whether Save succeeded.
     */
    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    /**
     * Only the name is required, and the check uses isEmpty, so a name of spaces passes; on
     * failure the message is attached to the name field.
     */
    private boolean isInputValid() {
        errorProvider.clear();

        if (txtName.getText().isEmpty()) {
            errorProvider.setError(txtName, Lang.get("validation.required"));
            return false;
        }
        
        return true;
    }
    
     /**
      * A new map is built on each call and lets updateComponent look up a button by mode and
      * commitChanges look up a mode by button.
      */
     private Map<PalletIntervalMode, JRadioButton> palletIntervalModeButtons(){
       Map<PalletIntervalMode, JRadioButton> map = new HashMap<>();
       map.put(PalletIntervalMode.BY_ITEMS, rbtnItems);
       map.put(PalletIntervalMode.BY_COPIES, rbtnCopies);
       return map;
   }

    /**
     * With no model, only Insert is disabled and the other widgets keep their current values.
     * Otherwise every widget is overwritten from the model, discarding any uncommitted edits.
     */
    private void updateComponent() {
        if(mModel == null) {
            btnInsert.setEnabled(false);
            return;
        }
        
        txtName.setText(mModel.name);
        txtLabelCode.setText(mModel.code);
        txtPalletLabelCode.setText(mModel.palletLabelCode);
        spinPalletInterval.setValue(mModel.palletInterval);
        spinWidth.setValue(mModel.widthInches);
        spinHeight.setValue(mModel.heightInches);
       
        // The combo is editable, so a charset not in the list is still shown as the selection.
        cbCodePage.setSelectedItem(mModel.charset);
        
        // A null or unmapped mode finds no button and leaves the current radio selection in place.
        JRadioButton btn = palletIntervalModeButtons().get(mModel.palletIntervalMode);
        if(btn != null) btn.setSelected(true);
        
        DatabaseConfig dsConfig = mModel.databaseConfig;
        // Keeps Insert disabled unless a config with a field list exists, since
        // btnInsertActionPerformed reads that list without checking it.
        btnInsert.setEnabled(dsConfig  != null && dsConfig.databaseFields != null);
    }

    /**
     * Returns null until setModel, the Database button or commitChanges has created a model;
     * widget edits appear here only after commitChanges.
     */
    public TextLabelFormat getModel() {
        return mModel;
    }

    /**
     * Copies every widget into the model and returns the same instance. The HashMap's iteration
     * order does not matter because the ButtonGroup allows at most one selected button; with none
     * selected, the previous mode is kept.
     */
    public TextLabelFormat commitChanges() {
        if(mModel == null) mModel = new TextLabelFormat();       
        
        mModel.name = txtName.getText();
        mModel.code = txtLabelCode.getText();
        mModel.palletLabelCode = txtPalletLabelCode.getText();
        mModel.palletInterval = Convert.toInt(spinPalletInterval.getValue()) ;
        mModel.widthInches = Convert.toFloat(spinWidth.getValue());
        mModel.heightInches = Convert.toFloat(spinHeight.getValue());
        mModel.charset = Convert.toString(cbCodePage.getSelectedItem());
        
        palletIntervalModeButtons().entrySet().stream()
                 .filter(entry -> entry.getValue().isSelected())
                 .findFirst()
                 .ifPresent(entry -> mModel.palletIntervalMode = entry.getKey());

        return mModel;
    }
    /**
     * Stores the caller's instance and loads it into the widgets at once; formWindowOpened loads
     * it again when the dialog is first shown.
     */
    public void setModel(TextLabelFormat model) {
        mModel = model;
        updateComponent();
    }
    
    /**
     * Widget fields created in initComponents; they are null until the constructor has called it.
     */
    private ButtonGroup btnGroupIntervalMode;
    private JButton btnDb;
    private JButton btnInsert;
    private JButton btnPreview;
    private JButton btnSave;
    private JComboBox<String> cbCodePage;
    private JScrollPane codeScrollPane;
    private JTabbedPane codeTabPanel;
    private JPanel centerPanel;
    private JPanel firstPanel;
    private JLabel jLabel1;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JPanel bPanel;
    private JRadioButton rbtnCopies;
    private JRadioButton rbtnItems;
    private JSpinner spinHeight;
    private JSpinner spinPalletInterval;
    private JSpinner spinWidth;
    /**
     * Main label code editor shown on tab 0 and saved as the model's code.
     */
    private JTextArea txtLabelCode;
    private JTextField txtName;
    /**
     * Pallet label code editor shown on tab 1 and saved as the model's palletLabelCode.
     */
    private JTextArea txtPalletLabelCode;
    
}
