package com.garralin.atlas.data.vector.common.geom

import org.locationtech.jts.geom.{Geometry, GeometryCollection, GeometryFactory, PrecisionModel}
import org.locationtech.jts.geom.util.GeometryExtracter
import org.locationtech.jts.precision.GeometryPrecisionReducer

import scala.collection.JavaConverters._

/**
 * 按维度筛选几何
 */
object GeometryDimension {

  /**
   * Keeps only the parts of the given dimension (0 points, 1 lines, 2 polygons), e.g. the polygons
   * of an overlay result that also holds touching lines. No such part gives an empty geometry of
   * that dimension; one part is returned as is, several become their Multi* or collection.
   */
  def getTargetDimension(geometry: Geometry, dimension: Int, gf: GeometryFactory, pm: PrecisionModel): Geometry = {
    if (geometry == null || geometry.isEmpty) return gf.createEmpty(dimension)
    if (!geometry.isInstanceOf[GeometryCollection]) {
      return if (geometry.getDimension == dimension) geometry else gf.createEmpty(dimension)
    }
    val parts = dimensionParts(geometry, dimension)
    if (parts.isEmpty) gf.createEmpty(dimension)
    else if (parts.size == 1) parts.head
    else gf.buildGeometry(parts.asJava)
  }

  /**
   * Keeps the inputs of the highest dimension among them and joins them into one geometry in the
   * precision model, without noding them (used when a union failed on topology).
   */
  def getHighDimension(geometries: Seq[Geometry], pm: PrecisionModel): Geometry = {
    val gf = geometries.head.getFactory
    val highDimension = geometries.map(_.getDimension).max
    val parts = geometries.flatMap(g => dimensionParts(g, highDimension))
      .map(g => if (pm == null || pm.isFloating) g else GeometryPrecisionReducer.reduce(g, pm))
      .filter(!_.isEmpty)
    if (parts.isEmpty) gf.createEmpty(highDimension)
    else if (parts.size == 1) parts.head
    else gf.buildGeometry(parts.asJava)
  }

  private def dimensionParts(geometry: Geometry, dimension: Int): Seq[Geometry] = {
    val geometryClass = dimension match {
      case 0 => classOf[org.locationtech.jts.geom.Point]
      case 1 => classOf[org.locationtech.jts.geom.LineString]
      case _ => classOf[org.locationtech.jts.geom.Polygon]
    }
    GeometryExtracter.extract(geometry, geometryClass).asScala.map(_.asInstanceOf[Geometry]).filter(!_.isEmpty)
  }
}
