/*
 * Resolves a GeoTools JDBC data store factory from a parameter map, then builds data stores,
 * pooled or plain data sources, and connection strings with it. getGeoToolsDataStore uses
 * getDataStoreFactorySpi when no factory is passed, copies the parameters and adds a HikariCP data
 * source when none is given, then has the proxy utilities create the store. The data source and
 * URL helpers each build a temporary JDBCDataStore only to hold the SQL dialect made by the
 * factory, because the proxy utilities read the dialect from it.
 */
package com.garralin.atlas.data.storage.jdbc.common

import java.util

import com.garralin.atlas.common.error.NotMatchException
import com.garralin.atlas.common.log.LazyLogging
import org.geotools.data.{DataStore, DataStoreFactorySpi, DataStoreFinder}
import org.geotools.jdbc.{GeoToolsJdbcProxyUtils, JDBCDataStore, JDBCDataStoreFactory, ScalaGeoToolsJdbcProxyUtils}
import org.locationtech.jts.geom.GeometryFactory
import org.opengis.feature.`type`.Name
import org.opengis.feature.simple.SimpleFeatureType

import javax.sql.DataSource
import scala.collection.JavaConverters._
import scala.reflect.ClassTag

object ScalaGeoToolsJdbcDelegate extends LazyLogging {

  /**
    * 获取GEOTOOLS数据源
    *
    * @param params           参数
    * @param jdbcDataStoreFactory 数据源工厂，为null时，根据params自动判断数据库类型
    */
  def getGeoToolsDataStore[T <: DataStore](params: Map[String, AnyRef], jdbcDataStoreFactory: JDBCDataStoreFactory)
                                          (implicit classTag: ClassTag[T]):
  (T, JDBCDataStoreFactory) = {
    // Converts the Scala map and falls through to the Java overload, which supplies a default
    // GeometryFactory.
    getGeoToolsDataStore(params.asJava, jdbcDataStoreFactory)
  }

  /**
    * 获取GEOTOOLS数据源
    *
    * @param params           参数
    * @param jdbcDataStoreFactory 数据源工厂，为null时，根据params自动判断数据库类型
    */
  def getGeoToolsDataStore[T <: DataStore](params: java.util.Map[String, AnyRef],
                                          jdbcDataStoreFactory: JDBCDataStoreFactory,
                                          gf: GeometryFactory = new GeometryFactory)
                                          (implicit classTag: ClassTag[T]):
  (T, JDBCDataStoreFactory) = {
    var nJdbcDataStoreFactory = jdbcDataStoreFactory
    if (jdbcDataStoreFactory == null) {
      // A null factory is resolved from the parameters; this yields null if no registered factory
      // qualifies.
      nJdbcDataStoreFactory = getDataStoreFactorySpi(params.asScala.toMap).asInstanceOf[JDBCDataStoreFactory]
    }

    // Works on a copy so that the put below never changes the caller's map.
    val nParams = new util.HashMap[String, AnyRef](params)
    if (!ScalaGeoToolsJdbcParams.hasDataSource(nParams)) {
      //未提供数据源时，创建新的HikariCP数据源
      val dataSource = getHikariCPDataSource(nParams.asScala.toMap)
      // With the pool stored under the DATASOURCE key, store creation uses this data source.
      nParams.put(JDBCDataStoreFactory.DATASOURCE.key, dataSource)
    }

    val ds = ScalaGeoToolsJdbcProxyUtils.createDataStore(nJdbcDataStoreFactory,
      nParams, gf)

    try{
      (ds.asInstanceOf[T], nJdbcDataStoreFactory)
    }catch {
      case ex:ClassCastException =>{
        throw NotMatchException(s"期望获得的geotools数据源类型${classTag.getClass.getSimpleName}与查询到的数据源类型${ds.getClass.getSimpleName}不符")
      }
    }
  }

  /**
    * 获取空间型表结构
    *
    * @param dataStore  数据存储
    * @param rawName 表名称
    * @return
    */
  def getSchema(dataStore: DataStore, rawName: Name): SimpleFeatureType ={
    dataStore.getSchema(rawName)
  }

