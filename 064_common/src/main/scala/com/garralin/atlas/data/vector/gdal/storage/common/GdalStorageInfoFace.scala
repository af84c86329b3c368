/*
 * Base contract for GDAL-backed storages. connection registers the vector drivers before
 * delegating to the subclass test. The abstract hooks supply the format name, path, namespace
 * check and deletion that the create and get schema traits build on.
 */
package com.garralin.atlas.data.vector.gdal.storage.common

import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.gdal.common.GDAL_Register

/**
 * Gdal存储数据源的基础接口
 */
trait GdalStorageInfoFace extends AtlasStorageInfo {
  /**
   * 测试是否能够连接
   */
  override def connection(): Boolean = {
    GDAL_Register.registerVectorAllIfNot()
    _connection()
  }

  //----------------------------------------------------------

  //判断文件夹路径是否存在
  protected def gdalTestDataSetParent(): Unit

  //判断命名空间是否存在
  protected def gdalCheckNameSpace(nameSpace: String): Unit

  //获取文件夹或数据库的连接路径
  protected def gdalDataSetPath(nameSpace: String): String

  //删除数据源
  protected def gdalDeleteDataSetPath(gdalPath: String): Unit

  //测试连接
  protected def _connection(): Boolean

  //获取ogr的format
  protected def getOgrFormat: String
}
