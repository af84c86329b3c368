/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.resources.datasource.db;

import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datatable.ITable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A database source. url is the address without the JDBC prefix, e.g. localhost:5432/atlas_map.
 */
public class DbDataSource implements IDataSource {

    private final String id;
    private final String url;
    private final String user;
    private final String password;
    private final Constants.DATA_SOURCE_TYPE type;

    public DbDataSource(String id, String url, String user, String password, Constants.DATA_SOURCE_TYPE type) {
        this.id = id;
        this.url = url;
        this.user = user;
        this.password = password;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Constants.DATA_SOURCE_TYPE getType() {
        return type;
    }

    Connection connect() throws SQLException {
        return DriverManager.getConnection(type.getJdbcPrefix() + url, user, password);
    }

    @Override
    public ITable getTable(String tableName) {
        DbTable table = new DbTable(tableName);
        table.reload();
        return table.columns.isEmpty() ? null : table;
    }

    private class DbTable implements ITable {
        private final String name;
        private List<String> columns = new ArrayList<>();

        DbTable(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<String> getColumns() {
            return columns;
        }

        @Override
        public void reload() {
            List<String> read = new ArrayList<>();
            try (Connection connection = connect();
                 ResultSet rs = connection.getMetaData().getColumns(null, null, name, null)) {
                while (rs.next()) {
                    read.add(rs.getString("COLUMN_NAME"));
                }
            } catch (SQLException e) {
                throw new IllegalStateException("读取表" + name + "失败: " + e.getMessage(), e);
            }
            columns = read;
        }
    }
}
