/*
 * Sets the kind of service: watching a folder for files or taking jobs from the network port. For
 * folders it also holds the path, extensions, name filter, unzip options and what happens to a
 * file after printing. Each check box or combo that other fields depend on calls updateComponent,
 * which enables a field only when fileScan is chosen and its controlling option is on. reload
 * fills the widgets and then runs updateComponent; validation reads the widgets directly and
 * applies only to fileScan.
 */
package text2barcode.ui.services.form;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import text2barcode.components.ComboItem;
import text2barcode.components.PopupMenuExtension;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.Lang;

/**
 * Tipo de servicio: vigilar una carpeta (extensiones, filtro de nombre, zip y qué hacer después de
 * imprimir) o recibir trabajos en el puerto de red.
 */
public class ServicePanel extends WizardPage<T2bTemplate> {

    final JComboBox<ComboItem<T2bTemplate.ServiceType>> cbServiceType = new JComboBox<>(ComboItem.fromEnum(T2bTemplate.ServiceType.values(), t -> Lang.get("ServicePanel.type." + t.name())));
    final JTextField txtPath = new JTextField();
    final JTextField txtExtensions = new JTextField();
    /**
     * Attaches extension suggestions to the extensions field; reload sets them from the current
     * print mode.
     */
    final PopupMenuExtension extensionChips = new PopupMenuExtension(txtExtensions);
    final JCheckBox checkLookFileName = new JCheckBox(Lang.get("ServicePanel.checkLookFileName"));
    final JTextField txtLookFileName = new JTextField();
    final JCheckBox checkUnzip = new JCheckBox(Lang.get("ServicePanel.checkUnzip"));
    final JCheckBox checkUnzipToSameFolder = new JCheckBox(Lang.get("ServicePanel.checkUnzipToSameFolder"));
    final JCheckBox checkRemoveResidues = new JCheckBox(Lang.get("ServicePanel.checkRemoveResidues"));
    /**
     * The values are the int constants of T2bTemplate.PostFileAction.
     */
    final JComboBox<ComboItem<Integer>> cbPostFileAction = new JComboBox<>(new ComboItem[]{
        new ComboItem<>(Lang.get("ServicePanel.action.changeExt"), T2bTemplate.PostFileAction.CHANGE_EXT),
        new ComboItem<>(Lang.get("ServicePanel.action.delete"), T2bTemplate.PostFileAction.DELETE)});
    final JTextField txtPostChangeExt = new JTextField();

    public ServicePanel(DialogMediator<T2bTemplate> mediator) {
        super(mediator, "ServicePanel.title", "ServicePanel.desc");
        addRow("ServicePanel.lblType", cbServiceType);
        addRow("ServicePanel.lblPath", withBrowseButton(txtPath, JFileChooser.DIRECTORIES_ONLY));
        addRow("ServicePanel.lblExtensions", txtExtensions);
        addRow(null, checkLookFileName);
        addRow("ServicePanel.lblLookFileName", txtLookFileName);
        addRow(null, checkUnzip);
        addRow(null, checkUnzipToSameFolder);
        addRow(null, checkRemoveResidues);
        addRow("ServicePanel.lblPostFileAction", cbPostFileAction);
        addRow("ServicePanel.lblPostChangeExt", txtPostChangeExt);
        // These four listeners each run updateComponent, so dependent fields follow at once.
        cbServiceType.addActionListener(e -> updateComponent());
        checkLookFileName.addActionListener(e -> updateComponent());
        checkUnzip.addActionListener(e -> updateComponent());
        cbPostFileAction.addActionListener(e -> updateComponent());
    }

    private void updateComponent() {
        boolean fileScan = ComboItem.getSelectedValue(cbServiceType) == T2bTemplate.ServiceType.fileScan;
        // txtPath.getParent() is the container from withBrowseButton, so it is toggled as a whole
        // along with the other top-level folder options.
        for (java.awt.Component c : new java.awt.Component[]{txtPath.getParent(), txtExtensions, checkLookFileName, checkUnzip, cbPostFileAction}) {
            c.setEnabled(fileScan);
        }
        // Each dependent field needs both fileScan and its controlling option; for example, the
        // name filter text is enabled only while checkLookFileName is ticked.
        txtLookFileName.setEnabled(fileScan && checkLookFileName.isSelected());
        checkUnzipToSameFolder.setEnabled(fileScan && checkUnzip.isSelected());
        checkRemoveResidues.setEnabled(fileScan && checkUnzip.isSelected());
        // With no post action selected, 0 is used for the comparison. The new-extension field is
        // enabled only for CHANGE_EXT, so choosing DELETE disables it.
        txtPostChangeExt.setEnabled(fileScan && ComboItem.getSelectedValue(cbPostFileAction, 0) == T2bTemplate.PostFileAction.CHANGE_EXT);
    }

    @Override
    protected void reload(T2bTemplate model) {
        ComboItem.selectValue(cbServiceType, model.serviceType);
        txtPath.setText(model.path);
        // Suggestions come from the print mode's extensions, while the field itself shows the
        // saved lookFileExt, which may differ.
        extensionChips.setChips(model.filePrintMode.joinExtensions());
        txtExtensions.setText(model.lookFileExt);
        checkLookFileName.setSelected(model.isLookFileName);
        txtLookFileName.setText(model.lookFileName);
        checkUnzip.setSelected(model.isUnzip);
        checkUnzipToSameFolder.setSelected(model.isUnzipToSameFolder);
        checkRemoveResidues.setSelected(model.removeResiduesTheZip);
        ComboItem.selectValue(cbPostFileAction, model.postFileAction);
        txtPostChangeExt.setText(model.postChangeExt);
        // Run explicitly so the enabled states match the loaded model.
        updateComponent();
    }

    @Override
    protected void commit(T2bTemplate model) {
        // Without a selection, the service defaults to fileScan.
        model.serviceType = ComboItem.getSelectedValue(cbServiceType, T2bTemplate.ServiceType.fileScan);
        model.path = txtPath.getText().trim();
        model.lookFileExt = txtExtensions.getText().trim();
        model.isLookFileName = checkLookFileName.isSelected();
        model.lookFileName = txtLookFileName.getText().trim();
        model.isUnzip = checkUnzip.isSelected();
        model.isUnzipToSameFolder = checkUnzipToSameFolder.isSelected();
        model.removeResiduesTheZip = checkRemoveResidues.isSelected();
        // Without a selection, the post action defaults to CHANGE_EXT.
        model.postFileAction = ComboItem.getSelectedValue(cbPostFileAction, T2bTemplate.PostFileAction.CHANGE_EXT);
        model.postChangeExt = txtPostChangeExt.getText().trim();
    }

    /**
     * A folder service needs an existing folder and at least one extension.
     */
    @Override
    public boolean isValidateColleague() {
        // Network services need none of the folder fields.
        if (ComboItem.getSelectedValue(cbServiceType) != T2bTemplate.ServiceType.fileScan) {
            return true;
        }
        // An empty path becomes new File(""), which is not a directory, so a blank field fails
        // here just like a missing folder. A relative path is resolved against the working
        // directory.
        if (!new File(txtPath.getText().trim()).isDirectory()) {
            mediator.setError(txtPath, Lang.get("validation.required"));
            return false;
        }
        // Only blank text is rejected; the text itself is not checked for valid extensions.
        if (txtExtensions.getText().isBlank()) {
            mediator.setError(txtExtensions, Lang.get("validation.required"));
            return false;
        }
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }
}
