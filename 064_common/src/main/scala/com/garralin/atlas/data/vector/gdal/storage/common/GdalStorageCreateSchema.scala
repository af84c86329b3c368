/*
 * Prepares a GDAL/OGR data set to receive a layer. It checks the parent location and that the
 * format's driver can create data sources, then opens the namespace's data set or creates it. The
 * subclass hooks supply the path, format and deletion logic. The append and force flags then
 * decide whether an existing layer of the same name is dropped, an unnamed write is rejected, or
 * only layer creation is tested.
 */
package com.garralin.atlas.data.vector.gdal.storage.common

import com.garralin.atlas.common.error.{IoException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.gdal.common.{GDAL_DataSource_Helper, GDAL_Driver_Helper, GDAL_Layer_Helper}
import org.apache.commons.lang3.StringUtils

import scala.util.Try

/**
 * 创建数据框架
 */
trait GdalStorageCreateSchema extends GdalStorageInfoFace {
  /**
   * 创建数据表
   */
  override def createSchema(schema: AtlasSchema,
                            storageName: AtlasDataName,
                            params: Map[String, String]): Unit = {
    // toBoolean accepts only true or false, in any case, and throws on any other text; a missing
    // append flag means overwrite and a missing force flag means force.
    val isAppend = params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
    val writeForce = params.getOrElse(AtlasStorageInfo.STORAGE_WRITE_FORCE, "true").toBoolean

    //判断路径是否存在
    gdalTestDataSetParent()
    val driver = GDAL_Driver_Helper.GetOgrDriverByName(getOgrFormat)
    //查看是否支持带创建的能力
    GDAL_DataSource_Helper.testCreateDataSource(driver)

    if (StringUtils.isNotEmpty(storageName.nameSpace)) {
      gdalCheckNameSpace(storageName.nameSpace)
    }

    val completePath = gdalDataSetPath(storageName.nameSpace)
    // Creation is attempted only when opening the existing data set yields null.
    var ds = GDAL_DataSource_Helper.getDataSource(driver, completePath)
    if(null == ds)
      ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
    try {
      //强制删掉文件
      if (ds == null) {
        logger.warn(s"GDAL无法获取到 ${completePath} 中的数据源")
        // With force on, whatever is at the path is removed and a fresh data source is created in
        // its place.
        if (!writeForce)
          throw IoException(s"GDAL无法获取到 ${completePath} 中的数据源")
        else {
          gdalDeleteDataSetPath(completePath)
          ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
        }
      }

      if (StringUtils.isNotEmpty(storageName.localName)) {
        //判断是否冲突，如果图层已存在，则删掉
        if (!isAppend) {
          // writeForce is passed on so the helper can decide how to treat a conflicting layer.
          GDAL_Layer_Helper.deleteLayerIfExist(ds, storageName.localName, writeForce)
        }
      } else if (!isAppend)
        //不允许保存无名称的数据
        throw NotSupportException(s"没有设置保存名称，仅支持追加写入数据!")
      else {
        GDAL_Layer_Helper.testCreateLayer(ds)
      }
    }
    finally {
      if (ds != null)
        // Try keeps an error from closing from replacing an exception thrown in the body.
        Try(ds.delete())
    }
  }
}
