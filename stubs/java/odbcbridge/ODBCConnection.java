/*
 * Replacement of the odbcbridge library, written for this project from its callers: one
 * connection to a DSN, its tables and columns, and queries read as text.
 */
package odbcbridge;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ShortByReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ODBCConnection implements AutoCloseable {

    private final Pointer env, dbc;

    ODBCConnection(String dsn, String user, String password) throws SQLException {
        env = Odbc.environment();
        Pointer handle = null;
        try {
            handle = Odbc.alloc(Odbc.SQL_HANDLE_DBC, env);
            Odbc.check(Odbc.INSTANCE.SQLConnect(handle, Odbc.text(dsn), Odbc.SQL_NTS,
                    Odbc.text(user == null ? "" : user), Odbc.SQL_NTS,
                    Odbc.text(password == null ? "" : password), Odbc.SQL_NTS), Odbc.SQL_HANDLE_DBC, handle);
        } catch (SQLException e) {
            if (handle != null) {
                Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_DBC, handle);
            }
            Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_ENV, env);
            throw e;
        }
        dbc = handle;
    }

    public ODBCInfo getDatabaseInfo() throws SQLException {
        byte[] name = new byte[256];
        Odbc.check(Odbc.INSTANCE.SQLGetInfo(dbc, Odbc.SQL_DBMS_NAME, name, (short) name.length, new ShortByReference()), Odbc.SQL_HANDLE_DBC, dbc);
        ODBCInfo info = new ODBCInfo();
        info.dbmsName = Odbc.text(name);
        return info;
    }

    public List<String> listTables() throws SQLException {
        try (Result result = new Result(Odbc.alloc(Odbc.SQL_HANDLE_STMT, dbc))) {
            Odbc.check(Odbc.INSTANCE.SQLTables(result.stmt, null, (short) 0, null, (short) 0, null, (short) 0, Odbc.text("TABLE,VIEW"), Odbc.SQL_NTS), Odbc.SQL_HANDLE_STMT, result.stmt);
            return result.column(3);
        }
    }

    public List<String> listColumns(String table) throws SQLException {
        try (Result result = new Result(Odbc.alloc(Odbc.SQL_HANDLE_STMT, dbc))) {
            Odbc.check(Odbc.INSTANCE.SQLColumns(result.stmt, null, (short) 0, null, (short) 0, Odbc.text(table), Odbc.SQL_NTS, null, (short) 0), Odbc.SQL_HANDLE_STMT, result.stmt);
            return result.column(4);
        }
    }

    /** Runs the statement; the result is read until it is closed. */
    public Result query(String sql) throws SQLException {
        Result result = new Result(Odbc.alloc(Odbc.SQL_HANDLE_STMT, dbc));
        try {
            Odbc.check(Odbc.INSTANCE.SQLExecDirect(result.stmt, Odbc.text(sql), Odbc.SQL_NTS), Odbc.SQL_HANDLE_STMT, result.stmt);
        } catch (SQLException e) {
            result.close();
            throw e;
        }
        return result;
    }

    @Override
    public void close() {
        Odbc.INSTANCE.SQLDisconnect(dbc);
        Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_DBC, dbc);
        Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_ENV, env);
    }

    /** The rows of a statement, each value read as text (null for SQL NULL). */
    public static class Result implements AutoCloseable {

        final Pointer stmt;

        Result(Pointer stmt) {
            this.stmt = stmt;
        }

        public List<String> getColumnNames() throws SQLException {
            ShortByReference count = new ShortByReference();
            Odbc.check(Odbc.INSTANCE.SQLNumResultCols(stmt, count), Odbc.SQL_HANDLE_STMT, stmt);
            List<String> names = new ArrayList<>();
            for (short i = 1; i <= count.getValue(); i++) {
                byte[] name = new byte[256];
                Odbc.check(Odbc.INSTANCE.SQLDescribeCol(stmt, i, name, (short) name.length, new ShortByReference(),
                        new ShortByReference(), new Memory(8), new ShortByReference(), new ShortByReference()), Odbc.SQL_HANDLE_STMT, stmt);
                names.add(Odbc.text(name));
            }
            return names;
        }

        /** Moves to the next row; false after the last. */
        public boolean next() throws SQLException {
            short result = Odbc.INSTANCE.SQLFetch(stmt);
            if (result == Odbc.SQL_NO_DATA) {
                return false;
            }
            Odbc.check(result, Odbc.SQL_HANDLE_STMT, stmt);
            return true;
        }

        /** Column 1.. of the current row as text. */
        public String getString(int column) throws SQLException {
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[4096];
            Memory indicator = new Memory(8);
            while (true) {
                indicator.setLong(0, 0);
                short result = Odbc.INSTANCE.SQLGetData(stmt, (short) column, Odbc.SQL_C_CHAR, buffer, new Pointer(buffer.length), indicator);
                if (result == Odbc.SQL_NO_DATA) {
                    break;
                }
                Odbc.check(result, Odbc.SQL_HANDLE_STMT, stmt);
                long length = com.sun.jna.Native.POINTER_SIZE == 8 ? indicator.getLong(0) : indicator.getInt(0);
                if (length == Odbc.SQL_NULL_DATA) {
                    return null;
                }
                sb.append(Odbc.text(buffer));
                if (result == 0) {
                    break;
                }
            }
            return sb.toString();
        }

        List<String> column(int column) throws SQLException {
            List<String> values = new ArrayList<>();
            while (next()) {
                values.add(getString(column));
            }
            return values;
        }

        @Override
        public void close() {
            Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_STMT, stmt);
        }
    }
}
