/*
 * Builds dialect-specific SELECT text from separate clause pieces, and prepares hand-written
 * queries whose :name placeholders are filled from user input. prepareQuery runs placeholder
 * extraction, the input dialog and text substitution in that order. isSafeReadOnlyQuery screens
 * query text on its own and is not called by the other methods here.
 */
package text2barcode.datasource;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import text2barcode.ui.labels.ParameterInputDialog;

public class DatabaseQueryBuilder {
	/**
	 * Clauses are appended in SQL order, and any null or blank piece is skipped. For example,
	 * MYSQL with table items, columns id and name and limit 10 gives SELECT, then `id` and `name`
	 * on tab-indented lines, then FROM `items`, then LIMIT 10.
	 */
	public static String buildSelect(
			DatabaseType type,
			String tableName, 
			String[] tableColumns, 
			String whereClause, 
			String whereArgs,
		    String groupBy,
		    String having,
		    String orderBy, 
		    Integer limit) {
		StringBuilder query = new StringBuilder();
		
		// Quote table name based on database type
		String quotedTable = quoteIdentifier(type, tableName);

		// Handle columns
		String columns;
		if (tableColumns == null || tableColumns.length == 0) {
			columns = "*"; // SELECT * ...
		} else {
			columns = Arrays.stream(tableColumns)
					.map(col -> quoteIdentifier(type, col))
					.collect(Collectors.joining(",\n\t", "\n\t", ""));
		}
		
		// SELECT ...
		if (type == DatabaseType.SQLSERVER && limit != null) {
			// SQL Server and Firebird put the row cap right after SELECT, so the trailing LIMIT
			// step below leaves them out.
			query.append("SELECT TOP ").append(limit).append(" ").append(columns);
		} else if (type == DatabaseType.FIREBIRD && limit != null) {
			query.append("SELECT FIRST ").append(limit).append(" ").append(columns);
		} else {
			query.append("SELECT ").append(columns);
		}

		// FROM ...
		query.append("\nFROM ").append(quotedTable);

		// WHERE ...
		if (whereClause != null && !whereClause.trim().isEmpty()) {
			query.append("\nWHERE ").append(whereClause);
			// whereArgs is only used when a WHERE clause exists; given alone, it is dropped.
			if (whereArgs != null && !whereArgs.trim().isEmpty()) {
				// assume whereArgs is a complete SQL fragment
				query.append(" ").append(whereArgs);
			}
		}

		// GROUP BY ...
		if (groupBy != null && !groupBy.trim().isEmpty()) {
			query.append("\nGROUP BY ").append(groupBy);
		}

		// HAVING ...
		if (having != null && !having.trim().isEmpty()) {
			query.append("\nHAVING ").append(having);
		}

		// ORDER BY ...
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			query.append("\nORDER BY ").append(orderBy);
		}

		// LIMIT (not used for SQL Server TOP / Firebird FIRST style)
		if (type != DatabaseType.SQLSERVER && type != DatabaseType.FIREBIRD && limit != null) {
			query.append("\nLIMIT ").append(limit);
		}

		return query.toString();
	}

	/**
	 * ODBC, CSV, EXCEL and NONE reach the default branch and come back unquoted.
	 */
	private static String quoteIdentifier(DatabaseType type, String identifier) {
		if (identifier == null) return null;

		switch (type) {
		case MYSQL:
		case MARIADB:
			return "`" + identifier + "`";
		case POSTGRESQL:
		case ORACLE:
		case SQLITE:
			return "\"" + identifier + "\"";
		case SQLSERVER:
			return "[" + identifier + "]";
		case FIREBIRD:
			return "\"" + identifier + "\"";
		default:
			return identifier; // fallback: no quoting
		}
	}
	
	/*
	 * Util methods
	 */
	
	public static boolean isSafeReadOnlyQuery(String query) {
		if (query == null) {
			return false;
		}

		// Normalize: remove comments
		String clean = query
				.replaceAll("(?s)/\\*.*?\\*/", "")      // block comments
				.replaceAll("(?m)--.*?$", "")           // single-line comments
				.trim()
				.toLowerCase();

		// Starts with SELECT?
		if (!clean.startsWith("select")) {
			return false;
		}

		// Contains forbidden keywords
		String[] forbidden = {
				"insert", "update", "delete", 
				"drop", "alter", "create",
				"merge", "truncate", "grant", "revoke"
		};

		// Check for forbidden tokens (as whole words)
		for (String keyword : forbidden) {
			// Keywords must match as whole words, so "select updated_at from t" passes because
			// update runs on into d, while "select 1; drop table t" is rejected.
			if (clean.matches("(?s).*\\b" + keyword + "\\b.*")) {
				return false;
			}
		}

		return true;
	}
	
	
	// Extract named parameters in the form :paramName
    public static Set<String> extractNamedParameters(String query) {
        // The linked set keeps first-seen order and holds a repeated name once, so ":a and :b or
        // :a" yields a, then b.
        Set<String> params = new LinkedHashSet<>();
        Matcher matcher = Pattern.compile(":([a-zA-Z_][a-zA-Z0-9_]*)").matcher(query);
        while (matcher.find()) {
            params.add(matcher.group(1));
        }
        return params;
    }

    // Substitute named parameters in SQL text
    public static String substituteParameters(String query, Map<String, String> values) {
        // Each key is replaced as literal text at every occurrence, with no quoting added, so a
        // value must already be valid SQL where it lands.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            query = query.replace(":" + entry.getKey(), entry.getValue());
        }
        return query;
    }

    public static Map<String, String> promptForParameters(Set<String> params) {
		return ParameterInputDialog.showDialog(null, params);
	}

    public static String prepareQuery(String query) throws Exception {
        Set<String> params = extractNamedParameters(query);
        if (!params.isEmpty()) {
            Map<String, String> values = promptForParameters(params);
            query = substituteParameters(query, values);
        }
        return query;
    }
}
