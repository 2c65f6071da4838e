/*
 * Holds a Swing table model whose rows are items of type T in one Vector and whose column names
 * sit in another, leaving subclasses to map a row to cell values through getValueAt. Each mutator
 * changes the backing Vector first and then fires the matching AbstractTableModel event, so an
 * attached JTable repaints or rebuilds its columns. TArray stores each row as an Object array and
 * TList as a List, and both also read and write cells by column name through findColumn.
 */
package text2barcode.components;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class BaseTableModel<T> extends AbstractTableModel implements Iterable<T> {

    private static final long serialVersionUID = -3559749545223591549L;

    private final Vector<String> columns;
    private final Vector<T> rows = new Vector<>();

    public BaseTableModel(String... columns) {
        // A null varargs array yields zero columns, since convertVector returns an empty Vector
        // for null, as it does for setColumnIdentifiers and setItems.
        this.columns = convertVector(columns);
    }

    @SafeVarargs
    public static <V> Vector<V> convertVector(V... array) {
        if (array == null) {
            return new Vector<>();
        }
        Vector<V> v = new Vector<>(array.length);
        for (V o : array) {
            v.addElement(o);
        }
        return v;
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns.get(columnIndex);
    }

    public void addColumn(String columnName) {
        columns.addElement(columnName);
        // A structure change lets a JTable whose autoCreateColumnsFromModel is on rebuild its
        // columns, which drops any renderer set on the old TableColumn objects.
        fireTableStructureChanged();
    }

    public void setColumnIdentifiers(String... columnsName) {
        columns.clear();
        columns.addAll(convertVector(columnsName));
        fireTableStructureChanged();
    }

    public void setColumnIdentifiers(List<String> columnsName) {
        columns.clear();
        columns.addAll(columnsName);
        fireTableStructureChanged();
    }

    public void clearColumns() {
        columns.clear();
        fireTableStructureChanged();
    }

    public List<String> getColumns() {
        // Returns a copy, so changing the list neither changes the columns nor fires events.
        return new ArrayList<>(columns);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    public T getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    public void setRow(int rowIndex, T item) {
        rows.set(rowIndex, item);
        rows.setSize(getRowCount());
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public final void addRow(T item) {
        addRow(getRowCount(), item);
    }

    public void addRow(int rowIndex, T item) {
        // rowIndex may range from 0 to getRowCount(); outside that Vector throws
        // ArrayIndexOutOfBoundsException before any event fires.
        rows.insertElementAt(item, rowIndex);
        rows.setSize(getRowCount());
        fireTableRowsInserted(rowIndex, rowIndex);
    }

    public boolean containsRow(T item) {
        return rows.contains(item);
    }

    public T removeRow(int rowIndex) {
        try {
            return rows.remove(rowIndex);
        } finally {
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    public final T removeRow(T item) {
        // Matching uses equals, so for TArray, whose rows are arrays, only the same array instance
        // is found; a missing item returns null and fires nothing.
        int index = rows.indexOf(item);
        if (index != -1) {
            return removeRow(index);
        }
        return null;
    }

    public boolean removeAllRows(Collection<T> toRemove) {
        try {
            // Fires a full data change whether or not any row matched.
            return rows.removeAll(toRemove);
        } finally {
            fireTableDataChanged();
        }
    }

    public void clearRows() {
        rows.clear();
        fireTableDataChanged();
    }

    public ArrayList<T> getRows() {
        // A copy, so callers can sort or edit the list without touching the model, though the row
        // objects are the same ones the model holds.
        return new ArrayList<>(rows);
    }

    public void setItems(Collection<T> vector) {
        rows.clear();
        rows.addAll(vector);
        fireTableDataChanged();
    }

    public void setItems(T... array) {
        rows.clear();
        rows.addAll(convertVector(array));
        fireTableDataChanged();
    }

    @Override
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    @Override
    public Class<?> getColumnClass(int col) {
        // The class comes from the first row only: if row 0 holds Integer 5 in this column, JTable
        // gets Integer.class and picks its number renderer; with no rows or a null cell it falls
        // back to Object.class.
        if (getRowCount() > 0) {
            Object cell = getValueAt(0, col);
            if (cell != null) {
                return cell.getClass();
            }
        }
        return super.getColumnClass(col);
    }

    @SuppressWarnings("unchecked")
    public T[] rowsToArray(Class<T> clazz) {
        // The Class argument is needed because T is erased at runtime; sizing the array to
        // rows.size() lets toArray fill it in place.
        T[] genericArray = (T[]) Array.newInstance(clazz, rows.size());
        return rows.toArray(genericArray);
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates a snapshot from getRows, so rows changed during the loop are not seen and
        // removing through the iterator leaves the model untouched.
        return getRows().iterator();
    }

    /** Utiliza un Vector de Object[] */
    public static class TArray extends BaseTableModel<Object[]> {

        public TArray(String... columns) {
            super(columns);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object[] row = getRow(rowIndex);
            return row[columnIndex];
        }

        public Object getValueAt(int row, String columnName) {
            int index = findColumn(columnName);
            // findColumn returns the first column with that name, or -1 when none matches, which
            // this turns into null.
            return index != -1 ? getValueAt(row, index) : null;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Object[] row = getRow(rowIndex);
            row[columnIndex] = value;
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public void setValueAt(Object value, int row, String columnName) {
            int index = findColumn(columnName);
            if (index != -1) {
                setValueAt(value, row, index);
            }
        }

    }

    /** Utiliza un Vector de List<T> */
    public static class TList<T> extends BaseTableModel<List<T>> {

        public TList(String... columns) {
            super(columns);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<T> row = getRow(rowIndex);
            // Cells past the end of a shorter list read as null, so a row may hold fewer values
            // than there are columns.
            return columnIndex < row.size() ? row.get(columnIndex) : null;
        }

        public Object getValueAt(int row, String columnName) {
            int index = findColumn(columnName);
            return index != -1 ? getValueAt(row, index) : null;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            List<T> row = getRow(rowIndex);
            // Unlike getValueAt, this needs columnIndex below the list size, since List.set does
            // not grow the list; the cast to T is unchecked.
            row.set(columnIndex, (T) value);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public void setValueAt(Object value, int row, String columnName) {
            int index = findColumn(columnName);
            if (index != -1) {
                setValueAt(value, row, index);
            }
        }
    }

    public static void adjustColumnPreferredWidths(JTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        // Each column gets the widest of its rendered cells and header plus 10: cells measuring 80
        // and 45 under a header of 60 give a preferred width of 90. Every row is rendered, so the
        // cost grows with the row count.
        for (int column = 0; column < table.getColumnCount(); column++) {
            int maxwidth = 0;
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer rend = table.getCellRenderer(row, column);
                Object value = table.getValueAt(row, column);
                Component comp = rend.getTableCellRendererComponent(table, value, false, false, row, column);
                maxwidth = Math.max(comp.getPreferredSize().width, maxwidth);
            }
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            Object headerValue = columnModel.getColumn(column).getHeaderValue();
            Component headerComp = headerRenderer.getTableCellRendererComponent(table, headerValue, false, false, 0, column);
            maxwidth = Math.max(headerComp.getPreferredSize().width, maxwidth);
            TableColumn tableColumn = columnModel.getColumn(column);
            tableColumn.setPreferredWidth(maxwidth + 10);
        }

    }
}
