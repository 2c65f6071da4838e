/*
 * Runs one SQL query against a JDBCDataSource and exposes its rows through DataReaderStrategy. The
 * nested Builder collects optional statement settings. It opens the connection, optionally
 * switches auto-commit, prepares and runs the statement, then hands connection, statement and
 * result set to the private constructor. The constructor caches each column's label, JDBC type and
 * mapped ColumnType in parallel arrays. Callers advance with next() and read values by zero-based
 * index or label. close() releases the result set, then the statement, then either closes the
 * connection or only restores its auto-commit mode, as the Builder decided.
 */
package text2barcode.datasource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.utils.Log;

/**
 * Every public column index here is zero-based; only calls into JDBC shift it by one.
 */
public class JDBCDataReader implements DataReaderStrategy {

    private final Connection connection;
    private final PreparedStatement statement;
    private final ResultSet resultSet;
    private final String[] columnNames;
    private final int[] jdbcTypes;
    private final ColumnType[] columnTypes;
    /**
     * Auto-commit mode the connection had before execute touched it; null when the Builder's
     * autoCommit was left unset.
     */
    private final Boolean originalAutoCommit;
    /**
     * Mode the Builder requested; execute assigns this and originalAutoCommit together, so both
     * are null or both are set.
     */
    private final Boolean appliedAutoCommit;
    private final boolean closeConnectionOnClose;

    /**
     * metaData must describe resultSet; the three arrays are filled in step, so position i names,
     * types and maps the same column in each.
     */
    private JDBCDataReader(Connection connection, PreparedStatement statement, ResultSet resultSet, ResultSetMetaData metaData, boolean closeConnectionOnClose, Boolean originalAutoCommit, Boolean appliedAutoCommit) throws SQLException {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
        this.closeConnectionOnClose = closeConnectionOnClose;
        this.originalAutoCommit = originalAutoCommit;
        this.appliedAutoCommit = appliedAutoCommit;
        int columnCount = metaData.getColumnCount();
        this.columnNames = new String[columnCount];
        this.jdbcTypes = new int[columnCount];
        this.columnTypes = new ColumnType[jdbcTypes.length];

        for (int i = 1; i <= columnCount; i++) {
            // getColumnLabel yields an SQL alias when one is given, so lookups by name match "AS"
            // aliases.
            columnNames[i - 1] = metaData.getColumnLabel(i);
            jdbcTypes[i - 1] = metaData.getColumnType(i);
            columnTypes[i - 1] = mapJdbcTypeToColumnType(jdbcTypes[i - 1]);
        }
    }

