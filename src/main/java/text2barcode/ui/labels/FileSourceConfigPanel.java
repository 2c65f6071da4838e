package text2barcode.ui.labels;

import java.util.Arrays;

import javax.swing.JCheckBox;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.datasource.DataReaderStrategy;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.DatabaseField;
import text2barcode.utils.SwingUtil;

/**
 * Base de las páginas CSV y Excel: como la página de consulta se salta para archivos, al avanzar
 * leen el primer registro y llenan los campos de la configuración.
 */
abstract class FileSourceConfigPanel extends WizardPage<DatabaseConfig> {

    protected final JCheckBox checkHeader = new JCheckBox();

    FileSourceConfigPanel(DialogMediator<DatabaseConfig> mediator, String titleKey, String descKey) {
        super(mediator, titleKey, descKey);
    }

    /**
     * Reads the file with the page's settings; an unreadable file keeps the wizard here.
     */
    @Override
    public boolean isValidateColleague() {
        DatabaseConfig model = mediator.getModel();
        commit(model);
        try (DataReaderStrategy reader = model.createDataReader(null)) {
            if (reader.next()) {
                model.setDatabaseFields(reader);
            } else {
                model.databaseFields = DatabaseField.createFieldsFromColumnNames(model.databaseFields, Arrays.asList(reader.getColumnNames()));
            }
            return true;
        } catch (Exception e) {
            SwingUtil.showError(this, e);
            return false;
        }
    }
}
