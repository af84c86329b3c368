/*
 * Bridges JTS geometries and the Esri geometry engine so that polygon overlays (intersection,
 * difference, union) run through Esri operators. The polygonal overlay turns both JTS inputs into
 * Esri polygons ring by ring and picks a spatial reference from the precision scale. It then runs
 * the operator selected by an OverlayNG code and turns the first result back into JTS. Conversions
 * either go through WKB using cached reader and writer objects, or walk path and point indices
 * directly. The ring order that toArcGeometry writes is the order toPolygon relies on when it
 * regroups rings into polygons.
 */
package com.garralin.atlas.algorithm.vector.overlay.geom

import java.nio.ByteBuffer

import com.esri.core.geometry
import com.esri.core.geometry.Geometry.Type
import com.esri.core.geometry.{GeometryCursor, Operator, OperatorDifference, OperatorExportToWkb, OperatorFactoryLocal, OperatorImportFromWkb, OperatorIntersection, OperatorUnion, SimpleGeometryCursor, SpatialReference}
import com.garralin.atlas.common.cache.{AtlasThreadSafeCache, AtlasThreadSafeObj}
import org.locationtech.jts.geom._
import org.locationtech.jts.io.{WKBReader, WKBWriter}
import org.locationtech.jts.operation.overlayng.{OverlayNG, PrecisionUtil}

import scala.collection.mutable.ArrayBuffer

object ArcOverlayOp {
  /**
   * Caches SpatialReference objects by code, so overlay creates each reference once and reuses it
   * afterwards.
   */
  val SR_CACHE = AtlasThreadSafeCache[Int, SpatialReference]()
  /**
   * Local operator factory from which overlayByArcOp fetches the Esri intersection, difference and
   * union operators.
   */
  val PROJ_Env = OperatorFactoryLocal.getInstance()
  private val wkbWriterCache = new AtlasThreadSafeObj[WKBWriter]()
  private val wkbReaderCache = new AtlasThreadSafeObj[WKBReader]()
  /**
   * Default-constructed factory used for every JTS result built here, so results get JTS defaults:
   * floating precision and SRID 0.
   */
  val gf = new GeometryFactory

  /**
   * Round-trips through WKB: a reused writer serialises the JTS geometry, and the Esri importer
   * reads it back forced to polygon type. The cast fails if the input does not import as a
   * polygon.
   */
  def transformtoArc(geometry: Geometry): com.esri.core.geometry.Polygon = {
    val operatorImport =
      OperatorFactoryLocal.getInstance.getOperator(Operator.Type.ImportFromWkb)
        .asInstanceOf[OperatorImportFromWkb]
    val wkb = wkbWriterCache.getOrElseUpdate(new WKBWriter()).write(geometry)
    val buffer = ByteBuffer.wrap(wkb)
    operatorImport.execute(0,
      Type.Polygon,
      buffer,
      null).asInstanceOf[com.esri.core.geometry.Polygon]
  }

  /**
   * Reverse of transformtoArc: Esri exports WKB bytes and a reused JTS reader parses them. The
   * cast to Polygonal throws if the parsed result is not a polygon or multipolygon.
   */
  def transformFromArc(arcPolygon: geometry.Polygon): Polygonal = {
    val operatorExport =
      OperatorFactoryLocal.getInstance.getOperator(Operator.Type.ExportToWkb)
        .asInstanceOf[OperatorExportToWkb]
    val wkb =
      operatorExport.execute(0,
        arcPolygon,
        null).array()
    wkbReaderCache.getOrElseUpdate(new WKBReader()).read(wkb).asInstanceOf[Polygonal]
  }

