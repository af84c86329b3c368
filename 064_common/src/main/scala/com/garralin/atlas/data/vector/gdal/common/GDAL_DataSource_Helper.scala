/*
 * Thin wrappers over OGR drivers: a check for the create capability that throws
 * NotSupportException, opening an existing data source for update, and creating a new one.
 */
package com.garralin.atlas.data.vector.gdal.common

import com.garralin.atlas.common.error.NotSupportException
import org.gdal.ogr.{DataSource, Driver, ogrConstants}

object GDAL_DataSource_Helper {

  def testCreateDataSource(driver: Driver): Unit = {
    if (!driver.TestCapability(ogrConstants.ODrCCreateDataSource))
      throw NotSupportException(s"驱动${driver.GetName()}不支持创建数据源")
  }

  /**
   * 以更新方式打开数据源, 无法打开时返回null
   */
  def getDataSource(driver: Driver, path: String): DataSource = driver.Open(path, 1)

  def createDataSource(driver: Driver, path: String): DataSource = driver.CreateDataSource(path)
}
