package com.garralin.atlas.data.vector.jdbc.storage.common

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.error.{NotFoundException, NotMatchException, ParamException}
import com.garralin.atlas.common.params.AtlasParams.{putIfExist, putIfExistToLower, putNotNullValue, putOrConfigDefaultValue, putOrConfigValue}
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams.{DATA_PATTERN, RichDataParams}
import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcParams.{BATCH_INSERT_SIZE, DATABASE, DBTYPE, EXPOSE_PK, FETCHSIZE, HOST_PORT, MAXCONN, MAXWAIT, MAX_CONNECTION_IDLE_TIME, MAX_OPEN_PREPARED_STATEMENTS, MINCONN, NAMESPACE, PASSWD, PREPARED_STATEMENTS, SCHEMA, TEST_WHILE_IDLE, USER}
import com.garralin.atlas.data.vector.jdbc.dao.JdbcDMRDao
import com.garralin.atlas.data.vector.jdbc.datastore.JdbcAtlasDataStore
import com.garralin.atlas.dataset.vector.common.{AbstractVectorDataParams, AtlasVectorDataSet}
import org.apache.commons.lang3.StringUtils
import org.geotools.jdbc.ScalaGeoToolsJdbcProxyUtils

import java.io.File
import java.util.regex.Pattern
import scala.collection.mutable

class JdbcDataParams extends AbstractVectorDataParams {

  import JdbcDataParams._