  /**
   * 叠加分析
   *
   * @param p1 几何对象1
   * @param p2 几何对象2
   * @param opCode 操作符：intersection、difference、union
   * @param pm 精度
   */
  def overlay(p1: geometry.Geometry, p2: geometry.Geometry,
              opCode: Int, pm: PrecisionModel): geometry.Geometry = {
    // A scale below 1e6 selects reference 4496 and anything else selects 4490; the chosen
    // reference is passed to the Esri operator.
    val spatialReference =
      if (pm.getScale < math.pow(10, 6))
        SR_CACHE.apply(4496, x => {
          SpatialReference.create(4496)
        })
      else
        SR_CACHE.apply(4490, x => {
          SpatialReference.create(4490)
        })

    val cursor1 = new SimpleGeometryCursor(p1)
    val cursor2 = new SimpleGeometryCursor(p2)

    overlayByArcOp(cursor1, cursor2, spatialReference, opCode)
  }

  def overlay(p1: Polygonal, p2: Polygonal, opCode: Int,
              pm: PrecisionModel): Geometry = {

    // A floating model has no fixed scale, so one is derived from the inputs. For example, robust
    // scales of 1e8 and 1e6 give a minimum of 1e6, which is not below 1e6, so reference 4490 is
    // chosen.
    val nPm = if (pm.isFloating) {
      getRobustPrecisionModel(p1.asInstanceOf[Geometry], p2.asInstanceOf[Geometry])
    } else pm

    val spatialReference =
      if (nPm.getScale < math.pow(10, 6))
        SR_CACHE.apply(4496, x => {
          SpatialReference.create(4496)
        })
      else
        SR_CACHE.apply(4490, x => {
          SpatialReference.create(4490)
        })

    val arcP1 = toArcGeometry(p1)
    val arcP2 = toArcGeometry(p2)

    val cursor1 =
      new SimpleGeometryCursor(arcP1)
    val cursor2 =
      new SimpleGeometryCursor(arcP2)

    val result = overlayByArcOp(cursor1, cursor2, spatialReference, opCode)
    toJTSGeometry(result)
  }

  /**
   * With one geometry, JTS picks its robust model directly. With several, the smallest robust
   * scale wins, so the model suits the coarsest input.
   */
  def getRobustPrecisionModel(geometries: Geometry*): PrecisionModel = {
    if (geometries.length == 1) {
      val geometry = geometries(0)
      PrecisionUtil.robustPM(geometry)
    } else {
      new PrecisionModel(geometries.map(a => PrecisionUtil.robustScale(a)).min)
    }
  }

  def toJTSGeometry(arcGeometry: geometry.Geometry): Geometry = {
    // An empty Esri result returns null. A null input or an Unknown type falls through to an empty
    // JTS geometry from createEmpty(2). Any type not matched below raises a MatchError.
    if (arcGeometry != null && arcGeometry.isEmpty) return null
    val jtsGeom: Geometry =
      if (arcGeometry == null)
        null
      else {
        arcGeometry.getType() match {
          case Type.Polygon =>
            toPolygon(arcGeometry.asInstanceOf[geometry.Polygon])
          case Type.Polyline =>
            toPolyline(arcGeometry.asInstanceOf[geometry.Polyline])
          case Type.Line =>
            toLine(arcGeometry.asInstanceOf[geometry.Line])
          case Type.Point =>
            toPoint(arcGeometry.asInstanceOf[geometry.Point])
          case Type.MultiPoint =>
            toMultiPoint(arcGeometry.asInstanceOf[geometry.MultiPoint])
          case Type.Unknown =>
            null
        }
      }

    if (jtsGeom == null)
      gf.createEmpty(2)
    else
      jtsGeom
  }

