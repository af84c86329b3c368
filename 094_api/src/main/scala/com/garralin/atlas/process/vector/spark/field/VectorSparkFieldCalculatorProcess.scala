/*
 * Adds or rewrites table columns from Spark SQL expressions and wraps the resulting DataFrame as a
 * table data set. The inherited parameters arrive in fieldCalculator, and the calculator mode
 * chooses between a single withColumn expression and a full SELECT over a temporary view. Both
 * paths keep the input's other columns and return the index passed in, cast to the result types.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldCalculatorParams.Calculator
import com.garralin.atlas.process.vector.common.field.FieldCalculatorProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.functions.expr

import scala.reflect.ClassTag

/**
 * Spark 字段计算(表格):
 * 单字段模式以SQL表达式的值写入字段(新建或覆盖);
 * 多字段模式以SQL选择列表(如 "a + 1 as x, upper(b) as y")追加字段, diff 字段(逗号分隔)是被替换的原字段, 不再保留
 */
class VectorSparkFieldCalculatorProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                           dataLabel: Option[Map[String, String]])
  extends FieldCalculatorProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def fieldCalculator[RQ, RR, RT](schema: AtlasVectorSchema,
                                                     value: AtlasIndex[Q, R],
                                                     sqlOpt: Option[String],
                                                     fieldNameOpt: Option[String],
                                                     isNew: Boolean,
                                                     calculatorMode: Option[Int],
                                                     diffFields: Option[String])
                                                    (implicit classTag: ClassTag[RT]): AtlasVectorDataSet[RQ, RR, RT] = {
    val dataFrame = VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet)
    // A missing mode falls back to SINGLE, and any value other than MULTI also takes the
    // single-field path.
    val result = calculatorMode.getOrElse(Calculator.SINGLE) match {
      case Calculator.MULTI =>
        // Names are trimmed, so "a, b" drops a and b. With no diff fields, nothing is dropped.
        val dropFields = diffFields.map(StringUtils.split(_, ",").map(_.trim)).getOrElse(Array[String]())
        // A random suffix keeps runs in the same session from replacing each other's view.
        val viewName = "field_calc_" + UUIDUtils.getUUID
        dataFrame.createOrReplaceTempView(viewName)
        // Backticks let names with spaces or reserved words pass through the SQL text. For
        // example, columns (id, a, b) with diff "a" and the expression "a + 1 as a2" give: select
        // `id`, `b`, a + 1 as a2. The expression can still read a because the view holds every
        // column.
        val keptFields = dataFrame.columns.filterNot(dropFields.contains).map(field => s"`$field`")
        val calculated = try {
          // sqlOpt.get throws when no expression was given. The query is analysed when sql()
          // returns, so the view can be dropped in finally right away, and it is removed even when
          // the SQL fails.
          dataFrame.sparkSession.sql(s"select ${(keptFields :+ sqlOpt.get).mkString(", ")} from $viewName")
        } finally {
          dataFrame.sparkSession.catalog.dropTempView(viewName)
        }
        calculated
      case _ =>
        // withColumn replaces an existing column of that name or appends a new one at the end.
        // Either Option being empty makes get throw.
        dataFrame.withColumn(fieldNameOpt.get, expr(sqlOpt.get))
    }
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](value.asInstanceOf[AtlasIndex[RQ, RR]], schema.getDataName, result)
  }
}
