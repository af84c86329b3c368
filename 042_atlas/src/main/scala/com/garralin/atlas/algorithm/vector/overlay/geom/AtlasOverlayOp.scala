/*
 * Computes JTS overlays (intersection, difference, union) and buffers, and splits large geometries
 * into tiles, under a caller-chosen precision model. Every overlay goes through overlay or
 * unionBase: each first tries OverlayNG or AtlasOverlayNGRobust.unionNG, and on failure falls back
 * to repaired inputs or a substitute result. Both finish with getFilterResult, so a purely areal
 * input set gets a dimension-2 result. The public entry points check for empty and
 * envelope-disjoint inputs before calling overlay. splitGeometry calls clipEnvelope, which calls
 * intersection with tolerance off.
 */
package com.garralin.atlas.algorithm.vector.overlay.geom

import java.util

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.error.{NotSupportException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.geom.GeometryDimension
import org.apache.commons.lang3.exception.ExceptionUtils
import org.locationtech.jts.geom._
import org.locationtech.jts.geom.util.{GeometryCollectionMapper, GeometryFixer, GeometryMapper}
import org.locationtech.jts.operation.buffer.{BufferOp, BufferParameters}
import org.locationtech.jts.operation.overlay.OverlayOp
import org.locationtech.jts.operation.overlayng.OverlayNG

import scala.collection.JavaConverters._

object AtlasOverlayOp extends LazyLogging {

  /**
   * Read once when the object is first loaded. A missing property means false; a value that is
   * neither "true" nor "false" (any case) makes toBoolean throw IllegalArgumentException, which
   * fails object initialisation.
   */
  val HAS_TOLERANCE = new SystemProperty("atlas.vector.algorithm.tolerance.enable").option match {
    case Some(value) => value.toBoolean
    case _ => false
  }

  val SPLIT_LIMIT = 100

  /**
   * the buffer end type
   */
  object EndType {
    /**
     * rounded circle
     */
    val ROUND = 1

    /**
     * flat line
     */
    val FLAT = 2
  }

  /**
   * the buffer side type
   */
  object SideType {
    /**
     * on both sides
     */
    val FULL = 0

    /**
     * on lineal geometry's left side
     */
    val LEFT = 1

    /**
     * on lineal geometry's right side
     */
    val RIGHT = 2

    /**
     * on polygonal geometry's outside
     */
    val OUTSIDE_ONLY = 3
  }

  /**
   * 求交
   *
   * @param a 输入的面要素
   * @param b 输入的另一个面要素
   * @return
   */
  def intersection(a: Geometry, b: Geometry, precisionModel: PrecisionModel, hasTolerance: Boolean): Geometry = {
    // Empty inputs and disjoint envelopes return an empty result typed by JTS for the operation,
    // without running the noder.
    if (a.isEmpty() || b.isEmpty()) {
      // 创建一个空的几何图形
      return OverlayOp.createEmptyResult(OverlayOp.INTERSECTION, a, b, a.getFactory())
    }
    //1、首先判断gemetry，envelope是否相交，不相交则返回空几何
    if(!a.getEnvelopeInternal.intersects(b.getEnvelopeInternal())){
      //外包不相交
      return OverlayOp.createEmptyResult(OverlayOp.INTERSECTION, a, b, a.getFactory())
    }

    //geometrycollection单独处理
    if (a.getClass.getSimpleName.equals("GeometryCollection")) {
      // Each element is intersected with b on its own through this same method; the mapper
      // collects the non-empty results back into one collection.
      return GeometryCollectionMapper.map(a.asInstanceOf[GeometryCollection], new GeometryMapper.MapOp() {
        override def map(g: Geometry): Geometry = {
          return intersection(g, b, precisionModel, hasTolerance)
        }
      })
    }

    return overlay(a, b, OverlayNG.INTERSECTION, precisionModel, hasTolerance)
  }

  def intersection(a: Geometry, b: Geometry, precisionModel: PrecisionModel): Geometry ={
    intersection(a, b, precisionModel, HAS_TOLERANCE)
  }

  /**
   * Same checks as the four-argument version, but it uses a's precision model and the
   * HAS_TOLERANCE flag through the four-argument overlay.
   */
  def intersection(a: Geometry, b: Geometry): Geometry = {
    if (a.isEmpty() || b.isEmpty()) {
      // 创建一个空的几何图形
      return OverlayOp.createEmptyResult(OverlayOp.INTERSECTION, a, b, a.getFactory())
    }
    //1、首先判断gemetry，envelope是否相交，不相交则返回空几何
    if(!a.getEnvelopeInternal.intersects(b.getEnvelopeInternal())){
      //外包不相交
      return OverlayOp.createEmptyResult(OverlayOp.INTERSECTION, a, b, a.getFactory())
    }

    //geometrycollection单独处理
    if (a.getClass.getSimpleName.equals("GeometryCollection")) {
      return GeometryCollectionMapper.map(a.asInstanceOf[GeometryCollection], new GeometryMapper.MapOp() {
        override def map(g: Geometry): Geometry = {
          return intersection(g, b)
        }
      })
    }

    return overlay(a, b, OverlayNG.INTERSECTION, a.getPrecisionModel())
  }

  /**
   * 求差
   *
   * @param a
   * @param b
   * @return
   */
  def difference(a: Geometry, b: Geometry): Geometry = {
    if (a.isEmpty()) {
      return OverlayOp.createEmptyResult(OverlayOp.DIFFERENCE, a, b, a.getFactory())
    }
    // With nothing to subtract, a copy is returned so the caller never holds a's own instance.
    if (b.isEmpty()) {
      return a.copy()
    }

    // Unlike intersection, a GeometryCollection on either side is rejected here rather than
    // mapped.
    if (a.getClass.getSimpleName.equals("GeometryCollection")) {
      throw new NotSupportException("无法处理GeometryCollection类型的difference!")
    }
    if (b.getClass.getSimpleName.equals("GeometryCollection")) {
      throw new NotSupportException("无法处理GeometryCollection类型的difference!")
    }

    return overlay(a, b, OverlayNG.DIFFERENCE, a.getPrecisionModel())
  }

  def difference(a: Geometry, b: Geometry, precisionModel: PrecisionModel, hasTolerance: Boolean): Geometry = {
    if (a.isEmpty()) {
      return OverlayOp.createEmptyResult(OverlayOp.DIFFERENCE, a, b, a.getFactory())
    }
    if (b.isEmpty()) {
      return a.copy()
    }

    if (a.getClass.getSimpleName.equals("GeometryCollection")) {
      throw new NotSupportException("无法处理GeometryCollection类型的difference!")
    }
    if (b.getClass.getSimpleName.equals("GeometryCollection")) {
      throw new NotSupportException("无法处理GeometryCollection类型的difference!")
    }

    return overlay(a, b, OverlayNG.DIFFERENCE, precisionModel, hasTolerance)
  }

  def difference(a: Geometry, b: Geometry, precisionModel: PrecisionModel): Geometry = {
    difference(a, b, precisionModel, HAS_TOLERANCE)
  }

  /**
   * 联合
   *
   * @param geometries
   * @return
   */
  def union(geometries: Seq[Geometry]): Geometry = {
    // With no inputs, no precision model can be taken from the head, so an empty collection from a
    // default factory is returned.
    if (geometries.nonEmpty) {
      unionBase(geometries, geometries.head.getPrecisionModel())
    } else {
      new GeometryFactory().createGeometryCollection()
    }
  }

  def union(geometries: Seq[Geometry], pm: PrecisionModel): Geometry = {
    if (geometries.nonEmpty) {
      unionBase(geometries, pm)
    } else {
      new GeometryFactory(pm).createGeometryCollection()
    }
  }

  def buffer(geometry: Geometry,
             distance: Double,
             end_type: Int,
             side_type: Int,
             pm: PrecisionModel): Geometry = {

    val bufferParameters = new BufferParameters()
    bufferParameters.setEndCapStyle(end_type)

    // Any side_type value other than the four SideType values matches no case and throws
    // scala.MatchError.
    side_type match {
      case SideType.FULL => BufferOp.bufferOp(geometry, distance, bufferParameters)
      case SideType.LEFT => {
        geometry match {
          case lineal: Lineal => {
            // In JTS single-sided buffering, the sign of the distance picks the side: positive is
            // left, negative is right. The abs call forces left whatever sign the caller passed.
            bufferParameters.setSingleSided(true)
            BufferOp.bufferOp(geometry, Math.abs(distance), bufferParameters)
          }
          case _ => BufferOp.bufferOp(geometry, distance, bufferParameters)
        }
      }
      case SideType.RIGHT => {
        geometry match {
          case lineal: Lineal => {
            bufferParameters.setSingleSided(true)
            // For example, distance 5 becomes -5, so the buffer lies on the right of the line.
            // Non-lineal input falls through to an ordinary two-sided buffer.
            BufferOp.bufferOp(geometry, -Math.abs(distance), bufferParameters)
          }
          case _ => BufferOp.bufferOp(geometry, distance, bufferParameters)
        }
      }
      case SideType.OUTSIDE_ONLY => {
        geometry match {
          case polygonal: Polygonal => {
            val bufferGeometry = BufferOp.bufferOp(geometry, distance, bufferParameters)
            // Subtracting the original polygon from its buffer leaves only the band outside it,
            // computed with pm and HAS_TOLERANCE.
            difference(bufferGeometry, geometry, pm)
          }
          case _ => throw new NotSupportException(s"非多边形类型不支持当前边缓存类型:OUTSIDE_ONLY!")
        }
      }
    }
  }

  def getFilterResult(overlay_type: Int, geometries: Seq[Geometry], resultGeometry: Geometry, pm: PrecisionModel): Geometry = {
    // For example, two polygons give dimensions Seq(2,2) and distinct Seq(2), so the result is
    // filtered. A polygon and a line give Seq(2,1), so the result is returned unchanged.
    val distinctDimension = geometries.map(_.getDimension).distinct

    if (distinctDimension.length == 1 && distinctDimension.head == 2) {
      // The target dimension 2 and the first input's factory are passed, so an areal-only input
      // set asks for an areal result.
      GeometryDimension.getTargetDimension(resultGeometry, 2, geometries.head.getFactory, pm)
    } else {
      resultGeometry
    }
  }

  /**
   * 对几何图形进行拆分
   *
   * @param geometry
   * @param results
   */
  def splitGeometry(geometry: Geometry, envelope: Envelope, pm: PrecisionModel, results: util.List[Geometry], splitLimit: Int): Unit = {
    // Recursion stops on a null or empty piece, or once a piece has at most splitLimit points.
    // Each accepted piece is appended to results, depth first, in NW, NE, SE, SW order.
    if (geometry == null || geometry.isEmpty()) return
    if (geometry.getNumPoints <= splitLimit) {
      results.add(geometry)
      return
    }

    // The envelope is cut at its midpoints into four quadrants; Envelope takes (x1, x2, y1, y2).
    // For 0..10 on both axes, NW is x 0..5, y 5..10. Parts of the geometry outside the given
    // envelope are lost.
    val NW = new Envelope(envelope.getMinX, (envelope.getMinX + envelope.getMaxX) / 2, (envelope.getMinY + envelope.getMaxY) / 2, envelope.getMaxY)
    val NE = new Envelope((envelope.getMinX + envelope.getMaxX) / 2, envelope.getMaxX, (envelope.getMinY + envelope.getMaxY) / 2, envelope.getMaxY)
    val SE = new Envelope((envelope.getMinX + envelope.getMaxX) / 2, envelope.getMaxX, envelope.getMinY, (envelope.getMinY + envelope.getMaxY) / 2)
    val SW = new Envelope(envelope.getMinX, (envelope.getMinX + envelope.getMaxX) / 2, envelope.getMinY, (envelope.getMinY + envelope.getMaxY) / 2)

    // Each quadrant is clipped and then split again with that quadrant as its envelope, so pieces
    // keep halving until they fall under the point limit.
    splitGeometry(clipEnvelope(geometry, NW, pm), NW, pm, results, splitLimit)
    splitGeometry(clipEnvelope(geometry, NE, pm), NE, pm,  results, splitLimit)
    splitGeometry(clipEnvelope(geometry, SE, pm), SE, pm,  results, splitLimit)
    splitGeometry(clipEnvelope(geometry, SW, pm), SW, pm,  results, splitLimit)
  }

  /**
   * 对几何图形按照范围进行裁剪
   *
   * @param geometry
   * @param envelope
   * @return
   */
  def clipEnvelope(geometry: Geometry, envelope: Envelope, pm: PrecisionModel): Geometry = {
    // Tolerance is turned off explicitly here, whatever HAS_TOLERANCE says.
    intersection(geometry, toGeometry(envelope, geometry.getFactory), pm, false)
  }

  /**
   * 几何Envelope转Geometry（Polygon）
   *
   * @param envelope
   * @return
   */
  def toGeometry(envelope: Envelope, gf: GeometryFactory): Geometry = {
    // The ring is closed by repeating the first corner, as LinearRing requires. The null argument
    // gives the polygon no holes.
    val polygon: Polygon = gf.createPolygon(gf.createLinearRing(Array[Coordinate](
      new Coordinate(envelope.getMinX, envelope.getMinY),
      new Coordinate(envelope.getMinX, envelope.getMaxY),
      new Coordinate(envelope.getMaxX, envelope.getMaxY),
      new Coordinate(envelope.getMaxX, envelope.getMinY),
      new Coordinate(envelope.getMinX, envelope.getMinY))), null)
    polygon
  }

  /**
   * 叠加操作
   *
   * @param geom0
   * @param geom1
   * @param opCode
   * @return
   */
  def overlay(geom0: Geometry, geom1: Geometry, opCode: Int, pm: PrecisionModel, isUseArc: Boolean): Geometry = {
    var result: Geometry = null
    try {
      // Strict mode must be set before getResult is called for it to affect the result.
      val ov = new OverlayNG(geom0, geom1, pm, opCode)
      // isUseArc: JTS nodes linear segments only (see AtlasOverlayNGRobust)
      ov.setStrictMode(true)
      result = ov.getResult
    } catch {
      // Any failure of the direct overlay leads to one retry on repaired copies, using the
      // package's robust overlay.
      case ex: Throwable => {
        try {
          val gg0 = topoFix(geom0)
          val gg1 = topoFix(geom1)
          result = AtlasOverlayNGRobust.overlay(gg0, gg1, opCode, true, pm)
        } catch {
          case te: TopologyException =>
            logger.error(s"叠加模式:${opCode}, 拓扑错误:${ExceptionUtils.getMessage(te)}")
            logger.error(s"叠加模式:${opCode}, 错误的图斑:${geom0.toText},${geom1.toText}")
            // If the retry still fails topologically, the geometries are logged and an empty
            // result of the lower input dimension is used; for example, a polygon and a line give
            // an empty geometry of dimension 1.
            result = geom0.getFactory.createEmpty(Math.min(geom0.getDimension, geom1.getDimension))
          case ex: Throwable =>
            val msg = s"叠加模式:${opCode}, 未知错误"
            // Errors other than TopologyException are wrapped with the operation code and
            // rethrown, so they are never swallowed.
            throw new UnCatchException(msg, ex)
        }
      }
    }

    // The fallback empty result also passes through this filter.
    getFilterResult(opCode, Seq(geom0, geom1), result, pm)
  }

  def overlay(geom0: Geometry, geom1: Geometry, opCode: Int, pm: PrecisionModel): Geometry = {
    overlay(geom0, geom1, opCode, pm, HAS_TOLERANCE)
  }

  private def topoFix(g: Geometry) = {
    var result = g
    // Valid input is returned as the same instance. Invalid input is first run through
    // GeometryFixer, and then through buffer(0) if it is still invalid.
    if (!result.isValid) {
      //first try to use geometryFixer to fix topology
      try {
        result = GeometryFixer.fix(result)
        if (!result.isValid) {
          //second using buffer to fix topology
          result = result.buffer(0)
        }
      } catch {
        case t: Throwable =>
          // If GeometryFixer throws, buffer(0) is applied to the original g, not to a partly fixed
          // result.
          result = g.buffer(0)
      }
    }

    result
  }

  /**
   * 并集
   * @param geometries
   * @return
   */
  def unionBase(geometries: Seq[Geometry], pm: PrecisionModel): Geometry = {
    var result: Geometry = null
    try {
      result = AtlasOverlayNGRobust.unionNG(geometries.asJava, pm, true)
    } catch {
      case topologyException: TopologyException => {
        logger.error(s"联合拓扑错误:${ExceptionUtils.getMessage(topologyException)}")
        logger.error(s"错误联合的图斑:${geometries.map(_.toText).mkString(",")}")
        // On a topology failure, GeometryDimension.getHighDimension over the inputs is used as the
        // union result, after logging.
        result = GeometryDimension.getHighDimension(geometries, pm)
      }
      case ex: Throwable =>
        val msg = s"联合未知错误"
        throw new UnCatchException(msg, ex)
    }

    getFilterResult(OverlayOp.UNION, geometries, result, pm)
  }

}
