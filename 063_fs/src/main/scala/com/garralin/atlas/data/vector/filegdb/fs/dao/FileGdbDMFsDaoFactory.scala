/*
 * Creates the FileGdb read and write DAOs for the local file system and decides which parameters
 * it serves. Callers pick this factory through canProcess with a storage name, or globalCanProcess
 * with a full parameter map, and then call the create methods. Both create methods return concrete
 * DAOs cast without a check to the requested feature type F.
 */
package com.garralin.atlas.data.vector.filegdb.fs.dao

import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.filegdb.dao.{FileGdbDMDaoFactory, FileGdbDMRDao, FileGdbDMWDao}
import com.garralin.atlas.data.vector.filegdb.datastore.FileGdbAtlasDataStore

class FileGdbDMFsDaoFactory extends FileGdbDMDaoFactory {
  /**
   * 构造读取对象
   *
   * @param atlasVectorSchema
   * @param params
   */
  override def createDMRDao[F](atlasVectorSchema: AtlasSchema, params: Map[String, String]): FileGdbDMRDao[F] = {
    new FileGdbDMFsRDao(atlasVectorSchema, params).asInstanceOf[FileGdbDMRDao[F]]
  }

  /**
   * 构造写入对象
   *
   * @param storageName
   * @param atlasVectorSchema
   * @param createSchema
   * @return
   */
  override def createDMWDao[F](
                                storageName: AtlasDataName,
                                atlasVectorSchema: AtlasSchema,
                                createSchema: AtlasSchema,
                                storageParams: Map[String, String]
                              ): FileGdbDMWDao[F] = {
    new FileGdbDMFsWDao(storageName, atlasVectorSchema, createSchema, storageParams).asInstanceOf[FileGdbDMWDao[F]]
  }

  /**
   * 判断是否可以处理参数
   *
   * @param storage
   * @return
   */
  override def canProcess(storage: String): Boolean = {
    // Compares the storage name while ignoring case; a null name gives false.
    FsStorageInfo.STORAGE_NAME.equalsIgnoreCase(storage)
  }

  override def globalCanProcess(params: Map[String, String]): Boolean = {
    // Both keys must be present. The data store format must equal the FileGdb format, and the
    // storage class must equal the file system name, each ignoring case; a missing key gives
    // false.
    params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(format => {
      FileGdbAtlasDataStore.FILEGDB_STORAGE_FORMAT.equalsIgnoreCase(format)
    }) && params.get(FileSystemStorageInfo.STORAGE_CLASS).exists(FsStorageInfo.STORAGE_NAME.equalsIgnoreCase(_))
  }
}
