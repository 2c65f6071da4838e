package text2barcode.datasource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Each method opens its own connection and closes it before returning.
 */
public class JDBCDataSourceStrategy implements DataSourceStrategy {

    final JDBCDataSource dataSource;

    public JDBCDataSourceStrategy(JDBCDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Obtiene la lista de bases de datos disponibles.
     * @return array de nombres de bases de datos
     * @throws SQLException si ocurre un error accediendo al esquema
     */
    @Override
    public String[] listDatabases() throws SQLException {
        ArrayList<String> databases = new ArrayList<>();
        try (Connection conn = dataSource.getConnection()) {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            try (ResultSet rs = dbMetaData.getCatalogs()) {
                while (rs.next()) {
                    // Column 1 of getCatalogs is the catalog name; drivers without catalogs give
                    // an empty array.
                    databases.add(rs.getString(1));
                }
            }
        }
        return databases.toArray(new String[0]);
    }


    /**
     * Obtiene la lista de tablas disponibles para la base de datos indicada.
     * @param database nombre de la base de datos
     * @return array de nombres de tablas
     * @throws SQLException si ocurre un error accediendo al esquema
     */
    @Override
    public String[] listTables(String database) throws SQLException {
        ArrayList<String> tables = new ArrayList<>();
        try (Connection conn = dataSource.getConnection()) {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // The database name is passed as the catalog; the null schema pattern means any
            // schema, and "%" means any table name, limited to plain tables.
            try (ResultSet rs = dbMetaData.getTables(database, null, "%", new String[]{"TABLE"})) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
        }
        return tables.toArray(new String[0]);
    }

    /**
     * Lista todas las columnas de la tabla indicada.
     * @param database nombre de base de datos
     * @param table nombre de tabla
     * @return array con nombres de columnas
     * @throws SQLException si ocurre un error accediendo al esquema
     */
    @Override
    public String[] listColumns(String database, String table) throws SQLException {
        ArrayList<String> columns = new ArrayList<>();
        try (Connection conn = dataSource.getConnection()) {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // table is a name pattern, so "_" and "%" in it act as wildcards; tables with the same
            // name in other schemas also add their columns.
            try (ResultSet rs = dbMetaData.getColumns(database, null, table, null)) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        return columns.toArray(new String[0]);
    }

    public static void main(String[] args) throws Exception {
        JDBCDataSource dsConfig = new JDBCDataSource()
                .setDriverClassName("org.postgresql.Driver")
                .setUrl("jdbc:postgresql://localhost:5432/")
                .setUsername("postgres")
                .setPassword("<password>");
        JDBCDataSourceStrategy dataSource = new JDBCDataSourceStrategy(dsConfig);
        String[] databaseNames = dataSource.listDatabases();
        for (String databaseName : databaseNames) {
            System.out.println("database:" + databaseName);
            String[] tables = dataSource.listTables(databaseName);
            for (String table : tables) {
                System.out.println("\ttable:" + table);
            }
        }
    }

}
