/*
 * Chooses how each found file is printed and, in CSV mode, the label format, header flag,
 * delimiter and charset. Changing the mode combo calls updateComponent, which enables the four CSV
 * fields only for CSV. reload runs it at the end so the enabled state matches the loaded mode. The
 * page is shown only for folder-scanning services.
 */
package text2barcode.ui.services.form;

import java.nio.charset.Charset;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import juno.util.Convert;

import text2barcode.components.ComboItem;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.models.T2bTemplate;
import text2barcode.models.TextLabelFormat;
import text2barcode.utils.Lang;

/**
 * Cómo se imprime cada archivo: en bruto, PDF, imagen o CSV; en CSV, el formato de etiqueta y las
 * opciones del archivo.
 */
public class PrintModePanel extends WizardPage<T2bTemplate> {

    /**
     * Each item shows the mode name followed by its extensions as joined by joinExtensions.
     */
    final JComboBox<ComboItem<T2bTemplate.FilePrintMode>> cbPrintMode = new JComboBox<>(ComboItem.fromEnum(T2bTemplate.FilePrintMode.values(), m -> m.name() + " (" + m.joinExtensions() + ")"));
    final JComboBox<Object> cbFormat = new JComboBox<>();
    final JCheckBox checkHeader = new JCheckBox(Lang.get("CsvConfigPanel.checkHeader"));
    /**
     * The last choice is a tab character; the combo is made editable so that any other delimiter
     * can be typed.
     */
    final JComboBox<String> cbDelimiter = new JComboBox<>(new String[]{",", ";", "|", "\t"});
    final JComboBox<String> cbCharset = new JComboBox<>(new String[]{"ISO-8859-1", "UTF-8", "windows-1252"});

    public PrintModePanel(DialogMediator<T2bTemplate> mediator) {
        super(mediator, "PrintModePanel.title", "PrintModePanel.desc");
        cbFormat.setEditable(true);
        cbDelimiter.setEditable(true);
        cbCharset.setEditable(true);
        addRow("PrintModePanel.lblMode", cbPrintMode);
        addRow("PrintModePanel.lblFormat", cbFormat);
        addRow(null, checkHeader);
        addRow("CsvConfigPanel.lblDelimiter", cbDelimiter);
        addRow("CsvConfigPanel.lblCharset", cbCharset);
        cbPrintMode.addActionListener(e -> updateComponent());
    }

    private void updateComponent() {
        boolean csv = ComboItem.getSelectedValue(cbPrintMode) == T2bTemplate.FilePrintMode.CSV;
        cbFormat.setEnabled(csv);
        checkHeader.setEnabled(csv);
        cbDelimiter.setEnabled(csv);
        cbCharset.setEnabled(csv);
    }

    @Override
    protected void reload(T2bTemplate model) {
        ComboItem.selectValue(cbPrintMode, model.filePrintMode);
        // The format list is filled before anything is selected, so the model's format can be
        // found among the items.
        TextLabelFormat.fill(cbFormat);
        TextLabelFormat format = TextLabelFormat.findByUid(model.formatUid);
        // A "%COLUMN%" format uid names the CSV column that picks the format per row
        cbFormat.setSelectedItem(format != null ? format : model.formatUid);
        checkHeader.setSelected(model.firstRecordAsHeader);
        cbDelimiter.setSelectedItem(model.fileDelimiter);
        // The model holds a Charset, so the combo shows its name. Because the combo is editable, a
        // name that is not in the list is still shown.
        cbCharset.setSelectedItem(model.fileCharset.name());
        // Called explicitly so the CSV fields match the loaded mode even if selecting it raised no
        // event.
        updateComponent();
    }

    @Override
    protected void commit(T2bTemplate model) {
        // With no selection, RAW is used.
        T2bTemplate.FilePrintMode mode = ComboItem.getSelectedValue(cbPrintMode, T2bTemplate.FilePrintMode.RAW);
        // Only an actual change of mode overwrites lookFileExt, so extensions edited on the
        // service page survive a commit that keeps the same mode.
        if (mode != model.filePrintMode) {
            // A new mode brings its own file extensions
            model.lookFileExt = mode.joinExtensions();
        }
        model.filePrintMode = mode;
        Object format = cbFormat.getSelectedItem();
        // A chosen TextLabelFormat is stored by its uuid; typed text, such as a %COLUMN% name, is
        // stored as it is.
        model.formatUid = format instanceof TextLabelFormat ? ((TextLabelFormat) format).uuid : Convert.toString(format);
        model.firstRecordAsHeader = checkHeader.isSelected();
        model.fileDelimiter = Convert.toString(cbDelimiter.getSelectedItem());
        // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException when
        // the trimmed name is not valid or not supported.
        model.fileCharset = Charset.forName(Convert.toString(cbCharset.getSelectedItem()).trim());
    }

    @Override
    public boolean isColleagueVisible() {
        // Visible only when the service type in the shared model is fileScan, as chosen on the
        // service page.
        return mediator.getModel().serviceType == T2bTemplate.ServiceType.fileScan;
    }
}
