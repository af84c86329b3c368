/*
 * Registers all OGR drivers at most once, under the object's lock. If RegisterAll throws, the flag
 * stays unset and a later call tries again.
 */
package com.garralin.atlas.data.vector.gdal.common

import org.gdal.gdal.gdal
import org.gdal.ogr.ogr

/**
 * GDAL/OGR 驱动注册(需要 GDAL 本地库)
 */
object GDAL_Register {
  @volatile private var registered = false

  def registerVectorAllIfNot(): Unit = synchronized {
    if (!registered) {
      ogr.RegisterAll()
      registered = true
    }
  }

  def ErrorReset(): Unit = gdal.ErrorReset()
}
