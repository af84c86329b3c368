/*
 * Adds the Spark framework gate to the nil factory; subclasses implement _canProcess.
 */
package com.garralin.atlas.process.vector.spark.factory

import com.garralin.atlas.process.common.nil.AtlasNilProcessFactory

abstract class SparkNilProcessFactory extends AtlasSparkProcessFactory with AtlasNilProcessFactory {}
