/*
 * Lists the supported source kinds, each with a JDBC driver class, default host, port and user,
 * using null or 0 where a field does not apply. Predicate methods group the kinds so that
 * connection code can branch on them. fromDbmsName maps a reported product name back to a
 * constant.
 */
package text2barcode.datasource;

public enum DatabaseType {
	FIREBIRD("org.firebirdsql.jdbc.FBDriver", "localhost", 3050, "sysdba"),
	MARIADB("org.mariadb.jdbc.Driver", "localhost", 3306, "root"),
	MYSQL("com.mysql.jdbc.Driver", "localhost", 3306, "root"),
	ORACLE("oracle.jdbc.driver.OracleDriver", "localhost", 1521, "root"),
	ODBC("sun.jdbc.odbc.JdbcOdbcDriver", "localhost", 0, null),
	POSTGRESQL("org.postgresql.Driver", "localhost", 5432, "postgres"),
	SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", "localhost\\SQLEXPRESS", 1433, "sa"),
	SQLITE("org.sqlite.JDBC", null, 0, null),
	CSV(null, null, 0, null),
	EXCEL(null, null, 0, null),
	NONE(null, null, 0, null);

	public final String jdbcDriverClassName;
	public final String defaultHostname;
	public final int defaultPortNumber;
	public final String defaultUsername;

	private DatabaseType(String jdbcDriverClassName, String defaultHostname, int defaultPortNumber,
			String defaultUsername) {
		this.jdbcDriverClassName = jdbcDriverClassName;
		this.defaultHostname = defaultHostname;
		this.defaultPortNumber = defaultPortNumber;
		this.defaultUsername = defaultUsername;
	}

	public boolean isJdbc() {
		return this == MYSQL
				|| this == POSTGRESQL
				|| this == MARIADB
				|| this == ORACLE
				|| this == SQLSERVER
				|| this == FIREBIRD
				|| this == SQLITE;
	}
	
	public boolean usesDSN() {
	    return this == ODBC;
	}
	
	public boolean isEmbedded() {
		return this == SQLITE
				|| this == CSV
				|| this == EXCEL;
	}
	
	public boolean isFileTableSource() {
		return this == CSV
				|| this == EXCEL;
	}
	
	public boolean requiresFilePath() {
		return this == SQLITE
				|| this == FIREBIRD
				|| this == CSV
				|| this == EXCEL;
	}
	
	/**
	 * FIREBIRD appears both here and in requiresFilePath, so it counts as both file-based and
	 * networked.
	 */
	public boolean requiresNetworkConnection() {
		return this == MYSQL
				|| this == POSTGRESQL
				|| this == SQLSERVER
				|| this == MARIADB
				|| this == ORACLE
				|| this == FIREBIRD;
	}

	public boolean requiresAuthentication() {
		return this == MYSQL
				|| this == POSTGRESQL
				|| this == SQLSERVER
				|| this == MARIADB
				|| this == ORACLE
				|| this == FIREBIRD
				|| this == ODBC;
	}

	public boolean usesJdbcHostUrl() {
		// Only host-and-port servers pass. FIREBIRD and SQLITE have drivers but need a file path,
		// and ODBC goes through a DSN, so all three return false.
		return jdbcDriverClassName != null && !requiresFilePath() && !usesDSN();
	}

	public static DatabaseType fromDbmsName(String dbmsName) {
		// A null name gives NONE.
		if (dbmsName == null) return NONE;
		dbmsName = dbmsName.toLowerCase();

		// Matching is by case-insensitive substring in a fixed order, so a name containing both
		// mysql and mariadb maps to MYSQL, and an unmatched name maps to NONE.
		if (dbmsName.contains("postgresql")) return POSTGRESQL;
		if (dbmsName.contains("mysql")) return MYSQL;
		if (dbmsName.contains("mariadb")) return MARIADB;
		if (dbmsName.contains("oracle")) return ORACLE;
		if (dbmsName.contains("sql server") || dbmsName.contains("microsoft")) return SQLSERVER;
		if (dbmsName.contains("firebird")) return FIREBIRD;
		if (dbmsName.contains("sqlite")) return SQLITE;
		return NONE;
	}
}
