/*
 * A Catalyst logical-plan rewrite rule that also reports an integer priority.
 */
package com.garralin.atlas.framework.spark.common.register

import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.catalyst.rules.Rule

trait AtlasOptimization extends Rule[LogicalPlan] {
  def getPriority: Int
}
