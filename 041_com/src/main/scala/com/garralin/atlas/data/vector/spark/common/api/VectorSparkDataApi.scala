/*
 * Moves vector data into and out of the Spark data layer and registers loaded datasets with
 * DataManager. One load path declares a temporary Spark SQL view through the atlas data source.
 * The other connects a format-specific AtlasDataStore, reads a schema and a read DAO, closes the
 * store, and lets VectorSparkProvider build the dataset. Saving mirrors it: the dataset comes from
 * VectorSparkDataManager, the target schema is created under a lock, a write DAO is taken, the
 * store is closed, and the provider writes and then runs afterSave.
 */
package com.garralin.atlas.data.vector.spark.common.api

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NotEqualException, NotSupportException}
import com.garralin.atlas.common.time.AtlasTimer
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataModelRDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.common.storage.AtlasDataParams.RichDataParams
import com.garralin.atlas.data.vector.common.feature.sft.spatialOpt
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.dataset.vector.spark.{VectorSparkProvider, VectorSparkSqlDataSet}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils.RichStructType
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.commons.lang3.StringUtils
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.locationtech.jts.geom.Geometry

object VectorSparkDataApi {

  /**
   * Wraps a value as a single-quoted SQL literal with backslash escapes; replaceEach makes one
   * pass, so backslashes added for quotes are not doubled again, e.g. ab'c becomes 'ab\'c'.
   */
  private def quoteLiteral(s: String): String =
    "'" + StringUtils.replaceEach(s, Array("\\", "'"), Array("\\\\", "\\'")) + "'"

  /**
   * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
   */
  private def quoteIdentifier(s: String): String =
    "`" + StringUtils.replace(s, "`", "``") + "`"

  /**
   * 加载矢量数据
   * @param dataStoreFormat datastore格式，比如pg、file、gpkg等，根据数据源进行区分
   * @param loadParams    加载参数
   */
  def loadVectorData(dataName: AtlasDataName, dataLabel: Option[Map[String, String]], dataStoreFormat: String, loadParams: Map[String, String]): Unit = {
    //构造viewName
    val viewName = DataManager.getViewName(new AtlasDataTag(dataName, dataLabel))
    ////////////////////////////////////////////////
    //通过创建atlas临时视图加载数据
    implicit val formats = DefaultFormats
    // Each load parameter becomes a quoted key followed by a quoted value for the OPTIONS clause;
    // an empty map gives an empty string, which is why the comma after the format option is
    // written only when this string is non-empty.
    var paramStr = loadParams.map(a =>{
      quoteLiteral(a._1) + " " + quoteLiteral(a._2)
    }).mkString(",")
    // The label map is written as JSON and escaped like quoteLiteral, but the surrounding quotes
    // come from the SQL template; with no label the option value is an empty string.
    val labelStr = if(dataLabel.isDefined) StringUtils.replaceEach(Serialization.write(dataLabel.get), Array("\\", "'"), Array("\\\\", "\\'")) else ""
    //构造sql的参数字符串，传入表名称、数据格式和具体参数以调用sql读取矢量数据
    SparkRuntime.sql(
      s"""
         |create temporary view ${quoteIdentifier(viewName)} using atlas
         |OPTIONS (
         |atlas.sql.view.data.name ${quoteLiteral(String.valueOf(dataName))},
         |atlas.sql.view.data.label '$labelStr',
         |atlas.dataStore.format ${quoteLiteral(dataStoreFormat)}${if (paramStr.isEmpty) "" else ","}
         |$paramStr
         |)
         |""".stripMargin)
    ///////////////////////////////////////////////
    //此处逻辑是将数据注册到数据服务中，可以通过数据名称（dataName）获取访问
    var totalDataLabel = Map(DataManager.DATA_TYPE -> DataManager.DataType.TABLE)
    // User labels are added after the TABLE type, so a label under the DATA_TYPE key replaces it.
    dataLabel.foreach(m => totalDataLabel ++= m)
    val df = SparkRuntime.getSparkSession.table(viewName)
    val sqlDataSet = new VectorSparkSqlDataSet(null, dataName, SparkRuntime.getSparkSession.table(viewName))

    // A range is recorded only when the schema has a geometry field whose metadata carries a
    // SELECT_RANGE WKT string; otherwise geoRange stays null and no range statistic is set.
    val geoFieldOpt = df.schema.getGeomField
    var geoRange: Geometry = null
    if(geoFieldOpt.isDefined){
      val geoField = df.schema(geoFieldOpt.get)
      if(geoField.metadata.contains(spatialOpt.SELECT_RANGE)){
        geoRange = WktUtils.read(geoField.metadata.getString(spatialOpt.SELECT_RANGE))
      }
    }

    if(geoRange != null){
      sqlDataSet.setRangeStat(geoFieldOpt.get, geoRange)
    }

    //将新生成的Dataset注册进去
    DataManager.register(sqlDataSet, Some(totalDataLabel))
  }

