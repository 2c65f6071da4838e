package text2barcode.datasource;

import java.io.Closeable;

public interface DataReaderStrategy extends Closeable {
	int getColumnCount();

	String[] getColumnNames();

	int getColumnIndex(String columnName);

	String getColumnName(int index);

	ColumnType getColumnType(int index);

	// returns true if a row has been read and false if no more rows are left to
	// be read
	boolean next() throws Exception;

	Object getValue(int columnIndex) throws Exception;

	Object getValue(String columnName) throws Exception;
	
	default String getString(int columnIndex) throws Exception {
		Object object = getValue(columnIndex);
		return object == null ? null : object.toString();
	}
	
	default String getString(String columnName) throws Exception {
		Object object = getValue(columnName);
		return object == null ? null : object.toString();
	}

	default Object[] getRow() throws Exception {
		int len = getColumnCount();
		Object[] array = new Object[len];
		for (int i = 0; i < len; i++) {
			array[i] = getValue(i);
		}
		return array;
	}

	/*
	 * Utility methods
	 */

	default boolean isCurrentRowEmpty() throws Exception {
		for (int i = 0; i < getColumnCount(); i++) {
			Object value = getValue(i);
			if (value != null && !value.toString().trim().isEmpty()) { return false; }
		}
		return true;
	}
}
