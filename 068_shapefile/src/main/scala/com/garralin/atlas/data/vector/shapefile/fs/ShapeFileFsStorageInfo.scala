/*
 * Storage info for shapefiles on the local file system. Connecting and closing do nothing.
 * _canProcess decides whether the parameters name the local file system and also stores the
 * storage path in storageParams. Its DAO factory parameters name the same file system, which is
 * the storage class ShapeFileDMFsDaoFactory.globalCanProcess looks for.
 */
package com.garralin.atlas.data.vector.shapefile.fs

import java.io.File

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.shapefile.storage.common.ShapeFileStorageInfo

/**
 * shp元数据获取封装---本地文件系统
 */
class ShapeFileFsStorageInfo extends ShapeFileStorageInfo[File] with FsStorageInfo {

  override def _connection(): Unit = {}

  override def close(): Unit = {}

  override def _canProcess(params: Map[String, String]): Boolean = {
    val isFs = params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(_.equalsIgnoreCase(FsStorageInfo.STORAGE_NAME))
    if (!isFs) return false
    // When the format is the file system but no path is given, this is an error: a ParamException
    // is thrown instead of returning false.
    val storagePath = params.getOrElse(AtlasStorageInfo.STORAGE_PATH, {
      throw ParamException(s"未在参数中发现数据路径${AtlasStorageInfo.STORAGE_PATH}对应的值!")
    })
    // Side effect: the path is kept under the file-system path key, and any earlier storageParams
    // are replaced.
    storageParams = Map(FileSystemStorageInfo.STORAGE_PATH -> storagePath)
    true
  }

  override def _getDaoFactoryParams(): Map[String, String] = {
    Map(FileSystemStorageInfo.STORAGE_CLASS -> FsStorageInfo.STORAGE_NAME)
  }
}
