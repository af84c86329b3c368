/*
 * Connects Atlas storage to a JDBC database through GeoTools. _canProcess picks a data store
 * factory and fills the pool id and parameter copy. connection() then gets a pooled data source
 * and opens the JDBCDataStore that the schema and table methods and close() work on. getSchema
 * turns a table's feature type into an AtlasVectorSchema, narrowing its geometry range from the
 * CQL filter and an optional bounds query. The companion object holds parameter keys and implicit
 * helpers that write and read index ranges and primary key options in string maps.
 */
package com.garralin.atlas.data.vector.jdbc.storage.common

import com.garralin.atlas.common.config.AtlasSystemProperties._
import com.garralin.atlas.common.error.{NotImplementedException, ParamException}
import com.garralin.atlas.common.utils.CollectionUtils
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.common.storage.AtlasStorageInfo._
import com.garralin.atlas.data.storage.jdbc.common.{ScalaGeoToolsJdbcDelegate, ScalaGeoToolsJdbcParams}
import com.garralin.atlas.data.vector.common.feature.sft._
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.data.vector.jdbc.dao.{JdbcDMRDao, JdbcDMWDao}
import com.garralin.atlas.data.vector.jdbc.datastore.JdbcAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.data.vector.jdbc.common.{JdbcHelper, JdbcPoolManager}
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.exception.ExceptionUtils
import org.geotools.data.Query
import org.geotools.jdbc.{AttributeRange, GeoToolsJdbcProxyUtils, JDBCDataStore, JDBCDataStoreFactory, ScalaGeoToolsJdbcProxyUtils}
import org.geotools.util.factory.Hints
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.locationtech.geomesa.filter.{FilterHelper, FilterValues}
import org.locationtech.jts.geom.{Envelope, Geometry, GeometryUtils}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.JavaConverters._
import scala.util.Try

/**
 * State lives in mutable fields that start as null: call _canProcess, then connection, before any
 * other method.
 */
class JdbcStorageInfo extends AtlasStorageInfo {

  import JdbcStorageInfo._

  /**
   * Set by _canProcess and consumed by connection to open jdbcDataStore.
   */
  var jdbcDataStoreFactory: JDBCDataStoreFactory = _
  var jdbcDataStore: JDBCDataStore = _
  /**
   * Copy of the accepted parameters, handed to both DAOs and returned by getStorageParams.
   */
  var storageParams: Map[String, String] = _
  /**
   * Built as the driver prefix plus the factory's URL; keys the pool entry both when connection
   * fetches it and when close removes it.
   */
  var datasourceId: String = _

  override def connection(): Boolean = {

    //获取数据源,并把获取到的连接池对象注册到连接池工厂
    val driverConnectParams = storageParams.filterKeys(k => !ScalaGeoToolsJdbcParams.SINGLE_MODIFY_PARAMS.contains(k)) ++ ScalaGeoToolsJdbcParams.DRIVER_PARAM_MAP
    val dataSource = JdbcPoolManager.getDataSource(datasourceId,ScalaGeoToolsJdbcDelegate.getJdbcDataSource(driverConnectParams))
    // Puts the pooled data source into the parameters so the store opened below uses it.
    val ingestDataParams = ScalaGeoToolsJdbcParams.addDataSource(driverConnectParams,dataSource)
    //获取存储的datasource
    ScalaGeoToolsJdbcDelegate.getGeoToolsDataStore[JDBCDataStore](ingestDataParams, jdbcDataStoreFactory) match {
      // Only the store is kept; the second element of the returned pair is ignored.
      case (ds, _) =>
        jdbcDataStore = ds
    }

    // Every path that does not throw returns true, so failures show up as exceptions.
    true
  }

