/*
 * Base JdbcOp that resolves a spatial reference ID through the built-in EPSG database and supplies
 * no optimized bounds; subclasses can override either step.
 */
package org.geotools.jdbc.impl;

import java.sql.Connection;
import java.sql.SQLException;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JdbcOp;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJdbcOp implements JdbcOp {
  public final Logger logger =  LoggerFactory.getLogger(JdbcOp.class);

  @Override
  public CoordinateReferenceSystem createCRS(int srid, Connection cx) throws SQLException {
    // try looking up in the official SRS database
    try {
      // The true flag forces longitude-first axis order, so "EPSG:4326" yields x as longitude and
      // y as latitude.
      return CRS.decode("EPSG:" + srid, true);
    } catch (Exception e) {
      // Any decode failure, such as an unknown code, is logged and swallowed, so callers get null
      // instead of an exception.
      logger.warn("Could not decode " + srid + " using the built-in EPSG database");
    }

    // we failed and there is no CRS left...
    return null;
  }

  @Override
  public ReferencedEnvelope getOptimizedBounds(JDBCDataStore jdbcDataStore, String dbSchema, SimpleFeatureType featureType, Connection cx) {
    // Null means no fast bounds estimate is available.
    return null;
  }
}
