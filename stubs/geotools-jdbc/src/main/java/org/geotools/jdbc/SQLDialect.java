// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.SQLDialect (gt-jdbc is not on Maven Central):
// the database-specific SQL pieces that JDBCDataStore, its feature reader and writer use.
package org.geotools.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public abstract class SQLDialect {

    protected JDBCDataStore dataStore;

    protected SQLDialect(JDBCDataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** Quotes a table or column name. */
    public String escapeName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Java binding to the SQL column type used when a table is created. */
    public abstract Map<Class<?>, String> getClassToSqlTypeMappings();

    /** Column type of a geometry column, e.g. geometry(MultiPolygon,4490). */
    public abstract String getGeometryColumnType(Class<?> binding, int srid, int dimension);

    /** SQL expression that selects a geometry column as WKB. */
    public abstract String encodeGeometryColumn(String column);

    /** SQL expression that turns a WKB parameter into a geometry of the given srid (a multi geometry when the column is one). */
    public abstract String encodeGeometryValue(int srid, boolean multi);

    /** Query giving minx, miny, maxx, maxy of a geometry column. */
    public abstract String getBoundsSql(String schema, String table, String geometryColumn);

    /** DDL of a spatial index, or null when the database has none. */
    public abstract String getSpatialIndexSql(String schema, String table, String geometryColumn);

    /** Query giving (geometry column, coordinate dimension, srid, type) of a table: parameters schema, table. */
    public abstract String getGeometryColumnsSql();

    /** Auto-generated primary key column type. */
    public abstract String getAutoPrimaryKeyType();

    public CoordinateReferenceSystem createCRS(int srid, Connection cx) throws SQLException {
        try {
            return CRS.decode("EPSG:" + srid, true);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a table of the database is listed as a feature type (system tables are not). */
    public boolean includeTable(String schema, String table) {
        return true;
    }

    /** Default schema of the database when the store names none. */
    public String getDefaultSchema() {
        return null;
    }

    public String qualify(String schema, String table) {
        return schema == null ? escapeName(table) : escapeName(schema) + "." + escapeName(table);
    }
}
