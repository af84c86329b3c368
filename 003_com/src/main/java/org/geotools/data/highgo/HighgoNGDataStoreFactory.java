/*
 * GeoTools JDBC data store factory for a PostGIS-compatible database. It supplies the database ID,
 * the display texts and the driver class that the base factory uses, and reuses the PostGIS SQL
 * dialect unchanged, so SQL and geometry handling follow PostGIS behaviour.
 */
package org.geotools.data.highgo;

import org.geotools.data.postgis.PostGISDialect;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JDBCDataStoreFactory;
import org.geotools.jdbc.SQLDialect;

/**
 * 瀚高(Highgo)数据库: PostGIS兼容, 使用瀚高JDBC驱动(dbtype为highgo)
 */
public class HighgoNGDataStoreFactory extends JDBCDataStoreFactory {

  @Override
  protected String getDatabaseID() {
    return "highgo";
  }

  @Override
  public String getDisplayName() {
    return "Highgo";
  }

  @Override
  public String getDescription() {
    return "Highgo Database";
  }

  @Override
  protected String getDriverClassName() {
    return "com.highgo.jdbc.Driver";
  }

  @Override
  protected SQLDialect createSQLDialect(JDBCDataStore dataStore) {
    return new PostGISDialect(dataStore);
  }
}
