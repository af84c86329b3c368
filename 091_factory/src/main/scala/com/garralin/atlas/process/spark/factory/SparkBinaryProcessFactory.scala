/*
 * Joins the Spark framework gate with AtlasBinaryProcessFactory; concrete subclasses must supply
 * _canProcess.
 */
package com.garralin.atlas.process.spark.factory

import com.garralin.atlas.process.common.binary.AtlasBinaryProcessFactory

abstract class SparkBinaryProcessFactory extends AtlasSparkProcessFactory with AtlasBinaryProcessFactory {

}
