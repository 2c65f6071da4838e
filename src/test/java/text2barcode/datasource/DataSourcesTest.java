/*
 * Checks the label data sources end to end: CSV, Excel, SQLite and ODBC sources described by a
 * DatabaseConfig are listed, read row by row through a DataReaderStrategy and turned into label
 * code, and the setup wizard and the query rules are driven the way a user would drive them. Each
 * test writes its own files into a temporary folder. Tests that open the query-parameter dialog
 * run the query on a pool thread and answer the dialog from the test thread. The free-print
 * counter is reset before every test so that labels printed in one test do not count against the
 * next.
 */
package text2barcode.datasource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import odbcbridge.ODBCDataSource;
import text2barcode.TestSupport;
import text2barcode.components.mediator.ConcreteDialog;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.DatabaseField;
import text2barcode.models.RowData;
import text2barcode.models.T2bTemplate;
import text2barcode.models.TextLabelFormat;
import text2barcode.printing.PrintUtils;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.ui.labels.CsvConfigPanel;
import text2barcode.ui.labels.DatabaseConnectionPanel;
import text2barcode.ui.labels.DatabaseFieldsPanel;
import text2barcode.ui.labels.DatabaseQueryPanel;
import text2barcode.ui.labels.DatabaseTypePanel;
import text2barcode.ui.labels.ExcelConfigPanel;
import text2barcode.ui.labels.PrintRecordsDialog;
import text2barcode.ui.labels.PrintRecordsTableModel;

class DataSourcesTest {

    /**
     * JUnit fills this with a fresh temporary folder for each test; the CSV, Excel, SQLite and
     * output files are all written there.
     */
    @TempDir
    Path dir;

    /**
     * Printing counts against the free version's label limit, so the counter starts from zero in
     * every test.
     */
    @BeforeEach
    void freePrints() throws Exception {
        TestSupport.resetFreePrints();
    }

