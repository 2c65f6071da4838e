/*
 * Chooses the Excel sheet and the header flag. reload fills the combo from
 * model.listTables(model.databaseName), the workbook's file name set by the connection page, then
 * reselects the stored sheet. commit stores the chosen sheet and the header flag, and the page is
 * offered only for EXCEL.
 */
package text2barcode.ui.labels;

import javax.swing.JComboBox;

import juno.util.Convert;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.datasource.DatabaseType;
import text2barcode.models.DatabaseConfig;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

/**
 * Opciones del libro Excel: la hoja y si la primera fila es encabezado.
 */
public class ExcelConfigPanel extends FileSourceConfigPanel {

    private final JComboBox<String> cbSheet = new JComboBox<>();

    public ExcelConfigPanel(DialogMediator<DatabaseConfig> mediator) {
        super(mediator, "ExcelConfigPanel.title", "ExcelConfigPanel.desc");
        addRow("ExcelConfigPanel.lblSheet", cbSheet);
        addRow(null, checkHeader).setText(Lang.get("CsvConfigPanel.checkHeader"));
    }

    @Override
    protected void reload(DatabaseConfig model) {
        // The list is rebuilt on every reload, so changing the workbook does not leave the old
        // sheets behind.
        cbSheet.removeAllItems();
        try {
            for (String sheet : model.listTables(model.databaseName)) {
                cbSheet.addItem(sheet);
            }
        } catch (Exception e) {
            // A listing failure is only logged. The combo stays empty and the page is still shown.
            Log.e(e);
        }
        // With no stored sheet, the combo keeps whatever selection filling it produced.
        if (model.excelSheetName != null) {
            cbSheet.setSelectedItem(model.excelSheetName);
        }
        checkHeader.setSelected(model.includeHeaderRow);
    }

    @Override
    protected void commit(DatabaseConfig model) {
        String sheet = Convert.toString(cbSheet.getSelectedItem());
        // An empty selection is stored as null rather than as a blank sheet name.
        model.excelSheetName = sheet.isEmpty() ? null : sheet;
        model.includeHeaderRow = checkHeader.isSelected();
    }

    @Override
    public boolean isColleagueVisible() {
        return mediator.getModel().type == DatabaseType.EXCEL;
    }
}
