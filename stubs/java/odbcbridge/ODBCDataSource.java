/*
 * Replacement of the odbcbridge library, written for this project from its callers: a DSN with
 * its user and password.
 */
package odbcbridge;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ShortByReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ODBCDataSource {

    private String dsn, user, password;

    public ODBCDataSource() {
    }

    public ODBCDataSource(String dsn, String user, String password) {
        this.dsn = dsn;
        this.user = user;
        this.password = password;
    }

    public ODBCDataSource setDsn(String dsn) {
        this.dsn = dsn;
        return this;
    }

    public ODBCDataSource setUser(String user) {
        this.user = user;
        return this;
    }

    public ODBCDataSource setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getDsn() {
        return dsn;
    }

    public ODBCConnection getConnection() throws SQLException {
        return new ODBCConnection(dsn, user, password);
    }

    /** The DSN names the driver manager knows (user and system). */
    public static List<String> listDataSources() throws SQLException {
        List<String> names = new ArrayList<>();
        Pointer env = Odbc.environment();
        try {
            byte[] name = new byte[256], description = new byte[512];
            short direction = Odbc.SQL_FETCH_FIRST;
            while (Odbc.INSTANCE.SQLDataSources(env, direction, name, (short) name.length, new ShortByReference(), description, (short) description.length, new ShortByReference()) <= 1) {
                names.add(Odbc.text(name));
                direction = Odbc.SQL_FETCH_NEXT;
            }
        } finally {
            Odbc.INSTANCE.SQLFreeHandle(Odbc.SQL_HANDLE_ENV, env);
        }
        return names;
    }
}
