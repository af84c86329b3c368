/*
 * Read DAO for shapefiles on HDFS: it passes storageParams to ShapeFileDMRDao with Path as its
 * type and mixes in HdfsStorageInfo, while asking it for a FileSystem throws
 * NotImplementedException.
 */
package com.garralin.atlas.data.vector.shapefile.hdfs.dao

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import com.garralin.atlas.data.vector.shapefile.dao.ShapeFileDMRDao
import org.apache.hadoop.fs.{FileSystem, Path}

/**
 * shp直接读取dao操作对象---hdfs地址
 *
 */
class ShapeFileDMHdfsRDao(override var aSchema: AtlasSchema, storageParams: Map[String, String])
  extends ShapeFileDMRDao[Path](storageParams) with HdfsStorageInfo {

  override def _getFileSystem: FileSystem = {
    throw NotImplementedException("未实现获取文件系统的方法")
  }
}
