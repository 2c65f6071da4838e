package text2barcode.datasource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Iterator;

import juno.io.IOUtils;
import juno.util.Convert;
import juno.util.Strings;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import text2barcode.utils.Log;

/**
 * This reads one sheet row by row. Column names and types are fixed from the first row when the
 * reader is built.
 */
public class ExcelReader implements DataReaderStrategy {
    // Precomputar BigDecimals para límites
    private static final BigDecimal MAX_SAFE_INTEGER = new BigDecimal("9007199254740991");
    private static final BigDecimal MIN_SAFE_INTEGER = MAX_SAFE_INTEGER.negate();
    private static final BigDecimal INT_MAX = BigDecimal.valueOf(Integer.MAX_VALUE);
    private static final BigDecimal INT_MIN = BigDecimal.valueOf(Integer.MIN_VALUE);
    private static final BigDecimal LONG_MAX = BigDecimal.valueOf(Long.MAX_VALUE);
    private static final BigDecimal LONG_MIN = BigDecimal.valueOf(Long.MIN_VALUE);

    private final InputStream sourceStream;
    public final Workbook workbook;
    public final Sheet sheet;
    public final Iterator<Row> iterator;
    public final CellValueFormatter cellValueFormatter;

    private final String[] columnNames;
    private final ColumnType[] columnTypes;
    private final int maxColumns;

    private Row currentRow;
    private boolean firstRowConsumed = false;

    /**
     * Constructor con injeccion de configuracion.
     */
    public ExcelReader(InputStream sourceStream, Builder config) throws IOException {
        Log.d("ExcelReader.open: " + config);
        this.sourceStream = sourceStream;

        // Crear workbook y obtener hoja segun config
        this.workbook = WorkbookFactory.create(sourceStream);
        this.sheet = getSheet(workbook, config);
        this.iterator = sheet.iterator();

        this.cellValueFormatter = config.cellValueFormatter;

        // Inicializar nombres de columna y tipos
        Row firstRow = iterator.hasNext() ? iterator.next() : null;
        if (firstRow != null) {
            // getLastCellNum is one past the last cell index, so it works as a column count,
            // including leading gaps. Column types are taken from this first row in both branches.
            maxColumns = firstRow.getLastCellNum();
            columnTypes = new ColumnType[maxColumns];

            if (config.withFirstRecordAsHeader) {
                // Usar primera fila como nombres de columna y omitirla en los datos
                String[] names = new String[maxColumns];
                for (int i = 0; i < maxColumns; i++) {
                    // CREATE_NULL_AS_BLANK turns gaps into BLANK cells, so headers become "" and
                    // never null.
                    Cell cell = firstRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                    names[i] = cellValueFormatter.format(cell);
                    columnTypes[i] = detectDataType(cell);
                }
                this.columnNames = names;

                currentRow = null; // Fila de encabezados consumida
                firstRowConsumed = true;

            } else {
                // Generar nombres automáticos de columna, primera fila no consumida como
                // encabezado
                columnNames = AlphabetIndexer.generateHeaders(maxColumns);
                for (int i = 0; i < maxColumns; i++) {
                    // Missing cells arrive as BLANK, which detectDataType maps to STRING, not
                    // UNKNOWN.
                    Cell cell = firstRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                    columnTypes[i] = detectDataType(cell);
                }

                currentRow = firstRow; // Incluir primera fila como dato
                firstRowConsumed = false;
            }

        } else {
            // Hoja vacia
            maxColumns = -1;
            columnNames = new String[0];
            columnTypes = new ColumnType[0];
            currentRow = null;
            firstRowConsumed = true;
        }
    }

    /**
     * Obtiene la hoja segun la configuracion.
     * Prioridad: sheetName > sheetIndex (que por defecto es 0) > primera hoja.
     *
     * @throws IllegalArgumentException si sheetName o sheetIndex no existen.
     */
    private static Sheet getSheet(Workbook workbook, Builder config) {
        Sheet resolved;

        if (config.sheetName != null) {
            resolved = workbook.getSheet(config.sheetName);
            if (resolved == null) {
                throw new IllegalArgumentException("No existe la hoja: " + config.sheetName);
            }
        } else {
            // sheetIndex is null only when sheetName was set, and then this branch is not reached.
            int idx = (config.sheetIndex != null) ? config.sheetIndex : 0;
            int count = workbook.getNumberOfSheets();
            // The index is checked here so that a bad index gives this message instead of the
            // library's exception.
            if (idx < 0 || idx >= count) {
                throw new IllegalArgumentException(
                        "sheetIndex fuera de rango: " + idx + " (sheets=" + count + ")");
            }
            resolved = workbook.getSheetAt(idx);
        }

        return resolved;
    }

