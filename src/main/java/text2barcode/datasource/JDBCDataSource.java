/*
 * Holds JDBC connection settings and opens connections from them. The settings are a driver class
 * name, a URL, and one Properties object carrying user, password, readOnly and any extra driver
 * keys. getConnection checks the driver class and URL are set, logs the target with the password
 * masked, loads the driver class, and passes the URL and the whole Properties to DriverManager, so
 * every entry reaches the driver. Setters return this for chaining. clone copies the string
 * entries into a fresh Properties so the copy can change independently.
 */
package text2barcode.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;

import text2barcode.utils.Log;

public class JDBCDataSource {

    private String driverClassName;
    private String url;
    /**
     * User, password and readOnly live here under the keys "user", "password" and "readOnly", so
     * replacing this object replaces them too.
     */
    private Properties properties = new Properties();

    public String getDriverClassName() {
        return driverClassName;
    }

    public JDBCDataSource setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public JDBCDataSource setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUsername() {
        return properties.getProperty("user");
    }

    public JDBCDataSource setUsername(String username) {
        // Properties rejects null values, so a null username throws NullPointerException.
        properties.setProperty("user", username);
        return this;
    }

    public String getPassword() {
        return properties.getProperty("password");
    }

    public JDBCDataSource setPassword(String password) {
        properties.setProperty("password", password);
        return this;
    }

    public boolean isReadOnly() {
        String value = properties.getProperty("readOnly");
        // A missing key or any value other than a case-insensitive "true" reads as false.
        return "true".equalsIgnoreCase(value);
    }

    public JDBCDataSource setReadOnly(boolean readOnly) {
        properties.setProperty("readOnly", Boolean.toString(readOnly));
        return this;
    }

    public Properties getProperties() {
        return properties;
    }

    public JDBCDataSource setProperties(Properties properties) {
        // The given object is kept as is, and any user, password or readOnly set earlier is lost
        // with the old one.
        this.properties = properties;
        return this;
    }

    public JDBCDataSource setProperty(String key, Object value) {
        // A null value leaves any existing entry in place rather than removing it; other values
        // are stored as text, for example 30 becomes "30".
        if (value == null) {
            return this;
        }
        properties.setProperty(key, String.valueOf(value));
        return this;
    }

    /**
     * Obtiene una conexión configurada con el driver, la URL y las propiedades de autenticación.
     * @return conexión JDBC abierta
     * @throws SQLException si ocurre un error al conectar
     */
    public Connection getConnection() throws SQLException {
        Objects.requireNonNull(driverClassName, "JDBC Driver not set.");
        Objects.requireNonNull(url, "url is null.");
        StringBuilder sb = new StringBuilder();
        sb.append("driverClassName:").append(driverClassName);
        sb.append(" url:").append(url);
        if (Log.isDebug()) {
            // Se registra una copia con la contraseña enmascarada
            Properties logged = properties;
            // A separate copy is masked so the Properties used for the real connection keeps its
            // password.
            if (properties != null && properties.getProperty("password") != null) {
                logged = new Properties();
                logged.putAll(properties);
                logged.setProperty("password", "****");
            }
            sb.append(" properties:").append(logged);
        }
        Log.d("JDBCDataSource.getConnection: %s", sb);
        try {
            // Loading the class lets a driver that registers itself from a static block become
            // visible to DriverManager.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException e) {
            // Si el driver no existe lanzamos una SQLException para que el caller la maneje.
            throw new SQLException("JDBC Driver '" + driverClassName + "' not found.", e);
        }
        try {
            return DriverManager.getConnection(url, properties);
        } catch (SQLException e) {
            // The URL is prepended to the driver's message, and the original exception is kept as
            // the cause.
            throw new SQLException("Failed to connect '" + url + "'\n\n" + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "BasicDataSource{" +
                "driverClassName=" + driverClassName +
                ", url=" + url +
                ", properties=" + properties +
                '}';
    }

    @Override
    public JDBCDataSource clone() {
        JDBCDataSource cloned = new JDBCDataSource();
        cloned.setDriverClassName(driverClassName);
        cloned.setUrl(url);
        Properties copiedProps = new Properties();
        // stringPropertyNames also walks any defaults but skips non-String keys or values, so only
        // string entries are copied.
        for (String key : properties.stringPropertyNames()) {
            copiedProps.setProperty(key, properties.getProperty(key));
        }
        cloned.setProperties(copiedProps);
        return cloned;
    }

    /**
     * Método principal para pruebas rápidas.
     * @param args argumentos de línea de comandos
     */
    public static void main(String[] args) {
        JDBCDataSource dsConfig = new JDBCDataSource();
        dsConfig.setDriverClassName("org.postgresql.Driver");
        dsConfig.setUrl("jdbc:postgresql://localhost:5432/demo_db");
        dsConfig.setUsername("postgres");
        dsConfig.setPassword("<password>");
        System.out.println(dsConfig);
    }

}
