/*
 * Builds a cross table with Spark's groupBy and pivot. Values of the row-transpose field are
 * mapped to column names through rowMap by a UDF; the value field is cast to double and summed per
 * group and column. The result is wrapped as a table data set under the result schema's name.
 */
package com.garralin.atlas.process.vector.spark.statistic

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.vector.common.statistic.StatisticByColumnProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.functions.{col, sum, udf}

import scala.reflect.ClassTag

/**
 * Spark 行转列统计(表格): 每个分组字段值一行, 行转置字段的每个值(经转置参数映射为列名)一列,
 * 单元格为值字段之和
 */
class VectorSparkStatisticByColumnProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                                   dataLabel: Option[Map[String, String]])
  extends StatisticByColumnProcess[Q, R, T](dataSet, dataLabel) {

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Copying rowMap into a local value lets the UDF closure capture just the map, not the
    // enclosing process.
    val columnNames = rowMap
    // With rowMap Map("1" -> "farm"), the value "1" becomes column farm, "2" stays 2, and null
    // stays null.
    val columnOf = udf((value: String) => if (value == null) null else columnNames.getOrElse(value, value))
    // With no value list given, pivot first runs an extra job to collect the distinct column
    // values. A group with no rows for a column gets null in that cell, not 0.
    val result = VectorSparkProcessUtils.getDataFrame(dataSet)
      .groupBy(col(colProperty))
      .pivot(columnOf(col(rowProperty).cast("string")))
      .agg(sum(col(valueField).cast("double")))
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](null, resultSchema.asInstanceOf[AtlasVectorSchema].getDataName, result)
  }
}