  /**
   * Rebuilds JTS polygons from Esri paths, assuming each exterior ring is followed by its holes as
   * toArcGeometry writes them. Each hole attaches to the most recent exterior ring. One exterior
   * ring gives a Polygon; more give a MultiPolygon.
   */
  def toPolygon(arcPolygon: geometry.Polygon): Geometry = {
    val lineCount = arcPolygon.getPathCount
    if (lineCount == 0)
      gf.createEmpty(2)
    //ring分组
    val linearRings =
      new Array[(LinearRing, java.util.List[LinearRing])](
        arcPolygon.getExteriorRingCount)
    var currentPolygonIndex = -1
    for (index <- 0 until lineCount) {
      val start = arcPolygon.getPathStart(index)
      val end = arcPolygon.getPathEnd(index)
      var index2 = start
      // One slot larger than the path's point count: the loop fills end - start points, and the
      // extra last slot gets a copy of the first point to close the ring. For example, a square
      // path of 4 points becomes 5 coordinates.
      val coordinates = new Array[Coordinate](end - start + 1)
      while (index2 < end) {
        val arcPoint = arcPolygon.getPoint(index2)
        coordinates(index2 - start) =
          new Coordinate(arcPoint.getX, arcPoint.getY)
        index2 += 1
      }

      //如果不闭合，则强制闭合
      coordinates(coordinates.length - 1) =
        new Coordinate(coordinates.head.getX, coordinates.head.getY)
      val linearRing = gf.createLinearRing(coordinates)
      if (arcPolygon.isExteriorRing(index)) {
        currentPolygonIndex += 1
        // The counter starts at -1, so the first exterior ring lands in slot 0 and every later
        // exterior ring opens the next slot.
        linearRings(currentPolygonIndex) =
          (linearRing, new java.util.ArrayList[LinearRing]())
      } else {
        linearRings(currentPolygonIndex)._2.add(linearRing)
      }
    }

    if (linearRings.length == 1)
      gf.createPolygon(
        linearRings.head._1,
        linearRings.head._2.toArray(
          new Array[LinearRing](linearRings.head._2.size())))
    else {
      val polygons = new Array[Polygon](linearRings.length)
      for (i <- linearRings.indices) {
        polygons(i) =
          gf.createPolygon(
            linearRings(i)._1,
            linearRings(i)._2.toArray(new Array[LinearRing](linearRings(i)._2.size())))
      }
      gf.createMultiPolygon(polygons)
    }
  }

  /**
   * Each Esri path becomes one LineString, and the result is a MultiLineString even when there is
   * a single path.
   */
  def toPolyline(arcPolyline: geometry.Polyline): Geometry = {
    val pathCount = arcPolyline.getPathCount
    if (pathCount == 0)
      gf.createEmpty(1)

    val lineStrings = new Array[LineString](pathCount)
    for (index <- 0 until pathCount) {
      val start = arcPolyline.getPathStart(index)
      val end = arcPolyline.getPathEnd(index)
      var index2 = start
      val coordinates = new Array[Coordinate](end - start)
      while (index2 < end) {
        val arcPoint = arcPolyline.getPoint(index2)
        coordinates(index2 - start) =
          new Coordinate(arcPoint.getX, arcPoint.getY)
        index2 += 1
      }
      lineStrings(index) = gf.createLineString(coordinates)
    }

    gf.createMultiLineString(lineStrings)
  }

  def toLine(arcLine: geometry.Line): LineString = {
    val startPoint = new Coordinate(arcLine.getStartX, arcLine.getStartY)
    val endPoint = new Coordinate(arcLine.getEndX, arcLine.getEndY)
    gf.createLineString(Array(startPoint, endPoint))
  }

  def toPoint(arcPoint: geometry.Point): org.locationtech.jts.geom.Point =
    gf.createPoint(new Coordinate(arcPoint.getX, arcPoint.getY))

  def toMultiPoint(
                    arcMultiPoint: geometry.MultiPoint): org.locationtech.jts.geom.MultiPoint = {
    val pointCount = arcMultiPoint.getPointCount
    val points = new ArrayBuffer[org.locationtech.jts.geom.Point]
    for (index <- 0 until pointCount) {
      val arcPoint = arcMultiPoint.getPoint(index)
      val point =
        gf.createPoint(new Coordinate(arcPoint.getX, arcPoint.getY))
      points.append(point)
    }

    gf.createMultiPoint(points.toArray)
  }

