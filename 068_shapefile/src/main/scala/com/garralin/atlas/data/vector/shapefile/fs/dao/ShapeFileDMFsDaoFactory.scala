/*
 * Builds read and write DAOs for shapefiles on the local file system. Both DAO classes below are
 * the generic shapefile DAOs bound to java.io.File, with the local file system storage mixed in.
 * globalCanProcess accepts a parameter map only when it names shapefile as the data store format
 * and the local file system as the storage class, and the storage class is the value
 * ShapeFileFsStorageInfo reports.
 */
package com.garralin.atlas.data.vector.shapefile.fs.dao

import java.io.File

import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.shapefile.dao.{ShapeFileDMDaoFactory, ShapeFileDMRDao, ShapeFileDMWDao}
import com.garralin.atlas.data.vector.shapefile.datastore.ShapeFileAtlasDataStore

/**
 * shp直接读写dao工厂对象--本地文件系统
 */
class ShapeFileDMFsDaoFactory extends ShapeFileDMDaoFactory {

  override def createDMRDao[F](atlasVectorSchema: AtlasSchema, storageParams: Map[String, String]): ShapeFileDMRDao[F] = {
    // The cast only changes the static type parameter. F is erased at runtime, so nothing is
    // checked here.
    new ShapeFileDMFsRDao(atlasVectorSchema, storageParams).asInstanceOf[ShapeFileDMRDao[F]]
  }

  override def createDMWDao[F](storageName: AtlasDataName,
                               atlasVectorSchema: AtlasSchema,
                               createSchema: AtlasSchema,
                               storageParams: Map[String, String]): ShapeFileDMWDao[F] = {
    new ShapeFileDMFsWDao(storageName, atlasVectorSchema, createSchema, storageParams).asInstanceOf[ShapeFileDMWDao[F]]
  }

  /**
   * The constant is the receiver, so a null storage name gives false instead of throwing.
   */
  override def canProcess(storage: String): Boolean = FsStorageInfo.STORAGE_NAME.equalsIgnoreCase(storage)

  override def globalCanProcess(params: Map[String, String]): Boolean = {
    params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT.equalsIgnoreCase) &&
      params.get(FileSystemStorageInfo.STORAGE_CLASS).exists(FsStorageInfo.STORAGE_NAME.equalsIgnoreCase)
  }
}

/**
 * Read DAO bound to File. The schema overrides a var of the base class, and the storage parameters
 * go to its constructor. It adds no behaviour of its own.
 */
class ShapeFileDMFsRDao(override var aSchema: AtlasSchema, storageParams: Map[String, String])
  extends ShapeFileDMRDao[File](storageParams) with FsStorageInfo

class ShapeFileDMFsWDao(override var storageDataName: AtlasDataName,
                        override var storageSchema: AtlasSchema,
                        override var createSchema: AtlasSchema,
                        storageParams: Map[String, String]) extends ShapeFileDMWDao[File](storageParams) with FsStorageInfo {
  /**
   * Closing adds no extra step for local files.
   */
  override def _close(): Unit = {}
}
