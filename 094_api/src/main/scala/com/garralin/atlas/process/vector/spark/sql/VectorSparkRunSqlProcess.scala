/*
 * Runs the SQL prepared by RunSqlProcess on the shared Spark session and wraps the resulting
 * DataFrame as a table data set named after the result schema. It lowers the partition count only
 * when a limit is set.
 */
package com.garralin.atlas.process.vector.spark.sql

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.vector.common.sql.RunSqlProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils

import scala.reflect.ClassTag

/**
 * Spark SQL处理: 在 Spark 会话中执行SQL(表名已改写为图层视图名), 结果分区数不超过输入表的最大分区数
 */
class VectorSparkRunSqlProcess extends RunSqlProcess {

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val dataFrame = SparkRuntime.sql(sqlExpression)
    // Coalesce only shrinks the partition count, with no shuffle. If the SQL yields 200 partitions
    // and maxPartitionNum is Some(8), the result has 8. With Some(300) or None the DataFrame is
    // kept as it is.
    val result = maxPartitionNum.filter(_ < dataFrame.rdd.getNumPartitions).map(dataFrame.coalesce).getOrElse(dataFrame)
    // The cast throws a ClassCastException unless the result schema is an AtlasVectorSchema.
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](null, resultSchema.asInstanceOf[AtlasVectorSchema].getDataName, result)
  }
}
