/*
 * Builds rectangular polygons from envelopes or four-number bounds, unions them through
 * AtlasOverlayOp, and reprojects envelopes between coordinate reference systems. Reprojection
 * works in two steps: the CRS overload turns a meter spacing into source units through CrsUtils
 * and obtains a MathTransform, then the densifying overload samples points along all four edges,
 * transforms them in place with xform and returns the bounding envelope of the results. xform
 * tolerates failures on individual points by reusing a neighbouring transformed point.
 */
package com.garralin.atlas.data.vector.common.jts

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import org.locationtech.jts.geom._
import com.garralin.atlas.data.vector.common.crs.GET_THRANSFORM
import org.geotools.metadata.i18n.Errors
import org.geotools.util.Classes
import org.opengis.geometry.MismatchedDimensionException
import org.opengis.referencing.crs.CoordinateReferenceSystem
import org.opengis.referencing.operation.{MathTransform, TransformException}

object JTSUtils {
  val gf = new GeometryFactory

  def intersection(g0:Geometry, g1: Geometry):Geometry =
    AtlasOverlayOp.intersection(g0, g1)

  def toGeometry(envelope: Envelope): Geometry = {
    ensureNonNull("env", envelope)
    // The ring runs (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY) and back to the start,
    // because a linear ring must be closed; null means no holes.
    val polygon=gf.createPolygon(gf.createLinearRing(Array(
      new Coordinate(envelope.getMinX,envelope.getMinY),
      new Coordinate(envelope.getMinX,envelope.getMaxY),
      new Coordinate(envelope.getMaxX,envelope.getMaxY),
      new Coordinate(envelope.getMaxX,envelope.getMinY),
      new Coordinate(envelope.getMinX,envelope.getMinY)
    )),null)
    polygon
  }

  def toGeometry(doubles: Array[Double]): Geometry = {
    // The array is read as x bounds at indexes 0 and 1 and y bounds at indexes 2 and 3, so it
    // needs at least four elements.
    val polygon=gf.createPolygon(gf.createLinearRing(Array(
      new Coordinate(doubles(0),doubles(2)),
      new Coordinate(doubles(0),doubles(3)),
      new Coordinate(doubles(1),doubles(3)),
      new Coordinate(doubles(1),doubles(2)),
      new Coordinate(doubles(0),doubles(2))
    )),null)
    polygon
  }

  def toMultiPolygon(envelopes: Seq[Envelope]): MultiPolygon ={
    gf.createMultiPolygon(envelopes.map(e=> this.toGeometry(e).asInstanceOf[Polygon]).toArray)
  }

  def toUnionMultiPolygon(envelopes: Seq[Envelope]): Geometry ={
    // Null envelopes are dropped first, so only real rectangles reach the union.
    AtlasOverlayOp.union(Seq(this.toMultiPolygon(envelopes.filter(e=> !e.isNull))))
  }

  def toUnionGeometry(geometries: Seq[Geometry]): Geometry ={
    AtlasOverlayOp.union(geometries)
  }

  def transform(envelope: Envelope,sourceCRS: CoordinateReferenceSystem,targetCRS: CoordinateReferenceSystem):Envelope={
    // Spacing is the configured meter distance expressed in source-CRS units, measured at the
    // envelope's (minX, maxY) corner.
    val densificationDistance = CrsUtils.getDistanceFromMeters(sourceCRS, envelope.getMinX, envelope.getMaxY, CrsUtils.getDensificationDistanceMeter)
    val mathTransform = GET_THRANSFORM(sourceCRS, targetCRS)
    transform(envelope,mathTransform,densificationDistance)
  }

  def ensureNonNull(name: String, obj: Any): Unit = {
    if (obj == null) throw new IllegalArgumentException(Errors.format(143, name))
  }

