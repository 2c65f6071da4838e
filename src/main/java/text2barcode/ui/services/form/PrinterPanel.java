/*
 * Picks where labels are sent: a system printer by name with optional hardware acceleration, a
 * network address or a file path, plus the codepage of the text. The printer-type combo drives
 * updateComponent, which enables only the fields of the chosen type. Validation first commits the
 * widgets into the shared model, then asks the model for its printer name and marks the field of
 * the current type when that name is empty.
 */
package text2barcode.ui.services.form;


import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import juno.util.Convert;

import text2barcode.components.ComboItem;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.printer.PrintServiceUtils;
import text2barcode.utils.Lang;

/**
 * La impresora del servicio: del sistema (con aceleración por hardware), de red o un archivo; y la
 * página de códigos del texto.
 */
public class PrinterPanel extends WizardPage<T2bTemplate> {

    /**
     * The values are the int constants of T2bTemplate.PrinterType, so the selection is read and
     * compared as an int.
     */
    final JComboBox<ComboItem<Integer>> cbPrinterType = new JComboBox<>(new ComboItem[]{
        new ComboItem<>(Lang.get("PrinterPanel.type.driver"), T2bTemplate.PrinterType.DRIVER),
        new ComboItem<>(Lang.get("PrinterPanel.type.network"), T2bTemplate.PrinterType.NETWORK),
        new ComboItem<>(Lang.get("PrinterPanel.type.file"), T2bTemplate.PrinterType.FILE)});
    final JComboBox<String> cbPrinterName = new JComboBox<>();
    final JCheckBox checkHardwareAcceleration = new JCheckBox();
    final JTextField txtPrinterIp = new JTextField();
    final JTextField txtPrinterPath = new JTextField();
    final JComboBox<String> cbCodepage = new JComboBox<>(new String[]{"UTF-8", "windows-1252", "Cp1252", "ISO-8859-1", "ISO-8859-15", "UTF-16", "US-ASCII", "GB2312", "GB18030"});

    public PrinterPanel(DialogMediator<T2bTemplate> mediator) {
        super(mediator, "PrinterPanel.title", "PrinterPanel.desc");
        // Editable so that a printer missing from the system list can still be typed.
        cbPrinterName.setEditable(true);
        cbCodepage.setEditable(true);
        // The label is read straight from the same bundle that Lang.BUNDLE names, under a
        // TemplateDialog key.
        checkHardwareAcceleration.setText(java.util.ResourceBundle.getBundle("text2barcode/lang/string").getString("TemplateDialog.chckHardwareAcceleration.text"));
        addRow("PrinterPanel.lblType", cbPrinterType);
        addRow("PrinterPanel.lblName", cbPrinterName);
        addRow(null, checkHardwareAcceleration);
        addRow("PrinterPanel.lblIp", txtPrinterIp);
        addRow("PrinterPanel.lblPath", withBrowseButton(txtPrinterPath, JFileChooser.FILES_ONLY));
        addRow("PrinterPanel.lblCodepage", cbCodepage);
        cbPrinterType.addActionListener(e -> updateComponent());
    }

    private void updateComponent() {
        int type = ComboItem.getSelectedValue(cbPrinterType, T2bTemplate.PrinterType.DRIVER);
        cbPrinterName.setEnabled(type == T2bTemplate.PrinterType.DRIVER);
        checkHardwareAcceleration.setEnabled(type == T2bTemplate.PrinterType.DRIVER);
        txtPrinterIp.setEnabled(type == T2bTemplate.PrinterType.NETWORK);
        // The path field sits inside the container built by withBrowseButton; that parent is
        // enabled together with the field so the two stay in step.
        txtPrinterPath.getParent().setEnabled(type == T2bTemplate.PrinterType.FILE);
        txtPrinterPath.setEnabled(type == T2bTemplate.PrinterType.FILE);
    }

    @Override
    protected void reload(T2bTemplate model) {
        // The name list is filled before selecting, so the saved name is matched against the
        // current printers. An editable combo still shows a saved name that is no longer listed.
        PrintServiceUtils.fill(cbPrinterName);
        ComboItem.selectValue(cbPrinterType, model.printerType);
        // A null printerName leaves whatever selection fill produced.
        if (model.printerName != null) {
            cbPrinterName.setSelectedItem(model.printerName);
        }
        checkHardwareAcceleration.setSelected(model.isHardwareAcceleration);
        // The network address field is stored in printerUid.
        txtPrinterIp.setText(model.printerUid);
        txtPrinterPath.setText(model.printerPath);
        cbCodepage.setSelectedItem(model.codepage);
        // Run explicitly so the enabled fields match the loaded type.
        updateComponent();
    }

    @Override
    protected void commit(T2bTemplate model) {
        model.printerType = ComboItem.getSelectedValue(cbPrinterType, T2bTemplate.PrinterType.DRIVER);
        // Values are trimmed so that stray spaces do not make a name differ.
        model.printerName = Convert.toString(cbPrinterName.getSelectedItem()).trim();
        model.isHardwareAcceleration = checkHardwareAcceleration.isSelected();
        model.printerUid = txtPrinterIp.getText().trim();
        model.printerPath = txtPrinterPath.getText().trim();
        model.codepage = Convert.toString(cbCodepage.getSelectedItem()).trim();
    }

    /**
     * The field of the chosen printer type must not be empty.
     */
    @Override
    public boolean isValidateColleague() {
        // Commits before checking so that printername() sees what is typed now rather than the
        // last saved values. This also writes into the model when validation fails.
        commit(mediator.getModel());
        String printer = mediator.getModel().printername();
        if (printer == null || printer.isEmpty()) {
            // For example, NETWORK with an empty address marks txtPrinterIp, while DRIVER or no
            // selection marks the name combo.
            int type = ComboItem.getSelectedValue(cbPrinterType, T2bTemplate.PrinterType.DRIVER);
            mediator.setError(type == T2bTemplate.PrinterType.NETWORK ? txtPrinterIp
                    : type == T2bTemplate.PrinterType.FILE ? txtPrinterPath : cbPrinterName, Lang.get("validation.required"));
            return false;
        }
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }
}
