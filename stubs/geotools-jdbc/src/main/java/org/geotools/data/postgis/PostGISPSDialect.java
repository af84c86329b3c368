// Stand-in for GeoTools gt-jdbc-postgis's org.geotools.data.postgis.PostGISPSDialect: the prepared
// statement PostGIS dialect, handing every SQL piece to its PostGISDialect delegate.
package org.geotools.data.postgis;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.PreparedStatementSQLDialect;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class PostGISPSDialect extends PreparedStatementSQLDialect {

    private final PostGISDialect delegate;

    public PostGISPSDialect(JDBCDataStore store, PostGISDialect delegate) {
        super(store);
        this.delegate = delegate;
    }

    PostGISDialect getDelegate() {
        return delegate;
    }

    @Override
    public Map<Class<?>, String> getClassToSqlTypeMappings() {
        return delegate.getClassToSqlTypeMappings();
    }

    @Override
    public String getGeometryColumnType(Class<?> binding, int srid, int dimension) {
        return delegate.getGeometryColumnType(binding, srid, dimension);
    }

    @Override
    public String encodeGeometryColumn(String column) {
        return delegate.encodeGeometryColumn(column);
    }

    @Override
    public String encodeGeometryValue(int srid, boolean multi) {
        return delegate.encodeGeometryValue(srid, multi);
    }

    @Override
    public String getBoundsSql(String schema, String table, String geometryColumn) {
        return delegate.getBoundsSql(schema, table, geometryColumn);
    }

    @Override
    public String getSpatialIndexSql(String schema, String table, String geometryColumn) {
        return delegate.getSpatialIndexSql(schema, table, geometryColumn);
    }

    @Override
    public String getGeometryColumnsSql() {
        return delegate.getGeometryColumnsSql();
    }

    @Override
    public String getAutoPrimaryKeyType() {
        return delegate.getAutoPrimaryKeyType();
    }

    @Override
    public boolean includeTable(String schema, String table) {
        return delegate.includeTable(schema, table);
    }

    @Override
    public String getDefaultSchema() {
        return delegate.getDefaultSchema();
    }

    @Override
    public CoordinateReferenceSystem createCRS(int srid, Connection cx) throws SQLException {
        return delegate.createCRS(srid, cx);
    }
}
