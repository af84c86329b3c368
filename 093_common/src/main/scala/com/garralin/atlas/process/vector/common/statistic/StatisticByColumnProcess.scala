/*
 * Base for a row-to-column statistic: there is one result row per grouping value and one column
 * per transposed-row value, and each cell sums the value field. checkParams fills the four
 * settings that subclasses read. The result has a vector schema under the result name, is reported
 * as a new data set, and is labelled as a table.
 */
package com.garralin.atlas.process.vector.common.statistic

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager.{DATA_TYPE, DataType}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.AtlasVectorProcess
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization

/**
 * 行转列统计: 每个分组字段值一行, 行转置字段的每个值一列, 单元格为值字段之和, 结果为表格
 */
abstract class StatisticByColumnProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                                 dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](dataSet, dataLabel) with AtlasVectorProcess {

  /**
   * Field whose values become columns.
   */
  protected var rowProperty: String = _
  /**
   * Grouping field; one result row per value.
   */
  protected var colProperty: String = _
  /**
   * Field summed into the cells.
   */
  protected var valueField: String = _
  /**
   * Maps a row value to its column name; empty when no mapping is given.
   */
  protected var rowMap: Map[String, String] = Map()

  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Map.apply throws NoSuchElementException when any of these three keys is missing.
    rowProperty = params(AtlasProcessStatisticByColumnParams.ROW_PROPERTY)
    colProperty = params(AtlasProcessStatisticByColumnParams.COL_PROPERTY)
    valueField = params(AtlasProcessStatisticByColumnParams.VALUE_FIELD)
    // json4s needs an implicit Formats in scope for Serialization.read.
    implicit val formats: DefaultFormats.type = DefaultFormats
    // Parses a JSON object, so {"a":"col_a"} becomes Map("a" -> "col_a"); malformed JSON throws,
    // and a missing key gives an empty map.
    rowMap = params.get(AtlasProcessStatisticByColumnParams.ROW_MAP)
      .map(Serialization.read[Map[String, String]]).getOrElse(Map())
  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema =
    AtlasVectorSchema(resultName)

  override def isCreateNewDataSet: Boolean = true

  override def generalLabels(): Option[Map[String, String]] = Some(Map(DATA_TYPE -> DataType.TABLE))
}

object StatisticByColumnProcess extends Serializable {
  val NAME = "statistic-bycol"
}
