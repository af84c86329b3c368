/*
 * Checks that the namespace's data set opens with the format's OGR driver and that it holds the
 * requested layer, matching the name regardless of case. The data source is opened only for this
 * check and closed in a finally block. A missing data source or layer ends in a NotFoundException.
 */
package com.garralin.atlas.data.vector.gdal.storage.common

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.gdal.common.{GDAL_DataSource_Helper, GDAL_Driver_Helper, GDAL_Layer_Helper}
import org.apache.commons.lang3.StringUtils
import org.gdal.ogr.{DataSource, Layer}

/**
 * 获取数据框架
 */
trait GdalStorageGetSchema extends GdalStorageInfoFace {
  /**
   * 获取数据表
   */
  override def getSchema(storageName: AtlasDataName
                         , dataName: AtlasDataName
                         , params: Map[String, String]): AtlasSchema = {
    val driver = GDAL_Driver_Helper.GetOgrDriverByName(getOgrFormat)
    if (StringUtils.isNotEmpty(storageName.nameSpace)) {
      gdalCheckNameSpace(storageName.nameSpace)
    }

    val completePath = gdalDataSetPath(storageName.nameSpace)

    val ds = GDAL_DataSource_Helper.getDataSource(driver, completePath)
    if (null == ds) {
      throw NotFoundException(s"没有找到指定数据源，请检查连接参数：${completePath}")
    }

    // 仅校验图层是否存在
    try {
      gdalGetLayerIgnoreCase(ds, storageName.localName)
    } finally {
      ds.delete()
    }

    //TODO: 把GDAL中的字段类型，转到Atlas类型
    null
  }

  /**
   * Looks up the layer by the exact name, then all upper case, then all lower case, and finally
   * scans every layer comparing names ignoring case. For example, "Roads" tries "Roads", "ROADS"
   * and "roads" before the scan can find "rOaDs". It throws NotFoundException when nothing
   * matches.
   */
  private def gdalGetLayerIgnoreCase(ds: DataSource, localName: String): Layer = {
    var layer = GDAL_Layer_Helper.getLayer(ds, localName)
    if (null == layer) {
      layer = GDAL_Layer_Helper.getLayer(ds, localName.toUpperCase())
      if (null == layer) {
        layer = GDAL_Layer_Helper.getLayer(ds, localName.toLowerCase())

        var flag = true
        if (null == layer) {
          // The flag guard ends the scan at the first match, so an earlier layer index wins.
          for (index <- 0 until ds.GetLayerCount() if flag) {
            val tmpLayer = GDAL_Layer_Helper.getLayerByIndex(ds, index)
            if (StringUtils.equalsIgnoreCase(tmpLayer.GetName(), localName)) {
              layer = tmpLayer
              flag = false
            }
          }
          if (null == layer) {
            throw NotFoundException(s"没有找到指定图层，请检查图层名称：${localName}")
          }
        }
      }
    }

    layer
  }
}
