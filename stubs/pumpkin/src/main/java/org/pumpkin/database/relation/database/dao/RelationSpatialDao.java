/*
 * Stand-in for the spatial JDBC helper library (org.pumpkin.*), which no registry serves. Written from the calls
 * the map program makes, on plain JDBC and the PostGIS catalogue (geometry_columns, ST_Extent, information_schema).
 */
package org.pumpkin.database.relation.database.dao;

import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.TableColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spatial reads of one PostGIS database through a connection the caller owns. Table names are those of the
 * connection's current schema.
 */
public class RelationSpatialDao {

    private final Connection connection;

    private RelationSpatialDao(Connection connection) {
        this.connection = connection;
    }

    /**
     * null when there is no open connection.
     */
    public static RelationSpatialDao getInstance(Connection connection) throws SQLException {
        if (connection == null || connection.isClosed()) {
            return null;
        }
        return new RelationSpatialDao(connection);
    }

    public boolean exists(String table) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "select 1 from information_schema.tables where table_schema = current_schema() and table_name = ?")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Throws when the table does not exist or has no geometry column of that name.
     */
    public void checkSpatial(String table, String geometryField) throws SQLException {
        if (!exists(table)) {
            throw new SQLException("表" + table + "不存在");
        }
        if (getGeometryInfo(table, geometryField) == null) {
            throw new SQLException("表" + table + "缺少空间字段" + geometryField);
        }
    }

    /**
     * The geometry column of that name (or the table's first one when the name is empty), or null when none.
     */
    public GeometryInfo getGeometryInfo(String table, String geometryField) throws SQLException {
        boolean anyField = geometryField == null || geometryField.isEmpty();
        String sql = "select f_geometry_column, srid, type from geometry_columns where f_table_schema = current_schema()"
                + " and f_table_name = ?" + (anyField ? "" : " and f_geometry_column = ?") + " order by f_geometry_column";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, table);
            if (!anyField) {
                ps.setString(2, geometryField);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return new GeometryInfo(rs.getString(1), rs.getInt(2),
                        GeometryInfo.GeometryType.valueOf(rs.getString(3).toUpperCase()));
            }
        }
    }

    /**
     * The WKT of the bounding box of the column: a POLYGON whose first and third points are the lower-left and
     * upper-right corners (a POINT for a single point), or null for an empty table.
     */
    public String getExtent(String table, String geometryField) throws SQLException {
        String sql = "select st_astext(st_extent(" + quote(geometryField) + ")::geometry) from " + quote(table);
        try (PreparedStatement ps = connection.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public List<TableColumn> getFields(String table) throws SQLException {
        List<TableColumn> columns = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement("select column_name, udt_name from information_schema.columns"
                + " where table_schema = current_schema() and table_name = ? order by ordinal_position")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(new TableColumn(rs.getString(1), rs.getString(2)));
                }
            }
        }
        return columns;
    }

    /**
     * One page of rows ("rows", geometry as WKT) and the number of matching rows ("total").
     */
    public Map<String, Object> getTableDatas(String table, String geometryField, DataDetailQueryBean query,
                                             Connection conn) throws SQLException {
        boolean spatial = query.getWkt() != null && !query.getWkt().isEmpty();
        String geom = quote(geometryField);
        String where = spatial ? " where st_intersects(" + geom + ", st_geomfromtext(?, st_srid(" + geom + ")))" : "";
        int rows = query.getRows() == null ? 10 : query.getRows();
        int page = query.getPageIndex() == null ? 1 : query.getPageIndex();
        Map<String, Object> result = new HashMap<>();
        try (PreparedStatement ps = conn.prepareStatement("select count(*) from " + quote(table) + where)) {
            if (spatial) {
                ps.setString(1, query.getWkt());
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                result.put("total", rs.getLong(1));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        String sql = "select *, st_astext(" + geom + ") as \"__wkt\" from " + quote(table) + where + " limit ? offset ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            int i = 1;
            if (spatial) {
                ps.setString(i++, query.getWkt());
            }
            ps.setInt(i++, rows);
            ps.setInt(i, (page - 1) * rows);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        String name = meta.getColumnName(c);
                        if (name.equals(geometryField)) {
                            continue;
                        }
                        row.put(name.equals("__wkt") ? geometryField : name, rs.getObject(c));
                    }
                    list.add(row);
                }
            }
        }
        result.put("rows", list);
        return result;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
