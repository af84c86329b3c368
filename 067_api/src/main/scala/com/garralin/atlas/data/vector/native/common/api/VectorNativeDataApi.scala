/*
 * Loads and saves vector feature data under the native computing framework, sending every request
 * through a format-specific AtlasDataStore taken from AtlasDataHub. The public load overloads read
 * a schema and a read dao from the store, wrap them in a VectorNativeDataSet through
 * VectorNativeProvider, and register the dataset with DataManager. The public save overloads fetch
 * a registered dataset, prepare a target schema and a write dao, and pass both to the provider.
 * transformData chains the private load and save overloads so features go from source to target
 * without registration. Every path first checks that the configured framework is the native one,
 * and closes stores it opened itself in a finally block.
 */
package com.garralin.atlas.data.vector.native.common.api

import java.util.concurrent.ExecutorService

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotEqualException
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataModelRDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.common.storage.AtlasDataParams.RichDataParams
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.native.runnable.RunningTaskInfo
import com.garralin.atlas.dataset.vector.native.{VectorNativeDataSet, VectorNativeProvider}
import org.apache.commons.lang3.StringUtils
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature

/**
 * 本地api，负责读写入口
 */
object VectorNativeDataApi {
  /**
   * 对外加载数据接口
   *
   * @param dataName          注册数据名称
   * @param dataLabel         注册数据标签
   * @param dataStoreFormat   读取数据来源的数据格式
   * @param loadParams        读取数据来源的参数
   */
  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     dataStoreFormat: String,
                     loadParams: Map[String, String]): Unit = {
    // The format is the only entry in this map, so the AtlasDataParams built from it extracts
    // parameters according to that format alone.
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasParams = AtlasDataParams(dataStoreParams)
    // extractUrlParams splits the caller's parameters into the storage table name and the
    // remaining parameters, and only the remaining map is passed on.
    val (storageName, nLoadParams) = atlasParams.extractUrlParams(loadParams)
    // Comparison ignores case, so any casing of the GeoJSON format name selects the format
    // constant as the log name; every other format uses the data url read from the original
    // loadParams through RichDataParams.
    val dataLogName = if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      loadParams.getDataUrl
    } else {
      GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
    }
    // Forwards to the private six-argument overload with the derived table name and the reduced
    // parameter map.
    loadVectorData(dataName, dataLabel, storageName, dataStoreFormat, nLoadParams, dataLogName)
  }

  /**
   * 对外加载数据接口
   *
   * @param dataName          注册数据名称
   * @param dataLabel         注册数据标签
   * @param storageDataName   读取数据来源的数据表名称
   * @param dataStoreFormat   读取数据来源的数据格式
   * @param loadParams        读取数据来源的参数
   */
  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     storageDataName: AtlasDataName,
                     dataStoreFormat: String,
                     loadParams: Map[String, String]): Unit = {
    // The caller names the source table directly, so no url extraction happens and loadParams pass
    // through unchanged, with a null log name.
    loadVectorData(dataName, dataLabel, storageDataName, dataStoreFormat, loadParams, null)
  }

  /**
   * 对外加载数据接口
   *
   * @param dataName          注册数据名称
   * @param dataLabel         注册数据标签
   * @param storageDataName   读取数据来源的数据表名称
   * @param dataStoreFormat   读取数据来源的数据格式
   * @param loadParams        读取数据来源的参数
   * @param dataLogName       元数据日志记录名称
   */
  private def loadVectorData(dataName: AtlasDataName,
                             dataLabel: Option[Map[String, String]],
                             storageDataName: AtlasDataName,
                             dataStoreFormat: String,
                             loadParams: Map[String, String],
                             dataLogName: String): Unit = {
    //获取具体实现的数据读写dataStore
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    // The store is looked up before the framework check, but nothing is connected until the check
    // has passed.
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    val atlasFramework: String = AtlasSystemProperties.getFramework
    // The constant is the receiver of equals, so an unset (null) framework value also ends in
    // NotEqualException rather than a NullPointerException.
    if (!AtlasSystemProperties.NATIVE_FRAMEWORK.equals(atlasFramework)) {
      val msg = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(msg)
    }

    // Connect, schema and read parameters are all extracted from the same loadParams map, each by
    // its own extractor.
    val atlasParams = AtlasDataParams(dataStoreParams)
    //提取连接参数
    val connectParams = atlasParams.extractConnectParams(loadParams)
    //提取schema信息
    val schemaParams = atlasParams.extractGetSchemaParams(loadParams)
    //提取读取参数
    val partitionParams = atlasParams.extractReadParams(loadParams)

    // Connection is opened before the try, so the finally close only runs once connection has
    // returned normally.
    atlasDataStore.connection(connectParams)
    // The schema and dao are built inside the try and returned out of it, so both are used after
    // the store has been closed in the finally block.
    val (atlasSchema, dao) = try {
      val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()

      //获取原始的dataSchema数据
      val atlasSchema =  atlasDataStore.getSchema(storageDataName, dataName, schemaParams)

      // The read dao is built from the schema just fetched and the read (partition) parameters,
      // which are also given to the provider below.
      val dao = atlasDataStore.getAtlasDataModelReadDao(atlasSchema, partitionParams)
      (atlasSchema, dao)
    } finally {
      atlasDataStore.close()
    }

    //获取provider，注册数据
    val nativeProvider = VectorNativeProvider(
      atlasSchema.asInstanceOf[AtlasVectorSchema])

    // The first argument to provideData is null here; the dataset is typed by Envelope keys,
    // String ids and SimpleFeature values.
    val dataSet = nativeProvider.provideData[Envelope, String, SimpleFeature](null, dao, partitionParams)
    //注册数据
    // The dataset reads its partitions lazily through the dao, so the dao's afterRead (which clears
    // the read state of the schema) cannot run here.
    DataManager.register(dataSet, dataLabel)
  }

  /**
   * 本地加载数据接口
   *
   * @param dataStoreFormat   读取数据来源的数据格式
   * @param loadParams        读取数据来源的参数
   */
  private def loadVectorData(dataStoreFormat: String,
                             loadParams: Map[String, String],
                             loadAtlasDataStore: AtlasDataStore)
  : (AtlasDataModelRDao, VectorNativeDataSet[Envelope, String, SimpleFeature]) = {
    // Private counterpart of the url-based public load, used by transformData; it derives the
    // table name and log name the same way but also forwards a store supplied by the caller.
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nLoadParams) = atlasParams.extractUrlParams(loadParams)
    val dataLogName = if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      loadParams.getDataUrl
    } else {
      GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
    }
    // Returns the dao with the dataset so the caller can finish the read after consuming the
    // dataset.
    loadVectorData(storageName, dataStoreFormat, nLoadParams, dataLogName, loadAtlasDataStore)
  }

  /**
   * 本地加载数据接口
   *
   * @param storageDataName   读取数据来源的数据表名称
   * @param dataStoreFormat   读取数据来源的数据格式
   * @param loadParams        读取数据来源的参数
   * @param dataLogName       元数据日志记录名称
   */
  private def loadVectorData(storageDataName: AtlasDataName,
                             dataStoreFormat: String,
                             loadParams: Map[String, String],
                             dataLogName: String,
                             loadAtlasDataStore: AtlasDataStore)
  : (AtlasDataModelRDao, VectorNativeDataSet[Envelope, String, SimpleFeature]) = {
    //获取具体实现的数据读写dataStore
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    // A store passed in by the caller takes precedence; only when it is null is one looked up from
    // AtlasDataHub by format.
    val atlasDataStore = if(null != loadAtlasDataStore) loadAtlasDataStore
    else AtlasDataHub.getAtlasDataStore(dataStoreParams)

    val atlasFramework: String = AtlasSystemProperties.getFramework
    if (!AtlasSystemProperties.NATIVE_FRAMEWORK.equals(atlasFramework)) {
      val msg = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(msg)
    }

    val atlasParams = AtlasDataParams(dataStoreParams)
    //提取连接参数
    val connectParams = atlasParams.extractConnectParams(loadParams)
    //提取schema信息
    val schemaParams = atlasParams.extractGetSchemaParams(loadParams)
    //提取读取参数
    val partitionParams = atlasParams.extractReadParams(loadParams)

    // Ownership rule: a supplied store is connected and closed by its owner, so this method
    // connects (and closes in the finally below) only a store it looked up itself.
    if (null == loadAtlasDataStore) atlasDataStore.connection(connectParams)
    // The schema is fetched under AtlasDataName.getTempDataName() rather than a registration name,
    // because this path never registers the dataset with DataManager.
    val (atlasSchema, dao) = try {
      val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()

      //获取原始的dataSchema数据
      val atlasSchema =  atlasDataStore.getSchema(storageDataName, AtlasDataName.getTempDataName(), schemaParams)

      val dao = atlasDataStore.getAtlasDataModelReadDao(atlasSchema, partitionParams)
      (atlasSchema, dao)
    } finally {
      if (null == loadAtlasDataStore) atlasDataStore.close()
    }

    //获取provider，注册数据
    val nativeProvider = VectorNativeProvider(
      atlasSchema.asInstanceOf[AtlasVectorSchema])
    // Unlike the public load, the dataset is not registered; it and its read dao go back to the
    // caller.
    val dataSet = nativeProvider.provideData[Envelope, String, SimpleFeature](null, dao, partitionParams)
      (dao, dataSet)
  }

  /**
   * 对外保存数据接口
   *
   * @param atlasDataName     数据dataSet的名称
   * @param matchLabelOpts    数据dataSet的匹配标签
   * @param dataStoreFormat   保存文件的数据格式
   * @param saveParams        保存文件的connect参数
   */
  def saveVectorData(atlasDataName: AtlasDataName,
                     matchLabelOpts: Option[Map[String, String]],
                     dataStoreFormat: String,
                     saveParams: Map[String, String]): Unit = {
    // Save-side twin of the url-based load: the target table name and the remaining parameters
    // come from saveParams through extractUrlParams.
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nSaveParams) = atlasParams.extractUrlParams(saveParams)
    // As on load, any casing of the GeoJSON format uses the format constant as the log name,
    // otherwise the data url from saveParams.
    val dataLogName = if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      saveParams.getDataUrl
    } else {
      GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
    }
    saveVectorData(atlasDataName, matchLabelOpts, storageName, dataStoreFormat, nSaveParams, dataLogName)
  }

  /**
   * 对外保存数据接口
   *
   * @param atlasDataName     数据dataSet的名称
   * @param matchLabelOpts    数据dataSet的匹配标签
   * @param storageName       保存文件的数据表名称
   * @param dataStoreFormat   保存文件的数据格式
   * @param saveParams        保存文件的其他参数
   */
  def saveVectorData(atlasDataName: AtlasDataName,
                     matchLabelOpts: Option[Map[String, String]],
                     storageName: AtlasDataName,
                     dataStoreFormat: String,
                     saveParams: Map[String, String]): Unit = {
    // The caller names the target table directly, so saveParams pass through unchanged with a null
    // log name.
    saveVectorData(atlasDataName, matchLabelOpts, storageName, dataStoreFormat, saveParams, null)
  }

  /**
   * 对外保存数据接口
   *
   * @param atlasDataName     数据dataSet的名称
   * @param matchLabelOpts    数据dataSet的匹配标签
   * @param storageName       保存文件的数据表名称
   * @param dataStoreFormat   保存文件的数据格式
   * @param saveParams        保存文件的其他参数
   * @param dataLogName       元数据日志记录名称
   */
  private def saveVectorData(atlasDataName: AtlasDataName,
                             matchLabelOpts: Option[Map[String, String]],
                             storageName: AtlasDataName,
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             dataLogName: String
                            ): Unit = {
    // The registered dataset is looked up by name and matching label options first, before any
    // store is obtained or the framework is checked.
    val (atlasDataSet, dataLabel) = DataManager.get[Envelope, String, SimpleFeature](atlasDataName, matchLabelOpts)

    //获取具体实现的数据读写dataStore
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    val atlasFramework: String = AtlasSystemProperties.getFramework
    if (!AtlasSystemProperties.NATIVE_FRAMEWORK.equals(atlasFramework)) {
      val msg = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(msg)
    }

    val atlasParams = AtlasDataParams(dataStoreParams)
    //提取连接参数
    val connectParams = atlasParams.extractConnectParams(saveParams)
    //提取创建schema参数
    val createSchemaParams = atlasParams.extractCreateSchemaParams(saveParams)
    //提取写入数据参数
    val writeParams = atlasParams.extractWriteParams(saveParams)
    //判断是追加还是更新
    val isAppend = atlasParams.isAppend(saveParams)

    // As on load, the connection is opened before the try and the store is closed in the finally
    // once the write dao and storage info have been obtained.
    atlasDataStore.connection(connectParams)
    val (dao, storageParams, daoFactoryParams) = try {
      // In append mode the existing schema is read from the target table under the dataset's own
      // data name, using read parameters extracted from saveParams.
      val schema: AtlasSchema = if(isAppend) {
        //获取已有的表结构
        val readSchemaParams = atlasParams.extractReadParams(saveParams)
        atlasDataStore.getSchema(storageName, atlasDataSet.getAtlasSchema().getDataName(), readSchemaParams)
      } else {
        atlasDataSet.getAtlasSchema()
      }
      //创建数据人dao，保存数据
      val createSchema = schema
      // createSchema runs in both modes on the target table; in append mode it receives the schema
      // that was just read back from the store.
      atlasDataStore.createSchema(createSchema, storageName, createSchemaParams)
      // The write dao receives both the dataset's schema and the target schema, which differ when
      // appending to an existing table.
      val dao = atlasDataStore.getAtlasDataModelWriteDao(
        storageName, atlasDataSet.getAtlasSchema(), createSchema)
      // Storage info is read inside the try, while the store is still open, and merged into the
      // write parameters after it has been closed.
      val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()
      (dao, storageParams, daoFactoryParams)
    } finally {
      atlasDataStore.close()
    }

    //获取provider
    val nativeProvider = VectorNativeProvider(
      atlasDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema])
    // Later maps win in Map ++, so for a key present in all three the value from writeParams is
    // used, then daoFactoryParams, then storageParams; for example a key set in both storage and
    // write parameters takes the write value.
    val resultMetadata = nativeProvider.saveData(atlasDataSet, dao, storageParams ++ daoFactoryParams ++ writeParams)
    // afterSave gets the same dao and dataset plus the metadata returned by saveData, so it must
    // follow saveData.
    nativeProvider.afterSave(dao, atlasDataSet, resultMetadata)
  }

  /**
   * 保存数据接口
   *
   * @param atlasDataSet         数据dataSet
   * @param dataStoreFormat      保存文件的数据格式
   * @param saveParams           保存文件的其他参数
   */
  private def saveVectorData(atlasDataSet: VectorNativeDataSet[Envelope, String, SimpleFeature],
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             saveAtlasDataStore: AtlasDataStore,
                             executorService: ExecutorService,
                             runningTaskInfo: RunningTaskInfo): Unit = {
    // Private url-based save used by transformData; it takes the dataset directly instead of
    // looking it up in DataManager.
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nSaveParams) = atlasParams.extractUrlParams(saveParams)
    val dataLogName = if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      saveParams.getDataUrl
    } else {
      GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
    }
    // Forwards the caller's store, executor and task info unchanged to the eight-argument
    // overload.
    saveVectorData(atlasDataSet, storageName, dataStoreFormat, nSaveParams, dataLogName, saveAtlasDataStore, executorService, runningTaskInfo)
  }

  /**
   * 保存数据接口
   *
   * @param atlasDataSet         数据dataSet
   * @param storageName          保存文件的数据表名称
   * @param dataStoreFormat      保存文件的数据格式
   * @param saveParams           保存文件的其他参数
   * @param dataLogName          元数据日志记录名称
   */
  private def saveVectorData(atlasDataSet: VectorNativeDataSet[Envelope, String, SimpleFeature],
                             storageName: AtlasDataName,
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             dataLogName: String,
                             saveAtlasDataStore: AtlasDataStore,
                             executorService: ExecutorService,
                             runningTaskInfo: RunningTaskInfo
                            ): Unit = {
    //获取具体实现的数据读写dataStore
    val dataStoreParams: Map[String, String] = Map(AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat)
    // Same rule as on load: a supplied store is used as given, otherwise one is looked up by
    // format.
    val atlasDataStore = if(null != saveAtlasDataStore) saveAtlasDataStore
    else AtlasDataHub.getAtlasDataStore(dataStoreParams)

    val atlasFramework: String = AtlasSystemProperties.getFramework
    if (!AtlasSystemProperties.NATIVE_FRAMEWORK.equals(atlasFramework)) {
      val msg = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(msg)
    }

    val atlasParams = AtlasDataParams(dataStoreParams)
    //提取连接参数
    val connectParams = atlasParams.extractConnectParams(saveParams)
    //提取创建schema参数
    val createSchemaParams = atlasParams.extractCreateSchemaParams(saveParams)
    //提取写入数据参数
    val writeParams = atlasParams.extractWriteParams(saveParams)
    //判断是追加还是更新
    val isAppend = atlasParams.isAppend(saveParams)

    // A supplied store is neither connected nor closed here; only a store looked up by this method
    // is connected and then closed in the finally.
    if (null == saveAtlasDataStore) atlasDataStore.connection(connectParams)
    val (dao, storageParams, daoFactoryParams) = try {
      // Schema choice matches the public save: the existing target schema when appending, the
      // dataset's own schema otherwise.
      val schema: AtlasSchema = if(isAppend) {
        //获取已有的表结构
        val readSchemaParams = atlasParams.extractReadParams(saveParams)
        atlasDataStore.getSchema(storageName, atlasDataSet.getAtlasSchema().getDataName(), readSchemaParams)
      } else {
        atlasDataSet.getAtlasSchema()
      }
      //创建数据人dao，保存数据
      val createSchema = schema
      // createSchema runs in both modes on the target table before the write dao is built.
      atlasDataStore.createSchema(createSchema, storageName, createSchemaParams)
      val dao = atlasDataStore.getAtlasDataModelWriteDao(
        storageName, atlasDataSet.getAtlasSchema(), createSchema)
      val storageParams = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams = atlasDataStore.getStorageInfo().getDaoFactoryParams()
      (dao, storageParams, daoFactoryParams)
    } finally {
      if (null == saveAtlasDataStore) atlasDataStore.close()
    }

    //获取provider
    val nativeProvider = VectorNativeProvider(
      atlasDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema],
      executorService, runningTaskInfo
    )
    // This provider was built with the executor service and running task info, which the
    // four-argument transformData passes as null; write parameters override dao factory and
    // storage parameters in the merge.
    val resultMetadata = nativeProvider.saveData(atlasDataSet, dao, storageParams ++ daoFactoryParams ++ writeParams)
    nativeProvider.afterSave(dao, atlasDataSet, resultMetadata)
  }

  /**
   * 自定义接口，可直接调用这个接口不落地到内存注册服务，直接转换数据
   *
   * @param loadDataStoreFormat   读取数据来源的数据格式
   * @param loadParams            读取数据来源的参数
   * @param saveParams            保存文件的其他参数
   */
  def transformData(loadDataStoreFormat: String,
                    loadParams: Map[String, String],
                    loadAtlasDataStore: AtlasDataStore,
                    saveDataStoreFormat: String,
                    saveParams: Map[String, String],
                    saveAtlasDataStore: AtlasDataStore,
                    executorService: ExecutorService,
                    runningTaskInfo: RunningTaskInfo): Unit = {
    //加载原始要素数据
    val (dao, dataset) = loadVectorData(loadDataStoreFormat, loadParams, loadAtlasDataStore)
    //导出数据
    try {
      // Loading must finish before this call, since the dataset and its dao come from the load
      // step.
      saveVectorData(dataset, saveDataStoreFormat, saveParams, saveAtlasDataStore, executorService, runningTaskInfo)
    } finally {
      // The read dao's afterRead runs only after the whole save has finished, because the dataset
      // being written comes from this dao. It runs even if saveVectorData throws.
      dao.afterRead()
    }
  }

  /**
   * 自定义接口，可直接调用这个接口不落地到内存注册服务，直接转换数据
   *
   * @param loadDataStoreFormat   读取数据来源的数据格式
   * @param loadParams            读取数据来源的参数
   * @param saveParams            保存文件的其他参数
   */
  def transformData(loadDataStoreFormat: String,
                    loadParams: Map[String, String],
                    saveDataStoreFormat: String,
                    saveParams: Map[String, String]): Unit = {
    // Passing null for both stores makes each side look up, connect and close its own store, and
    // the executor service and task info are null as well.
    transformData(loadDataStoreFormat, loadParams,
      null, saveDataStoreFormat, saveParams, null,
      null, null)
  }
}
