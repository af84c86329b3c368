package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Query;
import org.geotools.feature.NameImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.jdbc.impl.GenericJdbcOp;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;

/**
 * Lives in the GeoTools JDBC package to reach the package-level and protected members of the JDBC
 * store, its factory and feature store for callers in other packages.
 */
public class GeoToolsJdbcProxyUtils {

  /** Key of "host:port" in the connection params (ScalaGeoToolsJdbcParams.HOST_PORT). */
  public static final String HOST_PORT = "hostAndPort";

  private static final JdbcOp JDBC_OP = new GenericJdbcOp();

  /**
   * Only the requested table's name is loaded (the feature type is read when first used): a list
   * holding it when the table exists, otherwise empty.
   */
  public static List<Name> createTypeNames(JDBCDataStore jdbcDataStore, Name name) throws IOException {
    if (jdbcDataStore.tableExists(name.getLocalPart())) {
      return Collections.singletonList(new NameImpl(jdbcDataStore.getNamespaceURI(), name.getLocalPart()));
    }
    return Collections.emptyList();
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(
      JDBCFeatureStore featureStore, Query query, int flags) throws IOException {
    return featureStore.getWriterInternal(query, flags);
  }

  /**
   * A writer on the caller's connection, which the writer leaves open.
   */
  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(
      JDBCFeatureStore featureStore, Query query, int flags, Connection connection) throws IOException {
    if ((flags & 1) == 0) {
      throw new UnsupportedOperationException("Only appending writers are supported");
    }
    return new JDBCInsertFeatureWriter(query, connection, featureStore.getFeatureSource(), null);
  }

  public static JdbcOp getJdbcOp(SQLDialect dialect) {
    return JDBC_OP;
  }

  public static SimpleFeatureType getSchema(JDBCDataStore jdbcDataStore, String typeName) throws IOException {
    return jdbcDataStore.getSchema(typeName);
  }

  public static ReferencedEnvelope getBounds(JDBCDataStore jdbcDataStore, SimpleFeatureType sft, Query query) throws IOException {
    return jdbcDataStore.getFeatureSource(sft.getTypeName()).getBounds(query);
  }

  /**
   * Drops the table; false when it does not exist.
   */
  public static boolean deleteSchema(JDBCDataStore jdbcDataStore, String typeName) throws IOException {
    if (!jdbcDataStore.tableExists(typeName)) {
      return false;
    }
    jdbcDataStore.removeSchema(typeName);
    return true;
  }

  /**
   * @param refresh drop the cached entry, so the feature type is read again from the database
   */
  public static boolean existSchema(JDBCDataStore jdbcDataStore, String typeName, Boolean refresh) throws IOException {
    if (Boolean.TRUE.equals(refresh)) {
      org.geotools.data.store.ContentDataStoreUtils.removeEntry(jdbcDataStore, new NameImpl(jdbcDataStore.getNamespaceURI(), typeName));
    }
    return jdbcDataStore.tableExists(typeName);
  }

  public static SQLDialect createSQLDialect(JDBCDataStoreFactory factory, JDBCDataStore dataStore, Map<String, ?> params) {
    return factory.createSQLDialect(dataStore, toGeoToolsParams(params));
  }


  public static String getDatabaseID(JDBCDataStoreFactory factory) {
    return factory.getDatabaseID();
  }

  public static String getDriverClassName(JDBCDataStoreFactory factory) {
    return factory.getDriverClassName();
  }

  public static String getValidationQuery(JDBCDataStoreFactory factory) {
    return factory.getValidationQuery();
  }

  /**
   * The params GeoTools' factories read: "hostAndPort" ("host:port") becomes host and port.
   */
  public static Map<String, Object> toGeoToolsParams(Map<String, ?> params) {
    Map<String, Object> result = new HashMap<>(params);
    Object hostAndPort = params.get(HOST_PORT);
    if (hostAndPort != null && StringUtils.isNotBlank(hostAndPort.toString())) {
      String value = hostAndPort.toString().trim();
      if (value.contains(":")) {
        result.put(JDBCDataStoreFactory.HOST.key, StringUtils.substringBeforeLast(value, ":"));
        result.put(JDBCDataStoreFactory.PORT.key, StringUtils.substringAfterLast(value, ":"));
      } else {
        result.put(JDBCDataStoreFactory.HOST.key, value);
      }
    }
    return result;
  }
}
