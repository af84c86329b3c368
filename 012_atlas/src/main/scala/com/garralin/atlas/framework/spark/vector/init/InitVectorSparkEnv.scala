package com.garralin.atlas.framework.spark.vector.init

import com.garralin.atlas.common.log.LazyLogging
import org.apache.spark.util.AtlasRpcEndpoint

/**
 * Vector side of the Spark start on the driver, after SparkRuntime.start: the driver endpoint that
 * serves the distributed caches to the executors. A repeated registration is only logged.
 */
object InitVectorSparkEnv extends LazyLogging {

  def init(): Unit = {
    AtlasRpcEndpoint.init()
    logger.info("矢量Spark环境初始化完成!")
  }
}
