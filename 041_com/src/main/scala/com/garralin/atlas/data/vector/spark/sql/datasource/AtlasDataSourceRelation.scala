/*
 * Exposes an Atlas vector data store to Spark SQL as a relation that prunes columns and accepts
 * pushed-down filters. The companion apply checks that the configured framework is Spark and
 * rewrites any CQL filter in the schema parameters through Spark's SQL parser. It then reads the
 * schema over a connection it closes afterwards and records the read range on the geometry
 * descriptor. buildScan combines Spark's filters with the optional pushdown filter and narrows a
 * copy of that schema to the read columns. It reads features through a Spark provider, copies
 * statistics to a registered data set when one is named, and reorders rows to the requested
 * columns.
 */
package com.garralin.atlas.data.vector.spark.sql.datasource

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NotEqualException, NotFoundException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.time.AtlasTimer
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.common.storage.AtlasDataParams.RichDataParams
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkProvider}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.framework.spark.common.sql.SqlTreeParser
import com.garralin.atlas.framework.spark.vector.sql.TransformSparkFilter
import com.garralin.atlas.data.vector.common.feature.sft._
import org.apache.commons.lang3.StringUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.catalyst.plans.logical.{Filter => LFilter}
import org.apache.spark.sql.catalyst.rules.atlas_rule.AtlasDataSourceOptimization
import org.apache.spark.sql.sources.{BaseRelation, PrunedFilteredScan, Filter => SFilter}
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.sql.types.StructType
import org.geotools.filter.text.ecql.ECQL
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.locationtech.geomesa.filter.FilterHelper
import org.opengis.feature.simple.SimpleFeature
import org.locationtech.jts.geom.Envelope
import org.opengis.filter.Filter

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Built by the companion apply with pushdownFilter set to None; readParams holds the partition,
 * storage and DAO factory parameters merged there.
 */
