// Stand-in for the Kingbase8 JDBC driver com.prinenia.Driver (not on Maven Central): accepts
// jdbc:kingbase8://host:port/db?... and connects through PostgreSQL's driver to the same address;
// the connection it hands out is a com.prinenia.core.BaseConnection.
package com.prinenia;

import com.prinenia.core.BaseConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {
    private static final String URL_PREFIX = "jdbc:kingbase8://";

    private final org.postgresql.Driver postgresqlDriver = new org.postgresql.Driver();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Connection connection = postgresqlDriver.connect(toPostgresqlUrl(url), info);
        if (connection == null) return null;
        return (Connection) Proxy.newProxyInstance(BaseConnection.class.getClassLoader(),
                new Class<?>[]{BaseConnection.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    private static String toPostgresqlUrl(String url) {
        return "jdbc:postgresql://" + url.substring(URL_PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return postgresqlDriver.getPropertyInfo(toPostgresqlUrl(url), info);
    }

    @Override
    public int getMajorVersion() {
        return 8;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
