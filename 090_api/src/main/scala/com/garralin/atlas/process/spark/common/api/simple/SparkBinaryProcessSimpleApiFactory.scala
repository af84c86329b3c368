/*
 * Combines the Spark process factory with the two-input simple API factory trait and adds no
 * members.
 */
package com.garralin.atlas.process.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.spark.factory.AtlasSparkProcessFactory

abstract class SparkBinaryProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasBinaryProcessSimpleApiFactory {

}
