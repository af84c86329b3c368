/*
 * Moves vector features between data stores and the in-process dataset registry, and copies data
 * from one store to another on a thread pool, but only while the configured compute framework is
 * standalone. Each path builds store parameters from a format string and takes an AtlasDataStore
 * from AtlasDataHub unless the caller passes one. It then throws on any framework other than
 * standalone and splits the caller's flat parameter map into connect, schema, read or write groups
 * through AtlasDataParams. Schema and DAO are fetched while the store is connected, and a store
 * opened here is closed in a finally block. Load registers a VectorStandaloneDataSet with
 * DataManager, save writes one fetched from DataManager, and transformData pairs read partitions
 * with write partitions, runs one TransRunnable per write partition and merges their result
 * metadata.
 */
package com.garralin.atlas.data.vector.standalone.common.api

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{CountDownLatch, ExecutorService, Executors}

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{CancelOpException, IoException, NotEqualException}
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.data.common.data.AtlasDataModelDao.DATA_TASK_ID
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.standalone.runnable.{RunningTaskInfo, TransRunnable, WriteRunningTaskInfo}
import com.garralin.atlas.dataset.vector.standalone.{VectorStandaloneDataSet, VectorStandaloneProvider}
import org.apache.commons.lang3.StringUtils
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature

object VectorStandaloneDataApi {

