/*
 * Filters a table dataset with a Spark SQL condition and optionally keeps only the selected
 * columns. The result reuses the input's index and takes its data name from the result schema.
 */
package com.garralin.atlas.process.vector.spark.sql

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.vector.common.sql.AttributeFilterProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.functions.col

import scala.reflect.ClassTag

/**
 * Spark 属性过滤(表格): 以SQL条件筛选行, 设置了选择字段时只保留这些字段
 */
class VectorSparkAttributeFilterProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                                 dataLabel: Option[Map[String, String]])
  extends AttributeFilterProcess[Q, R, T](dataSet, dataLabel) {

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // where parses sqlExpression as an SQL expression string, so an unknown column or bad syntax
    // fails during analysis.
    val filtered = VectorSparkProcessUtils.getDataFrame(dataSet).where(sqlExpression)
    // An empty selectFields keeps every column. Otherwise the columns follow the selectFields
    // order, and an unknown name fails analysis.
    val result = if (selectFields.isEmpty) filtered else filtered.select(selectFields.map(col): _*)
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](dataSet.getAtlasIndex.asInstanceOf[com.garralin.atlas.index.common.AtlasIndex[RQ, RR]],
      resultSchema.asInstanceOf[AtlasVectorSchema].getDataName, result)
  }
}
