package org.geotools.jdbc

import com.zaxxer.hikari.{HikariConfig, HikariDataSource}
import javax.sql.DataSource
import org.locationtech.jts.geom.GeometryFactory

import scala.collection.JavaConverters._

/**
 * Scala entry to the GeoTools JDBC layer: data store, dialect and data source from the connection
 * params of the jdbc store ("hostAndPort", the extra url params, the pool settings).
 */
object ScalaGeoToolsJdbcProxyUtils {

  //连接串附加参数,如 ?connectTimeout=10&socketTimeout=0
  val JDBC_EXTRA_PARAMS = "atlas.storage.jdbc.extra.params"
  //获取连接的超时(秒)
  val JDBC_CONNECTION_TIMEOUT = "atlas.storage.jdbc.connection.timeout"

  def createDataStore(factory: JDBCDataStoreFactory, params: java.util.Map[String, AnyRef], gf: GeometryFactory): JDBCDataStore = {
    val dataStore = factory.createDataStore(GeoToolsJdbcProxyUtils.toGeoToolsParams(params))
    dataStore.setGeometryFactory(gf)
    dataStore
  }

  def createSQLDialect(factory: JDBCDataStoreFactory, dataStore: JDBCDataStore, params: Map[String, AnyRef]): SQLDialect = {
    GeoToolsJdbcProxyUtils.createSQLDialect(factory, dataStore, params.asJava)
  }

  def createDataSource(factory: JDBCDataStoreFactory, dialect: SQLDialect, params: Map[String, AnyRef]): DataSource = {
    createHikariCPDataSource(factory, dialect, params)
  }

  /**
   * A HikariCP pool on the factory's JDBC url plus the extra url params, with the pool settings of
   * the params (max/min connections, connection timeout in seconds, idle time in seconds).
   */
  def createHikariCPDataSource(factory: JDBCDataStoreFactory, dialect: SQLDialect, params: Map[String, AnyRef]): DataSource = {
    val javaParams = GeoToolsJdbcProxyUtils.toGeoToolsParams(params.asJava)
    val extraParams = Option(javaParams.get(JDBC_EXTRA_PARAMS)).map(_.toString).getOrElse("")
    val config = new HikariConfig()
    config.setDriverClassName(GeoToolsJdbcProxyUtils.getDriverClassName(factory))
    config.setJdbcUrl(GeoToolsJdbcProxyUtils.getJdbcOp(dialect).getJDBCUrl(factory, javaParams) + extraParams)
    Option(JDBCDataStoreFactory.USER.lookUp(javaParams)).foreach(u => config.setUsername(u.toString))
    Option(JDBCDataStoreFactory.PASSWD.lookUp(javaParams)).foreach(p => config.setPassword(p.toString))
    val maxConn = Option(JDBCDataStoreFactory.MAXCONN.lookUp(javaParams)).map(_.asInstanceOf[Integer].intValue()).filter(_ > 0).getOrElse(10)
    config.setMaximumPoolSize(maxConn)
    Option(JDBCDataStoreFactory.MINCONN.lookUp(javaParams)).map(_.asInstanceOf[Integer].intValue())
      .foreach(min => config.setMinimumIdle(Math.max(0, Math.min(min, maxConn))))
    Option(javaParams.get(JDBC_CONNECTION_TIMEOUT)).orElse(Option(JDBCDataStoreFactory.MAXWAIT.lookUp(javaParams)))
      .map(_.toString.trim.toLong).filter(_ > 0).foreach(s => config.setConnectionTimeout(Math.max(250L, s * 1000L)))
    Option(JDBCDataStoreFactory.MAX_CONNECTION_IDLE_TIME.lookUp(javaParams)).map(_.asInstanceOf[Integer].longValue())
      .filter(_ > 0).foreach(s => config.setIdleTimeout(Math.max(10000L, s * 1000L)))
    config.setConnectionTestQuery(GeoToolsJdbcProxyUtils.getValidationQuery(factory))
    config.setPoolName(GeoToolsJdbcProxyUtils.getDatabaseID(factory) + "-" + System.identityHashCode(config))
    new HikariDataSource(config)
  }

  /**
   * Detaches the store from its data source, so dispose() leaves the shared pool open.
   */
  def setNullDataSource(jdbcDataStore: JDBCDataStore): Unit = {
    jdbcDataStore.setDataSource(null)
  }
}
