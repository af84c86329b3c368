/*
 * Groups a table's DataFrame by the configured fields and applies every statistic type to every
 * calculated field as Spark SQL aggregate expressions. It returns the grouped result as a table
 * data set under the result schema's name.
 */
package com.garralin.atlas.process.vector.spark.statistic

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.vector.common.statistic.StatisticProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.functions.{col, expr}

import scala.reflect.ClassTag

/**
 * Spark 分组统计(表格): 结果列为分组字段和 "统计字段_统计类型"
 */
class VectorSparkStatisticProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                           dataLabel: Option[Map[String, String]])
  extends StatisticProcess[Q, R, T](dataSet, dataLabel) {

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Ordered field first, then type. Fields [area, value] with types [sum, max] give area_sum,
    // area_max, value_sum and value_max. Backticks allow field names with spaces, and the type is
    // written in as the SQL function name.
    val aggregations = for (field <- calculateFields; statisticType <- statisticTypes)
      yield expr(s"$statisticType(`$field`)").as(s"${field}_$statisticType")
    val result = VectorSparkProcessUtils.getDataFrame(dataSet)
      .groupBy(groupFields.map(col): _*)
      .agg(aggregations.head, aggregations.tail: _*)
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](null, resultSchema.asInstanceOf[AtlasVectorSchema].getDataName, result)
  }
}
