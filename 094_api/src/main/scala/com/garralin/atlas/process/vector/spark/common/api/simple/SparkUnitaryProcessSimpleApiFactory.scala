package com.garralin.atlas.process.vector.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasUnitaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.spark.factory.AtlasSparkProcessFactory

/**
 * 一元运算操作
 */
abstract class SparkUnitaryProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasUnitaryProcessSimpleApiFactory {

}