    @Override
    public void close() throws IOException {
        // Each resource is closed in its own try so a failure on one still lets the others close;
        // only the first SQLException is kept and rethrown, wrapped in IOException, and later ones
        // are dropped.
        SQLException firstError = null;
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            firstError = e;
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            if (firstError == null) {
                firstError = e;
            }
        }
        try {
            if (connection != null) {
                if (closeConnectionOnClose) {
                    connection.close();
                } else {
                    // With the connection kept open, it is handed back in the auto-commit mode it
                    // had before execute.
                    restoreConnectionState();
                }
            }
        } catch (SQLException e) {
            if (firstError == null) {
                firstError = e;
            }
        }
        if (firstError != null) {
            throw new IOException("Failed to close JDBCDataReader cleanly", firstError);
        }
    }

    /**
     * Returns early when no autoCommit was requested. Example: original true, applied false, so
     * the open transaction is rolled back, getAutoCommit() reads false, and setAutoCommit(true)
     * restores the mode.
     */
    private void restoreConnectionState() throws SQLException {
        if (appliedAutoCommit == null || originalAutoCommit == null) {
            return;
        }
        if (!appliedAutoCommit) {
            connection.rollback();
        }
        if (connection.getAutoCommit() != originalAutoCommit) {
            connection.setAutoCommit(originalAutoCommit);
        }
    }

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
        // Exact, case-sensitive match; with duplicate labels the first wins, an absent label gives
        // -1, and a null name throws NullPointerException.
        for (int i = 0; i < this.columnNames.length; i++) {
            if (columnName.equals(this.columnNames[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An out-of-range index yields null instead of throwing.
        return columnIndex >= 0 && columnIndex < columnNames.length ? columnNames[columnIndex] : null;
    }

    @Override
    public ColumnType getColumnType(int column) {
        // An out-of-range index yields UNKNOWN instead of throwing.
        return (column >= 0 && column < columnTypes.length) ? columnTypes[column] : ColumnType.UNKNOWN;
    }

    @Override
    public boolean next() throws Exception {
        // The cursor starts before the first row, so this must return true before any getValue
        // call.
        return resultSet.next();
    }

    @Override
    public Object getValue(int index) {
        try {
            // SQLException is wrapped unchecked; an out-of-range index fails earlier with
            // ArrayIndexOutOfBoundsException from the jdbcTypes lookup.
            return getTypedValue(index);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to get value at index " + index, e);
        }
    }

    @Override
    public Object getValue(String columnName) {
        int index = getColumnIndex(columnName);
        // Unlike getColumnIndex, an unknown label throws here rather than returning a marker.
        if (index < 0) {
            throw new RuntimeException("Column not found: " + columnName);
        }
        return getValue(index);
    }

    private Object getTypedValue(int index) throws SQLException {
        // Example: index 0 reads JDBC column 1.
        int jdbcIndex = index + 1;
        int jdbcType = jdbcTypes[index];

        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                // Primitive getters return false or 0 for SQL NULL, so wasNull must be checked
                // right after the read. Example: a NULL INTEGER gives getInt 0, wasNull true, and
                // the result is null rather than 0.
                boolean booleanValue = resultSet.getBoolean(jdbcIndex);
                return resultSet.wasNull() ? null : Boolean.valueOf(booleanValue);

            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                int intValue = resultSet.getInt(jdbcIndex);
                return resultSet.wasNull() ? null : Integer.valueOf(intValue);

            case Types.BIGINT:
                long longValue = resultSet.getLong(jdbcIndex);
                return resultSet.wasNull() ? null : Long.valueOf(longValue);

            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                double doubleValue = resultSet.getDouble(jdbcIndex);
                return resultSet.wasNull() ? null : Double.valueOf(doubleValue);

            case Types.DECIMAL:
            case Types.NUMERIC:
                // Object-returning getters such as getBigDecimal, getBytes and getString already
                // give null for SQL NULL, so these branches skip wasNull.
                return resultSet.getBigDecimal(jdbcIndex);

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return resultSet.getBytes(jdbcIndex);

            case Types.CHAR:
            case Types.NCHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return resultSet.getString(jdbcIndex);

            case Types.DATE:
                return resultSet.getDate(jdbcIndex);

            case Types.TIME:
            // Zoned time and timestamp types are still read as java.sql.Time and Timestamp values.
            case Types.TIME_WITH_TIMEZONE:
                return resultSet.getTime(jdbcIndex);

            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return resultSet.getTimestamp(jdbcIndex);

            default:
                // Any other type is returned as whatever class the driver picks.
                return resultSet.getObject(jdbcIndex);
        }
    }

    /**
     * Coarse mapping used only for getColumnType. DECIMAL and NUMERIC report REAL although
     * getTypedValue returns BigDecimal for them, and every time and timestamp type reports DATE.
     */
    private static ColumnType mapJdbcTypeToColumnType(int jdbcType) {
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return ColumnType.BOOLEAN;

            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return ColumnType.INTEGER;

            case Types.BIGINT:
                return ColumnType.LONG;

            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return ColumnType.REAL;

            case Types.DATE:
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return ColumnType.DATE;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return ColumnType.BLOB;

            case Types.CHAR:
            case Types.NCHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return ColumnType.STRING;

            default:
                return ColumnType.UNKNOWN;
        }
    }

    /**
     * A null Integer or Boolean field means the driver default is left untouched. Defaults are
     * forward-only, read-only, closing the connection on close, and logging the query.
     */
    public static final class Builder {

        public Integer maxRows;
        public Integer fetchSize;
        public Integer queryTimeoutSeconds;
        public Boolean autoCommit;
        public int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
        public int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
        public Boolean escapeProcessing;
        public boolean closeConnectionOnClose = true;
        public boolean logQuery = true;

        /**
         * Zero and negatives are rejected; null passes and clears the setting back to the driver
         * default.
         */
        public Builder maxRows(Integer value) {
            validatePositive(value, "maxRows");
            this.maxRows = value;
            return this;
        }

        public Builder fetchSize(Integer value) {
            validatePositive(value, "fetchSize");
            this.fetchSize = value;
            return this;
        }

        public Builder queryTimeoutSeconds(Integer value) {
            validatePositive(value, "queryTimeoutSeconds");
            this.queryTimeoutSeconds = value;
            return this;
        }

        public Builder autoCommit(Boolean value) {
            this.autoCommit = value;
            return this;
        }

        public Builder forwardOnly() {
            this.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
            return this;
        }

        public Builder scrollInsensitive() {
            this.resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
            return this;
        }

        public Builder scrollSensitive() {
            this.resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
            return this;
        }

        public Builder readOnly() {
            this.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
            return this;
        }

        public Builder updatable() {
            this.resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
            return this;
        }

        public Builder escapeProcessing(Boolean value) {
            this.escapeProcessing = value;
            return this;
        }

        public Builder closeConnectionOnClose(boolean value) {
            this.closeConnectionOnClose = value;
            return this;
        }

        /**
         * Same as closeConnectionOnClose(false): close() then only restores auto-commit state.
         */
        public Builder keepConnectionOpen() {
            this.closeConnectionOnClose = false;
            return this;
        }

        public Builder logQuery(boolean value) {
            this.logQuery = value;
            return this;
        }

        /**
         * Auto-commit is switched before the statement is prepared, and statement options are
         * applied before executeQuery. On any SQLException the opened resources are closed in
         * reverse order and the original exception is rethrown. That path closes the connection
         * whatever closeConnectionOnClose says.
         */
        public JDBCDataReader execute(JDBCDataSource dsConfig, String sql) throws SQLException {
            Objects.requireNonNull(dsConfig, "dsConfig is null");
            Objects.requireNonNull(sql, "sql is null");
            Connection connection = null;
            PreparedStatement statement = null;
            ResultSet resultSet = null;
            Boolean originalAutoCommit = null;
            Boolean appliedAutoCommit = null;
            try {
                connection = dsConfig.getConnection();
                if (autoCommit != null) {
                    // The prior mode is recorded only when a mode was requested, which is what
                    // later tells restoreConnectionState whether there is anything to undo.
                    originalAutoCommit = connection.getAutoCommit();
                    if (originalAutoCommit != autoCommit) {
                        connection.setAutoCommit(autoCommit);
                    }
                    // Recorded even when no change was needed, so a requested false still triggers
                    // the rollback on close.
                    appliedAutoCommit = autoCommit;
                }
                statement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
                if (maxRows != null) {
                    statement.setMaxRows(maxRows);
                }
                if (fetchSize != null) {
                    statement.setFetchSize(fetchSize);
                }
                if (queryTimeoutSeconds != null) {
                    statement.setQueryTimeout(queryTimeoutSeconds);
                }
                if (escapeProcessing != null) {
                    statement.setEscapeProcessing(escapeProcessing);
                }
                if (logQuery) {
                    Log.d("JDBCDataReader.execute: " + sql
                            + " | maxRows=" + maxRows
                            + " | fetchSize=" + fetchSize
                            + " | timeout=" + queryTimeoutSeconds
                            + " | autoCommit=" + autoCommit
                            + " | resultSetType=" + resultSetType
                            + " | resultSetConcurrency=" + resultSetConcurrency
                            + " | escapeProcessing=" + escapeProcessing
                            + " | closeConnectionOnClose=" + closeConnectionOnClose);
                }
                resultSet = statement.executeQuery();
                ResultSetMetaData metaData = resultSet.getMetaData();
                // From here the reader owns all three resources, and the caller must close it.
                return new JDBCDataReader(connection, statement, resultSet, metaData, closeConnectionOnClose, originalAutoCommit, appliedAutoCommit);
            } catch (SQLException e) {
                closeQuietly(resultSet);
                closeQuietly(statement);
                closeQuietly(connection);
                throw e;
            }
        }

        private static void validatePositive(Integer value, String fieldName) {
            if (value != null && value <= 0) {
                throw new IllegalArgumentException(fieldName + " must be greater than 0");
            }
        }

        /**
         * Close failures are swallowed so the caller sees the SQLException that caused the
         * cleanup.
         */
        private static void closeQuietly(AutoCloseable resource) {
            if (resource == null) {
                return;
            }
            try {
                resource.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Demo that runs a query, prints labels and mapped types, counts rows and reports the elapsed
     * time.
     */
    public static void main(String[] args) throws Exception {
        JDBCDataSource dsConfig = new JDBCDataSource()
                .setDriverClassName("org.postgresql.Driver")
                .setUrl("jdbc:postgresql://localhost:5432/sample_db")
                .setUsername("postgres")
                .setPassword("<password>");

        String sql = "SELECT * FROM \"Product\"";

        long start = System.nanoTime();
        try (DataReaderStrategy dataReader = new JDBCDataReader.Builder().execute(dsConfig, "SELECT * FROM \"Product\"")) {
            String[] headers = dataReader.getColumnNames();

            System.out.println(Strings.join(headers, " | "));
            for (int i = 0; i < dataReader.getColumnCount(); i++) {
                if (i > 0) {
                    System.out.print(" | ");
                }
                System.out.print(dataReader.getColumnType(i));
            }
            System.out.println();
            int rows = 0;
            while (dataReader.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < headers.length; i++) {
                    String val = Convert.toString(dataReader.getValue(i));
                    // Empty strings are shown as "___" so blank cells stay visible.
                    row.add(val.isEmpty() ? "___" : val);
                }
                rows++;
            }
            System.out.println("rows: " + rows);
        }
        long end = System.nanoTime();
        // Nanoseconds to milliseconds by integer division; example 2,500,000,000 ns gives 2500 ms.
        long durationMs = (end - start) / 1000000;

        System.out.println("Tiempo total: " + durationMs + " ms");
    }

}
