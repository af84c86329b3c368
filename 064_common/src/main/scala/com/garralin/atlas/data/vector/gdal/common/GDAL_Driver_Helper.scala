/*
 * Registers the OGR drivers if needed, then turns an unknown driver name into NotFoundException
 * instead of returning a null driver.
 */
package com.garralin.atlas.data.vector.gdal.common

import com.garralin.atlas.common.error.NotFoundException
import org.gdal.ogr.{Driver, ogr}

object GDAL_Driver_Helper {

  def GetOgrDriverByName(name: String): Driver = {
    GDAL_Register.registerVectorAllIfNot()
    val driver = ogr.GetDriverByName(name)
    if (driver == null) throw NotFoundException(s"GDAL未找到驱动:$name")
    driver
  }
}
