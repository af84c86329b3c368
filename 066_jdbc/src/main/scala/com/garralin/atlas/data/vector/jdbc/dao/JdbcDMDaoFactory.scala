/*
 * Supplies JDBC-backed read and write data-model DAOs, and reports whether a parameter map selects
 * the JDBC storage format, so callers can check applicability before asking for a DAO.
 */
package com.garralin.atlas.data.vector.jdbc.dao

import com.garralin.atlas.data.common.data.{AtlasDataModelDaoFactory, AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.jdbc.datastore.JdbcAtlasDataStore

/**
 * JDBC矢量Dao工厂类
 */
class JdbcDMDaoFactory extends AtlasDataModelDaoFactory {
  /**
   * Schema and parameters go to the read DAO as given.
   */
  override def createDMRDao[F](atlasSchema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    new JdbcDMRDao(atlasSchema, params)
  }

  override def createDMWDao[F](storageName: AtlasDataName, atlasSchema: AtlasSchema, createSchema: AtlasSchema, params: Map[String, String]): AtlasDataModelWDao = {
    new JdbcDMWDao(storageName, atlasSchema, createSchema, params)
  }

  /**
   * 读写都只能处理符合其存储的数据
   *
   * @param params 参数
   * @return 存储格式是否为JDBC
   */
  override def globalCanProcess(params: Map[String, String]): Boolean = {
    // A missing format key gives false; otherwise the value must equal the JDBC format constant,
    // ignoring case.
    params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(JdbcAtlasDataStore.JDBC_STORAGE_FORMAT.equalsIgnoreCase)
  }
}