  /**
   * 保存Vector数据
   */
  def saveVectorData(atlasDataName: AtlasDataName, matchLabelOpts: Option[Map[String, String]], dataStoreFormat: String, saveParams: Map[String, String]): Unit = {

    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasParams = AtlasDataParams(dataStoreParams)
    //提取数据链接的参数
    val (storageName, nSaveParams) = atlasParams.extractUrlParams(saveParams)

    // GeoJSON saves, matched ignoring case, use the format name itself as rddName; every other
    // format uses the data URL from the save parameters.
    val rddName = if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      saveParams.getDataUrl
    } else {
      GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
    }

    // storageName and nSaveParams come from extractUrlParams, so the delegate gets the target name
    // split off from the remaining parameters.
    saveVectorData(atlasDataName, matchLabelOpts, storageName, dataStoreFormat,
      nSaveParams, rddName)
  }

  /**
   * 存储层数据加载到spark数据层
   *
   * @param dataName      数据名称
   * @param dataLabel     给目标数据打上的标签
   * @param storageDataName  要加载的数据存储数据key(比如表名称）
   * @param dataStoreFormat  datastore格式，比如pg、file、gpkg等，根据数据源进行区分
   * @param loadParams    加载参数
   */
  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     storageDataName: AtlasDataName,
                     dataStoreFormat: String,
                     loadParams: Map[String, String]):Unit = {
    // A null rddName is passed through to VectorSparkProvider unchanged.
    loadVectorData(dataName, dataLabel, storageDataName, dataStoreFormat, loadParams, null)
  }

  /**
   * 存储层到spark层数据加载
   */
  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     storageDataName: AtlasDataName,
                     dataStoreFormat: String,
                     loadParams: Map[String, String],
                     rddName: String): Unit ={
    //生成数据存储格式特定的DataStore
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    val atlasFramework = AtlasSystemProperties.getFramework()
    //如果系统架构不是spark则无法进行加载
    if (!AtlasSystemProperties.SPARK_FRAMEWORK.equals(atlasFramework)) {
      // The check runs after the data store is obtained but before any connection is opened, so a
      // non-Spark framework fails without touching storage.
      throw NotEqualException("设置的计算框架与当前的计算框架不相同，请检查配置!")
    }
    //提取参数并连接
    val atlasParams = AtlasDataParams(dataStoreParams)
    // All three parameter sets are taken from the same loadParams by the format-specific
    // AtlasDataParams.
    val connectParams = atlasParams.extractConnectParams(loadParams)
    val schemaParams = atlasParams.extractGetSchemaParams(loadParams)
    val partitionParams = atlasParams.extractReadParams(loadParams)
    atlasDataStore.connection(connectParams)

    // Storage and DAO-factory parameters are read after connecting and merged into the provider
    // parameters below.
    val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
    val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()

    //链接后获取schema并创建dao层数据
    var atlasSchema: AtlasSchema = null
    var dao: AtlasDataModelRDao = null
    // The store is closed in finally even when schema lookup or DAO creation throws; the DAO is
    // built before closing and is used afterwards by the provider.
    try {
      AtlasTimer.costTime("生成schema耗时"){
        atlasSchema = atlasDataStore.getSchema(storageDataName, dataName, schemaParams)
      }
      dao = atlasDataStore.getAtlasDataModelReadDao(atlasSchema, partitionParams)
    }finally {
      atlasDataStore.close()
    }

    //使用VectorSparkProvider进行读取
    val sparkProvider = VectorSparkProvider(SparkRuntime.getSparkContext,atlasSchema.asInstanceOf[AtlasVectorSchema], rddName)
    // VECTOR and NORMAL data are read the same way and differ only in the DATA_TYPE label; RASTER
    // throws before afterRead is reached, and any other type fails the match. In the merged
    // parameters later maps win on duplicate keys, so daoFactoryParams overrides storageParams,
    // which overrides partitionParams.
    atlasSchema.getDataType() match {
      case DataManager.DataType.VECTOR =>
        val dataSet = sparkProvider.provideData(null, dao,
          partitionParams ++ storageParams ++ daoFactoryParams)
        var totalDataLabel = Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR)
        dataLabel.foreach(m => totalDataLabel ++= m)
        DataManager.register(dataSet, Some(totalDataLabel))
      case DataManager.DataType.RASTER =>
        throw NotSupportException("暂未实现当前方法!")
      case DataManager.DataType.NORMAL =>
        val dataSet = sparkProvider.provideData(null, dao,
          partitionParams ++ storageParams ++ daoFactoryParams)
        var totalDataLabel = Map(DataManager.DATA_TYPE -> DataManager.DataType.NORMAL)
        dataLabel.foreach(m => totalDataLabel ++= m)
        DataManager.register(dataSet, Some(totalDataLabel))
    }

    //provider后续处理
    sparkProvider.afterRead(dao)
  }

  /**
   * spark层数据保存到对应存储格式中
   * @param atlasDataName 要保存的数据
   * @param storageName 目标存储地址（比如要保存的表名称）
   * @param dataStoreFormat 目标存储格式
   * @param saveParams 保存参数
   */
  def saveVectorData(atlasDataName:AtlasDataName,
                     matchLabelOpts:Option[Map[String, String]],
                     storageName: AtlasDataName,
                     dataStoreFormat:String,
                     saveParams: Map[String, String]):Unit = {
    // Same as the six-argument overload with a null rddName.
    saveVectorData(
      atlasDataName, matchLabelOpts, storageName, dataStoreFormat, saveParams, null
    )
  }

  /**
   * spark层数据保存到对应存储格式中
   *
   * @param atlasDataName   要保存的数据
   * @param storageName     目标存储地址（比如要保存的表名称）
   * @param dataStoreFormat 目标存储格式
   * @param saveParams      保存参数
   * @param rddName         rdd名称
   */
  def saveVectorData(atlasDataName:AtlasDataName,
                     matchLabelOpts:Option[Map[String, String]],
                     storageName: AtlasDataName,
                     dataStoreFormat:String,
                     saveParams: Map[String, String],
                     rddName:String):Unit = {
    //首先通过数据名称和参数生成对应的AtlasDataSet,获取数据集
    val (atlasDataSet, dataLabel) = VectorSparkDataManager
      .getOrCreateVectorOrNormal(atlasDataName, matchLabelOpts)

    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    //生成数据存储格式特定的DataStore
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)

    val atlasFramework = AtlasSystemProperties.getFramework()
    if (!AtlasSystemProperties.SPARK_FRAMEWORK.equals(atlasFramework)) {
      throw NotEqualException("设置的计算框架与当前的计算框架不相同，请检查配置!")
    }

    //提取分别用于创建schema和dao层数据的参数
    val atlasParams = AtlasDataParams(dataStoreParams ++
      Map(AtlasSystemProperties.ATLAS_FRAMEWORK -> AtlasSystemProperties.SPARK_FRAMEWORK))
    // The framework entry added to atlasParams above is part of the parameters these extractors
    // see.
    val connectParams = atlasParams.extractConnectParams(saveParams)
    val createSchemaParams = atlasParams.extractCreateSchemaParams(saveParams)
    val writeParams = atlasParams.extractWriteParams(saveParams)
    val isAppend = atlasParams.isAppend(saveParams)

    //链接数据
    atlasDataStore.connection(connectParams)

    val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
    val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()

    var dao = try {
      //追加模式下若目标数据已存在，则采用已经存在的要素结构
      val createSchema = synchronized {
        // Synchronizing on this object makes the existence check and schema creation one step for
        // concurrent saves in the same JVM, so two threads cannot both find the target missing. In
        // append mode with an existing target its schema is read back with the read parameters;
        // otherwise the dataset's own schema is used.
        val createSchema = if(isAppend && atlasDataStore.getStorageInfo.existSchema(storageName))
          atlasDataStore.getSchema(storageName, atlasDataSet.getAtlasSchema().getDataName(), atlasParams.extractReadParams(saveParams))
        else
          atlasDataSet.getAtlasSchema()
        // createSchema is called in both cases, including when the target already exists in append
        // mode.
        atlasDataStore.createSchema(createSchema, storageName, createSchemaParams)
        createSchema
      }
      // The write DAO receives both the source dataset schema and the chosen target schema.
      atlasDataStore.getAtlasDataModelWriteDao(storageName, atlasDataSet.getAtlasSchema(), createSchema)
    }finally {
      atlasDataStore.close()
    }

    //使用provider来进行保存
    val sparkProvider = VectorSparkProvider(SparkRuntime.getSparkContext,
      atlasDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema], rddName)
    // When saveData throws, resultMetadata stays null and saved stays false, yet afterSave still
    // runs with that null metadata.
    var resultMetadata: AtlasResultMetadata = null
    var saved = false
    try{
      resultMetadata = sparkProvider.saveData(atlasDataSet,
        dao, (storageParams ++ daoFactoryParams ++ writeParams))
      saved = true
    }finally {
      try{
        sparkProvider.afterSave(dao, atlasDataSet, resultMetadata)
      }catch {
        // An afterSave failure is rethrown only after a successful save; when the save itself
        // failed the afterSave error is dropped so the original save exception propagates.
        case ex:Throwable => if (saved) throw ex
      }
    }
  }
}
