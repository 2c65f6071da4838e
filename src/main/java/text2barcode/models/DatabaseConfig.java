/*
 * Describes one data source and turns it into browsing and reading operations; the type field
 * picks the path. CSV and Excel use reader builders configured from the csv and excel fields and
 * the folder holding filePath. ODBC goes through a DSN-backed data source. Every other type gets a
 * read-only JDBC data source whose URL comes from host, port and database name. setDatabaseFields
 * refreshes the stored column list from an open reader, reusing existing field objects when a name
 * matches.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import odbcbridge.ODBCConnection;
import odbcbridge.ODBCDataSource;
import odbcbridge.ODBCInfo;

import text2barcode.datasource.ColumnType;
import text2barcode.datasource.CsvDataSourceStrategy;
import text2barcode.datasource.CsvReader;
import text2barcode.datasource.DataReaderStrategy;
import text2barcode.datasource.DatabaseQueryBuilder;
import text2barcode.datasource.DatabaseType;
import text2barcode.datasource.ExcelDataSourceStrategy;
import text2barcode.datasource.ExcelReader;
import text2barcode.datasource.JDBCDataReader;
import text2barcode.datasource.JDBCDataSource;
import text2barcode.datasource.JDBCDataSourceStrategy;
import text2barcode.datasource.ODBCDataReader;
import text2barcode.datasource.ODBCDataSourceStrategy;
import text2barcode.json.JsonEncryptedDeserializer;
import text2barcode.json.JsonEncryptedSerializer;
import text2barcode.utils.Log;

public class DatabaseConfig {

    @JsonProperty
    public DatabaseType type;

    /**
     * Only read by getRealType, and only when type is ODBC; detectSubtypeFromODBC sets it from the
     * DBMS name the driver reports.
     */
    @JsonProperty
    public DatabaseType subtype;

    @JsonProperty
    public String host;

    @JsonProperty
    public int port;

    /**
     * This field and the four below go through the JsonEncrypted serializer and deserializer
     * instead of Jackson's default string handling.
     */
    @JsonSerialize(using = JsonEncryptedSerializer.class)
    @JsonDeserialize(using = JsonEncryptedDeserializer.class)
    @JsonProperty
    public String user;

    @JsonSerialize(using = JsonEncryptedSerializer.class)
    @JsonDeserialize(using = JsonEncryptedDeserializer.class)
    @JsonProperty
    public String password;

    @JsonSerialize(using = JsonEncryptedSerializer.class)
    @JsonDeserialize(using = JsonEncryptedDeserializer.class)
    @JsonProperty
    public String databaseName;

    @JsonSerialize(using = JsonEncryptedSerializer.class)
    @JsonDeserialize(using = JsonEncryptedDeserializer.class)
    @JsonProperty
    public String filePath; // para SQLite, Firebird, CSV o Excel

    @JsonSerialize(using = JsonEncryptedSerializer.class)
    @JsonDeserialize(using = JsonEncryptedDeserializer.class)
    @JsonProperty
    public String query;

    /**
     * Used only by the CSV builder; includeHeaderRow is shared by the CSV and Excel builders.
     */
    @JsonProperty
    public String csvDelimiter = ",";

    @JsonProperty
    public boolean includeHeaderRow = true;

    @JsonProperty
    public Charset csvCharset = Charset.forName("UTF-8");

    /**
     * Passed to the Excel builder unchanged, even when null.
     */
    @JsonProperty
    public String excelSheetName = null;

    /**
     * setDatabaseFields replaces this list as a whole.
     */
    @JsonProperty
    public List<DatabaseField> databaseFields = new ArrayList<>();

    private String buildJdbcUrl(String databaseName) {
        if (databaseName == null) {
            databaseName = "";
        }

        switch (type) {
            case SQLITE:
                return "jdbc:sqlite:" + this.filePath;

            case SQLSERVER:
                return String.format("jdbc:sqlserver://%s:%d;databaseName=%s", host, port, databaseName);

            case ORACLE:
                return String.format("jdbc:oracle:thin:@%s:%d:%s", host, port, databaseName);

            case FIREBIRD:
                final String firebirdPath = filePath.replace("\\", "/");
                return String.format("jdbc:firebirdsql://%s:%d/%s", host, port, firebirdPath);

            case POSTGRESQL:
            case MARIADB:
            case MYSQL:
                return String.format("jdbc:%s://%s:%d/%s", type.name().toLowerCase(), host, port, databaseName);

            default:
                throw new RuntimeException("Driver '" + type + "' not found");
        }
    }

    /**
     * The source is always marked read-only. Credentials are set only when the type requires
     * authentication, and each one only when it is non-null, so file-based types can work without
     * them.
     */
    private JDBCDataSource buildJdbcDataSource(String db) {
        JDBCDataSource dsConfig = new JDBCDataSource();
        dsConfig.setDriverClassName(this.type.jdbcDriverClassName);
        dsConfig.setUrl(buildJdbcUrl(db));
        dsConfig.setReadOnly(true);
        if (type.requiresAuthentication()) {
            if (user != null) {
                dsConfig.setUsername(user);
            }
            if (password != null) {
                dsConfig.setPassword(password);
            }
        }
        return dsConfig;
    }


    /**
     * The argument is used as the DSN. Unlike the JDBC path, user and password are set as stored,
     * including null.
     */
    private ODBCDataSource buildOdbcDataSource(String dsn) {
        ODBCDataSource dataSource = new ODBCDataSource();
        dataSource.setDsn(dsn);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return dataSource;
    }

    /**
     * A new builder is made on each call, so edits to the CSV fields take effect on the next call.
     */
    private CsvReader.Builder buildCsvConfig() {
        return new CsvReader.Builder()
                .delimiter(csvDelimiter)
                .charset(csvCharset)
                .firstRecordAsHeader(includeHeaderRow);
    }

    private ExcelReader.Builder buildExcelConfig() {
        return new ExcelReader.Builder()
                .cellValueFormatter(new ExcelReader.CellValueFormatter())
                .sheetName(excelSheetName)
                .firstRecordAsHeader(includeHeaderRow);
    }

    /**
     * Connects with the given credentials, not the stored user and password. If the info or its
     * DBMS name is null, subtype becomes NONE. Connection errors are logged and rethrown before
     * subtype is assigned, so it keeps its old value.
     */
    public void detectSubtypeFromODBC(String dsn, String usr, String psw) throws Exception {
        ODBCDataSource source = new ODBCDataSource(dsn, usr , psw);
        Log.d("DatabaseConfig.detectSubtypeFromODBC:" + dsn);
        try (ODBCConnection connection = source.getConnection()) {
            ODBCInfo info = connection.getDatabaseInfo();
            if (info != null && info.dbmsName != null) {
                subtype = DatabaseType.fromDbmsName(info.dbmsName);
                Log.d("Detectado subtype ODBC: " + subtype + " ← " + info.dbmsName);
            } else {
                subtype = DatabaseType.NONE;
                Log.d("No se pudo detectar subtype desde ODBCInfo");
            }
        } catch (Exception e) {
            Log.e("Error detectando subtype desde ODBC", e);
            throw e;
        }
    }

    /**
     * Example: ODBC with subtype POSTGRESQL returns POSTGRESQL; ODBC with a null or NONE subtype
     * returns ODBC; any other type is returned as is, whatever subtype holds.
     */
    public DatabaseType getRealType() {
        if (type == DatabaseType.ODBC && subtype != null && subtype != DatabaseType.NONE) {
            return subtype;
        }
        return type;
    }


    /**
     * For CSV and Excel the available databases are looked up in the parent folder of filePath, so
     * filePath must be set. JDBC builds its source with a null database name, which becomes an
     * empty URL segment, and the ODBC strategy is created without a data source.
     */
    public String[] listDatabases() throws Exception {
        if (this.type == DatabaseType.ODBC) {
            return new ODBCDataSourceStrategy().listDatabases();
        } else {
            if (type == DatabaseType.CSV) {
                final File csvFile = new File(filePath);
                return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listDatabases();
            } else if (type == DatabaseType.EXCEL) {
                final File excelFile = new File(filePath);
                return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig()).listDatabases();
            } else {
                JDBCDataSource ds = buildJdbcDataSource(null);
                return new JDBCDataSourceStrategy(ds).listDatabases();
            }
        }
    }

    /**
     * The argument, not the databaseName field, selects the database; on the ODBC path it also
     * serves as the DSN.
     */
    public String[] listTables(String databaseName) throws Exception {
        if (this.type == DatabaseType.ODBC) {
            return new ODBCDataSourceStrategy(buildOdbcDataSource(databaseName)).listTables(databaseName);
        }
        if (type == DatabaseType.CSV) {
            final File csvFile = new File(filePath);
            return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listTables(databaseName);
        } else if (type == DatabaseType.EXCEL) {
            final File excelFile = new File(filePath);
            return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig()).listTables(databaseName);
        } else {
            JDBCDataSource ds = buildJdbcDataSource(databaseName);
            return new JDBCDataSourceStrategy(ds).listTables(databaseName);
        }
    }

    /**
     * Uses the same type dispatch as listTables, and the argument plays the same role as it does
     * there.
     */
    public String[] listColumns(String databaseName, String table) throws Exception {
        if (this.type == DatabaseType.ODBC) {
            return new ODBCDataSourceStrategy(buildOdbcDataSource(databaseName)).listColumns(databaseName, table);
        }
        if (type == DatabaseType.CSV) {
            final File csvFile = new File(filePath);
            return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listColumns(databaseName, table);
        } else if (type == DatabaseType.EXCEL) {
            final File excelFile = new File(filePath);
            return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig()).listColumns(databaseName, table);
        } else {
            JDBCDataSource ds = buildJdbcDataSource(databaseName);
            return new JDBCDataSourceStrategy(ds).listColumns(databaseName, table);
        }
    }

    /**
     * CSV and Excel return before the query check and open filePath directly, so the query is not
     * used on those paths. The read-only check runs before both the ODBC and the JDBC branch, so a
     * rejected query reaches neither. Those two branches connect using the databaseName field, not
     * an argument.
     */
    public DataReaderStrategy createDataReader(String query) throws Exception {
        Log.d("DatabaseConfig.createDataReader:");
        if (type == DatabaseType.CSV) {
            return buildCsvConfig().open(filePath);
        }

        if (type == DatabaseType.EXCEL) {
            return buildExcelConfig().open(filePath);
        }

        if (!DatabaseQueryBuilder.isSafeReadOnlyQuery(query)) {
            throw new IllegalArgumentException("La consulta contiene instrucciones no permitidas. Solo se permiten consultas SELECT simples.");
        }

        if (type == DatabaseType.ODBC) {
            return ODBCDataReader.query(buildOdbcDataSource(databaseName), query);
        }

        final JDBCDataSource ds = buildJdbcDataSource(databaseName);
        return new JDBCDataReader.Builder().execute(ds, query);
    }

    /**
     * Only a non-empty query goes through DatabaseQueryBuilder.prepareQuery; a null or empty one
     * is passed on unchanged, which suits CSV and Excel, where the query is not used.
     */
    public DataReaderStrategy prepareDataReader(String query) throws Exception {
        if (Strings.isNotEmpty(query)) {
            return createDataReader(DatabaseQueryBuilder.prepareQuery(query));
        }
        return createDataReader(query);
    }

    /**
     * Builds a new list in the reader's column order. A field whose name matches an existing one
     * reuses that object, so its other settings survive; columns no longer present drop out.
     * Example: old fields [id, name] and reader columns [name, price] give [name (reused), price
     * (new)]. The previews come from whatever row the reader currently exposes.
     */
    public void setDatabaseFields(DataReaderStrategy dataReader) throws Exception {
        final List<DatabaseField> list = new ArrayList<>();
        for (int i = 0; i < dataReader.getColumnCount(); i++) {
            final String columnName = dataReader.getColumnName(i);
            final ColumnType columnType = dataReader.getColumnType(i);
            final Object value = dataReader.getValue(i);
            // Only used in the log line below.
            final Class<?> classValue = value == null ? null : value.getClass();

            DatabaseField field = DatabaseField.findByName(this.databaseFields, columnName);
            if (field == null) {
                field = new DatabaseField();
            }

            field.name = columnName;
            field.type = columnType;
            field.valuePreview = value;

            list.add(field);

            Log.d("Campo agregado: name:" + columnName + "\ttype: " + field.type + "\tclass: " + classValue);
        }

        this.databaseFields = list;
    }

    @Override
    public String toString() {
        return "DatabaseConfig{" +
                "type=" + type +
                ", subtype=" + subtype +
                ", host=" + host +
                ", port=" + port +
                ", user=" + user +
                ", password=" + password +
                ", databaseName=" + databaseName +
                ", filePath=" + filePath +
                ", query=" + query +
                ", databaseFields=" + databaseFields +
                '}';
    }

    /**
     * Manual check against a local PostgreSQL server: lists every database, then the tables of
     * each one.
     */
    public static void main(String[] args) throws Exception {
        DatabaseConfig config = new DatabaseConfig();
        config.type = DatabaseType.POSTGRESQL;
        config.host = "localhost";
        config.port = 5432;
        config.user = "postgres";
        config.password = "admin";
        config.databaseName = "labelupcloud";

        String[] databaseNames = config.listDatabases();
        for (String databaseName : databaseNames) {
            System.out.println("database:" + databaseName);
            String[] tables = config.listTables(databaseName);
            for (String table : tables) {
                System.out.println("\ttable:" + table);
            }
        }
    }
}
