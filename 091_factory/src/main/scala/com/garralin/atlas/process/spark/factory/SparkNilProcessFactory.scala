/*
 * Joins the Spark framework gate with AtlasNilProcessFactory; concrete subclasses must supply
 * _canProcess.
 */
package com.garralin.atlas.process.spark.factory

import com.garralin.atlas.process.common.nil.AtlasNilProcessFactory

abstract class SparkNilProcessFactory extends AtlasSparkProcessFactory with AtlasNilProcessFactory {

}
