/*
 * Answers the data-source browser for ODBC. The system's data source names serve as the database
 * list. Tables and columns come from a connection opened on the configured data source and closed
 * by try-with-resources after each call.
 */
package text2barcode.datasource;

import java.util.List;

import odbcbridge.ODBCConnection;
import odbcbridge.ODBCDataSource;

/**
 * ODBC: las bases de datos son los DSN del sistema; tablas y columnas las da la conexión.
 */
public class ODBCDataSourceStrategy implements DataSourceStrategy {

	private final ODBCDataSource dataSource;

	public ODBCDataSourceStrategy(ODBCDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ODBCDataSourceStrategy() {
		// With no data source only listDatabases can run, since it does not use the field.
		this(null);
	}

	@Override
	public String[] listDatabases() throws Exception {
		return ODBCDataSource.listDataSources().toArray(new String[0]);
	}

	@Override
	public String[] listTables(String database) throws Exception {
		// The database argument is not used; the data source given at construction decides which
		// tables are listed.
		try (ODBCConnection connection = dataSource.getConnection()) {
			return toArray(connection.listTables());
		}
	}

	@Override
	public String[] listColumns(String database, String table) throws Exception {
		try (ODBCConnection connection = dataSource.getConnection()) {
			return toArray(connection.listColumns(table));
		}
	}

	private static String[] toArray(List<String> list) {
		return list.toArray(new String[0]);
	}
}
