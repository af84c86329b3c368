/*
 * Declares the dialect-specific operations JDBC code calls. The two abstract methods work on the
 * caller's open Connection, and only the url method has a default, which converts the caller's
 * parameter map with GeoToolsJdbcProxyUtils.toGeoToolsParams and lets the given
 * JDBCDataStoreFactory build the url from the result.
 */
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * 数据库相关的操作(按方言区分): 坐标系、快速外包范围、JDBC连接串
 */
public interface JdbcOp {

  CoordinateReferenceSystem createCRS(int srid, Connection cx) throws SQLException;

  ReferencedEnvelope getOptimizedBounds(JDBCDataStore jdbcDataStore, String dbSchema, SimpleFeatureType featureType, Connection cx);

  /**
   * JDBC url of the connection params ("hostAndPort" is split into host and port first).
   */
  default String getJDBCUrl(JDBCDataStoreFactory jdbcDataStoreFactory, Map<String, ?> params) throws IOException {
    return jdbcDataStoreFactory.getJDBCUrl(GeoToolsJdbcProxyUtils.toGeoToolsParams(params));
  }
}
