package com.garralin.atlas.datasource.gis.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens Kingbase connections through the kingbase8 JDBC driver and DriverManager, inheriting the
 * rest of its behavior from PostgresWorkspace and overriding only the connection, its descriptive
 * string and its type name.
 */
public final class KingbaseWorkspace extends PostgresWorkspace {

    public KingbaseWorkspace(String userName, String password, String url, String options) {
        super(userName, password, url, options);
    }

    public final Connection createConnection() {
        try {
            Class.forName("com.kingbase8.Driver");
            String dbUrl = "jdbc:kingbase8://" + this.url;
            if (options != null && options.trim().length() > 0) {
                dbUrl += "?" + options;
            }
            return DriverManager.getConnection(dbUrl, userName, password);
        } catch (Exception e) {
            throw new RuntimeException("连接失败", e);
        }
    }

    public final String getConnectionString() {
        // Uses the scheme kingbase, not kingbase8 as in the JDBC URL, with the stored user name,
        // password and url.
        return String.format("kingbase://%s:%s@%s", userName, password, url);
    }

    public final String getType() {
        return "kingbase";
    }
}
