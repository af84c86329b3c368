/*
 * Plugs the gw-vector format into the data store layer. canProcess accepts a parameter map only
 * when its data store format equals "gw-vector", ignoring case. The format string and the vector
 * IO name identify the store. The schema pre-create and pre-update hooks do nothing.
 */
package com.garralin.atlas.data.vector.gw.datastore

import com.garralin.atlas.data.common.data.AtlasDataStore.DataIoName
import com.garralin.atlas.data.common.data.impl.AbstractAtlasDataStore
import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
 * gw-vector(hbase矢量)数据集存储
 */
class GwVectorAtlasDataStore extends AbstractAtlasDataStore {

  override def preSchemaCreate(storageName: AtlasDataName, schema: AtlasSchema, params: Map[String, String]): Unit = {
  }

  override def preSchemaUpdate[Q, R](storageName: AtlasDataName,
                                     atlasSchema: AtlasSchema,
                                     atlasIndex: AtlasIndex[Q, R],
                                     params: Map[String, String]): Unit = {
  }

  override def close(): Unit = {
    // The null check makes close a no-op when no storage info was ever set, so closing before
    // connecting does not throw.
    if (atlasStorageInfo != null) atlasStorageInfo.close()
  }

  override def canProcess(params: Map[String, String]): Boolean = {
    // A map without the format key gives false, and "GW-Vector" matches as well as "gw-vector".
    params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(_.equalsIgnoreCase(GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT))
  }

  override def getDataStoreFormat: String = GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT

  override def getDataIoName: String = DataIoName.VECTOR_IO
}

object GwVectorAtlasDataStore extends Serializable {
  val GW_VECTOR_STORAGE_FORMAT = "gw-vector"
}