case class AtlasDataSourceRelation(var sqlContext: SQLContext,
                                   //当前数据名和标签，在将统计信息更新到原始文件中时用到
                                   atlasDataName:AtlasDataName,
                                   atlasDataLabel:Option[Map[String,String]],
                                   storageDataName:AtlasDataName,
                                   atlasSchema:AtlasSchema,
                                   var schema:StructType,
                                   atlasDataStore: AtlasDataStore,
                                   dataStoreFormat:String,
                                   readParams: Map[String,String],
                                   pushdownFilter: Option[Filter],
                                   rddName:String
                                  ) extends BaseRelation with PrunedFilteredScan{

  override def buildScan(requiredColumns: Array[String], filters: Array[SFilter]): RDD[Row] = {
    //提取过滤条件
    val sum = Seq.newBuilder[org.opengis.filter.Filter]
    filters.foreach(f => {
      // A Spark filter that does not convert adds nothing. BaseRelation's default unhandledFilters
      // reports every filter as unhandled, so Spark still applies it to the returned rows.
      TransformSparkFilter.sparkFilterToCQLFilter(f).foreach(sum += _)
    })
    if(pushdownFilter.nonEmpty) sum += pushdownFilter.get
    // With no convertible filters and no pushdown filter, filterListAsAnd yields None and the read
    // uses INCLUDE, i.e. no row filtering.
    val filter = FilterHelper.filterListAsAnd(sum.result()).getOrElse(org.opengis.filter.Filter.INCLUDE)
    val filterECQL = ECQL.toCQL(filter)
    // A pushed-down filter may name columns Spark did not ask for: they are read as well and left
    // out of the returned rows.
    val filterColumns = org.geotools.data.DataUtilities.attributeNames(filter)
      .filterNot(column => requiredColumns.exists(_.equalsIgnoreCase(column)))
    val readColumns = requiredColumns ++ filterColumns

    // The select list is lowercased, while column matching in this method ignores case.
    val nReadParams = readParams ++ Map(AtlasVectorSchema.SCHEMA_FILTER_CQL -> filterECQL,
      AtlasVectorSchema.SCHEMA_SELECT_COLUMNS -> readColumns.map(_.toLowerCase).mkString(","))

    //复制schema，避免修改原始schema
    val nAtlasVectorSchema = AtlasVectorSchemas.decode(AtlasVectorSchemas.encode(atlasSchema.asInstanceOf[AtlasVectorSchema]))
    //只有选中了几何字段时才保留几何字段
    var geoFieldName: String = null
    // When the geometry column is not read, geoFieldName stays null and the narrowed feature type
    // is built without a default geometry.
    if(nAtlasVectorSchema.getGeometryDescriptor != null){
      val geoLocalName = nAtlasVectorSchema.getGeometryDescriptor.getLocalName
      if(readColumns.map(_.toLowerCase).contains(geoLocalName.toLowerCase)){
        geoFieldName = geoLocalName
      }
    }

    //列裁剪
    val nAttributeDescriptors = SimpleFeatureTypeUtils.selectFields(readColumns, nAtlasVectorSchema.getAttributeDescriptors.asScala)
    // The user data is copied before the feature type is replaced and put back afterwards, so
    // entries present before the replacement remain on the copied schema.
    val userData = new java.util.HashMap[AnyRef, AnyRef](nAtlasVectorSchema.getUserData)
    val nSft = SimpleFeatureTypeUtils.createSimpleFeatureType(nAtlasVectorSchema.getDataName, nAttributeDescriptors, geoFieldName)
    nAtlasVectorSchema.setSimpleFeatureType(nSft)
    nAtlasVectorSchema.getUserData.clear()
    nAtlasVectorSchema.getUserData.putAll(userData)

    nAtlasVectorSchema.getUserData.put(DataManager.DATA_TYPE,DataType.TABLE)

    val sparkProvider = VectorSparkProvider(sqlContext.sparkContext,nAtlasVectorSchema,rddName)
    val atlasSchemaRead = atlasDataStore.getAtlasDataModelReadDao(nAtlasVectorSchema, nReadParams)
    var dataSet: VectorSparkDataSet[Envelope, String, SimpleFeature] = null
    //获取统计数据
    var statisticMetadata: java.util.Map[String, Filter] = null
    // afterRead runs in finally, so the read DAO is released even when provideData throws.
    try {
      dataSet = sparkProvider.provideData[Envelope, String, SimpleFeature](null, atlasSchemaRead, nReadParams).asInstanceOf[VectorSparkDataSet[Envelope, String, SimpleFeature]]
      statisticMetadata = dataSet.getStatisticMetadata
    } finally {
      sparkProvider.afterRead(atlasSchemaRead)
    }
    val sfRDD = dataSet.rdd

    // Fields follow the narrowed schema, so they are the read columns in schema order, not in
    // requiredColumns order.
    val structType = VectorSparkSqlDataSetUtils.getStructType(nAtlasVectorSchema)

    //更新已注册数据集的统计信息
    if(atlasDataName != null){
      // The label map gains DATA_TYPE -> TABLE before the lookup; with no label, None is passed. A
      // null tag means no registered data set matched, and nothing is updated.
      val dataTag = DataManager.getDataTag(atlasDataName,atlasDataLabel.map( x => x ++ Map( DataManager.DATA_TYPE -> DataManager.DataType.TABLE)))
      if(dataTag != null){
        val atlasVectorDataSet = DataManager.get(dataTag.atlasDataName,dataTag.labelOptions)._1.asInstanceOf[AtlasVectorDataSet[_, _, _]]
        //返回原始数据，更新统计信息
        atlasVectorDataSet.asInstanceOf[AtlasVectorStatistic].getStatisticMetadata.putAll(statisticMetadata)
      }
    }

    val rowRDD = VectorSparkSqlDataSetUtils.getRowRDD(sfRDD,nAtlasVectorSchema,structType)
    // Rows hold the read columns in the schema's order; Spark expects exactly requiredColumns, in its order.
    val columnIndexes = requiredColumns.map(column => structType.fieldNames.indexWhere(_.equalsIgnoreCase(column)))
    // Example: requiredColumns [b, a] over fields [a, b, c], where c was read only for a filter,
    // gives indexes [1, 0]. These differ from [0, 1, 2], so each row becomes (b, a). An exact
    // match returns the RDD without an extra map.
    if (columnIndexes.sameElements(structType.indices)) rowRDD
    else rowRDD.map(row => Row.fromSeq(columnIndexes.map(row.get)))
  }
}

object AtlasDataSourceRelation extends LazyLogging {
  /**
   * Optional parameters naming a registered data set: the name in AtlasDataName's serialized form,
   * and the label as a JSON object of strings.
   */
  val DATA_NAME_KEY = "atlas.sql.view.data.name"
  val DATA_LABEL_KEY = "atlas.sql.view.data.label"

  def apply(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    // A missing store format fails at once with NotFoundException, before anything is connected.
    val dataStoreFormat = parameters.getOrElse(AtlasDataStore.DATA_STORE_FORMAT,
      throw NotFoundException("无法获取数据存储类型!"))

    //提取连接参数
    val dataStoreParams = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasParams = AtlasDataParams(dataStoreParams)

    //提取数据参数
    val (storageName, nLoadParams) = atlasParams.extractUrlParams(parameters)
    // The data URL names the RDD for every format except GeoJSON, which uses the format string
    // itself; the comparison ignores case.
    val rddName =
      if(!StringUtils.equalsIgnoreCase(dataStoreFormat,GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT))
        parameters.getDataUrl
      else
        GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT

    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)

