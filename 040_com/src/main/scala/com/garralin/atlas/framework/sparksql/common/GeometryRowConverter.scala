/*
 * Casts a row value to a JTS Geometry without copying it; a null input is passed through as null.
 */
package com.garralin.atlas.framework.sparksql.common

import org.locationtech.jts.geom.Geometry

case class GeometryRowConverter() extends RowTypeConverter {
  override def getValue(value: Any): Geometry = value.asInstanceOf[Geometry]
}
