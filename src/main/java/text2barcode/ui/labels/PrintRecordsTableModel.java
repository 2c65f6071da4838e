/*
 * Adapts RowData rows to a Swing table whose column 0 is a fixed "Copias" copy count. The
 * remaining columns map to the row's value array, shifted by one. Both setColumnIdentifiers
 * overloads prepend that header, which keeps the index offset in getValueAt and setValueAt
 * consistent. Every edit fires a cell update so views repaint.
 */
package text2barcode.ui.labels;

import java.util.ArrayList;
import java.util.List;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.components.BaseTableModel;
import text2barcode.models.RowData;

public class PrintRecordsTableModel extends BaseTableModel<RowData> {
	public PrintRecordsTableModel(List<String> columns) {
		setColumnIdentifiers(columns);
	}

	/**
	 * Prepends "Copias" so that index 0 is always the copy count. For example, ["Name","Code"]
	 * becomes ["Copias","Name","Code"], and table column 2 then reads value index 1.
	 */
	public void setColumnIdentifiers(List<String> columnsName) {
		List<String> allColumns = new ArrayList();
		allColumns.add("Copias");
		allColumns.addAll(columnsName);
		super.setColumnIdentifiers(allColumns);
	}

	public void setColumnIdentifiers(String... columnsName) {
		String[] allColumns = new String[columnsName.length + 1];
		allColumns[0] = "Copias";
		System.arraycopy(columnsName, 0, allColumns, 1, columnsName.length);
		super.setColumnIdentifiers(allColumns);
	}
	
	/**
	 * Removes index 0, the "Copias" header, from the list that getColumns returns.
	 */
	public List<String> getColumnsWithoutCopies() {
		List<String> columnNames = getColumns();
		columnNames.remove(0);
		return columnNames;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RowData row = getRow(rowIndex);
		if (columnIndex == 0)
			return row.getCopies();
		return row.getValues()[columnIndex - 1];
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Column 0 is converted to an int, with 1 passed to Convert.toInt as the fallback. Any
		// other column stores the value's text at columnIndex - 1.
		RowData row = getRow(rowIndex);
		if (columnIndex == 0)
			row.setCopies(Convert.toInt(value, 1));
		else
			row.getValues()[columnIndex - 1] = value.toString();
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	public void setCopies(int rowIndex, int copies) {
		RowData rowData = getRow(rowIndex);
		rowData.setCopies(copies);
		this.fireTableCellUpdated(rowIndex, 0);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
    public String toString() {
        // Writes the headers, then one line per row, joined by " | ". Empty values are printed as
        // "___" so that blank cells stay visible.
        StringBuilder sb = new StringBuilder();
        List<String> headers = getColumns();
        sb.append(String.join(" | ", headers)).append('\n');
        for (RowData rowData : this) {
            List<String> row = new ArrayList<>();
            row.add(String.valueOf(rowData.getCopies()));
            for (int i = 0; i < rowData.getValueCount(); i++) {
            	String val = Convert.toString(rowData.getValue(i));
            	row.add(!val.isEmpty() ? val : "___");
			}
            sb.append(Strings.join(row, " | ")).append('\n');
        }
        return sb.toString();
    }
}
