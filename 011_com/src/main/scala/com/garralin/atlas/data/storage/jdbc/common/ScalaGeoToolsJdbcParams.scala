/*
 * Defines the string keys for JDBC store settings (connection, pool limits, fetch and batch sizes)
 * and preset maps of default values for them. Callers build a parameter map from these keys and
 * can also place a ready DataSource in it under a private key. Only the two addDataSource methods
 * can write that key, and hasDataSource reports true only after one of them has run on that map.
 */
package com.garralin.atlas.data.storage.jdbc.common

import javax.sql.DataSource

/**
 * JDBC数据存储相关配置参数，读数据和写数据相关参数
 */
object ScalaGeoToolsJdbcParams {
  /** 数据源类型 */
  val DBTYPE = "dbtype"

  /** 主机地址和端口号 */
  val HOST_PORT = "hostAndPort"
  /** 数据库名称 */
  val DATABASE = "database"
  /** schema名字 */
  val SCHEMA = "schema"

  /** SQL数据库用户名 */
  val USER = "user"

  /** SQL数据库密码 */
  val PASSWD = "passwd"

  /** 命名空间参数*/
  val NAMESPACE = "namespace"

  // ------------------------- 常用 -------------------------------
  /** 最大连接数*/
  val MAXCONN = "max connections"

  /** 最小连接数 */
  val MINCONN = "min connections"

  /** 拉取记录数*/
  val FETCHSIZE = "fetch size"

  /** 批量插入条数 */
  val BATCH_INSERT_SIZE = "Batch insert size"

  // -------------------------- 其它 -------------------------------
  /** 创建连接最大等待毫秒数 */
  val MAXWAIT = "Connection timeout"

  /** 最大连接空闲时间-毫秒 */
  val MAX_CONNECTION_IDLE_TIME = "Max connection idle time"

  /** 空闲时候是否检测 */
  val TEST_WHILE_IDLE = "Test while idle"

  /** 最大预定义语句个数 */
  val MAX_OPEN_PREPARED_STATEMENTS = "Max open prepared statements"

  /** 是否导出数据表主键字段 */
  val EXPOSE_PK = "Expose primary keys"

  /** 能否使用预定义语句 */
  val PREPARED_STATEMENTS = "preparedStatements"

  /**
   * 用于构建数据源连接池的参数键
   */
  private val DATASOURCE = "Data Source"

  /**
   * 添加一个数据源构建连接池
   */
  def addDataSource(map: java.util.Map[String, AnyRef], dataSource: DataSource): Unit = {
    // Mutates the caller's Java map in place, replacing any earlier DataSource stored under the
    // same key.
    map.put(DATASOURCE, dataSource)
  }

  /**
   * Leaves the immutable Scala map untouched and returns a new Java map instead.
   */
  def addDataSource(map: Map[String, String], dataSource: DataSource): java.util.Map[String, AnyRef] = {
    // Values are typed AnyRef so String settings and the DataSource object can share one map.
    val resultMap = new java.util.HashMap[String, AnyRef]()
    import scala.collection.JavaConverters._
    // putAll comes before the DataSource is added, so a stray "Data Source" string in the input is
    // overwritten: Map("user"->"a", "Data Source"->"x") yields user->a plus the DataSource.
    resultMap.putAll(map.asJava)
    resultMap.put(DATASOURCE, dataSource)

    // Later edits to this returned map do not reach the original Scala map.
    resultMap
  }

  /**
   * 是否存在数据源
   */
  def hasDataSource(map: java.util.Map[String, AnyRef]) = map.containsKey(DATASOURCE)

  /** 需单独修改的参数 */
  val SINGLE_MODIFY_PARAMS = Array[String](
    MAXCONN, MINCONN
  )

  /** 单例模式下默认参数组合 */
  val SINGLE_PARAM_MAP = Map(
    ScalaGeoToolsJdbcParams.MAXCONN -> "5",
    ScalaGeoToolsJdbcParams.MINCONN -> "0",
    ScalaGeoToolsJdbcParams.EXPOSE_PK -> "true"
  )

  /** 驱动级(连接池注册)下的参数组合：需单独修改的参数 */
  val DRIVER_PARAM_MAP = Map(
    ScalaGeoToolsJdbcParams.MAXCONN -> "5",
    ScalaGeoToolsJdbcParams.MINCONN -> "0"
  )

  /** 大量IO下的参数组合 */
  val LARGE_IO_PARAM_MAP = Map(
    ScalaGeoToolsJdbcParams.FETCHSIZE -> "1000",
    ScalaGeoToolsJdbcParams.BATCH_INSERT_SIZE -> "1000",
    ScalaGeoToolsJdbcParams.EXPOSE_PK -> "true",
    ScalaGeoToolsJdbcParams.PREPARED_STATEMENTS -> "true"
  )
}
