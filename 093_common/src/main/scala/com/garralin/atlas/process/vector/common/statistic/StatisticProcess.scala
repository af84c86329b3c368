/*
 * Base for the group-by statistic, which groups features by zero or more fields and applies sum,
 * avg, max, min or count to the calculate fields. checkParams splits the comma lists, lowercases
 * the types and rejects any type outside STATISTIC_TYPES before subclasses use the arrays. The
 * result has a vector schema, is reported as a new data set, and is labelled as a table.
 */
package com.garralin.atlas.process.vector.common.statistic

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
 * 分组统计: 按分组字段对统计字段做 sum/avg/max/min/count, 结果为表格
 */
abstract class StatisticProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                         dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](dataSet, dataLabel) with AtlasVectorProcess {

  /**
   * Empty when no group fields are given.
   */
  protected var groupFields: Array[String] = Array()
  protected var statisticTypes: Array[String] = Array()
  protected var calculateFields: Array[String] = Array()

  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Optional; "a, b" gives ["a","b"].
    groupFields = params.get(AtlasProcessStatisticParams.GROUP_FIELDS).map(StringUtils.split(_, ",").map(_.trim)).getOrElse(Array())
    // Required key; " SUM,Avg " gives ["sum","avg"]. A missing key throws NoSuchElementException.
    statisticTypes = StringUtils.split(params(AtlasProcessStatisticParams.STATISTIC_TYPE), ",").map(_.trim.toLowerCase)
    // Required key, split and trimmed the same way; case is kept.
    calculateFields = StringUtils.split(params(AtlasProcessStatisticParams.CALCULATE_FIELDS), ",").map(_.trim)
    // Only the first unsupported type is reported, so "sum,median,mode" names median. An empty
    // type list passes.
    statisticTypes.find(t => !StatisticProcess.STATISTIC_TYPES.contains(t)).foreach(t =>
      throw ParamException(s"不支持的统计类型: $t, 可选: ${StatisticProcess.STATISTIC_TYPES.mkString(",")}"))
  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema =
    AtlasVectorSchema(resultName)

  override def isCreateNewDataSet: Boolean = true

  override def generalLabels(): Option[Map[String, String]] = Some(Map(DATA_TYPE -> DataType.TABLE))
}

object StatisticProcess extends Serializable {
  val NAME = "groupby"
  /**
   * Accepted statistic types, compared after lowercasing.
   */
  val STATISTIC_TYPES = Seq("sum", "avg", "max", "min", "count")
}
