/*
 * Base for a one-input filter process that keeps features matching an SQL condition and can narrow
 * them to chosen fields. checkParams reads both settings into mutable fields, which concrete
 * subclasses use to run the filter. The result gets a vector schema under the result name, is
 * reported as a new data set, and is labelled as a table.
 */
package com.garralin.atlas.process.vector.common.sql

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager.{DATA_TYPE, DataType}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.AtlasVectorProcess
import org.apache.commons.lang3.StringUtils

/**
 * 属性过滤: 按SQL条件筛选要素, 可只保留选择的字段, 结果为表格
 */
abstract class AttributeFilterProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                               dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](dataSet, dataLabel) with AtlasVectorProcess {

  /**
   * Filter condition; stays null until checkParams has run.
   */
  protected var sqlExpression: String = _

  /**
   * Fields to keep; an empty array means no field list was given.
   */
  protected var selectFields: Array[String] = Array()

  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // The throw is the by-name default of getOrElse, so it fires only when the key is absent; an
    // empty string is still accepted.
    sqlExpression = params.getOrElse(AtlasProcessAttributeFilterParams.SQL_EXPRESSION,
      throw ParamException(s"必须设置过滤表达式: ${AtlasProcessAttributeFilterParams.SQL_EXPRESSION}"))
    // StringUtils.split merges adjacent commas and drops empty tokens, so "a, b,,c" gives
    // ["a","b","c"]; a missing key gives an empty array.
    selectFields = params.get(AtlasProcessAttributeFilterParams.SELECT_FIELDS)
      .map(StringUtils.split(_, ",").map(_.trim)).getOrElse(Array())
  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema =
    AtlasVectorSchema(resultName)

  override def isCreateNewDataSet: Boolean = true

  override def generalLabels(): Option[Map[String, String]] = Some(Map(DATA_TYPE -> DataType.TABLE))
}

object AttributeFilterProcess extends Serializable {
  /**
   * Process name that selects this filter.
   */
  val NAME = "filter"
}
