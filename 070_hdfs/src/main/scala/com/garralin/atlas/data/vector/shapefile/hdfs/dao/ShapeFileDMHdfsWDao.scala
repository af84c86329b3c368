/*
 * Supplies the parent shapefile writer with a Hadoop FileSystem for writing to HDFS, built from
 * the storage parameters on first request and reused until closed.
 */
package com.garralin.atlas.data.vector.shapefile.hdfs.dao

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.hdfs.fs.FileSystemFactory
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import com.garralin.atlas.data.vector.shapefile.dao.ShapeFileDMWDao
import org.apache.hadoop.fs.{FileSystem, Path}

import scala.util.Try

class ShapeFileDMHdfsWDao(override var storageDataName: AtlasDataName,
                          override var storageSchema: AtlasSchema,
                          override var createSchema: AtlasSchema,
                          storageParams: Map[String, String]) extends ShapeFileDMWDao[Path](storageParams) with HdfsStorageInfo {

  /**
   * Stays null until the first _getFileSystem call, and _close does nothing while it is null.
   */
  var fs: FileSystem = _

  /**
   * 获取文件系统
   *
   * @return
   */
  override def _getFileSystem: FileSystem = {
    if (fs == null) {
      // Map.apply throws NoSuchElementException if the connect-path key is missing, so that key is
      // required.
      val pathString = storageParams(HdfsStorageInfo.CONNECT_PATH)
      fs = FileSystemFactory.newInstance(storageParams)
    }
    fs
  }

  override def _close(): Unit = {
    if (fs != null) {
      // Try discards any exception thrown by close.
      Try(fs.close())
    }
  }
}
