/*
 * Combines the Spark process factory with the list-input simple API factory trait and adds no
 * members.
 */
package com.garralin.atlas.process.spark.common.api.simple

import com.garralin.atlas.process.vector.commo.api.AtlasListProcessSimpleApiFactory
import com.garralin.atlas.process.spark.factory.AtlasSparkProcessFactory

abstract class SparkListProcessSimpleApiFactory extends AtlasSparkProcessFactory with AtlasListProcessSimpleApiFactory {

}
