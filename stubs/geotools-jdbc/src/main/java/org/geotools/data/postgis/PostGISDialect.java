// Stand-in for GeoTools gt-jdbc-postgis's org.geotools.data.postgis.PostGISDialect (not on Maven
// Central): PostgreSQL/PostGIS SQL for the JDBC stand-in (types, WKB in and out, extent, GiST index,
// geometry_columns).
package org.geotools.data.postgis;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.SQLDialect;
import org.geotools.util.Version;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class PostGISDialect extends SQLDialect {

    static final Version V_2_0_0 = new Version("2.0.0");

    /** Geometry class to its PostGIS geometry type name. */
    static final Map<Class, String> CLASS_TO_TYPE_MAP = new HashMap<Class, String>() {
        {
            put(Geometry.class, "GEOMETRY");
            put(Point.class, "POINT");
            put(LineString.class, "LINESTRING");
            put(LinearRing.class, "LINESTRING");
            put(Polygon.class, "POLYGON");
            put(MultiPoint.class, "MULTIPOINT");
            put(MultiLineString.class, "MULTILINESTRING");
            put(MultiPolygon.class, "MULTIPOLYGON");
            put(GeometryCollection.class, "GEOMETRYCOLLECTION");
        }
    };

    private static final Map<Class<?>, String> SQL_TYPES = new LinkedHashMap<Class<?>, String>() {
        {
            put(String.class, "VARCHAR");
            put(Boolean.class, "BOOLEAN");
            put(Short.class, "SMALLINT");
            put(Byte.class, "SMALLINT");
            put(Integer.class, "INTEGER");
            put(Long.class, "BIGINT");
            put(Float.class, "REAL");
            put(Double.class, "DOUBLE PRECISION");
            put(java.math.BigDecimal.class, "NUMERIC");
            put(java.math.BigInteger.class, "NUMERIC");
            put(java.sql.Date.class, "DATE");
            put(java.sql.Time.class, "TIME");
            put(java.sql.Timestamp.class, "TIMESTAMP");
            put(java.util.Date.class, "TIMESTAMP");
            put(byte[].class, "BYTEA");
            put(java.util.UUID.class, "UUID");
            put(Number.class, "DOUBLE PRECISION");
        }
    };

    public PostGISDialect(JDBCDataStore dataStore) {
        super(dataStore);
    }

    @Override
    public Map<Class<?>, String> getClassToSqlTypeMappings() {
        return SQL_TYPES;
    }

    @Override
    public String getGeometryColumnType(Class<?> binding, int srid, int dimension) {
        String type = CLASS_TO_TYPE_MAP.get(binding);
        if (type == null) type = "GEOMETRY";
        if (dimension >= 3) type = type + "Z";
        return "geometry(" + type + "," + Math.max(srid, 0) + ")";
    }

    @Override
    public String encodeGeometryColumn(String column) {
        return "ST_AsBinary(" + column + ")";
    }

    @Override
    public String encodeGeometryValue(int srid, boolean multi) {
        String geometry = "ST_GeomFromWKB(?, " + Math.max(srid, 0) + ")";
        return multi ? "ST_Multi(" + geometry + ")" : geometry;
    }

    @Override
    public String getBoundsSql(String schema, String table, String geometryColumn) {
        // Always computes the exact extent with ST_Extent; GeoTools' PostGISDialect can use
        // ST_EstimatedExtent when estimated extents are enabled, and this stub has no such switch.
        return "SELECT ST_XMin(e), ST_YMin(e), ST_XMax(e), ST_YMax(e) FROM (SELECT ST_Extent("
                + escapeName(geometryColumn) + ") e FROM " + qualify(schema, table) + ") b";
    }

    @Override
    public String getSpatialIndexSql(String schema, String table, String geometryColumn) {
        String index = escapeName("spatial_" + table + "_" + geometryColumn.toLowerCase());
        return "CREATE INDEX " + index + " ON " + qualify(schema, table) + " USING GIST (" + escapeName(geometryColumn) + ")";
    }

    @Override
    public String getGeometryColumnsSql() {
        return "SELECT f_geometry_column, coord_dimension, srid, type FROM geometry_columns"
                + " WHERE f_table_schema = ? AND f_table_name = ?";
    }

    @Override
    public String getAutoPrimaryKeyType() {
        return "SERIAL";
    }

    @Override
    public boolean includeTable(String schema, String table) {
        return !("spatial_ref_sys".equals(table) || "geometry_columns".equals(table) || "geography_columns".equals(table)
                || "raster_columns".equals(table) || "raster_overviews".equals(table));
    }

    @Override
    public String getDefaultSchema() {
        return "public";
    }
}
