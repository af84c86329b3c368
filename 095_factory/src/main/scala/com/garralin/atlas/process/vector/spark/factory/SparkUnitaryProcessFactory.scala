/*
 * Adds the Spark framework gate to the unitary factory; subclasses still implement _canProcess.
 */
package com.garralin.atlas.process.vector.spark.factory

import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcessFactory

abstract class SparkUnitaryProcessFactory extends AtlasSparkProcessFactory with AtlasUnitaryProcessFactory {}
