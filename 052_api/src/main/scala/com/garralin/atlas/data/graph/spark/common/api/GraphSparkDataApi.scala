/*
 * Moves graph datasets between an external store and the DataManager registry on Spark. Loading
 * picks a store by format, splits the caller's parameters into connect, schema and read groups,
 * reads the schema, builds a read DAO, then lets GraphSparkProvider build the dataset and
 * registers it under labels. Saving fetches a registered graph dataset, resolves the target schema
 * and a write DAO the same way, then hands both to the provider. In both paths the store
 * connection is closed as soon as the DAO is obtained, before the provider moves any data.
 */
package com.garralin.atlas.data.graph.spark.common.api

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotEqualException
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.dataset.graph.spark.GraphSparkProvider

object GraphSparkDataApi {

  def loadGraphData(dataName: AtlasDataName,
                    dataLabel:Option[Map[String, String]],
                    dataStoreFormat: String,
                    loadParams: Map[String, String]): Unit = {
    val dataStoreParams:Map[String,String]=Map(AtlasDataStore.DATA_STORE_FORMAT->dataStoreFormat)
    val atlasParams=AtlasDataParams(dataStoreParams)
    // The URL part yields the storage name, and the remaining parameters feed every later extract.
    val (storageName,nLoadParams) =atlasParams.extractUrlParams(loadParams)
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    val atlasFramework = AtlasSystemProperties.getFramework
    // The check runs before connecting, so a mismatch throws without leaving a connection open.
    if (AtlasSystemProperties.SPARK_FRAMEWORK != atlasFramework) {
      throw NotEqualException("设置的计算框架与当前的计算框架不相同，请检查配置!")
    }
    val connectParams = atlasParams.extractConnectParams(nLoadParams)
    val schemaParams = atlasParams.extractGetSchemaParams(nLoadParams)
    val partitionParams = atlasParams.extractReadParams(nLoadParams)
    atlasDataStore.connection(connectParams)
    val storageParams = atlasDataStore.getStorageInfo.getStorageParams
    val daoFactoryParams = atlasDataStore.getStorageInfo.getDaoFactoryParams
    // A schema failure closes the store here and rethrows, since the later finally only guards DAO
    // creation.
    val atlasSchema = try {
      atlasDataStore.getSchema(storageName, dataName, schemaParams)
    } catch {
      case e: Throwable =>
        atlasDataStore.close()
        throw e
    }
    var dao: AtlasDataModelRDao = null
    try{
      dao = atlasDataStore
        .getAtlasDataModelReadDao(atlasSchema, partitionParams)
    } finally {
      atlasDataStore.close()
    }
    // The cast assumes the store returned a graph schema; any other schema type fails with
    // ClassCastException.
    val sparkProvider=GraphSparkProvider(atlasSchema.asInstanceOf[AtlasGraphSchema])
    // With ++ the right-hand map wins on duplicate keys, so daoFactoryParams override
    // storageParams, which override partitionParams.
    val graphDataSet = sparkProvider.provideData(null,dao,partitionParams++storageParams++daoFactoryParams)
    var totalDataLabel: Map[String, String] = Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH)
    // Caller labels are added last and can override the graph type label; Some(Map("k"->"v"))
    // gives DATA_TYPE->GRAPH plus k->v.
    dataLabel.foreach(m => {
      totalDataLabel = totalDataLabel ++ m
    })
    DataManager.register(graphDataSet, Some(totalDataLabel))
  }

  def saveGraphData(atlasDataName: AtlasDataName,
                    matchLabelOpts:Option[Map[String, String]],
                    dataStoreFormat: String,
                    saveParams: Map[String, String]): Unit = {
    var labelMap: Map[String, String] = Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH)
    // Here the order is reversed, so the graph DATA_TYPE label always wins over a caller value for
    // the same key.
    matchLabelOpts.foreach(map => labelMap = map ++ labelMap)
    // The dataset is looked up before any store work, so a failure here happens before connecting.
    val (atlasDataSet,dataLabel) =DataManager.get[Any, Any, Any](atlasDataName,Some(labelMap))

    val dataStoreParams:Map[String,String]=Map(AtlasDataStore.DATA_STORE_FORMAT->dataStoreFormat)
    val atlasParams=AtlasDataParams(dataStoreParams)
    val (storageName,nSaveParams) =atlasParams.extractUrlParams(saveParams)
    val atlasDataStore = AtlasDataHub.getAtlasDataStore(dataStoreParams)
    val atlasFramework = AtlasSystemProperties.getFramework
    if (AtlasSystemProperties.SPARK_FRAMEWORK != atlasFramework) {
      throw NotEqualException("设置的计算框架与当前的计算框架不相同，请检查配置!")
    }
    val connectParams = atlasParams.extractConnectParams(nSaveParams)
    val createSchemaParams = atlasParams.extractCreateSchemaParams(nSaveParams)
    val writeParams = atlasParams.extractWriteParams(nSaveParams)
    atlasDataStore.connection(connectParams)
    val storageParams = atlasDataStore.getStorageInfo.getStorageParams
    val daoFactoryParams = atlasDataStore.getStorageInfo.getDaoFactoryParams
    var dao: AtlasDataModelWDao = null

    // One try covers both schema lookup and DAO creation, so the store closes if either fails.
    try{
      val createSchema = atlasDataStore.getSchema(storageName, atlasDataName, createSchemaParams)
      dao = atlasDataStore
        .getAtlasDataModelWriteDao(storageName,atlasDataSet.getAtlasSchema, createSchema)
    } finally {
      atlasDataStore.close()
    }

    val sparkProvider=GraphSparkProvider(atlasDataSet.getAtlasSchema.asInstanceOf[AtlasGraphSchema])
    // writeParams come last, so they override storage and DAO factory values with the same keys.
    sparkProvider.saveData(atlasDataSet,dao,storageParams++daoFactoryParams++writeParams)
  }
}
