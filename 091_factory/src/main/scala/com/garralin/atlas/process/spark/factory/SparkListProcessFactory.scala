/*
 * Joins the Spark framework gate with AtlasListProcessFactory; concrete subclasses must supply
 * _canProcess.
 */
package com.garralin.atlas.process.spark.factory

import com.garralin.atlas.process.common.list.AtlasListProcessFactory

abstract class SparkListProcessFactory extends AtlasSparkProcessFactory with AtlasListProcessFactory {

}
