package com.garralin.atlas.index.vector.common.geomesa.xz2

import java.util.concurrent.ConcurrentHashMap

import org.locationtech.sfcurve.IndexRange

/**
 * XZ2 curve over the coordinate bounds of a CRS, on GeoMesa's XZ2SFC; the curves are cached by
 * precision and srid.
 */
class XZ2SFC(val g: Short, val xBounds: (Double, Double), val yBounds: (Double, Double)) extends Serializable {

  private val sfc = new org.locationtech.geomesa.curve.XZ2SFC(g, xBounds, yBounds)

  /**
   * index of a bounding box; coordinates outside the bounds throw
   */
  def index(xmin: Double, ymin: Double, xmax: Double, ymax: Double): Long =
    sfc.index(xmin, ymin, xmax, ymax, lenient = false)

  /**
   * (xMin, xMax, yMin, yMax)
   */
  def getBounds: (Double, Double, Double, Double) = (xBounds._1, xBounds._2, yBounds._1, yBounds._2)

  def ranges(xmin: Double, ymin: Double, xmax: Double, ymax: Double, maxRanges: Option[Int]): Seq[IndexRange] =
    sfc.ranges(xmin, ymin, xmax, ymax, maxRanges).map(r => IndexRange(r.lower, r.upper, r.contained))
}

object XZ2SFC {

  case class Xz2SfcKey(g: Short, srid: Int)

  private val cache = new ConcurrentHashMap[Xz2SfcKey, XZ2SFC]()

  def apply(key: Xz2SfcKey, xBounds: (Double, Double), yBounds: (Double, Double)): XZ2SFC =
    cache.computeIfAbsent(key, new java.util.function.Function[Xz2SfcKey, XZ2SFC] {
      override def apply(k: Xz2SfcKey): XZ2SFC = new XZ2SFC(k.g, xBounds, yBounds)
    })
}
