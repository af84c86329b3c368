package org.locationtech.jts.geom

import org.geotools.geometry.jts.{CurvePolygon, MultiSurface}

/**
 * 曲线几何(圆弧面)线性化, 供 GeometryUtils.getLinearizeIfHasCurved 使用
 *
 * tolerance is the largest distance allowed between an arc and its chords, threshold the largest
 * one accepted at all: the arcs are linearised with the smaller of the two, so an unset tolerance
 * (Double.MaxValue) leaves the threshold in charge. Both are in CRS units.
 */
object CurvedGeometryUtils {

  def linearizeMultiSurface(multiSurface: MultiSurface, tolerance: Double, threshold: Double): Geometry = {
    multiSurface.linearize(Math.min(tolerance, threshold))
  }

  def linearizeCurvePolygon(polygon: CurvePolygon, tolerance: Double, threshold: Double): Geometry = {
    polygon.linearize(Math.min(tolerance, threshold))
  }
}
