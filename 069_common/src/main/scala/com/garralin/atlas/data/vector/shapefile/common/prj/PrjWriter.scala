/*
 * Writes a coordinate reference system to an output as the single string produced by toLineWKT,
 * which comes from the crs package import.
 */
package com.garralin.atlas.data.vector.shapefile.common.prj

import com.garralin.atlas.common.io.{StandardOutput, _}
import com.garralin.atlas.data.vector.common.crs._
import org.opengis.referencing.crs.CoordinateReferenceSystem

object PrjWriter {
  def write(crs: CoordinateReferenceSystem,standardOutput: StandardOutput):Unit={
    standardOutput.writeString(crs.toLineWKT())
  }
}
