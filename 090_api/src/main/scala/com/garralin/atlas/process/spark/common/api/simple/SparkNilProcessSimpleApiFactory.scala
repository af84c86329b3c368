/*
 * Combines the Spark process factory with the no-input simple API factory trait and adds no
 * members.
 */
package com.garralin.atlas.process.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasNilProcessSimpleApiFactory
import com.garralin.atlas.process.spark.factory.AtlasSparkProcessFactory

abstract class SparkNilProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasNilProcessSimpleApiFactory {

}
