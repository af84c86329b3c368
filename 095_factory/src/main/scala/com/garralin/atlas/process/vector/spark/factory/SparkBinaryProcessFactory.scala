/*
 * Adds the Spark framework gate to the binary factory; subclasses still implement _canProcess.
 */
package com.garralin.atlas.process.vector.spark.factory

import com.garralin.atlas.process.common.binary.AtlasBinaryProcessFactory

abstract class SparkBinaryProcessFactory extends AtlasSparkProcessFactory with AtlasBinaryProcessFactory {}
