/*
 * Casts an attribute value to a JTS Geometry and returns that same object.
 */
package com.garralin.atlas.framework.sparksql.common

import org.locationtech.jts.geom._

case class GeometryAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Geometry = {
    value.asInstanceOf[Geometry]
  }
}
