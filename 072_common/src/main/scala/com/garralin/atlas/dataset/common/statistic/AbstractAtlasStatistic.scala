package com.garralin.atlas.dataset.common.statistic

import com.garralin.atlas.data.common.dataset.AtlasStatistic
import org.opengis.filter.Filter

/**
 * 数据集统计信息（count，bounds等）
 */
trait AbstractAtlasStatistic extends AtlasStatistic {
  /**
   * 获取统计信息，不存在时写入
   *
   * @param key    统计数据标签
   * @param filter 写入的范围
   * @return ogc filter
   */
  override def getOrUpdateStatistic(key: String, filter: Filter): Filter = {
    // getOrElse takes its default by name, so putStatistic runs only when the key is absent.
    getStatistic(key).getOrElse(putStatistic(key, filter))
  }

  /**
   * 获取统计信息
   * 不存在或可精确统计时更新，否则返回原统计
   *
   * @param key    统计数据标签
   * @param filter 更新的范围
   * @return ogc filter
   */
  override def getOrUpdateIfExactStatistic(key: String, filter: Filter): Filter = {
    val originFilterOption = getStatistic(key)
    if (originFilterOption.isEmpty) {
      putStatistic(key, filter)
    } else {
      // The per-key ceiling flag is passed through to that decision.
      val ceilFlag = ceilIsExactStatistic(key)
      // The stored filter is overwritten only when the implementation judges the new one exact.
      // Otherwise the existing statistic is returned unchanged.
      if (isExactStatistic(filter, originFilterOption.get, ceilFlag))
        putStatistic(key, filter)
      else
        originFilterOption.get
    }
  }

  /**
   * 是否精确统计
   *
   * @param newFilter    新查询filter
   * @param originFilter 原统计filter
   * @param ceilFlag     不精确时，是否取全集
   * @return 是否精确统计
   */
  def isExactStatistic(newFilter: Filter, originFilter: Filter, ceilFlag: Boolean): Boolean

  /**
   * 不精确统计时，是否取全集
   *
   * @param key 统计数据标签
   * @return 是否取全集
   */
  def ceilIsExactStatistic(key: String): Boolean
}
