/*
 * Edits the CSV options of the shared DatabaseConfig: a delimiter, a charset and the inherited
 * header checkbox. reload copies the model's values into the widgets, and commit writes them back.
 * The page is offered only while the model's type is CSV.
 */
package text2barcode.ui.labels;

import java.nio.charset.Charset;

import javax.swing.JComboBox;

import juno.util.Convert;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.datasource.DatabaseType;
import text2barcode.models.DatabaseConfig;

/**
 * Opciones del archivo CSV: separador, juego de caracteres y si la primera fila es encabezado.
 */
public class CsvConfigPanel extends FileSourceConfigPanel {

    /**
     * Tab is the last preset. The combo is editable, so any other delimiter can be typed in.
     */
    private final JComboBox<String> cbDelimiter = new JComboBox<>(new String[]{",", ";", "|", "\t"});
    /**
     * Editable, so any charset name the JVM knows can be typed in, not only these four presets.
     */
    private final JComboBox<String> cbCharset = new JComboBox<>(new String[]{"UTF-8", "windows-1252", "ISO-8859-1", "UTF-16"});

    public CsvConfigPanel(DialogMediator<DatabaseConfig> mediator) {
        super(mediator, "CsvConfigPanel.title", "CsvConfigPanel.desc");
        cbDelimiter.setEditable(true);
        cbCharset.setEditable(true);
        addRow("CsvConfigPanel.lblDelimiter", cbDelimiter);
        addRow("CsvConfigPanel.lblCharset", cbCharset);
        addRow(null, checkHeader).setText(text2barcode.utils.Lang.get("CsvConfigPanel.checkHeader"));
    }

    @Override
    protected void reload(DatabaseConfig model) {
        cbDelimiter.setSelectedItem(model.csvDelimiter);
        // The charset is shown by its canonical name, so a stored UTF-8 charset selects the
        // "UTF-8" entry in the list.
        cbCharset.setSelectedItem(model.csvCharset.name());
        checkHeader.setSelected(model.includeHeaderRow);
    }

    @Override
    protected void commit(DatabaseConfig model) {
        model.csvDelimiter = Convert.toString(cbDelimiter.getSelectedItem());
        // The typed name is trimmed before lookup. Charset.forName throws for a blank, malformed
        // or unsupported name, so the model keeps its old charset in that case.
        model.csvCharset = Charset.forName(Convert.toString(cbCharset.getSelectedItem()).trim());
        model.includeHeaderRow = checkHeader.isSelected();
    }

    @Override
    public boolean isColleagueVisible() {
        // The mediator asks this to decide whether the page takes part in the wizard.
        return mediator.getModel().type == DatabaseType.CSV;
    }
}
