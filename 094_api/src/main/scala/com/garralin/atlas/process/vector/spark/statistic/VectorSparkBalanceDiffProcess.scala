/*
 * Rescales a numeric area column so that each group's values add up to the group's control area.
 * The input DataFrame has both area columns cast to double, and its rows are grouped by the oid
 * field in an RDD shuffle. Each group is scaled and rounded, and the leftover from rounding goes
 * to one row. The rows are then rebuilt into a DataFrame with the cast schema. Groups with no
 * control area, or with a total of zero, pass through unchanged.
 */
package com.garralin.atlas.process.vector.spark.statistic

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.process.vector.common.statistic.BalanceDiffProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.col

import scala.reflect.ClassTag

/**
 * Spark 平差(表格): 同一平差标识的各行, 重算面积按控制面积等比缩放并按保留位数取整,
 * 取整后的差值计入面积最大的一行, 使各行之和等于控制面积(取整后)
 */
class VectorSparkBalanceDiffProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends BalanceDiffProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def getFieldNames: Array[String] = VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet).columns

  override protected def balanceDiff[RQ, RR, RT: ClassTag](resultVectorSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT] = {
    // The four parameters are Options; .get throws NoSuchElementException if the parent left any
    // of them unset.
    val oid = oidField.get
    val standard = standardArea.get
    val recompute = recomputeArea.get
    val digits = roundDigits.get
    val dataFrame = VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet)
      .withColumn(standard, col(standard).cast("double"))
      .withColumn(recompute, col(recompute).cast("double"))
    // The schema is taken after the casts, so the rebuilt rows, which hold Double values, match
    // it.
    val schema = dataFrame.schema
    val oidIndex = schema.fieldIndex(oid)
    val standardIndex = schema.fieldIndex(standard)
    val recomputeIndex = schema.fieldIndex(recompute)
    // Row order inside a group is not fixed by groupBy, and rows with a null oid form one group.
    val balanced = dataFrame.rdd.groupBy(_.get(oidIndex)).flatMap { case (_, rowIterable) =>
      val rows = rowIterable.toArray
      // A null recomputed area counts as 0, so it stays 0 after scaling unless it is picked as the
      // largest.
      val areas = rows.map(row => if (row.isNullAt(recomputeIndex)) 0.0 else row.getDouble(recomputeIndex))
      val total = areas.sum
      // Only the first row's control area is read. The other rows' values in that column are
      // ignored.
      if (rows.head.isNullAt(standardIndex) || total == 0) rows.toIterator
      else {
        val target = VectorSparkBalanceDiffProcess.round(rows.head.getDouble(standardIndex), digits)
        val adjusted = areas.map(area => VectorSparkBalanceDiffProcess.round(area * target / total, digits))
        val largest = areas.indices.maxBy(areas(_))
        // Worked example with digits 2, control 10, and areas 3, 3 and 3. The total is 9, and each
        // row becomes round(3.333…) = 3.33, which sums to 9.99. maxBy picks the first largest row,
        // index 0, which becomes round(3.33 + 10 − 9.99) = 3.34, and the group sums to 10.00.
        adjusted(largest) = VectorSparkBalanceDiffProcess.round(adjusted(largest) + target - adjusted.sum, digits)
        // Only the recomputed-area column is replaced. Every other value, including the cast
        // control area, is copied as it is.
        rows.indices.iterator.map(i => Row.fromSeq(rows(i).toSeq.updated(recomputeIndex, adjusted(i))))
      }
    }
    val result = dataFrame.sparkSession.createDataFrame(balanced, schema)
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](null, resultVectorSchema.getDataName, result)
  }
}

object VectorSparkBalanceDiffProcess extends Serializable {
  /**
   * The value passes through Scala BigDecimal, built from the double's decimal text, and ties
   * round away from zero: round(2.5, 0) is 3.0 and round(-2.5, 0) is -3.0.
   */
  def round(value: Double, digits: Int): Double =
    BigDecimal(value).setScale(digits, BigDecimal.RoundingMode.HALF_UP).toDouble
}
