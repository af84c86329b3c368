/*
 * Reads the partition grid's maximum distance in meters and the quad rate from system properties,
 * each as a Double.
 */
package com.garralin.atlas.index.vector.common.partition

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.error.NotFoundException

/**
 * 分区参数
 */
object PartitionSystemProperties {
  val PARTITION_GRID_DISTANCE = "atlas.vector.partition.grid.distance.meter" //构建分区的空间格网最大距离要求
  val PARTITION_QUAD_RATE = "atlas.vector.partition.quad.rate" //nmax的要求是区域平均分成4^quadRate个区域

  /**
   * Throws NotFoundException when SystemProperty gives no value, instead of falling back to a
   * default.
   */
  def getPartitionGridDistanceMeter():Double = {
    val value = SystemProperty(PARTITION_GRID_DISTANCE).toDouble
    value getOrElse  {
      val msg = s"不能在配置文件中找到分区最大距离参数${PARTITION_GRID_DISTANCE}的值"
      throw NotFoundException(msg)
    }
  }

  /**
   * Same lookup and failure rule as the distance getter.
   */
  def getPartitionQuadRate:Double = {
    val value = SystemProperty(PARTITION_QUAD_RATE).toDouble
    value getOrElse  {
      val msg = s"不能在配置文件中找到分区最大距离参数${PARTITION_QUAD_RATE}的值"
      throw NotFoundException(msg)
    }
  }
}