  //存储数据集本身可以落地为多个表或文件,形成一个复杂结构,此处命名为存储名称,发布服务等地方应该使用统计名称
  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    //创建表结构
    WithTargetClass[AtlasVectorSchema]()(schema) { vectorSchema =>
        /**
         * 创建若干张表
         */
        if (StringUtils.isNotEmpty(storageName.localName)) {
          //创建表结构
          val isAppend = params.getOrElse(STORAGE_IS_APPEND, "false").toBoolean //默认覆盖存储
          // Absent keys fall back to append false (overwrite) and force true; a value that is not
          // "true" or "false" makes toBoolean throw.
          val writeForce = params.getOrElse(STORAGE_WRITE_FORCE, "true").toBoolean //是否强制创建表(删除已存在的表)
          // A missing key means true; a present key is parsed, so "false" turns index creation
          // off.
          val isCreateSpatialIndex = params.get(ATLAS_CREATE_SPATIAL_INDEX).forall(_.toBoolean)

          val isOverride = !isAppend
          // Primary key column and name come from RichCreateSchemaParam and are None when not
          // given.
          JdbcHelper.createSchema(jdbcDataStore, storageName, vectorSchema, isOverride, writeForce, isCreateSpatialIndex, params.getPkColumn, params.getPkName)
        }
    }
  }

  override def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema = {
    if (StringUtils.isEmpty(storageName.localName)) {
      throw new ParamException(s"必须设置读取表的名称!")
    }

    // Declared as var because a configured default geometry column swaps in a rebuilt type.
    var sft = GeoToolsJdbcProxyUtils.getSchema(jdbcDataStore, storageName.localName)
    //只读取原始表结构,不加任何过滤条件,所以不需要处理userData和几何过滤问题
    if (params.get(ATLAS_RAW_SCHEMA).exists(_.toBoolean)) {
      // The raw path clears the type's user data and returns early, skipping the filter, bounds
      // and column selection below.
      sft.getUserData.clear()
      val rawAtlasVectorSchema = new AtlasVectorSchema(storageName)
      rawAtlasVectorSchema.setSimpleFeatureType(sft)
      return rawAtlasVectorSchema
    }

    //图层查询的一些参数设置
    val selectColumnsOpt = params.get(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)
    //cql过滤串
    val filter = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL)
      .map(c => FastFilterFactory.toFilter(sft, c))
      .getOrElse(Filter.INCLUDE)

    val atlasVectorSchema = new AtlasVectorSchema(dataName)
    var geometrySelectRange:Option[Geometry] = None
    var dataType:String = null
    var geometryName:String = null
    if(sft.getGeometryDescriptor != null){

      //设置默认图形列名称
      val geometryColumnOpt = params.get(ATLAS_DEFAULT_GEOMETRY)
      if (geometryColumnOpt.isDefined) {
        sft = SimpleFeatureTypeUtils.createSimpleFeatureType(sft, geometryColumnOpt.get)
      }
      val dimension = sft.getGeometryDescriptor.getUserData.get(Hints.COORDINATE_DIMENSION).asInstanceOf[Integer]

      //从查询cql里面抽取
      val filterVisitor:FilterValues[Geometry] = FilterHelper.extractGeometries(filter,sft.getGeometryDescriptor.getLocalName)
      if(filterVisitor.nonEmpty){
        geometrySelectRange = Some(JTSUtils.toUnionGeometry(filterVisitor.values))
      }

      val query = new Query(storageName.localName, filter)
      // The bounds query is skipped only when the system property is explicitly false and
      // STORAGE_BOUNDARY is not true; a failing query is logged and treated as no envelope.
      var envelope = if (! new SystemProperty(ATLAS_IS_QUERY_ENVELOPE).toBoolean.getOrElse(true) && !params.get(STORAGE_BOUNDARY).exists(_.toBoolean)) {
        null
      } else {
        logger.info(s"针对表:${sft.getTypeName}进行外包范围聚合查询")
        val startTime = System.currentTimeMillis()
        try {
          val b = GeoToolsJdbcProxyUtils.getBounds(jdbcDataStore, sft, query)
          // Envelope takes (x1, x2, y1, y2), so min and max X come before the Y values.
          logger.info(s"完成表:${sft.getTypeName}外包范围查询,耗时:${System.currentTimeMillis() - startTime},值为:${new Envelope(b.getMinX, b.getMaxX, b.getMinY, b.getMaxY)}")
          b
        } catch {
          case t:Throwable =>
            logger.error(s"查询图形外包范围失败:${ExceptionUtils.getStackTrace(t)}")
            null
        }
      }
      // A filter range is cut down to the table bounds, for example a filter box 0..10 and bounds
      // 5..20 give 5..10; an empty intersection keeps the filter range unchanged, and with no
      // filter the bounds become the range.
      if (envelope != null && !envelope.isNull) {

        val envelopeGeom = JTSUtils.toGeometry(envelope)
        if(geometrySelectRange.isDefined){
            val selectRange = JTSUtils.intersection(envelopeGeom, geometrySelectRange.get)
            if (selectRange != null && GeometryUtils.nonEmpty(selectRange)) {
              geometrySelectRange = Some(selectRange)
            }
        }else{
          geometrySelectRange = Some(envelopeGeom)
        }
      }

      if(geometrySelectRange.isDefined) {
        // The range's bounding box is stored on the geometry descriptor.
        sft.getGeometryDescriptor.getUserData.setBBox(geometrySelectRange.get.getEnvelopeInternal)
      }

      // The stored value is the dimension shifted left by two, so dimension 2 gives 8.
      sft.setGeometryDimension(dimension << 2)
      geometryName = sft.getGeometryDescriptor.getLocalName

     // Tables with a geometry column are typed VECTOR, the rest NORMAL, and the type is stored in
     // the schema's user data below.
     dataType = DataManager.DataType.VECTOR
    }else{
      dataType = DataManager.DataType.NORMAL

    }

    atlasVectorSchema.setOriginDataName(storageName)
    atlasVectorSchema.setSimpleFeatureTypes(List(sft))
    atlasVectorSchema.setSimpleFeatureType(sft)

    // Applies the selected columns, geometry range and geometry name to the schema.
    AtlasVectorSchemaUtils.combineMultiSft(atlasVectorSchema,selectColumnsOpt,None,geometrySelectRange,geometryName)
    atlasVectorSchema.getUserData.put(DataManager.DATA_TYPE,dataType)
    AtlasVectorSchemaUtils.addIdentity(atlasVectorSchema)

    atlasVectorSchema
  }

  override def deleteSchema(storageName: AtlasDataName): Boolean = {
    GeoToolsJdbcProxyUtils.deleteSchema(jdbcDataStore, storageName.localName)
  }

  override def existSchema(storageName: AtlasDataName): Boolean = {
    if (StringUtils.isEmpty(storageName.localName)) {
      throw new ParamException(s"必须设置读取表的名称!")
    }
    GeoToolsJdbcProxyUtils.existSchema(jdbcDataStore, storageName.localName, true)
  }

  //removes jdbc-specific and non-string user data keys from every attribute descriptor
  def deleteRawKey(innerSft: SimpleFeatureType): Unit = {
    // Removes from every attribute descriptor each user data key that is not a String, starts with
    // org.geotools.jdbc or equals nativeSRID.
    val limit = innerSft.getAttributeCount
    (0 until limit).foreach { index =>
      val userdata = innerSft.getAttributeDescriptors.get(index).getUserData
      // Matching keys are collected into a Seq first, so the map is not changed while its key set
      // is being iterated.
      val deleteKeys = userdata.keySet().asScala.filter(k => k match {
        case str: String => StringUtils.startsWith(str, "org.geotools.jdbc") || StringUtils.equals(str,"nativeSRID")
        case _ => true
      }).toSeq
      if (CollectionUtils.nonEmpty(deleteKeys)) {
        (0 until deleteKeys.length).foreach(i => userdata.remove(deleteKeys(i)))
      }
    }
  }

  //已连接数据库(模式)中的表名
  override def getAllDataSetNames(storageNameSpace: String): Array[String] = {
    // Lists the type names of the connected store.
    jdbcDataStore.getTypeNames
  }

  override def update[Q, R](storageName: AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw new NotImplementedException("没有实现当前方法")
  }

  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    // storageParams sit on the right of ++, so they override same-named caller parameters.
    new JdbcDMRDao(schema, params ++ storageParams)
  }

  override def getAtlasDataSetWriteDao(storageName: AtlasDataName, atlasSchema: AtlasSchema, createSchema: AtlasSchema): AtlasDataModelWDao = {
    // The writer receives storageParams only.
    new JdbcDMWDao(storageName, atlasSchema, createSchema, storageParams)
  }

  override def close(): Unit = {
    // The data source is detached and its pool entry removed only when the store still has one.
    val jdbcDataSource =  this.jdbcDataStore.getDataSource
    if(jdbcDataSource != null){
      // Each step runs in its own Try, so a failure does not stop the steps after it, and dispose
      // is always attempted.
      Try {
        ScalaGeoToolsJdbcProxyUtils.setNullDataSource(jdbcDataStore)
      }

      Try {
        JdbcPoolManager.removeDataSource(datasourceId)
      }
    }

    Try {
      jdbcDataStore.dispose()
    }

  }

  //阻断判断,是否包含driver参数
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A null factory means the parameters do not suit JDBC; false is returned and the other fields
    // stay as they were.
    jdbcDataStoreFactory = ScalaGeoToolsJdbcDelegate.getDataStoreFactorySpi(params)
    if(jdbcDataStoreFactory == null){
      false
    }else{
      datasourceId = JdbcStorageInfo.ATLAS_JDBC_DRIVER_PREFIX + ScalaGeoToolsJdbcDelegate.getDataStoreUrl(jdbcDataStoreFactory,params)
      storageParams = params.map(a => (a._1, a._2))
      true
    }
  }

  //待定
  override def getDataStoreFormat: String = JdbcAtlasDataStore.JDBC_STORAGE_FORMAT

  /**
   * Tells the DAO factory to use the JDBC storage format.
   */
  override def getDaoFactoryParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> JdbcAtlasDataStore.JDBC_STORAGE_FORMAT)

  override def getStorageParams: Map[String, String] = storageParams

}

