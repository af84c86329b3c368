/*
 * Gates a process factory on the configured framework being Spark, while subclasses supply the
 * parameter check in _canProcess.
 */
package com.garralin.atlas.process.vector.spark.factory

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.process.common.AtlasProcessFactory

trait AtlasSparkProcessFactory extends AtlasProcessFactory {

  // Only applicable when the configured framework is Spark
  override def canProcess( params: Predef.Map[String, String]): Boolean =
    // The && short-circuits, so _canProcess is called only once the framework check passes.
    AtlasSystemProperties.SPARK_FRAMEWORK.equals(AtlasSystemProperties.getFramework()) && _canProcess(params)

  def _canProcess( params: Predef.Map[String, String]): Boolean
}
