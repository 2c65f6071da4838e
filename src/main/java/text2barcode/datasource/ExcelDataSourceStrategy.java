/*
 * Treats a directory of spreadsheets as a data source: each .xlsx or .xls file is a database, each
 * sheet is a table, and each sheet's first row supplies the columns. Every lookup opens the
 * workbook with POI and closes it through try-with-resources, so no handle outlives a call. The
 * Builder's header flag and cell formatter decide whether columns get letter names or the header
 * cells' text.
 */
package text2barcode.datasource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelDataSourceStrategy implements DataSourceStrategy {
	private final File directory;
	private final ExcelReader.Builder config;

	public ExcelDataSourceStrategy(File directory, ExcelReader.Builder config) {
		this.directory = directory;
		this.config = config;
	}

	public ExcelDataSourceStrategy(String directory, ExcelReader.Builder config) {
		this(new File(directory), config);
	}

	public ExcelDataSourceStrategy(File directory) {
		this(directory, new ExcelReader.Builder());
	}

	public ExcelDataSourceStrategy(String directory) {
		this(new File(directory), new ExcelReader.Builder());
	}

	@Override
	public String[] listDatabases() {
		// The suffix test ignores case, so Labels.XLSX is listed. File.list gives null when the
		// path is not a readable directory, and that becomes an empty array.
		String[] files = directory.list((dir, name) ->
			name.toLowerCase().endsWith(".xlsx") || name.toLowerCase().endsWith(".xls"));
		return files != null ? files : new String[0];
	}

	@Override
	public String[] listTables(String database) throws IOException {
		File excelFile = new File(directory, database);
		if (!excelFile.exists()) {
			throw new IOException("Database not found: " + database);
		}

		try (Workbook workbook = WorkbookFactory.create(excelFile)) {
			int numberOfSheets = workbook.getNumberOfSheets();
			String[] sheetNames = new String[numberOfSheets];
			for (int i = 0; i < numberOfSheets; i++) {
				// Sheet names come back in workbook index order.
				sheetNames[i] = workbook.getSheetName(i);
			}
			return sheetNames;
		}
	}

	@Override
	public String[] listColumns(String database, String table) throws IOException {
		File excelFile = new File(directory, database);
		if (!excelFile.exists()) {
			throw new IOException("Database not found: " + database);
		}

		try (Workbook workbook = WorkbookFactory.create(excelFile)) {
			Sheet sheet = workbook.getSheet(table);
			if (sheet == null) {
				throw new IllegalArgumentException("Sheet not found: " + table);
			}

			Row headerRow = null;
			if (config.withFirstRecordAsHeader == false) {
				headerRow = sheet.getRow(sheet.getFirstRowNum());
				// Without a header, only the width of the first row is used. POI's getLastCellNum
				// is one past the last cell index, so a row with cells in A to C gives three
				// names.
				int maxColumns = headerRow != null ? (int) headerRow.getLastCellNum() : 0;
				return AlphabetIndexer.generateHeaders(maxColumns); // A, B, C, ...
			} else {
				headerRow = sheet.getRow(sheet.getFirstRowNum());
				if (headerRow == null) return new String[0];

				int maxColumns = headerRow.getLastCellNum();
				List<String> columns = new ArrayList<>(maxColumns);
				for (int i = 0; i < maxColumns; i++) {
					// Gaps in the header row become blank cells instead of null, so the formatter
					// always gets a cell, and a blank third header cell is named Column3.
					Cell cell = headerRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					String value = config.cellValueFormatter.format(cell);
					columns.add(value.isEmpty() ? "Column" + (i + 1) : value);				
				}

				return columns.toArray(new String[0]);
			}
		}
	}


	public static void main(String[] args) throws IOException {
		// Sample run that prints each workbook, its sheets and their header columns as an indented
		// tree.
		String directory = "C:\\data\\samples\\labels";
		
		ExcelReader.Builder config = new ExcelReader.Builder()
			.firstRecordAsHeader(true);
		
		ExcelDataSourceStrategy dataSource = new ExcelDataSourceStrategy(directory, config);
		
		String[] databaseNames = dataSource.listDatabases();
		for (String databaseName : databaseNames) {
			System.out.println("database:" + databaseName);
			
			String[] tables = dataSource.listTables(databaseName);
			for (String table : tables) {
				System.out.println("\ttable:" + table);
				
				String[] columns = dataSource.listColumns(databaseName, table);
				for (String column : columns) {
					System.out.println("\t\tcolumn:" + column);
				}
			}
		}
	}
}
