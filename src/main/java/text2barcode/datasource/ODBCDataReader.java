/*
 * Streams the rows of one ODBC query as string arrays. The static query factory opens a connection
 * and runs the query, and the reader owns both until close releases them, result first. Callers
 * step with next, which copies the current row, and read cells with getValue, which works only
 * after next has returned true.
 */
package text2barcode.datasource;

import java.io.IOException;
import java.util.List;

import odbcbridge.ODBCConnection;
import odbcbridge.ODBCDataSource;

/**
 * Filas de una consulta ODBC, leídas como texto; es dueño de su conexión.
 */
public class ODBCDataReader implements DataReaderStrategy {

	private final ODBCConnection connection;
	private final ODBCConnection.Result result;
	private final String[] columnNames;
	private String[] row;

	/**
	 * Column names are read once here, so getColumnNames returns the same array on every call.
	 */
	private ODBCDataReader(ODBCConnection connection, ODBCConnection.Result result) throws Exception {
		this.connection = connection;
		this.result = result;
		List<String> names = result.getColumnNames();
		this.columnNames = names.toArray(new String[0]);
	}

	public static ODBCDataReader query(ODBCDataSource dataSource, String query) throws Exception {
		ODBCConnection connection = dataSource.getConnection();
		try {
			return new ODBCDataReader(connection, connection.query(query));
		} catch (Exception e) {
			connection.close();
			throw e;
		}
	}

	@Override
	public void close() throws IOException {
		result.close();
		connection.close();
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Values are read as text.
	 */
	@Override
	public ColumnType getColumnType(int index) {
		return ColumnType.STRING;
	}

	@Override
	public boolean next() throws Exception {
		if (!result.next()) {
			// Cleared at the end of the result so getValue throws instead of returning the last
			// row.
			row = null;
			return false;
		}
		row = new String[columnNames.length];
		for (int i = 0; i < row.length; i++) {
			// ODBC columns are numbered from 1, so slot i reads column i + 1; with three columns,
			// slots 0..2 read columns 1..3.
			row[i] = result.getString(i + 1);
		}
		return true;
	}

	@Override
	public Object getValue(int columnIndex) {
		if (row == null) {
			throw new IllegalStateException("No current row");
		}
		return row[columnIndex];
	}

}