    /**
     * Drains a reader into a list: next() advances to a row and getRow() takes it. The
     * try-with-resources closes the reader even when a read fails, so callers hand over a freshly
     * created reader and must not use it afterwards.
     */
    private static List<Object[]> rows(DataReaderStrategy reader) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        try (reader) {
            while (reader.next()) {
                rows.add(reader.getRow());
            }
        }
        return rows;
    }

    /** Answers the dialog that asks for the query parameters with the given text. */
    private static void answerParameters(String value) throws Exception {
        // Waits up to ten seconds for the modal dialog, which opens while the query runs on
        // another thread; this method must not run on the event thread, which the dialog would
        // block.
        JDialog dialog = (JDialog) TestSupport.waitWindow(w -> w instanceof JDialog && "Query parameters".equals(((JDialog) w).getTitle()), 10000);
        // The predicate accepts any text field, so this relies on the dialog holding a single
        // parameter field.
        JTextField field = TestSupport.find(dialog, JTextField.class, f -> true);
        // Swing components are changed on the event thread, and invokeAndWait ensures the text is
        // set before OK is clicked.
        SwingUtilities.invokeAndWait(() -> field.setText(value));
        TestSupport.click(dialog, "OK");
    }

    @Test
    void aCsvFileGivesItsColumnsAndRecords() throws Exception {
        File csv = dir.resolve("items.csv").toFile();
        // The blank line between the two data rows must be skipped, so three text lines give two
        // records. UTF-8 keeps the ñ intact.
        Files.writeString(csv.toPath(), "code;name;qty\nA1;Tornillo ñ;3\n\nB2;Tuerca;1\n", StandardCharsets.UTF_8);
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.CSV;
        config.filePath = csv.getPath();
        config.csvDelimiter = ";";
        // A file source has a single database and a single table, both named after the file.
        assertArrayEquals(new String[]{"items.csv"}, config.listDatabases());
        assertArrayEquals(new String[]{"items.csv"}, config.listTables("items.csv"));
        assertArrayEquals(new String[]{"code", "name", "qty"}, config.listColumns("items.csv", "items.csv"));
        // A null query means the whole CSV file is read.
        List<Object[]> rows = rows(config.createDataReader(null));
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[]{"A1", "Tornillo ñ", "3"}, rows.get(0));
        // Without a header row the columns are named A, B, C and the first row is data
        config.includeHeaderRow = false;
        // Letters replace the header names, one per column.
        assertArrayEquals(new String[]{"A", "B", "C"}, config.listColumns("items.csv", "items.csv"));
        // The header line now counts as a row, so header, A1 and B2 give three rows.
        assertEquals(3, rows(config.createDataReader(null)).size());
    }

    @Test
    void anExcelSheetGivesItsColumnsAndExactNumbers() throws Exception {
        File xlsx = dir.resolve("prices.xlsx").toFile();
        // One sheet with a header row and a single data row that holds the double 19.99.
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sheet = book.createSheet("Precios");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("code");
            header.createCell(1).setCellValue("price");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("A1");
            row.createCell(1).setCellValue(19.99);
            book.write(out);
        }
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.EXCEL;
        config.filePath = xlsx.getPath();
        // For Excel, the tables are the sheet names.
        assertArrayEquals(new String[]{"Precios"}, config.listTables("prices.xlsx"));
        assertArrayEquals(new String[]{"code", "price"}, config.listColumns("prices.xlsx", "Precios"));
        List<Object[]> rows = rows(config.createDataReader(null));
        // The number comes back as the text "19.99", not as a double with extra rounding digits,
        // and data starts after the header row.
        assertArrayEquals(new Object[]{"A1", "19.99"}, rows.get(0));
    }

    private File sqlite() throws Exception {
        // Builds a SQLite file with mixed column types, in the temporary folder so each test gets
        // its own copy.
        File db = dir.resolve("shop.sqlite").toFile();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE items (code TEXT, name TEXT, price REAL, qty INTEGER)");
            // Row C3 has a NULL name and a whole 10 in the REAL price column; the formatting below
            // must still give it two decimals.
            s.execute("INSERT INTO items VALUES ('A1', 'Tornillo', 1234.5, 2), ('B2', 'Tuerca', 2.25, 1), ('C3', NULL, 10, 1)");
        }
        return db;
    }

    @Test
    void aSqliteQueryWithAParameterFillsAndPrintsTheLabels() throws Exception {
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.SQLITE;
        config.filePath = sqlite().getPath();
        // A SQLite file has no database names, so null is passed.
        assertArrayEquals(new String[]{"items"}, config.listTables(null));
        assertArrayEquals(new String[]{"code", "name", "price", "qty"}, config.listColumns(null, "items"));

        // prepareDataReader blocks while it asks for :min in a modal dialog, so it runs on a pool
        // thread while answerParameters replies from here. Checked exceptions are wrapped because
        // supplyAsync takes no throwing lambda.
        CompletableFuture<DataReaderStrategy> query = CompletableFuture.supplyAsync(() -> {
            try {
                return config.prepareDataReader("SELECT * FROM items WHERE qty >= :min ORDER BY code");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // With min = 1, all three rows match (qty 2, 1 and 1), in code order.
        answerParameters("1");
        DataReaderStrategy reader = query.get();
        // setDatabaseFields is called once a row is current. The do-while below then records that
        // first row instead of skipping it with another next().
        assertTrue(reader.next());
        config.setDatabaseFields(reader);
        List<RowData> records = new ArrayList<>();
        do {
            // Column 3 is qty, and its number becomes each record's copies: A1 gets 2, while B2
            // and C3 get 1. Without that column, every record would print once.
            records.add(new RowData(reader.getRow(), reader.getColumnName(3) != null ? ((Number) reader.getValue(3)).intValue() : 1));
        } while (reader.next());
        reader.close();
        // price was declared REAL, and the field type follows that column.
        assertEquals(ColumnType.REAL, config.databaseFields.get(2).type);

        // The field formatting of DatabaseFieldsPanel: decimals with "," and groups with "."
        DatabaseField price = config.databaseFields.get(2);
        price.decimalSeparator = ",";
        price.groupSeparator = ".";
        price.numberOfDecimals = 2;
        DatabaseField name = config.databaseFields.get(1);
        // Used when the value is null, as in C3's name.
        name.defaultString = "SIN NOMBRE";

        // As PrintRecordsDialog does: each record times its copies, then the pallet label (five
        // labels, the free version's limit)
        StringBuilder labels = new StringBuilder();
        for (RowData record : records) {
            // fillLabelCode replaces each %field% with the record's value, formatted by its
            // DatabaseField; for A1, 1234.5 becomes 1.234,50.
            String code = DatabaseField.fillLabelCode("^XA^FD%code% %name% %price%^FS^XZ", config.databaseFields, record);
            for (int i = 0; i < record.getCopies(); i++) {
                labels.append(code).append('\n');
            }
        }
        // The pallet label adds up qty over all records: 2 + 1 + 1 = 4.
        labels.append(DatabaseField.fillPalletLabelCode("^XA^FDTotal %qty%^FS^XZ", config.databaseFields, records)).append('\n');
        File out = dir.resolve("records.prn").toFile();
        // Prints through the same compiled path as the application, into a file printer so the
        // result can be read back.
        PrintUtils.printCompiled(labels.toString(), "UTF-8", new com.dalvitro.sdk.printer.FilePrinter(out, "UTF-8"));
        String printed = Files.readString(out.toPath());
        // Splitting on the text with limit -1 and subtracting one counts its occurrences: two, one
        // for each copy of A1.
        assertEquals(2, printed.split("A1 Tornillo 1.234,50", -1).length - 1, printed);
        assertTrue(printed.contains("^FDB2 Tuerca 2,25^FS"));
        assertTrue(printed.contains("^FDC3 SIN NOMBRE 10,00^FS"));
        // qty is a number column: two decimals by default
        assertTrue(printed.contains("^FDTotal 4.00^FS"), printed);
    }

    @Test
    void anOdbcDsnListsQueriesAndTellsItsDatabase() throws Exception {
        boolean dsn;
        try {
            // Any Throwable while listing data sources, not only an exception, counts as no DSN,
            // so the test is skipped instead of failing where ODBC is not available.
            dsn = ODBCDataSource.listDataSources().contains("t2b_test");
        } catch (Throwable e) {
            dsn = false;
        }
        assumeTrue(dsn, "no ODBC DSN t2b_test (.ci/run makes it)");
        // The t2b_test DSN is expected to point at this SQLite file. The file is recreated, so
        // earlier runs leave no rows behind.
        Files.deleteIfExists(Path.of("/tmp/t2b_test_odbc.db"));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:/tmp/t2b_test_odbc.db"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE labels (code TEXT, text TEXT)");
            s.execute("INSERT INTO labels VALUES ('X1', 'Hola'), ('X2', NULL)");
        }
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.ODBC;
        // For ODBC, the databases listed are the DSN names.
        assertTrue(Arrays.asList(config.listDatabases()).contains("t2b_test"));
        config.databaseName = "t2b_test";
        // Asks the DSN which engine stands behind it, and getRealType then reports SQLITE.
        config.detectSubtypeFromODBC("t2b_test", "", "");
        assertEquals(DatabaseType.SQLITE, config.getRealType());
        assertArrayEquals(new String[]{"labels"}, config.listTables("t2b_test"));
        assertArrayEquals(new String[]{"code", "text"}, config.listColumns("t2b_test", "labels"));
        List<Object[]> rows = rows(config.createDataReader("SELECT code, text FROM labels ORDER BY code"));
        assertArrayEquals(new Object[]{"X1", "Hola"}, rows.get(0));
        // A SQL NULL comes through as Java null, not as an empty string.
        assertArrayEquals(new Object[]{"X2", null}, rows.get(1));
    }

    @Test
    void aCsvDroppedInACsvServicePrintsOneLabelPerRow() throws Exception {
        TextLabelFormat format = new TextLabelFormat();
        format.name = "csv label";
        format.code = "^XA^FD%code%-%qty%^FS^XZ";
        // The saved format is found again by its uuid through formatUid, and %code% and %qty% are
        // filled from the CSV header names.
        TextLabelFormat.dao.save(format);
        T2bTemplate template = TestSupport.fileTemplate(dir.resolve("csv.prn").toFile(), T2bTemplate.PrinterMode.NONE);
        template.filePrintMode = T2bTemplate.FilePrintMode.CSV;
        template.formatUid = format.uuid;
        File csv = dir.resolve("in.csv").toFile();
        Files.writeString(csv.toPath(), "code,qty\nA1,3\nB2,1\n", StandardCharsets.ISO_8859_1);
        // FilePrintMode.CSV makes printFile print one label per data row, each followed by a line
        // break, into csv.prn.
        new PrintContext(template).printFile(csv);
        assertEquals("^XA^FDA1-3^FS^XZ\n^XA^FDB2-1^FS^XZ\n", new String(TestSupport.printed(dir.toFile(), "csv"), StandardCharsets.UTF_8));
    }

    @Test
    void theWizardSkipsThePagesOfOtherSourcesAndFillsTheFields() throws Exception {
        File csv = dir.resolve("w.csv").toFile();
        Files.writeString(csv.toPath(), "sku,desc\nS1,Caja\n", StandardCharsets.UTF_8);
        DatabaseConfig model = new DatabaseConfig();
        model.type = DatabaseType.CSV;
        model.filePath = csv.getPath();
        // A one-element array lets the lambda on the event thread hand the dialog back to the test
        // thread.
        ConcreteDialog<DatabaseConfig>[] holder = new ConcreteDialog[1];
        // Swing components are built on the event thread. The pages are added in the order that
        // the comment below walks through.
        SwingUtilities.invokeAndWait(() -> {
            ConcreteDialog<DatabaseConfig> dialog = new ConcreteDialog<>(null, true);
            dialog.addColleague(new DatabaseTypePanel(dialog));
            dialog.addColleague(new DatabaseConnectionPanel(dialog));
            dialog.addColleague(new DatabaseQueryPanel(dialog));
            dialog.addColleague(new CsvConfigPanel(dialog));
            dialog.addColleague(new ExcelConfigPanel(dialog));
            dialog.addColleague(new DatabaseFieldsPanel(dialog));
            dialog.setTitle("Database Config");
            // The model already names a CSV file, so the wizard starts with that source chosen.
            dialog.setModel(model);
            holder[0] = dialog;
        });
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        // showDialog on this modal dialog blocks until it closes, so it runs through invokeLater
        // and its result comes back through the future, leaving the test thread free to click.
        SwingUtilities.invokeLater(() -> finished.complete(holder[0].showDialog(null)));
        // Comparing identities finds exactly this dialog among the open windows.
        Window dialog = TestSupport.waitWindow(w -> w == holder[0], 10000);
        // type -> connection -> (query skipped) CSV -> (Excel skipped) fields
        TestSupport.click(dialog, "Next >");
        // Three Next clicks reach the fields page only because the query page and the Excel page
        // are skipped for a CSV source.
        TestSupport.click(dialog, "Next >");
        TestSupport.click(dialog, "Next >");
        TestSupport.click(dialog, "Finish");
        // Finish makes showDialog return true.
        assertTrue(finished.get());
        // The fields come from the CSV header in file order, and the first data row gives each
        // field its preview value.
        assertEquals(List.of("sku", "desc"), model.databaseFields.stream().map(f -> f.name).toList());
        assertEquals("S1", model.databaseFields.get(0).valuePreview);
    }

    @Test
    void palletLabelsCountItemsAndCopiesAndDefaultEmptyFields() throws Exception {
        DatabaseField code = new DatabaseField();
        code.name = "lot";
        code.defaultString = "N/A";
        List<RowData> pallet = List.of(new RowData(new Object[]{null}, 3), new RowData(new Object[]{null}, 1));
        // writePalletLabel is private and static, so it is reached through reflection and invoked
        // with a null target.
        Method write = PrintRecordsDialog.class.getDeclaredMethod("writePalletLabel", StringBuilder.class, String.class, List.class, List.class,
                int.class, int.class, int.class, TextLabelFormat.PalletIntervalMode.class);
        write.setAccessible(true);
        StringBuilder buffer = new StringBuilder();
        // Two records with 3 and 1 copies give an %ITEM_COUNT% of 2 and a %COPY_COUNT% of 4. The
        // ints 1 and 2 show as 1/2, the null lot falls back to its default N/A, and a line break
        // ends the label.
        write.invoke(null, buffer, "%ITEM_COUNT% items %COPY_COUNT% copies %PALLET_COUNT%/%TOTAL_PALLETS% %lot%", List.of(code), pallet, 1, 2, 2,
                TextLabelFormat.PalletIntervalMode.BY_ITEMS);
        assertEquals("2 items 4 copies 1/2 N/A\n", buffer.toString());

        // The table's text form puts a Copias column before the field names and shows an empty
        // value as ___.
        PrintRecordsTableModel table = new PrintRecordsTableModel(List.of("lot", "name"));
        table.addRow(new RowData(new Object[]{"L1", ""}, 3));
        assertEquals("Copias | lot | name\n3 | L1 | ___\n", table.toString());
    }

    @Test
    void theRulesOfTypesTotalsAndQueries() throws Exception {
        // Whole numbers become INTEGER and fractions become REAL. 1e10, beyond int range, becomes
        // LONG, and 1e16, above 2^53 where doubles stop holding every whole number, becomes
        // STRING.
        assertEquals(ColumnType.INTEGER, ExcelReader.detectNumericType(3.0));
        assertEquals(ColumnType.REAL, ExcelReader.detectNumericType(2.5));
        assertEquals(ColumnType.LONG, ExcelReader.detectNumericType(1e10));
        assertEquals(ColumnType.STRING, ExcelReader.detectNumericType(1e16));
        // For numeric types, mergeValues adds the values and parses text such as "3" first (2 + 3
        // = 5); for text, it keeps the first value.
        assertEquals(5, ColumnType.mergeValues(ColumnType.INTEGER, 2, "3"));
        assertEquals(3.75, ColumnType.mergeValues(ColumnType.REAL, 1.5, 2.25));
        assertEquals("first", ColumnType.mergeValues(ColumnType.STRING, "first", "second"));
        assertEquals(42, ColumnType.convertValuePreview(ColumnType.INTEGER, "42"));
        // generateHeaders(28) names columns the way a spreadsheet does: index 25 is Z, and 26 and
        // 27 roll over to AA and AB.
        assertArrayEquals(new String[]{"A", "Z", "AA", "AB"}, new String[]{
            AlphabetIndexer.generateHeaders(28)[0], AlphabetIndexer.generateHeaders(28)[25], AlphabetIndexer.generateHeaders(28)[26], AlphabetIndexer.generateHeaders(28)[27]});

        // The word delete inside a -- comment does not reject the query, but a DELETE statement or
        // a second statement after a semicolon does.
        assertTrue(DatabaseQueryBuilder.isSafeReadOnlyQuery("SELECT * FROM items -- delete"));
        assertFalse(DatabaseQueryBuilder.isSafeReadOnlyQuery("DELETE FROM items"));
        assertFalse(DatabaseQueryBuilder.isSafeReadOnlyQuery("SELECT 1; DROP TABLE items"));
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.SQLITE;
        config.filePath = sqlite().getPath();
        // createDataReader rejects a query that is not read-only with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> config.createDataReader("UPDATE items SET qty = 0"));

        // A parameter left empty (the dialog cancelled) is replaced by nothing
        CompletableFuture<String> prepared = CompletableFuture.supplyAsync(() -> {
            try {
                // ':code' sits inside quotes and is still treated as a parameter. The call blocks
                // on the dialog, which is why it runs on a pool thread.
                return DatabaseQueryBuilder.prepareQuery("SELECT * FROM items WHERE code = ':code'");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JDialog dialog = (JDialog) TestSupport.waitWindow(w -> w instanceof JDialog && "Query parameters".equals(((JDialog) w).getTitle()), 10000);
        TestSupport.click(dialog, "Cancel");
        // Cancel leaves the parameter empty, so only the quotes remain.
        assertEquals("SELECT * FROM items WHERE code = ''", prepared.get());
        // The rejected query left databaseFields empty, and the ternary turns an empty list into
        // null for assertNull.
        assertNull(config.databaseFields.isEmpty() ? null : config.databaseFields);
    }
}
