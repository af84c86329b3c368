/*
 * Builds the JDBC URL and driver class name for DBPool.
 */
package com.garralin.atlas.web.api.v2.pool;

public interface DBDialect {

    String getJdbcUrl(String host,String dbName);

    String getDriverClassName();
}