  /**
   * Returns true only when the data store format key is present and equals the JDBC storage
   * format, ignoring case; a missing key gives false.
   */
  override def canProcess(dataStoreFormat: Map[String, String]): Boolean = {
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT).exists(format => JdbcAtlasDataStore.JDBC_STORAGE_FORMAT.equalsIgnoreCase(format))
  }

  //对连接参数进行解析,参考ScalaGeoToolsJdbcParams
  override def extractConnectParams(params: Map[String, String]): Map[String, String] = {
    val extractConnectMap = new mutable.HashMap[String, String]
    putNotNullValue(params, JDBC_DBTYPE, extractConnectMap, DBTYPE)
    // Reads the DBTYPE entry stored on the line above. For geopkg the host/port is not copied,
    // which matches extractUrlParams setting no host for geopkg URLs.
    if (!extractConnectMap(DBTYPE).equalsIgnoreCase("geopkg")) {
      putNotNullValue(params, JDBC_HOST_PORT, extractConnectMap, HOST_PORT) //服务器地址
    }
    putIfExist(params, JDBC_DATABASE, extractConnectMap, DATABASE) //数据库
    putIfExist(params, JDBC_SCHEMA, extractConnectMap, SCHEMA) //模式组
    putIfExist(params, JDBC_USER, extractConnectMap, USER) //用户名
    putIfExist(params, JDBC_PASSWD, extractConnectMap, PASSWD) //密码
    putIfExist(params, JDBC_NAMESPACE, extractConnectMap, NAMESPACE) //名称空间
    putIfExist(params, ScalaGeoToolsJdbcProxyUtils.JDBC_EXTRA_PARAMS, extractConnectMap, ScalaGeoToolsJdbcProxyUtils.JDBC_EXTRA_PARAMS) //额外连接参数
    //以下都是数据库连接池参数
    putOrConfigValue(params, JDBC_MAXCONN, extractConnectMap, MAXCONN)
    // Pool settings use putOrConfigValue rather than putIfExist, so these keys go through the
    // configuration-aware helper instead of being copied only when present.
    putOrConfigValue(params, JDBC_MINCONN, extractConnectMap, MINCONN)
    putOrConfigValue(params, JDBC_FETCHSIZE, extractConnectMap, FETCHSIZE)
    putOrConfigValue(params, JDBC_BATCH_INSERT_SIZE, extractConnectMap, BATCH_INSERT_SIZE)
    putOrConfigValue(params, JDBC_MAXWAIT, extractConnectMap, MAXWAIT)
    putOrConfigValue(params, JDBC_MAX_CONNECTION_IDLE_TIME, extractConnectMap, MAX_CONNECTION_IDLE_TIME)
    putOrConfigValue(params, JDBC_TEST_WHILE_IDLE, extractConnectMap, TEST_WHILE_IDLE)
    putOrConfigValue(params, JDBC_MAX_OPEN_PREPARED_STATEMENTS, extractConnectMap, MAX_OPEN_PREPARED_STATEMENTS)
    putOrConfigValue(params, JDBC_PREPARED_STATEMENTS, extractConnectMap, PREPARED_STATEMENTS)
    //连接超时
    putOrConfigValue(params, ScalaGeoToolsJdbcProxyUtils.JDBC_CONNECTION_TIMEOUT, extractConnectMap, ScalaGeoToolsJdbcProxyUtils.JDBC_CONNECTION_TIMEOUT)
    // 暴露主键（ScalaGeoTools功能增强）
    putOrConfigValue(params, JDBC_EXPOSE_PK, extractConnectMap, EXPOSE_PK)
    // Returns an immutable copy, so callers cannot change the map built here.
    extractConnectMap.toMap
  }

  // 提取获取数据模式的参数
  override def _extractGetSchemaParams(params: Map[String, String]): Map[String, String] = {
    // Keys are copied under their own names; only the geometry and raw-schema entries reach schema
    // reading.
    val map = new mutable.HashMap[String, String]()
    putIfExist(params, JdbcStorageInfo.ATLAS_DEFAULT_GEOMETRY, map, JdbcStorageInfo.ATLAS_DEFAULT_GEOMETRY)
    putIfExist(params, JdbcStorageInfo.ATLAS_RAW_SCHEMA, map, JdbcStorageInfo.ATLAS_RAW_SCHEMA)
    map.toMap
  }

  /**
   * 批量读取参数设置
   *
   * @param params 输入参数
   * @return 输出参数
   */
  override def extractReadParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // If the caller gives a partition mode, the mode and the partition params are copied as given,
    // and the params stay absent if the caller left them out. Otherwise both come from
    // putOrConfigDefaultValue, with partition-by-number and "20000" as the fallbacks.
    if (params.contains(AtlasDataParams.ATLAS_PARTITION_MODE)) {
      putIfExist(params, AtlasDataParams.ATLAS_PARTITION_MODE, map, JdbcDMRDao.JDBC_PARTITION_MODE)
      putIfExist(params, AtlasDataParams.ATLAS_PARTITION_PARAMS, map, JdbcDMRDao.JDBC_PARTITION_PARAMS)
    } else {
      putOrConfigDefaultValue(params, AtlasDataParams.ATLAS_PARTITION_MODE, map, JdbcDMRDao.JDBC_PARTITION_MODE, JdbcDMRDao.PARTITION_BY_NUM)
      putOrConfigDefaultValue(params, AtlasDataParams.ATLAS_PARTITION_PARAMS, map, JdbcDMRDao.JDBC_PARTITION_PARAMS, "20000")
    }
    // The partition column is lowercased so it lines up with the lowercased table names used for
    // the PostgreSQL-family types.
    putIfExistToLower(params, AtlasDataParams.ATLAS_PARTITION_COLUMN, map, JdbcStorageInfo.ATLAS_PARTITION_COLUMN)
    map.toMap
  }

  // 提取创建数据模式的参数
  override def _extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    putIfExist(params, JdbcStorageInfo.ATLAS_CREATE_SPATIAL_INDEX, map, JdbcStorageInfo.ATLAS_CREATE_SPATIAL_INDEX)

    // forall treats a missing auto-PK flag as true. For example, no flag or "true" sends the PK
    // name to ATLAS_PK_NAME, and "false" sends it to ATLAS_PK_COLUMN. Any other value makes
    // toBoolean throw IllegalArgumentException.
    if (params.get(AtlasStorageInfo.STORAGE_IS_AUTO_PK).forall(_.toBoolean)) {
      putIfExist(params, AtlasStorageInfo.STORAGE_PK_NAME, map, JdbcStorageInfo.ATLAS_PK_NAME)
    } else {
      putIfExist(params, AtlasStorageInfo.STORAGE_PK_NAME, map, JdbcStorageInfo.ATLAS_PK_COLUMN)
    }
    map.toMap
  }

  // 提取写出的参数
  override def _extractWriteParams(params: Map[String, String]): Map[String, String] = {
    // Write settings are copied under unchanged keys, and only when present.
    val map = new mutable.HashMap[String, String]()

    putIfExist(params, AtlasDataModelWDao.STORAGE_NAME_RULE, map, AtlasDataModelWDao.STORAGE_NAME_RULE) //表名规则
    putIfExist(params, AtlasDataModelWDao.STORAGE_NAME_DELIMITER, map, AtlasDataModelWDao.STORAGE_NAME_DELIMITER) //表名分隔符
    putIfExist(params, AtlasStorageInfo.STORAGE_IS_APPEND, map, AtlasStorageInfo.STORAGE_IS_APPEND) //写出模式
    putIfExist(params, AtlasStorageInfo.STORAGE_WRITE_FORCE, map, AtlasStorageInfo.STORAGE_WRITE_FORCE) //强制写出

    //空间索引及主键
    putIfExist(params, JdbcStorageInfo.ATLAS_CREATE_SPATIAL_INDEX, map, JdbcStorageInfo.ATLAS_CREATE_SPATIAL_INDEX)
    putIfExist(params, JdbcStorageInfo.ATLAS_PK_COLUMN, map, JdbcStorageInfo.ATLAS_PK_COLUMN)
    putIfExist(params, JdbcStorageInfo.ATLAS_PK_NAME, map, JdbcStorageInfo.ATLAS_PK_NAME)
    putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED, map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED)
    map.toMap
  }

  /**
   * 解析数据路径，拆分成库连接参数和表名，和元数据路径
   *
   * @param params 输入参数
   * @return  （（数据库,表名），数据路径参数） （数据名称：库名，表名 ，数据路径参数：包含了连接参数，表名）
   */
  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    val dataUrl = params.getDataUrl

    val extractConnectMap = new mutable.HashMap[String, String]
    if (StringUtils.startsWithIgnoreCase(dataUrl, "geopkg://")) {
      val nDataUrl = StringUtils.substringAfter(dataUrl, "geopkg://")
      val gpkgSuffix = ".gpkg"
      val endIndex = StringUtils.lastIndexOfIgnoreCase(nDataUrl, gpkgSuffix) + gpkgSuffix.length
      val url = StringUtils.substring(nDataUrl, 0, endIndex)
      val nameSpaceName = new File(url).getName
      // The table is the text after the last separator, and "/" is checked before "\\". A path
      // with neither separator cannot name a table and is rejected.
      val fileName = if (nDataUrl.contains("/")) {
        StringUtils.substringAfterLast(nDataUrl, "/")
      } else if (nDataUrl.contains("\\")) {
        StringUtils.substringAfterLast(nDataUrl, "\\")
      } else {
        throw new ParamException("无法解析参数中的表名:" + dataUrl)
      }

      extractConnectMap.put(JDBC_DATABASE, url)
      extractConnectMap.put(JDBC_DBTYPE, "geopkg")
      extractConnectMap.put(JDBC_USER, "")
      // Because the extracted map is on the right of ++, its entries replace any same-named keys
      // the caller passed in.
      return (AtlasDataName(nameSpaceName, fileName), params ++ extractConnectMap.toMap)
    }

    // 解析url
    val matcher = DB_PATTERN.matcher(dataUrl)
    // find() is used rather than matches(), and the pattern is anchored with ^, so the match
    // starts at the beginning of the URL.
    if (matcher.find()) {
      if (matcher.groupCount() == 14) {
        var urlHeader = matcher.group(1)
        val userName = matcher.group(3)
        val password = matcher.group(4)
        val hostPort = matcher.group(5)

        val database = matcher.group(9)
        val schema = matcher.group(12)
        var table = matcher.group(13)

        val urlParam = matcher.group(14)

        // A host/port is required; the database, schema, user and password are each stored only
        // when non-blank.
        if (StringUtils.isNotBlank(hostPort)) {
          extractConnectMap.put(JDBC_HOST_PORT, hostPort)
          if (StringUtils.isNotBlank(database)) {
            extractConnectMap.put(JDBC_DATABASE, database)
          }
          if (StringUtils.isNotBlank(schema)) {
            extractConnectMap.put(JDBC_SCHEMA, schema)
          }
          if (StringUtils.isNotBlank(userName)) {
            extractConnectMap.put(JDBC_USER, userName)
          }
          if (StringUtils.isNotBlank(password)) {
            extractConnectMap.put(JDBC_PASSWD, password)
          }

          var extraParams = ""
          if (StringUtils.isNotBlank(urlParam)) {
            extraParams = urlParam
          }

          // The scheme becomes the database type after lowercasing, and "postgresql" is renamed to
          // "postgis" so that both spellings select the same type.
          urlHeader = urlHeader.toLowerCase()
          if (POSTGRESQL.equalsIgnoreCase(urlHeader)) {
            urlHeader = POSTGIS
          }
          extractConnectMap.put(JDBC_DBTYPE, urlHeader)
          // For these three types the table is lowercased and timeouts are appended to the query
          // string. With the defaults, no query string gives "?connectTimeout=10&socketTimeout=0",
          // and "?ssl=true" gives "?ssl=true&connectTimeout=10&socketTimeout=0". A non-numeric
          // system property makes toInt throw NumberFormatException.
          if (KINGBASE8.equalsIgnoreCase(urlHeader) || POSTGIS.equalsIgnoreCase(urlHeader) || HIGHGO.equalsIgnoreCase(urlHeader)) {
            //默认把pg的表名自动转换成小写
            table = table.toLowerCase()
            //追加超时设置默认值10s
            if (StringUtils.isBlank(extraParams)) extraParams += "?" else extraParams += "&"
            extraParams += "connectTimeout=" + new SystemProperty(JDBC_RAW_CONNECT_TIMEOUT, "10").get.toInt + "&socketTimeout=" + new SystemProperty(JDBC_RAW_SOCKET_TIMEOUT, "0").get.toInt
          }

          if (StringUtils.isNotBlank(extraParams)) {
            extractConnectMap.put(ScalaGeoToolsJdbcProxyUtils.JDBC_EXTRA_PARAMS, extraParams)
          }

          // A table equal to DATA_PATTERN leaves both name parts blank. Any other table goes into
          // the name with a blank namespace; the database and schema travel only in the connection
          // map.
          val atlasDataName = if (DATA_PATTERN == table) {
            AtlasDataName("", "")
          } else {
            AtlasDataName("", table)
          }

          (atlasDataName, params ++ extractConnectMap.toMap)
        } else {
          throw NotFoundException("主机名称及端口不存在!")
        }
      } else {
        throw NotMatchException("请检查数据路径，数据路径部分参数有缺失")
      }
    } else {
      // Thrown when the URL has no "://" followed later by a "/", since the pattern needs both to
      // match.
      throw NotFoundException("输入的数据库路径不符合规范!")
    }
  }
}

