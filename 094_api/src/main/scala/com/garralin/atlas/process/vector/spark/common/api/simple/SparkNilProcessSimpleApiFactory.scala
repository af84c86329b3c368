package com.garralin.atlas.process.vector.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasNilProcessSimpleApiFactory
import com.garralin.atlas.process.vector.spark.factory.AtlasSparkProcessFactory

/**
 * 无数据输入操作
 */
abstract class SparkNilProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasNilProcessSimpleApiFactory {
}
