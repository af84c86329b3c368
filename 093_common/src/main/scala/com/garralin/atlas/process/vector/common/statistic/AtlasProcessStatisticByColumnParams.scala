/*
 * Picks the row-to-column statistic settings out of a general parameter map, and recognises when
 * that statistic is the requested process. getParams builds a new map containing only this
 * process's keys, under the same names. canProcess matches the process name against
 * StatisticByColumnProcess.NAME.
 */
package com.garralin.atlas.process.vector.common.statistic

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 行转列统计参数
 */
class AtlasProcessStatisticByColumnParams extends AtlasProcessParams {
  /**
   * Uses putNotNullValue for the row, column and value keys and putIfExist for ROW_MAP, each
   * writing into the local map under its own key.
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putNotNullValue(params, AtlasProcessStatisticByColumnParams.ROW_PROPERTY, map, AtlasProcessStatisticByColumnParams.ROW_PROPERTY)
    AtlasParams.putNotNullValue(params, AtlasProcessStatisticByColumnParams.COL_PROPERTY, map, AtlasProcessStatisticByColumnParams.COL_PROPERTY)
    AtlasParams.putNotNullValue(params, AtlasProcessStatisticByColumnParams.VALUE_FIELD, map, AtlasProcessStatisticByColumnParams.VALUE_FIELD)
    AtlasParams.putIfExist(params, AtlasProcessStatisticByColumnParams.ROW_MAP, map, AtlasProcessStatisticByColumnParams.ROW_MAP)
    map.toMap
  }

  /**
   * False when the process name is missing or is anything other than "statistic-bycol".
   */
  override def canProcess(processParams: Map[String, String]): Boolean =
    processParams.get(AtlasProcess.PROCESS_NAME).exists(StatisticByColumnProcess.NAME == _)
}

object AtlasProcessStatisticByColumnParams {
  /**
   * 行转置字段: its values become the result's columns
   */
  val ROW_PROPERTY = "atlas.process.statistic.bycol.row.property.field"
  /**
   * 分组字段: one result row per value
   */
  val COL_PROPERTY = "atlas.process.statistic.bycol.col.property.field"
  /**
   * 行转置的值字段: summed into the cells
   */
  val VALUE_FIELD = "atlas.process.statistic.bycol.value.field"
  /**
   * 转置参数: JSON object from a row value to its column name
   */
  val ROW_MAP = "atlas.process.statistic.bycol.row.map"
}
