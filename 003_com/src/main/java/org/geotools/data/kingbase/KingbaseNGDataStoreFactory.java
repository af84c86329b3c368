/*
 * Registers a second PostGIS-compatible database with GeoTools' JDBC factory machinery. Only the
 * database ID, the names and the driver class differ, while the SQL dialect is the stock PostGIS
 * one, so queries and geometry encoding behave as they do on PostGIS.
 */
package org.geotools.data.kingbase;

import org.geotools.data.postgis.PostGISDialect;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JDBCDataStoreFactory;
import org.geotools.jdbc.SQLDialect;

/**
 * 人大金仓(Kingbase)数据库: PostGIS兼容, 使用金仓JDBC驱动(dbtype为kingbase8)
 */
public class KingbaseNGDataStoreFactory extends JDBCDataStoreFactory {

  @Override
  protected String getDatabaseID() {
    return "kingbase8";
  }

  @Override
  public String getDisplayName() {
    return "Kingbase";
  }

  @Override
  public String getDescription() {
    return "Kingbase Database";
  }

  @Override
  protected String getDriverClassName() {
    return "com.kingbase8.Driver";
  }

  @Override
  protected SQLDialect createSQLDialect(JDBCDataStore dataStore) {
    return new PostGISDialect(dataStore);
  }
}
