/*
 * Opens HighGo database connections through DriverManager, reusing inherited PostgresWorkspace
 * behavior and replacing only how the connection, its descriptive string and its type name are
 * produced.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;

public final class HighgoWorkspace extends PostgresWorkspace {

    public HighgoWorkspace(String userName, String password, String url, String options) {
        super(userName, password, url, options);
    }

    public final Connection createConnection() {
        try {
            Class.forName("com.highgo.jdbc.Driver");
            String dbUrl = "jdbc:highgo://" + this.url;
            if (options != null && options.trim().length() > 0) {
                dbUrl += "?" + options;
            }
            return DriverManager.getConnection(dbUrl, userName, password);
        } catch (Exception e) {
            // Any failure, including a missing driver class, surfaces as a RuntimeException with
            // the original exception as its cause.
            throw new RuntimeException("连接失败", e);
        }
    }

    public final String getConnectionString() {
        return String.format("highgo://%s:%s@%s", userName, password, url);
    }

    public final String getType() {
        return "highgo";
    }
}