  /**
   * Maps OverlayNG op codes onto Esri operators and returns only the first geometry from the
   * output cursor. Any other code throws a MatchError.
   */
  def overlayByArcOp(cursor1: GeometryCursor, cursor2: GeometryCursor,
                     sr: SpatialReference, opCode: Int): geometry.Geometry = {
    opCode match {
      case OverlayNG.INTERSECTION =>
        val operatorIntersection =
          PROJ_Env.getOperator(Operator.Type.Intersection).asInstanceOf[OperatorIntersection]
        val outputGeoms = operatorIntersection.execute(cursor1, cursor2, sr, null)
        outputGeoms.next()
      case OverlayNG.DIFFERENCE =>
        val operatorDifference =
          PROJ_Env.getOperator(Operator.Type.Difference).asInstanceOf[OperatorDifference]
        val outputGeoms = operatorDifference.execute(cursor1, cursor2, sr, null)
        outputGeoms.next()
      case OverlayNG.UNION =>
        val operatorUnion = PROJ_Env.getOperator(Operator.Type.Union).asInstanceOf[OperatorUnion]
        // The union operator takes a single cursor of inputs, so the first geometry is pulled from
        // each cursor and the two are placed in a new cursor.
        val cursors = new SimpleGeometryCursor(Array(cursor1.next(), cursor2.next()))
        val outputGeoms = operatorUnion.execute(cursors, sr, null)
        outputGeoms.next()
    }
  }

  /**
   * An empty input becomes an empty Esri polygon. Otherwise the parts of a Polygon or MultiPolygon
   * are flattened into one list and written as rings of a single Esri polygon.
   */
  def toArcGeometry(polygonal: Polygonal): geometry.Polygon = {
    if (polygonal.asInstanceOf[Geometry].isEmpty)
      new geometry.Polygon
    else {
      val polygons = new ArrayBuffer[Polygon]
      polygonal match {
        case polygon: Polygon =>
          polygons.append(polygon)
        case polygon: MultiPolygon =>
          for (index <- 0 until polygon.getNumGeometries) {
            val polygon2 = polygon.getGeometryN(index).asInstanceOf[Polygon]
            polygons.append(polygon2)
          }
      }

      toArcGeometry(polygons)
    }
  }

  /**
   * 多polygon转arcgeometry
   * 这里必须各个子polygon外环在前面，内环在后面输出
   */
  def toArcGeometry(polygons: Seq[Polygon]): geometry.Polygon = {
    val arcPolygon = new geometry.Polygon

    //外环集合
    for (polygonIndex <- polygons.indices) {
      val polygon = polygons(polygonIndex)
      val exteriorRing = polygon.getExteriorRing
      addCoordinateSequence(exteriorRing.getCoordinateSequence, arcPolygon)
      //内环集合
      val numInteriorRing = polygon.getNumInteriorRing
      for (index <- 0 until numInteriorRing) {
        val linearRing = polygon.getInteriorRingN(index)
        addCoordinateSequence(linearRing.getCoordinateSequence, arcPolygon)
      }
    }
    arcPolygon
  }

  /**
   * Expects a closed JTS ring whose last point repeats the first. For example, a 5-coordinate
   * square starts the path at point 0, calls lineTo for points 1 to 3, and closePathWithLine adds
   * the segment back to point 0.
   */
  def addCoordinateSequence(cs: CoordinateSequence,
                            arcPolygon: geometry.Polygon): Unit = {
    arcPolygon.startPath(cs.getX(0), cs.getY(0))
    //终点与起点重复，不再添加，由closePathWithLine闭合
    for (index <- 1 until cs.size() - 1) {
      val coordinate = cs.getCoordinate(index)
      arcPolygon.lineTo(coordinate.x, coordinate.y)
    }
    arcPolygon.closePathWithLine()

  }
}