  def getDataStoreFactorySpi[T <: DataStoreFactorySpi](params: Map[String, AnyRef])
                                                      (implicit evidence: ClassTag[T], classTag: ClassTag[T]): T = {
    // Walks the factories GeoTools has registered on the classpath, in iterator order.
    val dsFactoryIterator = DataStoreFinder.getAvailableDataStores
    var jdbcDataStoreFactory: DataStoreFactorySpi = null

    var flag = true
    // Stops at the first factory that both accepts the parameters and reports itself available.
    while (dsFactoryIterator.hasNext && flag) {
      val dataFactory = dsFactoryIterator.next()
      var canProcess = false

      // The fixed host and port replace any supplied values, but only in this copy passed to
      // canProcess. They let factories that need those keys accept the map.
      val nParams = params ++ Map(
        JDBCDataStoreFactory.HOST.key -> "localhost",
        JDBCDataStoreFactory.PORT.key -> "0"
      )
      try {
        canProcess = dataFactory.canProcess(nParams.asJava)
      } catch {
        case t: Throwable =>
          // A factory whose canProcess throws is logged and treated as not matching, so the search
          // goes on.
          logger.warn(s"调用${dataFactory.getDisplayName}的canProcess方法出现问题", t)
      }

      if (canProcess) {
        var isAvailable = false
        try {
          isAvailable = dataFactory.isAvailable
        } catch {
          case t: Throwable =>
            // A failing availability check is logged and counts as unavailable.
            logger.warn(s"检查${dataFactory.getDisplayName}是否可用失败!",t)
        }

        if (isAvailable) {
          try {
            jdbcDataStoreFactory = dataFactory
            flag = false
          } catch {
            case ex: ClassCastException => {
              throw NotMatchException(s"期望获得的geotools数据源工厂类型${classTag.getClass.getSimpleName}与查询到的数据源工厂类型${dataFactory.getClass.getSimpleName}不符")
            }
          }
        }
      }
    }

    // Null when no factory matched.
    jdbcDataStoreFactory.asInstanceOf[T]
  }

  /**
    * 获取GeoToolsData数据源
    *
    * @param params 数据库参数
    * @return
    */
  def getJdbcDataSource(params: Map[String, AnyRef]): DataSource = {
    val jdbcDataStoreFactory = getDataStoreFactorySpi(params).asInstanceOf[JDBCDataStoreFactory]
    // This store is never used to connect; it only carries the dialect that the data source is
    // built from.
    val dataStore = new JDBCDataStore()
    val dialect = ScalaGeoToolsJdbcProxyUtils.createSQLDialect(jdbcDataStoreFactory,
      dataStore, params)
    dataStore.setSQLDialect(dialect)

    // Builds a plain data source, while getHikariCPDataSource below builds a HikariCP pool from
    // the same dialect.
    ScalaGeoToolsJdbcProxyUtils.createDataSource(jdbcDataStoreFactory, dialect, params)
  }

  /**
    * 获取GeoToolsData数据源
    *
    * @param params 数据库参数
    * @return
    */
  def getHikariCPDataSource(params: Map[String, AnyRef]): DataSource = {
    val jdbcDataStoreFactory = getDataStoreFactorySpi(params).asInstanceOf[JDBCDataStoreFactory]
    val dataStore = new JDBCDataStore()
    val dialect = ScalaGeoToolsJdbcProxyUtils.createSQLDialect(jdbcDataStoreFactory,
      dataStore, params)
    dataStore.setSQLDialect(dialect)

    ScalaGeoToolsJdbcProxyUtils.createHikariCPDataSource(jdbcDataStoreFactory, dialect, params)
  }

  /**
    * 获取数据源连接串(尚无数据源时，由工厂创建方言)
    */
  def getDataStoreUrl(dsf: JDBCDataStoreFactory, params: Map[String, AnyRef]): String = {
    val dataStore = new JDBCDataStore()
    // The dialect must be set before delegating, because the overload below picks its URL builder
    // from dataStore.getSQLDialect.
    dataStore.setSQLDialect(ScalaGeoToolsJdbcProxyUtils.createSQLDialect(dsf, dataStore, params))
    getDataStoreUrl(dataStore, dsf, params)
  }

  /**
    * 获取数据源连接串，带用户名、密码前缀及extraParams参数
    *
    * @param dataStore 数据源
    * @param params    数据库参数
    * @return
    */
  def getDataStoreUrl(dataStore: JDBCDataStore, dsf: JDBCDataStoreFactory, params: Map[String, AnyRef]): String = {
    val paramMap = params.asJava

    var extraParams = ""
    // Extra parameters are appended to the URL exactly as given, or not at all when the key is
    // absent.
    if (paramMap.containsKey(ScalaGeoToolsJdbcProxyUtils.JDBC_EXTRA_PARAMS)) {
      extraParams = paramMap.get(ScalaGeoToolsJdbcProxyUtils.JDBC_EXTRA_PARAMS).asInstanceOf[String]
    }

    val sb = new StringBuilder
    val user = JDBCDataStoreFactory.USER.lookUp(paramMap).asInstanceOf[String]
    val passwd = JDBCDataStoreFactory.PASSWD.lookUp(paramMap).asInstanceOf[String]
    // The password is written only when a user is present. For example, user "u" and password "p"
    // give "u/p@" followed by the URL. An empty password gives "u/" followed by the URL, and an
    // empty user leaves out both.
    if (user != null && user.nonEmpty) {
      sb.append(user).append("/")
      if (passwd != null && passwd.nonEmpty) {
        sb.append(passwd).append("@")
      }
    }
    // The dialect-specific JDBC operation builds the base URL from the factory and the parameters.
    sb.append(GeoToolsJdbcProxyUtils.getJdbcOp(dataStore.getSQLDialect).
      getJDBCUrl(dsf, params.asJava) + extraParams)
    sb.toString
  }
}
