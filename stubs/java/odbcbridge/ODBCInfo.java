/*
 * Replacement of the odbcbridge library, written for this project from its callers.
 */
package odbcbridge;

public class ODBCInfo {

    /** SQL_DBMS_NAME as the driver reports it (may be null). */
    public String dbmsName;
}
