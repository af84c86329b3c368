package com.garralin.atlas.process.vector.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasListProcessSimpleApiFactory
import com.garralin.atlas.process.vector.spark.factory.AtlasSparkProcessFactory

/**
 * 多元运算操作
 */
abstract class SparkListProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasListProcessSimpleApiFactory {
}
