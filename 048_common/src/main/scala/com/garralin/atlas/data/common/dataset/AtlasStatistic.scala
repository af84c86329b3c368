/*
 * Keeps OpenGIS Filter values under string keys. The companion holds two fixed key strings.
 */
package com.garralin.atlas.data.common.dataset

import org.opengis.filter.Filter

trait AtlasStatistic {

  /**
   * None when nothing is stored under the key.
   */
  def getStatistic(key: String): Option[Filter]

  def getOrUpdateStatistic(key: String, filter: Filter): Filter

  // 当原有值为精确值时取原有值，不然取新的值
  def getOrUpdateIfExactStatistic(key: String, filter: Filter): Filter

  def putStatistic(key: String, filter: Filter): Filter

}

object AtlasStatistic {

  val COUNT = "atlas.statistic.count"

  val COUNT_KEY = "fidCount"

}
