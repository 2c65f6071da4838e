/*
 * Treats each .csv or .txt file in a folder, matched without regard to case, as a database holding
 * one table named like the file; its columns come from opening it with the shared Builder
 * settings.
 */
package text2barcode.datasource;

import java.io.File;
import java.io.IOException;

/**
 * Una carpeta de archivos CSV: cada archivo es una base de datos con una sola tabla, él mismo.
 */
public class CsvDataSourceStrategy implements DataSourceStrategy {

	private final File directory;
	private final CsvReader.Builder config;

	public CsvDataSourceStrategy(File directory, CsvReader.Builder config) {
		this.directory = directory;
		this.config = config;
	}

	@Override
	public String[] listDatabases() {
		String[] files = directory.list((dir, name) -> name.toLowerCase().endsWith(".csv") || name.toLowerCase().endsWith(".txt"));
		// File.list gives null when the folder is missing or unreadable; an empty list is returned
		// instead.
		return files != null ? files : new String[0];
	}

	@Override
	public String[] listTables(String database) throws IOException {
		if (!new File(directory, database).exists()) {
			throw new IOException("Database not found: " + database);
		}
		return new String[]{database};
	}

	@Override
	public String[] listColumns(String database, String table) throws IOException {
		try (CsvReader reader = config.open(new File(directory, database))) {
			return reader.getColumnNames();
		}
	}
}
