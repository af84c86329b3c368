/*
 * Plugs a graph-format data store into the Atlas framework, claiming any request whose data store
 * format parameter is "graph" and reporting the graph IO name, while its schema create and update
 * hooks do nothing.
 */
package com.garralin.atlas.data.graph.graph.datastore

import com.garralin.atlas.data.common.data.AtlasDataStore.DataIoName
import com.garralin.atlas.data.common.data.impl.AbstractAtlasDataStore
import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.graph.graph.datastore.GraphAtlasDataStore.GRAPH_STORAGE_FORMAT
import com.garralin.atlas.index.common.AtlasIndex

class GraphAtlasDataStore extends AbstractAtlasDataStore {
  override def preSchemaCreate(storageName: AtlasDataName, schema: AtlasSchema, params: Map[String, String]): Unit = {
  }

  override def preSchemaUpdate[Q, R](storageName: AtlasDataName,
                                     atlasSchema: AtlasSchema,
                                     atlasIndex: AtlasIndex[Q, R],
                                     params: Map[String, String]): Unit = {

  }

  override def close(): Unit = {
    atlasStorageInfo.close()
  }

  /**
   * Missing format key gives false; the match ignores case, so "GRAPH" or "Graph" is accepted.
   */
  override def canProcess(params: Map[String, String]): Boolean = {
    val isGraph = params.get(AtlasDataStore.DATA_STORE_FORMAT)
      .exists(_.equalsIgnoreCase(GRAPH_STORAGE_FORMAT))

    isGraph
  }

  override def getDataStoreFormat: String = GRAPH_STORAGE_FORMAT

  override def getDataIoName: String = DataIoName.GRAPH_IO
}

/**
 * Holds the format string that both canProcess and getDataStoreFormat use, so the two agree.
 */
object GraphAtlasDataStore extends Serializable {
  val GRAPH_STORAGE_FORMAT = "graph"
}
