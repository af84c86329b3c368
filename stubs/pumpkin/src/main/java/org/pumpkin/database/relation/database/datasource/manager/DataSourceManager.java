/*
 * Stand-in for the spatial JDBC helper library (org.pumpkin.*), which no registry serves. Written from the calls
 * the map program makes, on plain JDBC and the PostGIS catalogue (geometry_columns, ST_Extent, information_schema).
 */
package org.pumpkin.database.relation.database.datasource.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DataSourceManager {

    /**
     * A new connection to a full JDBC url; the caller closes it.
     */
    public static Connection getConnection(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
