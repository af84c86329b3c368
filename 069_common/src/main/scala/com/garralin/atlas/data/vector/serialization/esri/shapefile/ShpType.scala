/*
 * Shapefile shape type codes, plus the choice of layer type code for a JTS geometry class.
 */
package com.garralin.atlas.data.vector.serialization.esri.shapefile

import com.garralin.atlas.common.error.NotSupportException
import org.locationtech.jts.geom.{Lineal, Polygonal, Puntal}

/**
 * shapefile 几何类型码
 */
object ShpType {
  val NULL = 0
  val POINT = 1
  val POLYLINE = 3
  val POLYGON = 5
  val MULTIPOINT = 8
  val POINTZ = 11
  val POLYLINEZ = 13
  val POLYGONZ = 15
  val MULTIPOINTZ = 18
  val POINTM = 21
  val POLYLINEM = 23
  val POLYGONM = 25
  val MULTIPOINTM = 28
  val MULTIPATCH = 31

  /**
   * 按几何族(Puntal/Lineal/Polygonal)得到图层几何类型码; 点族用多点类型, 以便点与多点混合写入
   * @param is2D true 为二维类型, false 为带z类型
   */
  def getGeometryLayerType(geometryClass: Class[_], is2D: Boolean): Int = {
    // Lines and polygons also cover their multi forms through Lineal and Polygonal. Classes
    // outside the three families, such as GeometryCollection or Geometry itself, throw
    // NotSupportException.
    if (classOf[Puntal].isAssignableFrom(geometryClass)) {
      if (is2D) MULTIPOINT else MULTIPOINTZ
    } else if (classOf[Lineal].isAssignableFrom(geometryClass)) {
      if (is2D) POLYLINE else POLYLINEZ
    } else if (classOf[Polygonal].isAssignableFrom(geometryClass)) {
      if (is2D) POLYGON else POLYGONZ
    } else {
      throw NotSupportException(s"不支持当前几何类型:${geometryClass.getSimpleName}")
    }
  }
}
