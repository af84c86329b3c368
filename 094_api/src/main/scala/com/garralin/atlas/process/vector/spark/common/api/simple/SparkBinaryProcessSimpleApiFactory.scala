package com.garralin.atlas.process.vector.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.spark.factory.AtlasSparkProcessFactory

/**
 * 二元处理
 */
abstract class SparkBinaryProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasBinaryProcessSimpleApiFactory {
}