  def transform(sourceEnvelope: Envelope,transform: MathTransform,meters: Double): Envelope = {
    ensureNonNull("sourceEnvelope", sourceEnvelope)
    ensureNonNull("transform", transform)

    // Check dimension.
    if (transform.getSourceDimensions != transform.getTargetDimensions || transform.getSourceDimensions < 2) throw new MismatchedDimensionException(Errors.format(15, Classes.getShortClassName(transform)))

    val xmin = sourceEnvelope.getMinX
    val xmax = sourceEnvelope.getMaxX
    val ymin = sourceEnvelope.getMinY
    val ymax = sourceEnvelope.getMaxY

    // Densify the envelope edges into sample points spaced by the given distance
    val rangeX=Math.ceil(sourceEnvelope.getWidth / meters).toInt
    val rangeY=Math.ceil(sourceEnvelope.getHeight / meters).toInt
    // For example, a width of 10 with a spacing of 3 gives rangeX 4 and scaleX 2.5, so samples
    // fall on an even grid across the edge.
    val scaleX=sourceEnvelope.getWidth / rangeX
    val scaleY=sourceEnvelope.getHeight / rangeY

    // Each step stores two points: one on the bottom edge walking right from xmin, and one on the
    // top edge walking left from xmax. Every corner is hit at i = 0 by one of the two edge arrays.
    val rangeXDoubles=new Array[Double](4*rangeX)
    (0 until rangeX).foreach(i=>{
      rangeXDoubles(i*4)=xmin+i*scaleX
      rangeXDoubles(i*4+1)=ymin
      rangeXDoubles(i*4+2)=xmax-i*scaleX
      rangeXDoubles(i*4+3)=ymax
    })

    val rangeYDoubles=new Array[Double](4*rangeY)
    (0 until rangeY).foreach(i=>{
      rangeYDoubles(i*4)=xmin
      rangeYDoubles(i*4+1)=ymax-i*scaleY
      rangeYDoubles(i*4+2)=xmax
      rangeYDoubles(i*4+3)=ymin+i*scaleY
    })

    // Source and destination are the same array, so the samples are overwritten with their
    // transformed values.
    xform(transform,rangeXDoubles,rangeXDoubles)
    xform(transform,rangeYDoubles,rangeYDoubles)

    val targetEnvelope = new Envelope
    (0 until rangeX*2).foreach(i=>{
      targetEnvelope.expandToInclude(rangeXDoubles(2*i),rangeXDoubles(2*i+1))
    })
    (0 until rangeY*2).foreach(i=>{
      targetEnvelope.expandToInclude(rangeYDoubles(2*i),rangeYDoubles(2*i+1))
    })
    targetEnvelope
  }

  /**
   * Walks src one point at a time, stepping by the source dimension and writing each result at the
   * same offset in dest.
   */
  def xform(transform: MathTransform, src: Array[Double], dest: Array[Double]): Unit = {
    ensureNonNull("transform", transform)
    val sourceDim = transform.getSourceDimensions
    val targetDim = transform.getTargetDimensions
    if (targetDim != sourceDim) throw new MismatchedDimensionException()
    var firstError: TransformException = null
    var startPointTransformed = false
    var i = 0
    while ( {i < src.length}) {
      try {
        transform.transform(src, i, dest, i, 1)
        if (!startPointTransformed) {
          // On the first success, every earlier slot (all of which failed) is filled with this
          // point. For example, if P0 fails and P1 succeeds, slot 0 gets T(P1).
          startPointTransformed = true
          // replicate start point in case it's a closed ring
          var j = 0
          while ( {j < i}) {
            System.arraycopy(dest, i, dest, j, targetDim)

            j += targetDim
          }
        }
      } catch {
        case e: TransformException =>
          if (firstError == null) firstError = e
          // After a success, a failed point copies the previous transformed point, so the output
          // has no gaps.
          if (startPointTransformed) System.arraycopy(dest, i - targetDim, dest, i, targetDim)
      }

      i += sourceDim
    }
    // It throws only when no point transformed at all. An empty src returns without error.
    if (!startPointTransformed && firstError != null) throw firstError
  }
}