    // DataReader
    // =======================================================
    @Override
    public void close() throws IOException {
        // The workbook is closed first, and then the stream. Errors while closing the stream are
        // swallowed.
        workbook.close();
        IOUtils.closeQuietly(sourceStream);
    }

    // DataReaderStrategy
    // ===========================================================================-
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            // Matching is exact and case-sensitive, and the first column wins if names repeat. A
            // null columnName throws a NullPointerException.
            if (columnName.equals(columnNames[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return columnNames[columnIndex];
    }

    @Override
    public ColumnType getColumnType(int column) {
        if (column < 0 || column >= columnTypes.length) {
            return ColumnType.UNKNOWN;
        }
        return columnTypes[column];
    }

    @Override
    public boolean next() {
        // Without a header row, the row read in the constructor is handed out first, before the
        // iterator advances.
        if (!firstRowConsumed && currentRow != null) {
            // Primera llamada a next(), usar fila actual como dato
            firstRowConsumed = true;
            return true;
        }

        // Subsecuentes llamadas, iterar siguiente fila
        if (iterator.hasNext()) {
            // Rows come from the sheet iterator, which yields only physically present rows, so
            // blank rows in between are skipped.
            currentRow = iterator.next();
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(int index) {
        // Calling getValue before the first successful next() throws here.
        checkValuesNotNull();
        // Indexes past the last cell of this row yield "" instead of throwing.
        Cell cell = currentRow.getCell(index, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        return cellValueFormatter.getValue(cell);
    }

    @Override
    public Object getValue(String columnName) {
        int index = getColumnIndex(columnName);
        // Unknown names fail loudly instead of returning a blank value.
        if (index == -1) {
            throw new IllegalArgumentException("Column not found: " + columnName);
        }
        return getValue(index);
    }

    private void checkValuesNotNull() {
        if (this.currentRow == null) {
            throw new NullPointerException("Values cannot be null");
        }
    }

    // Helpers
    // ==============================================================================
    public static class CellValueFormatter {

        public Object getValue(Cell celda, CellType tipo) {
            switch (tipo) {
                case STRING:
                    return celda.getStringCellValue();
                case NUMERIC:
                    // Date-formatted numerics return a java.util.Date, so callers get either a
                    // Date or a String for NUMERIC cells.
                    if (DateUtil.isCellDateFormatted(celda)) {
                        return celda.getDateCellValue();
                    }
                    // BigDecimal.valueOf takes the double's shortest decimal form, and
                    // toPlainString avoids exponent notation: 12345.0 gives "12345" and 19.99
                    // gives "19.99".
                    return BigDecimal.valueOf(celda.getNumericCellValue()).stripTrailingZeros().toPlainString();
                case BOOLEAN:
                    return celda.getBooleanCellValue();
                case FORMULA:
                    // This uses the cached result from the file and does no evaluation here. The
                    // cached type is never FORMULA, so the recursion stops after one step.
                    return getValue(celda, celda.getCachedFormulaResultType());
                case BLANK:
                    return "";
                case ERROR:
                    return "<ERROR>";
                case _NONE:
                    return "<NONE>";
                default:
                    return "";
            }
        }

        /**
         * Null cells read as "", the same as blank ones.
         */
        public Object getValue(Cell celda) {
            if (celda == null) {
                return "";
            }

            return getValue(celda, celda.getCellType());
        }

        public String format(Cell celda) {
            Object value = getValue(celda);
            // The formatter methods can be overridden, so a null value is still mapped to "" here.
            if (value == null) {
                return "";
            }
            return value.toString();
        }

    }

    /**
     * The type comes from a single sample cell. Unlisted cell kinds, such as BLANK or ERROR, fall
     * back to STRING.
     */
    private ColumnType detectDataType(Cell cell) {
        if (cell == null) {
            return ColumnType.UNKNOWN;
        }

        CellType type = cell.getCellType();
        switch (type) {
            case STRING:
                return ColumnType.STRING;

            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return ColumnType.DATE;
                }
                double num = cell.getNumericCellValue();
                return detectNumericType(num);

            case BOOLEAN:
                return ColumnType.BOOLEAN;

            case FORMULA:
                return detectDataTypeFromFormula(cell);

            default:
                return ColumnType.STRING; // fallback
        }
    }

    /**
     * Detecta el tipo de datos de una celda con fórmula evaluándola
     * y considerando el resultado como tipo de la celda.
     *
     * @param cell celda con fórmula
     * @return tipo de dato detectado
     */
    private ColumnType detectDataTypeFromFormula(Cell cell) {
        try {
            cell.getCachedFormulaResultType();

            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            // evaluateInCell replaces the formula in this workbook cell with its computed value,
            // so the in-memory sheet is changed. Any evaluation failure maps the column to
            // UNKNOWN.
            Cell fake = evaluator.evaluateInCell(cell);
            return detectDataType(fake);

        } catch (Exception e) {
            return ColumnType.UNKNOWN;
        }
    }

    public static ColumnType detectNumericType(double num) {
        // NaN and infinities have no BigDecimal form, so they are reported as STRING before the
        // conversion.
        if (Double.isNaN(num) || Double.isInfinite(num)) {
            return ColumnType.STRING;
        }

        // valueOf goes through the double's decimal string, so whole numbers strip to scale 0 or
        // less. For example, 3.0 becomes 3 (INTEGER), 2.5 keeps scale 1 (REAL), and 1.0E10 becomes
        // 1E+10 (scale -10, integer).
        BigDecimal bd = BigDecimal.valueOf(num);
        boolean isExactInteger = bd.stripTrailingZeros().scale() <= 0;
        if (!isExactInteger) {
            return ColumnType.REAL;
        }

        bd.abs();
        // Whole numbers within the int range are INTEGER. For example, 2147483647 is INTEGER and
        // 2147483648 is LONG.
        if (bd.compareTo(INT_MIN) >= 0 && bd.compareTo(INT_MAX) <= 0) {
            return ColumnType.INTEGER;
        }

        boolean withinLongRange = bd.compareTo(LONG_MIN) >= 0 && bd.compareTo(LONG_MAX) <= 0;
        // LONG also requires the value to fit within ±(2^53 - 1). For example, 9007199254740992 or
        // 1e16 falls back to STRING to keep the exact value.
        boolean withinSafeInteger = bd.compareTo(MIN_SAFE_INTEGER) >= 0 && bd.compareTo(MAX_SAFE_INTEGER) <= 0;
        if (withinLongRange && withinSafeInteger) {
            return ColumnType.LONG;
        }

        // Muy grande, preservar el valor exacto
        return ColumnType.STRING;
    }

    // BUILDER ================================================

    /**
     * Builder para configurar ExcelReader.
     * <p>
     * La hoja por defecto es la primera. Se puede cambiar con {@link #sheetName(String)}
     * o {@link #sheetIndex(int)}. Si se configuran ambas, prevalece la última.
     */
    public static class Builder {
        boolean withFirstRecordAsHeader;
        CellValueFormatter cellValueFormatter;
        Integer sheetIndex = 0;
        String sheetName = null;

        /**
         * Indica si la primera fila del Excel se usará como nombres de columna.
         */
        public Builder firstRecordAsHeader(boolean b) {
            this.withFirstRecordAsHeader = b;
            return this;
        }

        /**
         * Formateador personalizado para obtener valores de celda.
         */
        public Builder cellValueFormatter(CellValueFormatter cellValueFormatter) {
            this.cellValueFormatter = cellValueFormatter;
            return this;
        }

        /**
         * Define la hoja por nombre (reemplaza el índice).
         *
         * @param name nombre de la hoja
         * @return builder
         */
        public Builder sheetName(String name) {
            // The name and the index are mutually exclusive, so the last setter called decides the
            // sheet.
            this.sheetName = name;
            this.sheetIndex = null;
            return this;
        }

        /**
         * Define la hoja por índice (0-based).
         *
         * @param index índice de la hoja
         * @return builder
         */
        public Builder sheetIndex(int index) {
            this.sheetIndex = index;
            this.sheetName = null;
            return this;
        }

        /**
         * Crea un lector desde un {@link InputStream}.
         * <p>
         * Si la creación falla, el caller mantiene la responsabilidad de cerrar el {@link InputStream}.
         *
         * @param inputStream flujo del Excel
         * @return instancia lista para usar
         * @throws IOException si no se puede abrir/leer el Excel
         */
        public ExcelReader from(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                throw new IllegalArgumentException("InputStream es null");
            }
            // The default formatter must be set before build, because the constructor dereferences
            // it.
            prepareDefaults();
            return build(inputStream, false, "InputStream", null);
        }

        /**
         * Abre un archivo Excel desde un {@link File}.
         *
         * @param file archivo de entrada
         * @return instancia lista para usar
         * @throws IOException si no se puede abrir/leer el Excel
         * @throws IllegalArgumentException si file es null o no existe
         */
        public ExcelReader open(File file) throws IOException {
            if (file == null) {
                throw new IllegalArgumentException("El archivo Excel es null");
            }
            if (!file.exists()) {
                throw new IllegalArgumentException("No existe el archivo: " + file.getAbsolutePath());
            }
            prepareDefaults();

            // This stream is owned by the reader. It is closed by close(), or in build if
            // construction fails.
            InputStream is = Files.newInputStream(file.toPath());
            return build(is, true, "File", file.getAbsolutePath());
        }

        /**
         * Abre un archivo Excel desde una ruta.
         *
         * @param path ruta del archivo
         * @return instancia lista para usar
         * @throws IOException si no se puede abrir/leer el Excel
         * @throws IllegalArgumentException si path es null/vacío
         */
        public ExcelReader open(String path) throws IOException {
            if (path == null || path.trim().isEmpty()) {
                throw new IllegalArgumentException("path es null/vacío");
            }
            return open(new File(path));
        }

        private void prepareDefaults() {
            if (cellValueFormatter == null) {
                cellValueFormatter = new CellValueFormatter();
            }
            // This restores the first sheet as the default if neither the name nor the index is
            // set.
            if (sheetIndex == null && sheetName == null) {
                sheetIndex = 0;
            }
        }

        private ExcelReader build(InputStream is, boolean closeStreamOnClose, String sourceType, String sourceValue)
                throws IOException {
            try {
                return new ExcelReader(is, this);
            } catch (Exception e) {
                // Only streams opened by the Builder are closed here. A stream passed to from()
                // stays the caller's to close.
                if (closeStreamOnClose) {
                    IOUtils.closeQuietly(is);
                }
                // Propagar como IOException con contexto claro
                throw new IOException(buildMessage(sourceType, sourceValue, e), e);
            }
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "withFirstRecordAsHeader=" + withFirstRecordAsHeader +
                    ", sheetName=" + sheetName +
                    ", sheetIndex=" + sheetIndex +
                    ", cellValueFormatter=" + (cellValueFormatter != null ? cellValueFormatter.getClass().getSimpleName() : "null") +
                    '}';
        }
    }

    private static String buildMessage(String sourceType, String sourceValue, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("No se pudo crear ExcelReader desde ").append(sourceType);
        if (sourceValue != null) {
            sb.append(" (").append(sourceValue).append(")");
        }
        sb.append(". ");

        // IllegalArgumentException messages are already in plain language, so they are appended
        // without a category prefix.
        if (e instanceof IllegalArgumentException) {
            sb.append("Detalle: ").append(e.getMessage());
        } else if (e instanceof IOException) {
            sb.append("Error de I/O. Detalle: ").append(e.getMessage());
        } else if (e instanceof InvalidFormatException) {
            sb.append("Formato inválido de Excel. Detalle: ").append(e.getMessage());
        } else {
            sb.append("Error inesperado. Detalle: ")
                    .append(e.getClass().getSimpleName()).append(": ").append(e.getMessage());
        }

        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        String file = "C:\\data\\sample-user\\samples\\reporte de pedidos.xlsx";
        try (DataReaderStrategy dataReader = new ExcelReader.Builder().sheetName("OrderReport")
                .firstRecordAsHeader(true).open(
                        "C:\\data\\sample-user\\samples\\reporte de pedidos.xlsx")) {
            String[] headers = dataReader.getColumnNames();
            System.out.println(Strings.join(headers, " | "));
            // The type line lines up with the headers above, one entry per column.
            for (int i = 0; i < dataReader.getColumnCount(); i++) {
                if (i > 0) {
                    System.out.print(" | ");
                }
                System.out.print(dataReader.getColumnType(i));
            }
            System.out.println();

            int rows = 0;
            while (dataReader.next()) {
                Object[] row = dataReader.getRow();
                // The Java classes of the first data row are printed once, to show what getValue
                // returns for each column.
                if (rows == 0) {
                    for (Object value : row) {
                        System.out.print(String.valueOf(value != null ? value.getClass() : null) + ",");
                    }
                    System.out.println();
                }
                System.out.println(Strings.join(row, " | ", value -> {
                    String str = Convert.toString(value);
                    return !str.isEmpty() ? str : "___";
                }));
                rows++;
            }
            System.out.println("rows: " + rows);
        }
    }
}