    //判断计算框架
    val atlasFramework = AtlasSystemProperties.getFramework
    // Only the Spark framework is accepted; the check runs before any connection is opened.
    if(AtlasSystemProperties.SPARK_FRAMEWORK != atlasFramework){
      throw NotEqualException("设置的计算框架与当前的计算框架不相同，请检查配置!")
    }

    val connectParams = atlasParams.extractConnectParams(nLoadParams)

    //整理schema参数
    var schemaParams = atlasParams.extractGetSchemaParams(nLoadParams)
    // The CQL text is wrapped in a SELECT so Spark's parser yields a Filter node. Its condition is
    // converted back to CQL. If conversion gives nothing, the filter is dropped from the schema
    // parameters.
    if(schemaParams.contains(AtlasVectorSchema.SCHEMA_FILTER_CQL)){
      val filterSql = s"select * from table where ${schemaParams(AtlasVectorSchema.SCHEMA_FILTER_CQL)}"
      val plan = SqlTreeParser.parserSql(filterSql)
      val sqlExpression = plan.children.head.asInstanceOf[LFilter].condition
      val filterOpt = AtlasDataSourceOptimization.sparkFilterAllToCQLFilter(sqlExpression)
      val nSchemaParams = new mutable.HashMap[String,String]()
      nSchemaParams ++= schemaParams
      //支持下推，选择下推的谓词条件
      if(filterOpt.isDefined){
        nSchemaParams.put(AtlasVectorSchema.SCHEMA_FILTER_CQL,ECQL.toCQL( filterOpt.get))
      }
      else{
        nSchemaParams.remove(AtlasVectorSchema.SCHEMA_FILTER_CQL)
      }

      // Whenever a CQL filter was present, any column selection is removed, so getSchema sees
      // every column.
      if(schemaParams.contains(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)){
        nSchemaParams.remove(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)
      }
      schemaParams = nSchemaParams.toMap
    }

    //提取分区、读取
    val partitionParams = atlasParams.extractReadParams(nLoadParams)
    // The connection is closed in finally right after getSchema, even when schema creation throws.
    atlasDataStore.connection(connectParams)

    val storageParams = atlasDataStore.getStorageInfo.getStorageParams
    val daoFactoryParams = atlasDataStore.getStorageInfo.getDaoFactoryParams

    var atlasSchema: AtlasSchema = null
    try {
      val tempDataName = AtlasDataName.getTempDataName()
      AtlasTimer.costTime({
        "生成schema耗时"
      }) {
        atlasSchema = atlasDataStore.getSchema(storageName, tempDataName, schemaParams)
      }
    } finally {
      atlasDataStore.close()
    }

    //合并分区、存储读取参数
    val readParams = partitionParams ++ storageParams ++ daoFactoryParams

    //记录读取范围
    val sftAtlas = atlasSchema.asInstanceOf[AtlasVectorSchema]
    // A range takes precedence over a bounding box. The range is stored as WKT text, the box as a
    // JTS geometry. Without a geometry descriptor nothing is recorded.
    if(sftAtlas.getRange.isDefined){
      if(sftAtlas.getGeometryDescriptor != null){
        sftAtlas.getGeometryDescriptor.getUserData.put(spatialOpt.SELECT_RANGE,WktUtils.write(sftAtlas.getRange.get))
      }
    }
    else if(sftAtlas.getBBox.isDefined){
      if(sftAtlas.getGeometryDescriptor != null){
        sftAtlas.getGeometryDescriptor.getUserData.put(spatialOpt.SELECT_RANGE,JTSUtils.toGeometry(sftAtlas.getBBox.get))
      }
    }
    val schema = VectorSparkSqlDataSetUtils.getStructType(sftAtlas)

    // An absent name becomes null, which buildScan treats as no registered data set to update.
    val atlasDataName = parameters.get(DATA_NAME_KEY).map(AtlasDataName.deserializable).orNull
    implicit val formats = DefaultFormats
    // An empty label string counts as absent; otherwise it is parsed with json4s as a
    // string-to-string map.
    val atlasDataLabel = parameters.get(DATA_LABEL_KEY).filter(StringUtils.isNotEmpty).map(value =>
      Serialization.read[Map[String, String]](value)
    )

    AtlasDataSourceRelation(sqlContext,atlasDataName,atlasDataLabel,storageName,atlasSchema,schema,atlasDataStore,dataStoreFormat,readParams,None,rddName)
  }
}
