package text2barcode.datasource;

import java.io.Closeable;

public interface DataReaderStrategy extends Closeable {
	default int getColumnCount() {
		return getColumnNames().length;
	}

	String[] getColumnNames();

	/**
	 * The first column with exactly that name, or -1.
	 */
	default int getColumnIndex(String columnName) {
		String[] names = getColumnNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	default String getColumnName(int index) {
		String[] names = getColumnNames();
		return index >= 0 && index < names.length ? names[index] : null;
	}

	ColumnType getColumnType(int index);

	// returns true if a row has been read and false if no more rows are left to
	// be read
	boolean next() throws Exception;

	Object getValue(int columnIndex) throws Exception;

	/**
	 * An unknown column name throws IllegalArgumentException.
	 */
	default Object getValue(String columnName) throws Exception {
		int index = getColumnIndex(columnName);
		if (index < 0) {
			throw new IllegalArgumentException("Column not found: " + columnName);
		}
		return getValue(index);
	}
	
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
