/*
 * Joins the Spark framework gate with AtlasUnitaryProcessFactory; concrete subclasses must supply
 * _canProcess.
 */
package com.garralin.atlas.process.spark.factory

import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcessFactory

abstract class SparkUnitaryProcessFactory extends AtlasSparkProcessFactory with AtlasUnitaryProcessFactory {

}