  /**
   * Public load that needs no storage name: the name and the leftover parameters come from
   * extractUrlParams, and the work goes to the private six-argument overload.
   */
  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     dataStoreFormat: String,
                     loadParams: Map[String, String]): Unit = {
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasParams = AtlasDataParams(dataStoreParams)
    // The storage name is split out of loadParams and only the remaining map nLoadParams is passed
    // on, while dataLogName below still reads the URL from the untouched loadParams.
    val (storageName, nLoadParams) = atlasParams.extractUrlParams(loadParams)

    // 如果数据存储类型不为本地的geojson文件类型，则dataLogName设置为url or path
    val dataLogName =
      // The format comparison ignores case, so any casing of the GeoJSON format takes the else
      // branch; a null format never matches and takes the URL branch.
      if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
        import AtlasDataParams.RichDataParams
        loadParams.getDataUrl()
      }
      // 或者数据存储为本地的geojson文件，则dataLogName设置为"geojson"
      else {
        GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
      }

    loadVectorData(dataName, dataLabel, storageName, dataStoreFormat, nLoadParams, dataLogName)
  }


  def loadVectorData(dataName: AtlasDataName,
                     dataLabel: Option[Map[String, String]],
                     storageDataName: AtlasDataName,
                     dataStoreFormat: String,
                     loadParams: Map[String, String]): Unit = {
    // Callers that already know the storage name get no log name; null is passed for dataLogName.
    loadVectorData(dataName, dataLabel, storageDataName, dataStoreFormat, loadParams, null)
  }

  /**
   * Loads one stored dataset and registers it with DataManager under dataLabel; storageDataName
   * and dataName are both handed to getSchema.
   */
  private def loadVectorData(dataName: AtlasDataName,
                             dataLabel: Option[Map[String, String]],
                             storageDataName: AtlasDataName,
                             dataStoreFormat: String,
                             loadParams: Map[String, String],
                             dataLogName: String): Unit = {

    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    //检查计算框架是否为standalone
    val atlasFramework = AtlasSystemProperties.getFramework
    // The check runs after the store is obtained but before it is connected, so a wrong framework
    // throws NotEqualException without opening any connection.
    if (AtlasSystemProperties.STANDALONE_FRAMEWORK != atlasFramework) {
      val message = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(message)
    }
    //解析参数
    val atlasParams = AtlasDataParams(dataStoreParams)
    // The one loadParams map feeds three extractors; their results go to connection, to getSchema,
    // and to the read DAO plus provideData respectively.
    val connectParams = atlasParams.extractConnectParams(loadParams)
    val schemaParams = atlasParams.extractGetSchemaParams(loadParams)
    val partitionParams = atlasParams.extractReadParams(loadParams)

    // connection is called outside the try, so if it throws, close is not reached; once connected,
    // finally closes the store even when getSchema or the DAO factory fails.
    atlasDataStore.connection(connectParams)
    val (atlasSchema, dao) = try {
      val storageParams:Map[String, String] = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams:Map[String, String] = atlasDataStore.getStorageInfo().getDaoFactoryParams()

      val atlasSchema = atlasDataStore.getSchema(storageDataName, dataName, schemaParams)
      (atlasSchema, atlasDataStore.getAtlasDataModelReadDao(atlasSchema, partitionParams))
    } finally {
      atlasDataStore.close()
    }

    //provider
    val standaloneProvider = VectorStandaloneProvider(atlasSchema.asInstanceOf[AtlasVectorSchema])
    // The cast above throws ClassCastException if the store returns a schema that is not an
    // AtlasVectorSchema; provideData gets null first and the same partition parameters the DAO was
    // built with.
    val dataSet = standaloneProvider.provideData[Envelope, String, SimpleFeature](null, dao, partitionParams)

    // The dataset reads its partitions lazily through the dao, so the dao's afterRead (which clears
    // the read state of the schema) cannot run here.
    DataManager.register(dataSet, dataLabel)
  }

  /**
   * Variant that returns the read DAO together with the dataset instead of registering it, so the
   * caller keeps both; the storage name comes from extractUrlParams as in the public load.
   */
  private def loadVectorData(dataStoreFormat: String,
                             loadParams: Map[String, String],
                             loadAtlasDataStore: AtlasDataStore
                            ): (AtlasDataModelRDao, VectorStandaloneDataSet[Envelope, String, SimpleFeature]) = {
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nLoadParams) = atlasParams.extractUrlParams(loadParams)

    // 如果数据存储类型不为本地的geojson文件类型，则dataLogName设置为url or path
    val dataLogName =
      if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
        // 隐式类转换
        import AtlasDataParams.RichDataParams
        loadParams.getDataUrl()
      }
      // 或者数据存储为本地的geojson文件，则dataLogName设置为"geojson"
      else {
        GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
      }

    loadVectorData(storageName, dataStoreFormat, nLoadParams, dataLogName, loadAtlasDataStore)
  }

  /**
   * When loadAtlasDataStore is non-null the caller owns it: it is neither connected nor closed
   * here, so its connection state is the caller's concern. With null, this method obtains,
   * connects and closes its own store. The schema is requested under
   * AtlasDataName.getTempDataName() rather than a caller-given name.
   */
  private def loadVectorData(storageDataName: AtlasDataName,
                             dataStoreFormat: String,
                             loadParams: Map[String, String],
                             dataLogName: String,
                             loadAtlasDataStore: AtlasDataStore
                            ): (AtlasDataModelRDao, VectorStandaloneDataSet[Envelope, String, SimpleFeature]) = {

    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    // A caller store takes priority; only a null one makes AtlasDataHub supply a fresh store.
    val atlasDataStore =if(loadAtlasDataStore!=null) loadAtlasDataStore else AtlasDataHub.getAtlasDataStore(dataStoreParams)
    //检查计算框架是否为standalone
    val atlasFramework = AtlasSystemProperties.getFramework
    if (AtlasSystemProperties.STANDALONE_FRAMEWORK != atlasFramework) {
      val message = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(message)
    }
    //解析参数
    val atlasParams = AtlasDataParams(dataStoreParams)
    val connectParams = atlasParams.extractConnectParams(loadParams)
    val schemaParams = atlasParams.extractGetSchemaParams(loadParams)
    val partitionParams = atlasParams.extractReadParams(loadParams)
    if(loadAtlasDataStore==null)
      atlasDataStore.connection(connectParams)
    val (atlasSchema, dao) = try {
      val storageParams:Map[String, String] = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams:Map[String, String] = atlasDataStore.getStorageInfo().getDaoFactoryParams()

      val atlasSchema = atlasDataStore.getSchema(storageDataName, AtlasDataName.getTempDataName(), schemaParams)
      (atlasSchema, atlasDataStore.getAtlasDataModelReadDao(atlasSchema, partitionParams))
    } finally {
      if(loadAtlasDataStore==null)
        atlasDataStore.close()
    }

    //provider
    val standaloneProvider = VectorStandaloneProvider(atlasSchema.asInstanceOf[AtlasVectorSchema])
    val dataSet = standaloneProvider.provideData[Envelope, String, SimpleFeature](null, dao, partitionParams)
    (dao, dataSet)
  }

  /**
   * Public save that derives the storage name and log name from saveParams in the same way as the
   * public load.
   */
  def saveVectorData(atlasDataName: AtlasDataName,
                     matchLabelOpts: Option[Map[String, String]],
                     dataStoreFormat: String,
                     saveParams: Map[String, String]): Unit = {
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nSaveParams) = atlasParams.extractUrlParams(saveParams)
    // 如果数据存储类型不为本地的geojson文件类型，则dataLogName设置为url or path
    val dataLogName =
      if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
      // 隐式类转换
      import AtlasDataParams.RichDataParams
      saveParams.getDataUrl()
    }
      // 或者数据存储为本地的geojson文件，则dataLogName设置为"geojson"
      else {
        GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
      }

    saveVectorData(atlasDataName, matchLabelOpts, storageName, dataStoreFormat, nSaveParams, dataLogName)
  }

  def saveVectorData(atlasDataName: AtlasDataName,
                     matchLabelOpts: Option[Map[String, String]],
                     storageName: AtlasDataName,
                     dataStoreFormat: String,
                     saveParams: Map[String, String]): Unit = {
    saveVectorData(atlasDataName, matchLabelOpts, storageName, dataStoreFormat, saveParams, null)
  }

  /**
   * Writes the dataset that DataManager.get returns for atlasDataName and the label filter into
   * storageName.
   */
  private def saveVectorData(atlasDataName: AtlasDataName,
                             matchLabelOpts: Option[Map[String, String]],
                             storageName: AtlasDataName,
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             dataLogName: String): Unit = {
    //数据集
    val (atlasDataSet, dataLabel) = DataManager.get[Envelope, String, SimpleFeature](atlasDataName, matchLabelOpts)
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    //检查计算框架是否为standalone
    val atlasFramework = AtlasSystemProperties.getFramework
    if (AtlasSystemProperties.STANDALONE_FRAMEWORK != atlasFramework) {
      val message = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(message)
    }
    //解析参数
    val atlasParams = AtlasDataParams(dataStoreParams)
    val connectParams = atlasParams.extractConnectParams(saveParams)
    val createSchemaParams = atlasParams.extractCreateSchemaParams(saveParams)
    val writeParams = atlasParams.extractWriteParams(saveParams)
    // isAppend decides which schema is created and which is handed to the write DAO below.
    val isAppend = atlasParams.isAppend(saveParams)
    atlasDataStore.connection(connectParams)

    val (dao, storageParams, daoFactoryParams) = try {
      // In append mode the target schema is read back from storage under the dataset's data name;
      // otherwise the dataset's own schema is used. createSchema is called in both cases, and the
      // write DAO gets the dataset schema as source and createSchema as target.
      val createSchema = if (isAppend) {
        val readSchemaParams = atlasParams.extractReadParams(saveParams)
        atlasDataStore.getSchema(storageName, atlasDataSet.getAtlasSchema().getDataName(), readSchemaParams)
      } else {
        atlasDataSet.getAtlasSchema()
      }
      //创建模型
      atlasDataStore.createSchema(createSchema, storageName, createSchemaParams)
      val dao = atlasDataStore.getAtlasDataModelWriteDao(storageName, atlasDataSet.getAtlasSchema(), createSchema)

      val storageParams:Map[String, String] = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams:Map[String, String] = atlasDataStore.getStorageInfo().getDaoFactoryParams()
      (dao, storageParams, daoFactoryParams)
    } finally {
      // The store is closed before any feature is written, so saveData relies only on the DAO and
      // the storage and factory parameters captured inside the try.
      atlasDataStore.close()
    }

    //provider
    val standaloneProvider = VectorStandaloneProvider(atlasDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema])
    // Map ++ keeps the right-hand value on key clashes, so a write parameter overrides a factory
    // parameter, which overrides a storage parameter with the same key; e.g. storage k->1 and
    // write k->2 give k->2.
    val resultMetadata = standaloneProvider.saveData(atlasDataSet, dao, storageParams ++ daoFactoryParams ++ writeParams)
    // No try surrounds saveData here, so if it throws, afterSave is skipped, unlike in the
    // executor-backed save below.
    standaloneProvider.afterSave(dao, atlasDataSet, resultMetadata)
  }

  /**
   * Executor-backed save: the storage name is split off as in the public save, and the dataset,
   * store, pool and task info pass through unchanged.
   */
  private def saveVectorData(atlasDataSet: VectorStandaloneDataSet[Envelope, String, SimpleFeature],
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             saveAtlasDataStore: AtlasDataStore,
                             executorService: ExecutorService,
                             runningTaskInfo: WriteRunningTaskInfo): Unit = {
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    val atlasParams = AtlasDataParams(dataStoreParams)
    val (storageName, nSaveParams) = atlasParams.extractUrlParams(saveParams)
    // 如果数据存储类型不为本地的geojson文件类型，则dataLogName设置为url or path
    val dataLogName =
      if (!StringUtils.equalsIgnoreCase(dataStoreFormat, GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT)) {
        // 隐式类转换
        import AtlasDataParams.RichDataParams
        saveParams.getDataUrl()
      }
      // 或者数据存储为本地的geojson文件，则dataLogName设置为"geojson"
      else {
        GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT
      }

    saveVectorData(atlasDataSet, storageName, dataStoreFormat, nSaveParams, dataLogName, saveAtlasDataStore, executorService, runningTaskInfo)
  }

  /**
   * Like the DataManager save, but the dataset comes from the caller, the provider is built with
   * the executor and task info, and a failed non-append write removes the schema it just created.
   */
  private def saveVectorData(atlasDataSet: VectorStandaloneDataSet[Envelope, String, SimpleFeature],
                             storageName: AtlasDataName,
                             dataStoreFormat: String,
                             saveParams: Map[String, String],
                             dataLogName: String,
                             saveAtlasDataStore: AtlasDataStore,
                             executorService: ExecutorService,
                             runningTaskInfo: WriteRunningTaskInfo): Unit = {
    //参数解析
    val dataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    // A caller store is reused and neither connected nor closed here; with null, a store is taken
    // from AtlasDataHub and this method owns its connection.
    val atlasDataStore = if(saveAtlasDataStore!=null) saveAtlasDataStore else AtlasDataHub.getAtlasDataStore(dataStoreParams)
    //检查计算框架是否为standalone
    val atlasFramework = AtlasSystemProperties.getFramework
    if (AtlasSystemProperties.STANDALONE_FRAMEWORK != atlasFramework) {
      val message = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(message)
    }
    //解析参数
    val atlasParams = AtlasDataParams(dataStoreParams)
    val connectParams = atlasParams.extractConnectParams(saveParams)
    val createSchemaParams = atlasParams.extractCreateSchemaParams(saveParams)
    val writeParams = atlasParams.extractWriteParams(saveParams)
    val isAppend = atlasParams.isAppend(saveParams)
    if(saveAtlasDataStore==null)
      atlasDataStore.connection(connectParams)

    val (dao, storageParams, daoFactoryParams) = try {
      val createSchema = if (isAppend) {
        val readSchemaParams = atlasParams.extractReadParams(saveParams)
        atlasDataStore.getSchema(storageName, atlasDataSet.getAtlasSchema().getDataName(), readSchemaParams)
      } else {
        atlasDataSet.getAtlasSchema()
      }
      //创建模型
      atlasDataStore.createSchema(createSchema, storageName, createSchemaParams)
      val dao = atlasDataStore.getAtlasDataModelWriteDao(storageName, atlasDataSet.getAtlasSchema(), createSchema)

      val storageParams:Map[String, String] = atlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams:Map[String, String] = atlasDataStore.getStorageInfo().getDaoFactoryParams()
      (dao, storageParams, daoFactoryParams)
    } finally {
      if(saveAtlasDataStore==null)
        atlasDataStore.close()
    }
    //provider
    val standaloneProvider = VectorStandaloneProvider(atlasDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema],executorService,runningTaskInfo)
    // Stays null if saveData throws, so afterSave in finally is then called with null metadata.
    var resultMetadata :AtlasResultMetadata=null
    try{
       resultMetadata = standaloneProvider.saveData(atlasDataSet, dao, storageParams ++ daoFactoryParams ++ writeParams)
    }catch {
      case throwable: Throwable =>  {
        //失败了，要删除之前新建的表
        if (!isAppend){
          if(saveAtlasDataStore==null)
            atlasDataStore.connection(connectParams)
          atlasDataStore.getStorageInfo().deleteSchema(storageName)
          if(saveAtlasDataStore==null)
            atlasDataStore.close()
        }
        // The original failure is rethrown after cleanup, so callers see the write error rather
        // than a cleanup result.
        throw throwable
      }
    }finally{
      try {
        standaloneProvider.afterSave(dao, atlasDataSet, resultMetadata)
      }catch {
        // Any afterSave failure is dropped so it cannot replace the saveData outcome or an
        // exception already propagating from the catch.
        case _: Throwable => "afterSave异常"
      }
    }
  }

  /**
   * Copies data between two stores partition by partition on executorService. A null store is
   * obtained and connected here; an own load store is closed as soon as the schema and read DAO
   * exist, while an own save store stays open until finally. With runningTaskInfo non-null,
   * futures and runnables are registered so the task can be cancelled, and finish is set at the
   * end.
   */
  def transformData(loadDataStoreFormat: String,
                    loadParams: Map[String, String],
                    loadAtlasDataStore: AtlasDataStore,
                    saveDataStoreFormat: String,
                    saveParams: Map[String, String],
                    saveAtlasDataStore: AtlasDataStore,
                    executorService: ExecutorService,
                    runningTaskInfo: RunningTaskInfo): Unit = {

    //load params
    val loadDataStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> loadDataStoreFormat
    )

    val loadAtlasParams = AtlasDataParams(loadDataStoreParams)
    val (loadStorageName, nLoadParams) = loadAtlasParams.extractUrlParams(loadParams)
    val lAtlasDataStore = if(loadAtlasDataStore==null) AtlasDataHub.getAtlasDataStore(loadDataStoreParams) else loadAtlasDataStore

    //检查计算框架是否为standalone
    val atlasFramework = AtlasSystemProperties.getFramework
    if (AtlasSystemProperties.STANDALONE_FRAMEWORK != atlasFramework) {
      val message = "设置的计算框架与当前的计算框架不相同，请检查配置!"
      throw NotEqualException(message)
    }

    //解析参数
    val loadConnParams = loadAtlasParams.extractConnectParams(nLoadParams)
    val loadSchemaParams = loadAtlasParams.extractGetSchemaParams(nLoadParams)
    val loadPartParams = loadAtlasParams.extractReadParams(nLoadParams)
    // Same ownership rule as the save store: only a store obtained here is connected and then
    // closed.
    if(loadAtlasDataStore==null)
      lAtlasDataStore.connection(loadConnParams)
    val (loadAtlasSchema, loadDao) = try {
      val loadAtlasSchema = lAtlasDataStore.getSchema(loadStorageName, AtlasDataName.getTempDataName(), loadSchemaParams)
      (loadAtlasSchema, lAtlasDataStore.getAtlasDataModelReadDao(loadAtlasSchema, loadPartParams))
    } finally {
      if(loadAtlasDataStore==null)
        lAtlasDataStore.close()
    }
    // Partition parameters come from the read DAO with a null dataset; each entry is one read
    // partition, and their count drives the pairing below.
    var loadQueryParams = loadDao.partition(null, loadPartParams)

    /****************给每个分区参数添加任务id********************/
    val taskInfoMap = Map(DATA_TASK_ID -> UUIDUtils.getUUID())
    // All partitions of one copy share one generated id. Because Map ++ favours the right side, a
    // DATA_TASK_ID already present in a partition map is kept over the new id.
    loadQueryParams = loadQueryParams.map(p=>taskInfoMap++p)

    //save params
    val saveStoreParams = Map(
      AtlasDataStore.DATA_STORE_FORMAT -> saveDataStoreFormat
    )
    val saveAtlasParams = AtlasDataParams(saveStoreParams)
    val (saveStorageName, nSaveParams) = saveAtlasParams.extractUrlParams(saveParams)
    val sAtlasDataStore = if(saveAtlasDataStore==null)AtlasDataHub.getAtlasDataStore(saveStoreParams) else saveAtlasDataStore

    //解析参数
    val saveConnParams = saveAtlasParams.extractConnectParams(nSaveParams)
    val createSchemaParams = saveAtlasParams.extractCreateSchemaParams(nSaveParams)
    val writeParams = saveAtlasParams.extractWriteParams(nSaveParams)
    val isAppend = saveAtlasParams.isAppend(nSaveParams)

    // An own save store is connected now and stays connected through writing, the schema delete in
    // catch and afterWrite; only the finally block closes it.
    if(saveAtlasDataStore==null)
      sAtlasDataStore.connection(saveConnParams)

    // Placeholder with the load schema and one empty iterator per read partition, e.g. 3 read
    // partitions give 3 empty iterators; it goes to saveDao.partition and afterWrite and holds no
    // features itself.
    val loadDataset = new VectorStandaloneDataSet[Envelope, String, SimpleFeature](
      null,
      loadAtlasSchema.asInstanceOf[AtlasVectorSchema],
      Array.fill(loadQueryParams.length)(Iterator.empty)
    )

    // Declared outside the try so finally can reach them; both stay null if the failure comes
    // before they are assigned, and afterWrite is then skipped.
    var saveDao:AtlasDataModelWDao=null;
    var resultMetadata :AtlasResultMetadata=null

    try {
      val createSchema = if (isAppend) {
        val readSchemaParams = saveAtlasParams.extractReadParams(nSaveParams)
        sAtlasDataStore.getSchema(saveStorageName, loadAtlasSchema.getDataName(), readSchemaParams)
      } else {
        loadAtlasSchema
      }
      //创建模型
      sAtlasDataStore.createSchema(createSchema, saveStorageName, createSchemaParams)
      saveDao = sAtlasDataStore.getAtlasDataModelWriteDao(saveStorageName, loadAtlasSchema, createSchema)

      val storageParams:Map[String, String] = sAtlasDataStore.getStorageInfo().getStorageParams()
      val daoFactoryParams:Map[String, String] = sAtlasDataStore.getStorageInfo().getDaoFactoryParams()

      val errorCount = new AtomicInteger(0)
      var saveDataParams = saveDao.partition(loadDataset, storageParams ++ daoFactoryParams ++ writeParams)
      saveDataParams = saveDataParams.map(p=>taskInfoMap++p)

      // Each runnable gets this array and its partition index, and reduce below merges the entries
      // once the latch opens.
      val resultMetadatas = Array.ofDim[AtlasResultMetadata](saveDataParams.length)

      val runnables = new Array[TransRunnable[_]](saveDataParams.length)
      val futures = new Array[java.util.concurrent.Future[_]](saveDataParams.length)

      //处理dataTask
      saveDataParams = saveDataParams.map(p=>taskInfoMap++p)
      // One count per write partition; await below returns once every runnable has counted down.
      val countDownLatch = new CountDownLatch(saveDataParams.length)

      var isSaveToOne=false
      // Pairing rule: equal counts map read partition i to write partition i, and a single write
      // partition takes all read partitions; any other mismatch throws. E.g. 4 read and 1 write
      // give one runnable holding 4 read maps, while 4 read and 2 write throw NotEqualException,
      // which the catch turns into a schema delete when not appending.
      if(saveDataParams.length!=loadQueryParams.length){
        if(saveDataParams.length==1)
          isSaveToOne=true
        else{
          val message = "保存线程与读取线程不等，且保存线程不等于1!"
          throw NotEqualException(message)
        }
      }

      saveDataParams.indices.foreach(partitionIndex => {
        val loadPartitionParam = if(isSaveToOne)  loadQueryParams else Array(loadQueryParams(partitionIndex))
        val savePartitionParam = saveDataParams(partitionIndex)
        val transRunnable = TransRunnable(
          loadDao, loadPartitionParam, !isAppend,partitionIndex, resultMetadatas,
          saveDao, savePartitionParam, countDownLatch, errorCount
        )
        val future = executorService.submit(transRunnable)
        runnables(partitionIndex) = transRunnable
        futures(partitionIndex) = future
      })
      //设置任务信息，用于取消任务
      if (runningTaskInfo != null) {
        // Registration happens only after every submit, so the cancel path sees all futures and
        // runnables, together with the shared latch and error counter.
        RunningTaskInfo.setTaskInfo(runningTaskInfo, futures, runnables, errorCount, countDownLatch)
      }
      countDownLatch.await()
      // Errors are checked before cancellation, so a run that both failed and was stopped reports
      // IoException.
      if (errorCount.get() > 0) {
        val message = "写入数据时发生一个或多个错误!"
        throw IoException(message)
      }
      else if(runningTaskInfo != null ) {
        // A non-zero waitTask once all runnables have counted down is reported as a manual stop.
        if( runningTaskInfo.getProcessInfo().waitTask != 0){
          val message = "任务被手动停止!"
          throw CancelOpException(message)
        }
      }
      // An empty resultMetadatas array makes reduce throw UnsupportedOperationException, which
      // then takes the catch path like any other failure.
      resultMetadata = resultMetadatas.reduce((a, b) => a.merge(b))
    }catch {
      case throwable: Throwable =>  {
        //失败了，要删除之前新建的表
        if (!isAppend){
          // A non-append copy created the target schema, so a failure removes it; the save store
          // is still connected here because it is closed only in finally.
          sAtlasDataStore.getStorageInfo().deleteSchema(saveStorageName)
        }
        throw throwable
      }
    } finally{
      if(runningTaskInfo != null){
        // Marked finished on success, failure and cancellation alike.
        runningTaskInfo.setFinish(true)
      }
      try {
        // resultMetadata is assigned only as the try's last statement, so afterWrite runs only
        // when every step up to the merge succeeded; its exceptions are swallowed.
        if(saveDao!=null && resultMetadata!=null)
          saveDao.afterWrite(loadDataset, resultMetadata)
        }
      catch { case _: Throwable => "" }
      // The save store made here is closed once the copy has ended, whether it succeeded or not.
      if(saveAtlasDataStore == null)
        // A caller-supplied save store is left open for the caller.
        sAtlasDataStore.close()
    }
  }

  /**
   * Passes null stores and task info. Both stores are then created and connected here. The copy
   * runs on a pool sized as the standalone provider sizes its own, shut down when the copy ends.
   */
  def transformData(loadDataStoreFormat: String,
                    loadParams: Map[String, String],
                    saveDataStoreFormat: String,
                    saveParams: Map[String, String]
                   ): Unit = {
    // The pool size is the provider's EXECUTORS property when it parses as an int, otherwise the
    // processor count, e.g. 8 on an 8-core machine; with fewer threads than write partitions,
    // later runnables wait in the queue while the latch waits for all of them.
    val executorService = Executors.newFixedThreadPool(
      AtlasSystemProperties.SystemProperty(VectorStandaloneProvider.EXECUTORS).toInt.getOrElse(Runtime.getRuntime.availableProcessors()))
    // shutdown in finally stops the pool from taking new work once the copy returns or throws; on
    // normal completion every runnable has already counted down the latch.
    try transformData(loadDataStoreFormat,loadParams,null,saveDataStoreFormat,saveParams,null,executorService,null)
    finally executorService.shutdown()
  }
}
