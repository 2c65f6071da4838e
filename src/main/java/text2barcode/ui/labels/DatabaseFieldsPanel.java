/*
 * Lets the user edit how each database field of a DatabaseConfig is turned into text. A table
 * lists the config's fields, and selecting a row loads that field's formatting options into the
 * form beside it. The field being edited is kept as the "selectedField" client property on
 * tableView; every method that needs it reads it from there, and null means nothing is selected.
 * Changes to the option inputs re-run updateComponent, which shows only the sections that fit the
 * field's stored type and previews the result by committing the inputs into a clone and formatting
 * its sample value. Only the apply button writes the inputs into the selected field itself, once
 * the name check passes, and then drops the selection; reloadColleague clears the selection and
 * refills the table from the mediator's current model.
 */
package text2barcode.ui.labels;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.components.BaseTableModel;
import text2barcode.components.ErrorProvider;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.datasource.ColumnType;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.DatabaseField;
import text2barcode.models.DatabaseField.TextDirection;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Acts as a PanelColleague under a DialogMediator. It keeps no copy of the config: each reload
 * reads mediator.getModel() again, and edits are written into field objects taken from the table
 * rows.
 */
public class DatabaseFieldsPanel extends JPanel implements PanelColleague {

    /**
     * Shows validation messages beside the offending input. isInputValid clears it before each
     * check, so an error from an earlier apply does not linger once the input passes.
     */
    final ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Holds one row per DatabaseField. updateList rebuilds it from the model's databaseFields
     * list, and the selection listener turns a selected row index into a field through getRow.
     */
    private final DatabaseFieldTableModel tableModel = new DatabaseFieldTableModel();
    /**
     * Supplies the DatabaseConfig whose databaseFields fill the table. Only getModel is called on
     * it, from updateList.
     */
    final DialogMediator<DatabaseConfig> mediator;