object JdbcDataParams {
  /**
   * Groups: 1 scheme, 3 user, 4 password (greedy, so it runs to the last "@"), 5 host:port, 9
   * database (greedy up to the last "/" before the table), 12 optional schema before the first
   * ".", 13 table, and 14 a "?" query string or end of input.
   */
  val DB_PATTERN: Pattern = Pattern.compile("^(.*?)://((.*?)/(.*)@)?(.*?)((/((.*)/)?(((.*?)\\.)?(.*?)))(\\?.*|$))")

  //用于url解析后的数据库连接
  val JDBC_DBTYPE: String = "atlas.storage.jdbc.type"
  val JDBC_HOST_PORT: String = "atlas.storage.jdbc.host_port"
  val JDBC_DATABASE: String = "atlas.storage.jdbc.database"
  val JDBC_SCHEMA: String = "atlas.storage.jdbc.schema"
  val JDBC_USER: String = "atlas.storage.jdbc.user"
  val JDBC_PASSWD: String = "atlas.storage.jdbc.passwd"
  val JDBC_NAMESPACE: String = "atlas.storage.jdbc.namespace"
  val JDBC_MAXCONN: String = "atlas.storage.jdbc.max.connections"
  val JDBC_MINCONN: String = "atlas.storage.jdbc.min.connections"
  val JDBC_FETCHSIZE: String = "atlas.storage.jdbc.fetch.size"
  val JDBC_BATCH_INSERT_SIZE: String = "atlas.storage.jdbc.batch.insert.size"
  val JDBC_MAXWAIT: String = "atlas.storage.jdbc.max.wait"
  val JDBC_MAX_CONNECTION_IDLE_TIME: String = "atlas.storage.jdbc.max.connection.idle.time"
  /**
   * Unlike the other keys, these two timeouts are read as system properties in extractUrlParams
   * rather than from the parameter map.
   */
  val JDBC_RAW_CONNECT_TIMEOUT: String = "atlas.storage.jdbc.raw.connect.timeout"
  val JDBC_RAW_SOCKET_TIMEOUT: String = "atlas.storage.jdbc.raw.socket.timeout"
  val JDBC_TEST_WHILE_IDLE: String = "atlas.storage.jdbc.test.while.idle"
  val JDBC_MAX_OPEN_PREPARED_STATEMENTS: String = "atlas.storage.jdbc.max.open.prepared.statements"
  val JDBC_PREPARED_STATEMENTS: String = "atlas.storage.jdbc.prepared.statements"
  val JDBC_EXPOSE_PK: String = "atlas.storage.jdbc.expose.pk"

  //允许接入的一些数据库（KingBase）
  val POSTGRESQL = "postgresql"
  /**
   * Compared against the lowercased URL scheme, ignoring case; highgo and kingbase8 get the same
   * table lowercasing and timeout handling as postgis.
   */
  val HIGHGO = "highgo"
  val POSTGIS = "postgis"
  val KINGBASE8 = "kingbase8"
}
