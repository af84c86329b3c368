/*
 * Warms up coordinate-system lookups by decoding EPSG:4490 and deriving its WKT and SRID,
 * discarding every result.
 */
package com.garralin.atlas.vector.init.api

import com.garralin.atlas.data.vector.common.crs.RichCRS
import com.garralin.atlas.data.vector.common.crs.WKT_TO_SRID
import org.geotools.referencing.CRS

/**
 * 矢量初始化
 */
object VectorInitApi {
  def init(): Unit ={
    //预加载一些耗时类
    val crs = CRS.decode("EPSG:4490",true)
    val wkt = crs.toLineWKT
    val srid = WKT_TO_SRID(wkt)
  }
}