    /**
     * Creates new form DatabaseFieldsPanel
     */
    public DatabaseFieldsPanel(DialogMediator<DatabaseConfig> mediator) {
        this.mediator = mediator;
        // Must run before anything below, because tableView, cbType, the inputs and the panels are
        // all created there and are null until it returns.
        initComponents();

        // The model is installed before the selection listener, so any row index the listener sees
        // refers to rows of tableModel.
        tableView.setModel(tableModel);
        // Loads the clicked field into the form. Events with getValueIsAdjusting set are skipped,
        // so a mouse drag across rows loads only the row where the drag ends and not every row
        // passed over.
        tableView.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                int selectedRow = tableView.getSelectedRow();
                // -1 means no row is selected. Nothing is loaded in that case, and whatever field
                // is already in the form stays there.
                if (selectedRow != -1) {
                    // Get the selected row
                    DatabaseField selectedField = tableModel.getRow(selectedRow);
                    // The view row index is used directly as the model index. No row sorter is
                    // installed in this file, so the two match.
                    updateInputsFromSelection(selectedField);
                }
            }
        });

        // Offers every ColumnType constant, in declaration order, as a choice for the type combo.
        // The raw model type matches the raw cbType field declared at the bottom.
        DefaultComboBoxModel boxModel = new DefaultComboBoxModel();
        for (ColumnType fieldType : ColumnType.values()) {
            boxModel.addElement(fieldType);
        }
        cbType.setModel(boxModel);

        SwingUtil.setScrollSpeed(scrollConfigPanel, 16);

        // Each option input re-runs updateComponent when it changes, so the preview label and the
        // enabled state follow what the user types. Both radios of each pair are registered, so
        // switching either way refreshes. txtName and txtValuePreview are read-only, and cbType
        // gets no listener here; visibility in updateComponent follows the stored field's type, so
        // a new combo choice changes which sections show only after apply.
        SwingUtil.addChangeListener(txtDecimalSeparator, () -> updateComponent());
        SwingUtil.addChangeListener(txtGroupSeparator, () -> updateComponent());
        SwingUtil.addChangeListener(spinNumOfDecimals, () -> updateComponent());
        SwingUtil.addChangeListener(txtDateFormat, () -> updateComponent());
        SwingUtil.addChangeListener(checkMinLengthEnabled, () -> updateComponent());
        SwingUtil.addChangeListener(spinMinLength, () -> updateComponent());
        SwingUtil.addChangeListener(rbtnMinLeft, () -> updateComponent());
        SwingUtil.addChangeListener(rbtnMinRight, () -> updateComponent());
        SwingUtil.addChangeListener(txtPaddingCharacter, () -> updateComponent());
        SwingUtil.addChangeListener(checkMaxLengthEnabled, () -> updateComponent());
        SwingUtil.addChangeListener(spinMaxLength, () -> updateComponent());
        SwingUtil.addChangeListener(rbtnMaxLeft, () -> updateComponent());
        SwingUtil.addChangeListener(rbtnMaxRight, () -> updateComponent());
        SwingUtil.addChangeListener(txtPrefix, () -> updateComponent());
        SwingUtil.addChangeListener(txtSuffix, () -> updateComponent());
        SwingUtil.addChangeListener(txtDefaultString, () -> updateComponent());
        SwingUtil.addChangeListener(checkTrimBeforeAffixes, () -> updateComponent());

    }

    /**
     * Form builder code. It creates every widget and lays them out, reading all label and initial
     * texts from the resource bundle. Hand edits here do not survive regeneration, so behaviour
     * belongs in the constructor or the methods below.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The two groups make each pair of direction radios exclusive. btnGroupFill holds the
        // padding pair and btnGroupCut holds the truncate pair.
        btnGroupFill = new javax.swing.ButtonGroup();
        btnGroupCut = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        tableView = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        scrollConfigPanel = new javax.swing.JScrollPane();
        configPanel = new javax.swing.JPanel();
        realPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        txtDecimalSeparator = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        txtGroupSeparator = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        spinNumOfDecimals = new javax.swing.JSpinner();
        prefixSuffixPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        txtPrefix = new javax.swing.JTextField();
        txtSuffix = new javax.swing.JTextField();
        minCharacteresPanel = new javax.swing.JPanel();
        checkMinLengthEnabled = new javax.swing.JCheckBox();
        spinMinLength = new javax.swing.JSpinner();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        rbtnMinLeft = new javax.swing.JRadioButton();
        rbtnMinRight = new javax.swing.JRadioButton();
        jLabel12 = new javax.swing.JLabel();
        txtPaddingCharacter = new javax.swing.JTextField();
        maxCharacteresPanel = new javax.swing.JPanel();
        checkMaxLengthEnabled = new javax.swing.JCheckBox();
        jLabel13 = new javax.swing.JLabel();
        spinMaxLength = new javax.swing.JSpinner();
        jLabel15 = new javax.swing.JLabel();
        rbtnMaxLeft = new javax.swing.JRadioButton();
        rbtnMaxRight = new javax.swing.JRadioButton();
        dateFormatPanel = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        txtDateFormat = new javax.swing.JTextField();
        nullPanel = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        txtDefaultString = new javax.swing.JTextField();
        stringPanel = new javax.swing.JPanel();
        checkTrimBeforeAffixes = new javax.swing.JCheckBox();
        formPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        cbType = new javax.swing.JComboBox<ColumnType>();
        jLabel4 = new javax.swing.JLabel();
        txtValuePreview = new javax.swing.JTextField();
        btnApply = new javax.swing.JButton();
        lblExample = new javax.swing.JLabel();

        setBackground(java.awt.Color.white);

        jScrollPane1.setViewportView(tableView);

        jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        // All visible texts, including the starting contents of the text fields, come from this
        // bundle under keys of the form DatabaseFieldsPanel.<component>.<property>.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel1.setText(bundle.getString("DatabaseFieldsPanel.jLabel1.text")); // NOI18N

        configPanel.setBackground(java.awt.Color.white);
        configPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        realPanel.setBackground(java.awt.Color.white);
        realPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.realPanel.border.title"))); // NOI18N

        jLabel5.setText(bundle.getString("DatabaseFieldsPanel.jLabel5.text")); // NOI18N
        jLabel5.setToolTipText(bundle.getString("DatabaseFieldsPanel.jLabel5.toolTipText")); // NOI18N

        // Starting text only. updateInputsFromSelection replaces it with the field's
        // decimalSeparator as soon as a row is selected.
        txtDecimalSeparator.setText(bundle.getString("DatabaseFieldsPanel.txtDecimalSeparator.text")); // NOI18N

        jLabel6.setText(bundle.getString("DatabaseFieldsPanel.jLabel6.text")); // NOI18N

        txtGroupSeparator.setText(bundle.getString("DatabaseFieldsPanel.txtGroupSeparator.text")); // NOI18N

        jLabel7.setText(bundle.getString("DatabaseFieldsPanel.jLabel7.text")); // NOI18N

        // Starts at 2 and steps by 1. Neither end is bounded by the model, so any integer can be
        // entered.
        spinNumOfDecimals.setModel(new javax.swing.SpinnerNumberModel(2, null, null, 1));

        javax.swing.GroupLayout realPanelLayout = new javax.swing.GroupLayout(realPanel);
        realPanel.setLayout(realPanelLayout);
        realPanelLayout.setHorizontalGroup(
            realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(realPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtDecimalSeparator, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(txtGroupSeparator, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(spinNumOfDecimals, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE))
                .addContainerGap())
        );
        realPanelLayout.setVerticalGroup(
            realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(realPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(txtDecimalSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(txtGroupSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(realPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(spinNumOfDecimals, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        prefixSuffixPanel.setBackground(java.awt.Color.white);
        prefixSuffixPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.prefixSuffixPanel.border.title"))); // NOI18N

        jLabel8.setText(bundle.getString("DatabaseFieldsPanel.jLabel8.text")); // NOI18N

        jLabel9.setText(bundle.getString("DatabaseFieldsPanel.jLabel9.text")); // NOI18N

        txtPrefix.setText(bundle.getString("DatabaseFieldsPanel.txtPrefix.text")); // NOI18N

        txtSuffix.setText(bundle.getString("DatabaseFieldsPanel.txtSuffix.text")); // NOI18N

        javax.swing.GroupLayout prefixSuffixPanelLayout = new javax.swing.GroupLayout(prefixSuffixPanel);
        prefixSuffixPanel.setLayout(prefixSuffixPanelLayout);
        prefixSuffixPanelLayout.setHorizontalGroup(
            prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(prefixSuffixPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addComponent(jLabel9))
                .addGap(55, 55, 55)
                .addGroup(prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, prefixSuffixPanelLayout.createSequentialGroup()
                        .addComponent(txtPrefix)
                        .addGap(6, 6, 6))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, prefixSuffixPanelLayout.createSequentialGroup()
                        .addComponent(txtSuffix)
                        .addContainerGap())))
        );
        prefixSuffixPanelLayout.setVerticalGroup(
            prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(prefixSuffixPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtPrefix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(prefixSuffixPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(txtSuffix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        minCharacteresPanel.setBackground(java.awt.Color.white);
        minCharacteresPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.minCharacteresPanel.border.title"))); // NOI18N

        checkMinLengthEnabled.setText(bundle.getString("DatabaseFieldsPanel.checkMinLengthEnabled.text")); // NOI18N

        // Starts at 8 and steps by 1, with no bounds. The same 8 is the fallback that commit
        // passes to Convert.toInt for minLength.
        spinMinLength.setModel(new javax.swing.SpinnerNumberModel(8, null, null, 1));

        jLabel10.setText(bundle.getString("DatabaseFieldsPanel.jLabel10.text")); // NOI18N

        jLabel11.setText(bundle.getString("DatabaseFieldsPanel.jLabel11.text")); // NOI18N

        btnGroupFill.add(rbtnMinLeft);
        // Left padding is preselected, so getSelectedPaddingDirection has a selected button to
        // report even before any field is loaded.
        rbtnMinLeft.setSelected(true);
        rbtnMinLeft.setText(bundle.getString("DatabaseFieldsPanel.rbtnMinLeft.text")); // NOI18N

        btnGroupFill.add(rbtnMinRight);
        rbtnMinRight.setText(bundle.getString("DatabaseFieldsPanel.rbtnMinRight.text")); // NOI18N

        jLabel12.setText(bundle.getString("DatabaseFieldsPanel.jLabel12.text")); // NOI18N

        txtPaddingCharacter.setText(bundle.getString("DatabaseFieldsPanel.txtPaddingCharacter.text")); // NOI18N

        javax.swing.GroupLayout minCharacteresPanelLayout = new javax.swing.GroupLayout(minCharacteresPanel);
        minCharacteresPanel.setLayout(minCharacteresPanelLayout);
        minCharacteresPanelLayout.setHorizontalGroup(
            minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addGap(18, 18, 18)
                        .addComponent(spinMinLength, javax.swing.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE))
                    .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                        .addGroup(minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(checkMinLengthEnabled)
                            .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                                .addComponent(jLabel11)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rbtnMinLeft)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(rbtnMinRight))
                            .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                                .addComponent(jLabel12)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtPaddingCharacter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        minCharacteresPanelLayout.setVerticalGroup(
            minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(minCharacteresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkMinLengthEnabled)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(spinMinLength, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(rbtnMinLeft)
                    .addComponent(rbtnMinRight))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(minCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(txtPaddingCharacter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        maxCharacteresPanel.setBackground(java.awt.Color.white);
        maxCharacteresPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.maxCharacteresPanel.border.title"))); // NOI18N

        checkMaxLengthEnabled.setText(bundle.getString("DatabaseFieldsPanel.checkMaxLengthEnabled.text")); // NOI18N

        jLabel13.setText(bundle.getString("DatabaseFieldsPanel.jLabel13.text")); // NOI18N

        // Starts at 10 and steps by 1, with no bounds. The same 10 is the fallback that commit
        // passes to Convert.toInt for maxLength.
        spinMaxLength.setModel(new javax.swing.SpinnerNumberModel(10, null, null, 1));

        jLabel15.setText(bundle.getString("DatabaseFieldsPanel.jLabel15.text")); // NOI18N

        btnGroupCut.add(rbtnMaxLeft);
        rbtnMaxLeft.setText(bundle.getString("DatabaseFieldsPanel.rbtnMaxLeft.text")); // NOI18N

        btnGroupCut.add(rbtnMaxRight);
        // Right truncation is preselected. The LEFT fallback in getSelectedTruncateDirection
        // therefore applies only if both radios are later deselected.
        rbtnMaxRight.setSelected(true);
        rbtnMaxRight.setText(bundle.getString("DatabaseFieldsPanel.rbtnMaxRight.text")); // NOI18N

        javax.swing.GroupLayout maxCharacteresPanelLayout = new javax.swing.GroupLayout(maxCharacteresPanel);
        maxCharacteresPanel.setLayout(maxCharacteresPanelLayout);
        maxCharacteresPanelLayout.setHorizontalGroup(
            maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(maxCharacteresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(maxCharacteresPanelLayout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(spinMaxLength, javax.swing.GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
                    .addGroup(maxCharacteresPanelLayout.createSequentialGroup()
                        .addGroup(maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(checkMaxLengthEnabled)
                            .addGroup(maxCharacteresPanelLayout.createSequentialGroup()
                                .addComponent(jLabel15)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rbtnMaxLeft)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rbtnMaxRight)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        maxCharacteresPanelLayout.setVerticalGroup(
            maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(maxCharacteresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkMaxLengthEnabled)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(spinMaxLength, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(maxCharacteresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel15)
                    .addComponent(rbtnMaxLeft)
                    .addComponent(rbtnMaxRight))
                .addContainerGap())
        );

        dateFormatPanel.setBackground(java.awt.Color.white);
        dateFormatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.dateFormatPanel.border.title"))); // NOI18N

        jLabel14.setText(bundle.getString("DatabaseFieldsPanel.jLabel14.text")); // NOI18N

        txtDateFormat.setText(bundle.getString("DatabaseFieldsPanel.txtDateFormat.text")); // NOI18N

        javax.swing.GroupLayout dateFormatPanelLayout = new javax.swing.GroupLayout(dateFormatPanel);
        dateFormatPanel.setLayout(dateFormatPanelLayout);
        dateFormatPanelLayout.setHorizontalGroup(
            dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dateFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel14)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtDateFormat)
                .addContainerGap())
        );
        dateFormatPanelLayout.setVerticalGroup(
            dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dateFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(txtDateFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        nullPanel.setBackground(java.awt.Color.white);
        nullPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.nullPanel.border.title"))); // NOI18N

        jLabel16.setText(bundle.getString("DatabaseFieldsPanel.jLabel16.text")); // NOI18N

        txtDefaultString.setText(bundle.getString("DatabaseFieldsPanel.txtDefaultString.text")); // NOI18N
        txtDefaultString.setToolTipText(bundle.getString("DatabaseFieldsPanel.txtDefaultString.toolTipText")); // NOI18N

        javax.swing.GroupLayout nullPanelLayout = new javax.swing.GroupLayout(nullPanel);
        nullPanel.setLayout(nullPanelLayout);
        nullPanelLayout.setHorizontalGroup(
            nullPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nullPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel16)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtDefaultString)
                .addContainerGap())
        );
        nullPanelLayout.setVerticalGroup(
            nullPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nullPanelLayout.createSequentialGroup()
                .addGroup(nullPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16)
                    .addComponent(txtDefaultString, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        stringPanel.setBackground(new java.awt.Color(255, 255, 255));
        stringPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DatabaseFieldsPanel.stringPanel.border.title"))); // NOI18N

        checkTrimBeforeAffixes.setText(bundle.getString("DatabaseFieldsPanel.checkTrimBeforeAffixes.text")); // NOI18N

        javax.swing.GroupLayout stringPanelLayout = new javax.swing.GroupLayout(stringPanel);
        stringPanel.setLayout(stringPanelLayout);
        stringPanelLayout.setHorizontalGroup(
            stringPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(stringPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkTrimBeforeAffixes)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        stringPanelLayout.setVerticalGroup(
            stringPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(stringPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkTrimBeforeAffixes)
                .addContainerGap())
        );

        // Stacks the option sections inside the scrolling area. All sections share one width, and
        // from top to bottom they run: number, date, minimum length, maximum length, prefix and
        // suffix, null default, and string options. updateComponent hides the sections that do not
        // apply.
        javax.swing.GroupLayout configPanelLayout = new javax.swing.GroupLayout(configPanel);
        configPanel.setLayout(configPanelLayout);
        configPanelLayout.setHorizontalGroup(
            configPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, configPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(configPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(minCharacteresPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(realPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(prefixSuffixPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(maxCharacteresPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dateFormatPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nullPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(stringPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(12, 12, 12))
        );
        // The trailing gap has a minimum of 292 and no maximum, which leaves empty space below the
        // last section inside the scroll pane.
        configPanelLayout.setVerticalGroup(
            configPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, configPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(realPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateFormatPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(minCharacteresPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxCharacteresPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(prefixSuffixPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nullPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(stringPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(292, Short.MAX_VALUE))
        );

        scrollConfigPanel.setViewportView(configPanel);

        formPanel.setBorder(new javax.swing.border.LineBorder(java.awt.Color.lightGray, 2, true));

        jLabel2.setText(bundle.getString("DatabaseFieldsPanel.jLabel2.text")); // NOI18N

        // Read-only, so the name can only come from the selected field. The required-name check in
        // isInputValid therefore fails only when that field's own name is empty.
        txtName.setEditable(false);

        jLabel3.setText(bundle.getString("DatabaseFieldsPanel.jLabel3.text")); // NOI18N

        jLabel4.setText(bundle.getString("DatabaseFieldsPanel.jLabel4.text")); // NOI18N

        // Read-only display of the field's sample value. updateInputsFromSelection overwrites its
        // bundle text, and the same value, from the field, is what updateComponent formats for the
        // preview.
        txtValuePreview.setEditable(false);
        txtValuePreview.setText(bundle.getString("DatabaseFieldsPanel.txtValuePreview.text")); // NOI18N

        javax.swing.GroupLayout formPanelLayout = new javax.swing.GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                    .addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(cbType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(txtName)
                    .addComponent(txtValuePreview))
                .addGap(12, 12, 12))
        );
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(cbType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(txtValuePreview, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        btnApply.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png"))); // NOI18N
        // Routes clicks to btnApplyActionPerformed, the only place where inputs are written into
        // the real selected field.
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });

        // Holds the bundle text until the first preview. After that, updateComponent replaces it
        // with the formatted sample value.
        lblExample.setText(bundle.getString("DatabaseFieldsPanel.lblExample.text")); // NOI18N

        // Places the title across the top, the field table on the left at its preferred width, and
        // on the right the read-only form, the scrolling options and the apply row, all inside
        // 40-pixel margins.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(btnApply)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblExample)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(formPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(scrollConfigPanel))))
                .addGap(40, 40, 40))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(formPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollConfigPanel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                            .addComponent(lblExample)
                            .addComponent(btnApply)))
                    .addComponent(jScrollPane1))
                .addGap(40, 40, 40))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnApplyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnApplyActionPerformed
        // Reads the field loaded by the last selection. It is null before any selection and after
        // clearInputs, and then the button does nothing.
        DatabaseField selectedField = (DatabaseField) tableView.getClientProperty("selectedField");

        if (selectedField != null) {
            if (isInputValid()) {
                // Writes the inputs into the selected field object itself. tableModel is not
                // rebuilt here; its rows are rebuilt only by updateList on the next
                // reloadColleague.
                commit(selectedField);
                // Drops the selection, which hides the form and option sections until another row
                // is chosen.
                clearInputs();
                updateComponent();
            }
        }
    }//GEN-LAST:event_btnApplyActionPerformed

    /**
     * Checks the inputs before apply. Errors from the last check are cleared first, and then only
     * the name is required. An empty name attaches the required message to txtName and blocks the
     * commit.
     */
    private boolean isInputValid() {
        errorProvider.clear();

        if (Strings.isEmpty(txtName.getText())) {
            errorProvider.setError(txtName, Lang.get("validation.required", ""));
            return false;
        }
        return true;
    }

    /**
     * Maps each padding direction to its radio button. The map is built fresh on every call and is
     * not stored, so changing it does not affect the panel. The same map is used to select a radio
     * when a field is loaded and to read the choice back when committing.
     */
    public Map<TextDirection, JRadioButton> paddingDirectionButtons() {
        Map<TextDirection, JRadioButton> map = new HashMap<>();
        map.put(TextDirection.LEFT, rbtnMinLeft);
        map.put(TextDirection.RIGHT, rbtnMinRight);
        return map;
    }

    /**
     * Same as paddingDirectionButtons, but for the truncate radios. It is read in the same two
     * ways, when loading a field and when committing.
     */
    public Map<TextDirection, JRadioButton> truncateDirectionButtons() {
        Map<TextDirection, JRadioButton> map = new HashMap<>();
        map.put(TextDirection.LEFT, rbtnMaxLeft);
        map.put(TextDirection.RIGHT, rbtnMaxRight);
        return map;
    }

    /**
     * Returns the direction whose radio is selected. HashMap iteration order is unspecified, but
     * the ButtonGroup lets at most one button be selected, so the order cannot change the result.
     * LEFT is returned only when neither button is selected.
     */
    public TextDirection getSelectedPaddingDirection() {
        for (Map.Entry<TextDirection, JRadioButton> entry : paddingDirectionButtons().entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        return TextDirection.LEFT;
    }

    /**
     * Works like getSelectedPaddingDirection. The fallback is LEFT even though the truncate pair
     * starts with rbtnMaxRight selected; the fallback is reached only when neither radio is
     * selected.
     */
    public TextDirection getSelectedTruncateDirection() {
        for (Map.Entry<TextDirection, JRadioButton> entry : truncateDirectionButtons().entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        return TextDirection.LEFT;
    }

    /**
     * Forgetting the stored field is enough to hide the form, because updateComponent bases all
     * visibility on that property. Input values and the table's row selection are left as they
     * are. The inputs are overwritten on the next load.
     */
    private void clearInputs() {
        tableView.putClientProperty("selectedField", null);
        updateComponent();
    }

    private void updateInputsFromSelection(DatabaseField selectedField) {
        Log.d("DatabaseFieldsPanel.updateInputsFromSelection:" + selectedField);

        // Stored before the inputs are filled. Any updateComponent run caused by the updates below
        // therefore works on the newly selected field and not on the one selected before.
        tableView.putClientProperty("selectedField", selectedField);

        txtName.setText(selectedField.name);
        cbType.setSelectedItem(selectedField.type);
        // String.valueOf turns a null valuePreview into the text "null" rather than failing.
        txtValuePreview.setText(String.valueOf(selectedField.valuePreview));

        txtDecimalSeparator.setText(selectedField.decimalSeparator);
        txtGroupSeparator.setText(selectedField.groupSeparator);
        spinNumOfDecimals.setValue(selectedField.numberOfDecimals);

        txtDateFormat.setText(selectedField.dateFormat);

        checkMinLengthEnabled.setSelected(selectedField.minLengthEnabled);
        spinMinLength.setValue(selectedField.minLength);
        txtPaddingCharacter.setText(selectedField.paddingCharacter);
        // Looks up the radio for the stored direction. A null or unmapped direction gives null,
        // and then the radio selected earlier stays selected.
        JRadioButton paddingDirection = paddingDirectionButtons().get(selectedField.paddingDirection);
        if (paddingDirection != null) {
            paddingDirection.setSelected(true);
        }

        checkMaxLengthEnabled.setSelected(selectedField.maxLengthEnabled);
        spinMaxLength.setValue(selectedField.maxLength);
        // Same lookup for truncation. An unmapped direction leaves the current truncate radio
        // selected.
        JRadioButton truncateDirection = truncateDirectionButtons().get(selectedField.truncateDirection);
        if (truncateDirection != null) {
            truncateDirection.setSelected(true);
        }

        txtPrefix.setText(selectedField.prefix);
        txtSuffix.setText(selectedField.suffix);

        txtDefaultString.setText(selectedField.defaultString);

        checkTrimBeforeAffixes.setSelected(selectedField.trimBeforeAffixes);

        // Recomputes visibility and the preview once every input holds this field's values,
        // whatever the change listeners did while the inputs were filled one by one.
        updateComponent();
    }

    /**
     * Copies every option input into the given field; valuePreview is left untouched. Apply passes
     * the real field and updateComponent passes a clone, so the preview shows exactly what apply
     * would store.
     */
    private void commit(DatabaseField databaseField) {
        databaseField.name = txtName.getText();
        // The combo holds only ColumnType values, so the cast succeeds. It yields null only if no
        // item is selected.
        databaseField.type = (ColumnType) cbType.getSelectedItem();

        databaseField.decimalSeparator = txtDecimalSeparator.getText();
        databaseField.groupSeparator = txtGroupSeparator.getText();
        // Fallbacks of 0, 8 and 10 are passed to Convert.toInt for the three spinners. 8 and 10
        // equal the starting values of the length spinners, while the decimals spinner starts at
        // 2.
        databaseField.numberOfDecimals = Convert.toInt(spinNumOfDecimals.getValue(), 0);

        databaseField.dateFormat = txtDateFormat.getText();

        databaseField.minLengthEnabled = checkMinLengthEnabled.isSelected();
        databaseField.minLength = Convert.toInt(spinMinLength.getValue(), 8);
        // The direction is read back from whichever radio is selected, through the same map that
        // updateInputsFromSelection used to set it.
        databaseField.paddingDirection = getSelectedPaddingDirection();
        databaseField.paddingCharacter = txtPaddingCharacter.getText();

        databaseField.maxLengthEnabled = checkMaxLengthEnabled.isSelected();
        databaseField.maxLength = Convert.toInt(spinMaxLength.getValue(), 10);
        databaseField.truncateDirection = getSelectedTruncateDirection();

        databaseField.prefix = txtPrefix.getText();
        databaseField.suffix = txtSuffix.getText();

        databaseField.defaultString = txtDefaultString.getText();

        databaseField.trimBeforeAffixes = checkTrimBeforeAffixes.isSelected();
    }

    /**
     * Rebuilds the table from the model the mediator holds now. Fields added to or removed from
     * the config elsewhere appear after the next reload.
     */
    private void updateList() {
        DatabaseConfig model = mediator.getModel();
        tableModel.clearRows();
        for (DatabaseField databaseField : model.databaseFields) {
            tableModel.addRow(databaseField);
        }
        // Column widths are adjusted after all rows are added, so they are sized to the current
        // contents.
        BaseTableModel.adjustColumnPreferredWidths(tableView);
    }

    /**
     * Recomputes the whole editing area from the stored selection and the current inputs. It is
     * called after a load, after apply or clear, and from every input change listener.
     */
    private void updateComponent() {
        Log.d("DatabaseFieldsPanel.updateComponent");
        try {
            DatabaseField selectedField = (DatabaseField) tableView.getClientProperty("selectedField");
            boolean fieldSelected = selectedField != null;

            // With no field selected, the form and all option sections are hidden, so nothing can
            // be edited without a target.
            formPanel.setVisible(fieldSelected);

            // Visibility follows the type stored on the field, not the combo. For example, a field
            // saved as REAL keeps the number section visible while the combo shows DATE, until
            // apply stores DATE and the field is selected again.
            realPanel.setVisible(fieldSelected && selectedField.type == ColumnType.REAL);
            dateFormatPanel.setVisible(fieldSelected && selectedField.type == ColumnType.DATE);
            // Whether the length sections show is decided by ColumnType through supportsMinLength
            // and supportsMaxLength, not by a list kept in this panel.
            minCharacteresPanel.setVisible(fieldSelected && selectedField.type.supportsMinLength());
            maxCharacteresPanel.setVisible(fieldSelected && selectedField.type.supportsMaxLength());
            prefixSuffixPanel.setVisible(fieldSelected);
            nullPanel.setVisible(fieldSelected);
            stringPanel.setVisible(fieldSelected);

            if (fieldSelected) {
                // The inputs are committed into a clone, so typing changes only the preview and
                // the real field stays as it is until apply. The clone's own valuePreview is then
                // formatted into the example label.
                DatabaseField clone = selectedField.clone();
                commit(clone);
                lblExample.setText(clone.format(clone.valuePreview));
            }

            // The minimum-length checkbox enables its spinner, both padding radios and the padding
            // character together. The maximum-length checkbox enables only its spinner, so the
            // truncate radios keep their current enabled state.
            boolean minLengthActive = checkMinLengthEnabled.isSelected();
            SwingUtil.setComponentEnabled(minLengthActive, spinMinLength, rbtnMinLeft, rbtnMinRight, txtPaddingCharacter);
            boolean maxLengthActive = checkMaxLengthEnabled.isSelected();
            SwingUtil.setComponentEnabled(maxLengthActive, spinMaxLength);

        } catch (Exception e) {
            // An exception anywhere above, for example from formatting the preview, is printed and
            // swallowed. The example label then keeps its earlier text, and the enabled-state
            // updates after the failing step are skipped for this run.
            e.printStackTrace();
        }
    }

    @Override
    public JComponent reloadColleague() {
        // The selection is cleared before the rows are replaced, so the form never shows a field
        // from a list that is about to be rebuilt.
        clearInputs();
        updateList();
        // Returns the panel itself as the component for the mediator to display.
        return this;
    }

    @Override
    public void commitColleague() {
    }


    @Override
    public boolean isValidateColleague() {
        // Always reports valid to the mediator. The only check, the required name, runs per field
        // when apply is pressed.
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // Always reports that this panel should be shown.
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnApply;
    /**
     * Holds the truncate radios, rbtnMaxLeft and rbtnMaxRight, so at most one is selected.
     */
    private javax.swing.ButtonGroup btnGroupCut;
    /**
     * Holds the padding radios, rbtnMinLeft and rbtnMinRight, so at most one is selected.
     */
    private javax.swing.ButtonGroup btnGroupFill;
    /**
     * Declared raw although created as JComboBox<ColumnType>. commit casts its selected item back
     * to ColumnType.
     */
    private javax.swing.JComboBox cbType;
    private javax.swing.JCheckBox checkMaxLengthEnabled;
    private javax.swing.JCheckBox checkMinLengthEnabled;
    private javax.swing.JCheckBox checkTrimBeforeAffixes;
    private javax.swing.JPanel configPanel;
    private javax.swing.JPanel dateFormatPanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Shows the formatted sample value produced by updateComponent from the clone.
     */
    private javax.swing.JLabel lblExample;
    private javax.swing.JPanel maxCharacteresPanel;
    private javax.swing.JPanel minCharacteresPanel;
    private javax.swing.JPanel nullPanel;
    private javax.swing.JPanel prefixSuffixPanel;
    private javax.swing.JRadioButton rbtnMaxLeft;
    private javax.swing.JRadioButton rbtnMaxRight;
    private javax.swing.JRadioButton rbtnMinLeft;
    private javax.swing.JRadioButton rbtnMinRight;
    private javax.swing.JPanel realPanel;
    private javax.swing.JScrollPane scrollConfigPanel;
    private javax.swing.JSpinner spinMaxLength;
    private javax.swing.JSpinner spinMinLength;
    private javax.swing.JSpinner spinNumOfDecimals;
    private javax.swing.JPanel stringPanel;
    /**
     * Lists the fields and also carries the "selectedField" client property that every method here
     * uses as the current editing target.
     */
    private javax.swing.JTable tableView;
    private javax.swing.JTextField txtDateFormat;
    private javax.swing.JTextField txtDecimalSeparator;
    private javax.swing.JTextField txtDefaultString;
    private javax.swing.JTextField txtGroupSeparator;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtPaddingCharacter;
    private javax.swing.JTextField txtPrefix;
    private javax.swing.JTextField txtSuffix;
    private javax.swing.JTextField txtValuePreview;
    // End of variables declaration//GEN-END:variables
}
