package text2barcode.ui.labels;

import text2barcode.components.BaseTableModel;
import text2barcode.models.DatabaseField;

/**
 * Filas de campos de la fuente de datos: nombre, tipo y valor de ejemplo.
 */
public class DatabaseFieldTableModel extends BaseTableModel<DatabaseField> {

    public DatabaseFieldTableModel() {
        super("Name", "Type", "Preview");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DatabaseField field = getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return field.name;
            case 1:
                return field.type;
            default:
                return field.valuePreview;
        }
    }
}
