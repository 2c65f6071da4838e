/*
 * A single connection page serves every data source type. reload shows or hides each
 * label-and-field row according to what the model's DatabaseType needs (network, authentication,
 * file path, database name), then fills the fields. commit writes the fields back, sets the file
 * path or database name to null where the type does not use them, and for ODBC asks the model to
 * detect its subtype. Validation requires an existing file or a non-blank database name. The Load
 * button commits first, so the model lists databases with the values currently typed in.
 */
package text2barcode.ui.labels;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import juno.util.Convert;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.datasource.DatabaseType;
import text2barcode.models.DatabaseConfig;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Conexión de la fuente de datos: servidor, puerto, usuario y clave, archivo o base de datos, según
 * lo que pida el tipo elegido.
 */
public class DatabaseConnectionPanel extends WizardPage<DatabaseConfig> {

    private final JTextField txtHost = new JTextField();
    /**
     * Ports run from 0 to 65535 in steps of 1, starting at 0.
     */
    private final JSpinner spinPort = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
    private final JTextField txtUser = new JTextField();
    private final JPasswordField txtPassword = new JPasswordField();
    private final JTextField txtFilePath = new JTextField();
    private final JComboBox<String> cbDatabase = new JComboBox<>();
    private final JPanel filePanel = withBrowseButton(txtFilePath, JFileChooser.FILES_ONLY);
    private final JPanel databasePanel = new JPanel(new BorderLayout(6, 0));

    public DatabaseConnectionPanel(DialogMediator<DatabaseConfig> mediator) {
        super(mediator, "DatabaseConnectionPanel.title", "DatabaseConnectionPanel.desc");
        cbDatabase.setEditable(true);
        // The "#" pattern shows the port without grouping separators, so 5432 does not appear as
        // 5,432.
        spinPort.setEditor(new JSpinner.NumberEditor(spinPort, "#"));
        JButton btnLoad = new JButton(Lang.get("DatabaseConnectionPanel.btnLoad"));
        btnLoad.addActionListener(e -> loadDatabases());
        databasePanel.add(cbDatabase, BorderLayout.CENTER);
        databasePanel.add(btnLoad, BorderLayout.LINE_END);
        addRow("DatabaseConnectionPanel.lblHost", txtHost);
        addRow("DatabaseConnectionPanel.lblPort", spinPort);
        addRow("DatabaseConnectionPanel.lblUser", txtUser);
        addRow("DatabaseConnectionPanel.lblPassword", txtPassword);
        addRow("DatabaseConnectionPanel.lblFile", filePanel);
        addRow("DatabaseConnectionPanel.lblDatabase", databasePanel);
    }

    private void setRowVisible(JComponent field, boolean visible) {
        // The label sits just before its field in the form
        int index = form.getComponentZOrder(field);
        // Hiding the label as well as the field collapses the whole row instead of leaving an
        // orphan caption.
        form.getComponent(index - 1).setVisible(visible);
        field.setVisible(visible);
    }

    @Override
    protected void reload(DatabaseConfig model) {
        DatabaseType type = model.type;
        setRowVisible(txtHost, type.requiresNetworkConnection());
        setRowVisible(spinPort, type.requiresNetworkConnection());
        setRowVisible(txtUser, type.requiresAuthentication());
        setRowVisible(txtPassword, type.requiresAuthentication());
        setRowVisible(filePanel, type.requiresFilePath());
        // databasePanel holds both the combo and the Load button, so both hide together.
        setRowVisible(databasePanel, usesDatabaseName(type));
        txtHost.setText(model.host);
        spinPort.setValue(model.port);
        txtUser.setText(model.user);
        txtPassword.setText(model.password);
        txtFilePath.setText(model.filePath);
        cbDatabase.setSelectedItem(model.databaseName);
    }

    /**
     * A server database or an ODBC DSN is chosen by name; file sources are chosen by their path.
     */
    private static boolean usesDatabaseName(DatabaseType type) {
        // A network type other than FIREBIRD gives true, FIREBIRD gives false, and ODBC gives true
        // even though it has no network row.
        return (type.requiresNetworkConnection() && type != DatabaseType.FIREBIRD) || type == DatabaseType.ODBC;
    }

    @Override
    protected void commit(DatabaseConfig model) {
        DatabaseType type = model.type;
        model.host = txtHost.getText().trim();
        model.port = Convert.toInt(spinPort.getValue());
        model.user = txtUser.getText();
        model.password = new String(txtPassword.getPassword());
        // Types that take no file store a null path rather than stale text from the hidden field.
        model.filePath = type.requiresFilePath() ? txtFilePath.getText().trim() : null;
        // For file-table sources the database name is the file's own name, so "/data/items.csv"
        // becomes "items.csv". ExcelConfigPanel later lists sheets by this name.
        model.databaseName = type.isFileTableSource()
                ? new File(model.filePath).getName()
                : usesDatabaseName(type) ? Convert.toString(cbDatabase.getSelectedItem()).trim() : null;
        // Subtype detection uses the DSN name and credentials committed just above. A failure is
        // only logged, so the commit still completes.
        if (type == DatabaseType.ODBC) {
            try {
                model.detectSubtypeFromODBC(model.databaseName, model.user, model.password);
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    @Override
    public boolean isValidateColleague() {
        DatabaseType type = mediator.getModel().type;
        // The path must name an existing regular file; a directory or a missing file fails
        // validation.
        if (type.requiresFilePath() && !new File(txtFilePath.getText().trim()).isFile()) {
            mediator.setError(txtFilePath, Lang.get("validation.required"));
            return false;
        }
        // A name made only of spaces counts as missing.
        if (usesDatabaseName(type) && Convert.toString(cbDatabase.getSelectedItem()).isBlank()) {
            mediator.setError(cbDatabase, Lang.get("validation.required"));
            return false;
        }
        return true;
    }

    /**
     * Commits first so listDatabases sees the host, port and credentials currently on screen, not
     * the values last saved.
     */
    private void loadDatabases() {
        DatabaseConfig model = mediator.getModel();
        commit(model);
        try {
            // The current text is kept before removeAllItems, because clearing changes the
            // selection. It is put back after the refill even when it is not among the listed
            // names.
            String selected = Convert.toString(cbDatabase.getSelectedItem());
            cbDatabase.removeAllItems();
            for (String name : model.listDatabases()) {
                cbDatabase.addItem(name);
            }
            cbDatabase.setSelectedItem(selected);
        } catch (Exception e) {
            // Connection or listing errors are shown to the user. The combo may already have been
            // emptied at that point.
            SwingUtil.showError(this, e);
        }
    }

    @Override
    public boolean isColleagueVisible() {
        // Every data source type passes through this page.
        return true;
    }
}
