package text2barcode.datasource;

public interface DataSourceStrategy {
	// Lists database names (files, logical names)
	String[] listDatabases() throws Exception;

	// Lists table names in a given database
	String[] listTables(String database) throws Exception;

	// Lists column names in a given table
	String[] listColumns(String database, String table) throws Exception;
}
