/*
 * Picks the group-by statistic settings out of a general parameter map, and recognises requests
 * for StatisticProcess by its name "groupby". Each key is copied under the same name.
 */
package com.garralin.atlas.process.vector.common.statistic

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 分组统计参数
 */
class AtlasProcessStatisticParams extends AtlasProcessParams {
  /**
   * Group fields go through putIfExistToLower; the statistic types and calculate fields go through
   * putNotNullValue.
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExistToLower(params, AtlasProcessStatisticParams.GROUP_FIELDS, map, AtlasProcessStatisticParams.GROUP_FIELDS)
    AtlasParams.putNotNullValue(params, AtlasProcessStatisticParams.STATISTIC_TYPE, map, AtlasProcessStatisticParams.STATISTIC_TYPE)
    AtlasParams.putNotNullValue(params, AtlasProcessStatisticParams.CALCULATE_FIELDS, map, AtlasProcessStatisticParams.CALCULATE_FIELDS)
    map.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean =
    processParams.get(AtlasProcess.PROCESS_NAME).exists(StatisticProcess.NAME == _)
}

object AtlasProcessStatisticParams {
  /**
   * Comma-separated grouping fields; when absent, StatisticProcess gets an empty list.
   */
  val GROUP_FIELDS = "atlas.process.statistic.group.fields"
  /**
   * sum, avg, max, min, count; several are separated by commas
   */
  val STATISTIC_TYPE = "atlas.process.statistic.type"
  /**
   * Comma-separated fields that every statistic type is applied to.
   */
  val CALCULATE_FIELDS = "atlas.process.statistic.calculate.fields"
}
