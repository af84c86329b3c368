/*
 * Restricts factory selection to the Spark framework; subclasses judge the params through
 * _canProcess.
 */
package com.garralin.atlas.process.spark.factory

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.process.common.AtlasProcessFactory

trait AtlasSparkProcessFactory extends AtlasProcessFactory {
  /**
   * 必须同时满足条件才可选
   */
  override def canProcess(params: Map[String, String]): Boolean =
    // && short-circuits: _canProcess is skipped unless Spark is the configured framework.
    AtlasSystemProperties.SPARK_FRAMEWORK == AtlasSystemProperties.getFramework && _canProcess(params)

  def _canProcess(params: Map[String, String]): Boolean
}
