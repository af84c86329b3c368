/*
 * Post-analysis rule that walks the plan bottom-up and replaces each Union whose children are
 * resolved with a UnionN. The UnionN keeps the same children, byName flag and allowMissingCol
 * flag.
 */
package com.garralin.atlas.framework.spark.common.sql.extend

import com.garralin.atlas.common.log.LazyLogging
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.atlas.UnionN
import org.apache.spark.sql.catalyst.plans.logical.{LogicalPlan, Union}
import org.apache.spark.sql.catalyst.rules.Rule

case class AtlasPostAnalyzer(sparkSession: SparkSession) extends Rule[LogicalPlan] with LazyLogging {
  override def apply(plan: LogicalPlan): LogicalPlan = {
    plan.transformUp {
      // replace resolved unions with UnionN
      case u: Union if u.childrenResolved =>
        // Nodes that are already UnionN are returned as they are, so a later run does not wrap
        // them again.
        if (u.isInstanceOf[UnionN]) {
          u
        } else {
          UnionN(u.children, u.byName, u.allowMissingCol)
        }
      case other => other
    }
  }
}
