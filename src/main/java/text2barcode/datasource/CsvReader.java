/*
 * Wraps a Commons CSV parser and reads the first record at construction: with firstRecordAsHeader
 * its trimmed values become the column names, otherwise the columns are named A, B, C... and the
 * record is held so the first next call returns it as data. next then moves through the remaining
 * records, and getValue reads the one last returned. The Builder collects the format settings and
 * opens a file with them; the reader owns the parser and close releases it.
 */
package text2barcode.datasource;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Lee un archivo CSV fila por fila. Las columnas se fijan con el primer registro: sus valores si es
 * encabezado, si no A, B, C...
 */
public class CsvReader implements DataReaderStrategy {

    private final CSVParser parser;
    private final Iterator<CSVRecord> iterator;
    private final String[] columnNames;
    /**
     * Held only when the first record is data; cleared once next has returned it.
     */
    private CSVRecord firstRecord;
    private CSVRecord current;

    private CsvReader(CSVParser parser, boolean firstRecordAsHeader) {
        this.parser = parser;
        this.iterator = parser.iterator();
        CSVRecord first = iterator.hasNext() ? iterator.next() : null;
        if (first == null) {
            // An empty file gives no columns, and next returns false at once.
            columnNames = new String[0];
        } else if (firstRecordAsHeader) {
            columnNames = first.values();
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = columnNames[i].trim();
            }
        } else {
            // The width comes from the first record: three cells give A, B, C, and cells past the
            // third in later rows have no name.
            columnNames = AlphabetIndexer.generateHeaders(first.size());
            firstRecord = first;
        }
    }

    @Override
    public void close() throws IOException {
        parser.close();
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * CSV holds only text.
     */
    @Override
    public ColumnType getColumnType(int index) {
        return ColumnType.STRING;
    }

    @Override
    public boolean next() {
        if (firstRecord != null) {
            current = firstRecord;
            firstRecord = null;
            return true;
        }
        // After the last record current becomes null, and getValue then throws.
        current = iterator.hasNext() ? iterator.next() : null;
        return current != null;
    }

    /**
     * The value of the current row; "" for a column the row does not reach.
     */
    @Override
    public String getValue(int columnIndex) {
        if (current == null) {
            throw new IllegalStateException("No current row");
        }
        // A short row reads as empty instead of failing: in a row of two cells, index 4 gives "".
        return columnIndex >= 0 && columnIndex < current.size() ? current.get(columnIndex) : "";
    }

    public static class Builder {

        String delimiter = ",";
        Charset charset = StandardCharsets.UTF_8;
        boolean firstRecordAsHeader = true;
        boolean ignoreEmptyLines = true;

        public Builder delimiter(String delimiter) {
            this.delimiter = delimiter;
            return this;
        }

        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Builder firstRecordAsHeader(boolean firstRecordAsHeader) {
            this.firstRecordAsHeader = firstRecordAsHeader;
            return this;
        }

        public Builder ignoreEmptyLines(boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        public CsvReader open(File file) throws IOException {
            Reader reader = Files.newBufferedReader(file.toPath(), charset);
            // A null or empty delimiter falls back to a comma.
            CSVFormat format = CSVFormat.DEFAULT.builder()
                    .setDelimiter(delimiter == null || delimiter.isEmpty() ? "," : delimiter)
                    .setIgnoreEmptyLines(ignoreEmptyLines)
                    .build();
            return new CsvReader(CSVParser.parse(reader, format), firstRecordAsHeader);
        }

        public CsvReader open(String path) throws IOException {
            return open(new File(path));
        }
    }
}
