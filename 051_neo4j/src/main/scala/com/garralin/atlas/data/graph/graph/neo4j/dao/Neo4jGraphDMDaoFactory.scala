package com.garralin.atlas.data.graph.graph.neo4j.dao

import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.graph.graph.dao.GraphDMDaoFactory
import com.garralin.atlas.data.graph.graph.datastore.GraphAtlasDataStore
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.data.storage.graph.neo4j.Neo4jGraphDbStorageInfo

/**
 * <p>
 * neo4j dao factory
 */
class Neo4jGraphDMDaoFactory extends GraphDMDaoFactory {
  /**
   * 是否支持该存储
   *
   * @param storage 存储类型
   * @return true：支持
   */
  override def canProcess(storage: String): Boolean = Neo4jGraphDbStorageInfo.STORAGE_NAME.equalsIgnoreCase(storage)

  /**
   * 创建读接口
   *
   * @param atlasSchema schema信息
   * @param params      参数信息
   * @tparam F df类型
   * @return 读接口
   */
  override def createDMRDao[F](atlasSchema: AtlasSchema,
                               params: Map[String, String]): AtlasDataModelRDao
  = new Neo4jGraphDMRDao(params, atlasSchema)

  /**
   * 创建写接口
   *
   * @param storageName  数据集名称
   * @param atlasSchema  schema信息
   * @param createSchema 创建时使用的schema信息
   * @param params       参数信息
   * @tparam F df类型
   * @return 写接口
   */
  override def createDMWDao[F](storageName: AtlasDataName,
                               atlasSchema: AtlasSchema,
                               createSchema: AtlasSchema,
                               params: Map[String, String]): AtlasDataModelWDao =
    new Neo4jGraphDMWDao(storageName, atlasSchema, createSchema, params)

  /**
   * 是否支持该配置
   *
   * @param params 配置参数
   * @return true：支持
   */
  override def globalCanProcess(params: Map[String, String]): Boolean = params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(GraphAtlasDataStore.GRAPH_STORAGE_FORMAT.equalsIgnoreCase) &&
    params.get(GraphDbStorageInfo.STORAGE_CLASS).exists(Neo4jGraphDbStorageInfo.STORAGE_NAME.equalsIgnoreCase)
}
