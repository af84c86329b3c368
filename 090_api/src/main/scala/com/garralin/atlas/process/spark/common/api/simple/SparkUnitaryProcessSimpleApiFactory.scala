/*
 * Combines the Spark process factory with the one-input simple API factory trait and adds no
 * members.
 */
package com.garralin.atlas.process.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasUnitaryProcessSimpleApiFactory
import com.garralin.atlas.process.spark.factory.AtlasSparkProcessFactory

abstract class SparkUnitaryProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasUnitaryProcessSimpleApiFactory {

}
