/*
 * Adds the Spark framework gate to the list factory; subclasses implement _canProcess.
 */
package com.garralin.atlas.process.vector.spark.factory

import com.garralin.atlas.process.common.list.AtlasListProcessFactory

abstract class SparkListProcessFactory extends AtlasSparkProcessFactory with AtlasListProcessFactory {}
