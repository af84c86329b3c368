/*
 * Analyzer rule that finds each Project holding an Alias and, where the alias wraps a
 * SqlWithMetadata, attaches that expression's result metadata to the alias. Every other alias,
 * expression and operator passes through unchanged.
 */
package com.garralin.atlas.framework.spark.common.sql.extend

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.framework.spark.common.sql.SqlWithMetadata
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.expressions.Alias
import org.apache.spark.sql.catalyst.plans.logical.{LogicalPlan, Project}
import org.apache.spark.sql.catalyst.rules.Rule

case class AtlasAnalyzer(sparkSession: SparkSession) extends Rule[LogicalPlan] with LazyLogging {
  override def apply(plan: LogicalPlan): LogicalPlan = {
    plan.resolveOperators {
      case Project(pl, ch) if pl.exists(p => p.isInstanceOf[Alias]) => {
        val nPl = pl.map {
          case alias: Alias => {
            alias.child match {
              case _: SqlWithMetadata => {
                val metadata = alias.child.asInstanceOf[SqlWithMetadata]

                // The same exprId and qualifier keep references to this column valid. Only the
                // explicit metadata is replaced, and the empty key list drops no metadata keys.
                Alias(metadata, alias.name)(alias.exprId, alias.qualifier, Some(metadata.getResultMetadata), Seq())
              }
              case _ => alias
            }
          }
          case ot@_ => ot
        }

        Project(nPl, ch)
      }
      case other => other
    }
  }
}
