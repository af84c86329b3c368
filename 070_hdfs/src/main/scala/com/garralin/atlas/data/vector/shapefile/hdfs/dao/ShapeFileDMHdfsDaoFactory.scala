/*
 * Builds the HDFS shapefile read and write DAOs and decides which parameters select them.
 * globalCanProcess accepts params whose data store format is the shapefile format and whose
 * STORAGE_CLASS is the HDFS name, the value supplied by
 * ShapeFileHdfsStorageInfo._getDaoFactoryParams. The create methods build the concrete HDFS DAOs
 * and pass the caller's parameters straight through.
 */
package com.garralin.atlas.data.vector.shapefile.hdfs.dao

import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import com.garralin.atlas.data.vector.shapefile.dao._
import com.garralin.atlas.data.vector.shapefile.datastore.ShapeFileAtlasDataStore

/**
 * shp直接读写dao工厂对象--hdfs地址
 *
 */
class ShapeFileDMHdfsDaoFactory extends ShapeFileDMDaoFactory {
  /**
   * 创建数据读取操作对象
   *
   * @param atlasVectorSchema 矢量图层结构
   * @param storageParams       初始化参数
   * @return
   */
  override def createDMRDao[F](atlasVectorSchema: AtlasSchema, storageParams: Map[String, String]): ShapeFileDMRDao[F] = {
    // The cast to F is unchecked because of erasure; the object is always a ShapeFileDMRDao[Path],
    // whatever F the caller asks for.
    new ShapeFileDMHdfsRDao(atlasVectorSchema, storageParams).asInstanceOf[ShapeFileDMRDao[F]]
  }

  /**
   * 创建数据写入操作对象
   *
   * @param storageName       数据表名称
   * @param atlasVectorSchema 矢量图层结构
   * @param createSchema      图层结构
   * @param storageParams     初始化参数
   * @return
   */
  override def createDMWDao[F](storageName: AtlasDataName,
                               atlasVectorSchema: AtlasSchema,
                               createSchema: AtlasSchema,
                               storageParams: Map[String, String]): ShapeFileDMWDao[F] = {
    // Like the read side, the write DAO is cast to the requested F without a runtime check of the
    // type parameter.
    new ShapeFileDMHdfsWDao(storageName, atlasVectorSchema, createSchema, storageParams).asInstanceOf[ShapeFileDMWDao[F]]
  }

  /**
   * 判断是否可以解析
   *
   * @param storage 存储类型
   * @return
   */
  override def canProcess(storage: String): Boolean =
    // Case-insensitive; a null storage yields false, since String.equalsIgnoreCase returns false
    // for null.
    HdfsStorageInfo.STORAGE_NAME.equalsIgnoreCase(storage)

  /**
   * 判断是否可以解析
   *
   * @param params 初始化参数
   * @return
   */
  override def globalCanProcess(params: Map[String, String]): Boolean = {
    // Both keys must be present; if either is missing, exists returns false.
    params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT.equalsIgnoreCase) &&
      params.get(FileSystemStorageInfo.STORAGE_CLASS).exists(HdfsStorageInfo.STORAGE_NAME.equalsIgnoreCase)
  }
}
