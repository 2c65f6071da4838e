/*
 * Replacement of the odbcbridge library, written for this project from its callers
 * (text2barcode.models.DatabaseConfig and text2barcode.datasource.ODBC*): the platform's ODBC
 * driver manager (odbc32 on Windows, unixODBC elsewhere) reached through JNA.
 */
package odbcbridge;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/** The ODBC calls the bridge uses (ANSI entry points). */
interface Odbc extends Library {

    short SQL_HANDLE_ENV = 1, SQL_HANDLE_DBC = 2, SQL_HANDLE_STMT = 3;
    short SQL_NTS = -3, SQL_C_CHAR = 1, SQL_FETCH_NEXT = 1, SQL_FETCH_FIRST = 2;
    short SQL_DBMS_NAME = 17, SQL_NO_DATA = 100;
    int SQL_ATTR_ODBC_VERSION = 200, SQL_NULL_DATA = -1;

    Odbc INSTANCE = load();

    private static Odbc load() {
        if (Platform.isWindows()) {
            return Native.load("odbc32", Odbc.class);
        }
        try {
            return Native.load("odbc", Odbc.class);
        } catch (UnsatisfiedLinkError e) {
            return Native.load("libodbc.so.2", Odbc.class);
        }
    }

    short SQLAllocHandle(short type, Pointer input, PointerByReference output);

    short SQLFreeHandle(short type, Pointer handle);

    short SQLSetEnvAttr(Pointer env, int attribute, Pointer value, int length);

    short SQLConnect(Pointer dbc, byte[] dsn, short dsnLength, byte[] user, short userLength, byte[] password, short passwordLength);

    short SQLDisconnect(Pointer dbc);

    short SQLGetInfo(Pointer dbc, short infoType, byte[] value, short length, ShortByReference outLength);

    short SQLDataSources(Pointer env, short direction, byte[] name, short nameLength, ShortByReference nameOut, byte[] description, short descriptionLength, ShortByReference descriptionOut);

    short SQLTables(Pointer stmt, byte[] catalog, short catalogLength, byte[] schema, short schemaLength, byte[] table, short tableLength, byte[] type, short typeLength);

    short SQLColumns(Pointer stmt, byte[] catalog, short catalogLength, byte[] schema, short schemaLength, byte[] table, short tableLength, byte[] column, short columnLength);

    short SQLExecDirect(Pointer stmt, byte[] sql, int length);

    short SQLNumResultCols(Pointer stmt, ShortByReference count);

    short SQLDescribeCol(Pointer stmt, short column, byte[] name, short nameLength, ShortByReference nameOut, ShortByReference dataType, Pointer columnSize, ShortByReference decimalDigits, ShortByReference nullable);

    short SQLFetch(Pointer stmt);

    short SQLGetData(Pointer stmt, short column, short targetType, byte[] value, Pointer length, Pointer indicator);

    short SQLGetDiagRec(short type, Pointer handle, short record, byte[] state, Pointer nativeError, byte[] message, short messageLength, ShortByReference messageOut);

    static byte[] text(String s) {
        return s == null ? null : (s + "\0").getBytes(StandardCharsets.UTF_8);
    }

    static String text(byte[] buffer) {
        int n = 0;
        while (n < buffer.length && buffer[n] != 0) {
            n++;
        }
        return new String(buffer, 0, n, StandardCharsets.UTF_8);
    }

    /** Throws with the driver's diagnostic when the call did not succeed. */
    static void check(short result, short type, Pointer handle) throws SQLException {
        if (result == 0 || result == 1) {
            return;
        }
        byte[] state = new byte[6], message = new byte[512];
        String detail = "ODBC error " + result;
        if (handle != null && INSTANCE.SQLGetDiagRec(type, handle, (short) 1, state, new Memory(4), message, (short) message.length, new ShortByReference()) == 0) {
            detail = text(state) + ": " + text(message);
        }
        throw new SQLException(detail);
    }

    static Pointer alloc(short type, Pointer input) throws SQLException {
        PointerByReference out = new PointerByReference();
        check(INSTANCE.SQLAllocHandle(type, input == null ? Pointer.NULL : input, out), type, input);
        return out.getValue();
    }

    static Pointer environment() throws SQLException {
        Pointer env = alloc(SQL_HANDLE_ENV, null);
        check(INSTANCE.SQLSetEnvAttr(env, SQL_ATTR_ODBC_VERSION, new Pointer(3), 0), SQL_HANDLE_ENV, env);
        return env;
    }
}