object JdbcStorageInfo extends Serializable {
  //数据驱动前缀
  val ATLAS_JDBC_DRIVER_PREFIX = "DRIVER:"
  //是否动态获取范围
  val ATLAS_IS_QUERY_ENVELOPE = "atlas.data.vector.jdbc.storage.is.query.envelope"
  //建表是否创建空间索引
  val ATLAS_CREATE_SPATIAL_INDEX = "atlas.data.vector.jdbc.storage.create.spatial.index"
  //主键
  val ATLAS_PK_COLUMN = "atlas.data.vector.jdbc.storage.pk.column"
  val ATLAS_PK_NAME = "atlas.data.vector.jdbc.storage.pk.name"
  //默认图形字段
  val ATLAS_DEFAULT_GEOMETRY = "atlas.data.vector.jdbc.storage.default.geometry"
  //分区字段
  val ATLAS_PARTITION_COLUMN = "atlas.data.vector.jdbc.storage.partition.column"
  //表名
  val ATLAS_TABLE_NAMES = "atlas.data.vector.jdbc.storage.table.names"
  val ATLAS_RAW_SCHEMA = "atlas.data.vector.jdbc.raw.schema"

  implicit class RichQueryParams(params: Map[String, String]) {

    /**
     * Writes a range as three strings, for example min 10 and max 99 become "10" and "99".
     */
    def addIndexRange(attributeRange: AttributeRange): Map[String, String] = {
      params ++ Map(
        IndexOpt.INDEX_NAME -> attributeRange.getAttributeName,
        IndexOpt.INDEX_MIN -> attributeRange.getMin.toString,
        IndexOpt.INDEX_MAX -> attributeRange.getMax.toString
      )
    }

    /**
     * Reverses addIndexRange; a missing key throws NoSuchElementException, and min or max that are
     * not whole numbers make toLong throw.
     */
    def getIndexRange: AttributeRange = {
      val indexName = params(IndexOpt.INDEX_NAME)
      val min = params(IndexOpt.INDEX_MIN).toLong
      val max = params(IndexOpt.INDEX_MAX).toLong
      new AttributeRange(indexName, min, max)
    }
  }

  implicit class RichCreateSchemaParam(params: Map[String, String]) {
    def getPkColumn: Option[String] = {
      params.get(ATLAS_PK_COLUMN)
    }

    def getPkName: Option[String] = {
      params.get(ATLAS_PK_NAME)
    }
  }

  /**
   * Parameter keys shared by addIndexRange and getIndexRange.
   */
  object IndexOpt {
    val INDEX_NAME = "atlas.data.vector.jdbc.storage.index.name"
    val INDEX_MIN = "atlas.data.vector.jdbc.storage.index.min"
    val INDEX_MAX = "atlas.data.vector.jdbc.storage.index.max"
  }

}
