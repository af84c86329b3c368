/*
 * Adds helpers for JTS geometries: an implicit RichGeometry that sets the package-private envelope
 * field and memoises values in the geometry's user-data map, null or empty checks, conversion of a
 * buffer distance between CRS units, linearisation of curved GeoTools geometries, and a
 * degenerate-rectangle test. The distanceUnit overloads go from CRS level to geometry, then to
 * envelope corners, then to single points, and each returns a (smaller, larger) pair.
 * Linearisation reads its tolerance and threshold from system properties and passes them through
 * CrsUtils.getCRSRoughDistancebyMeter.
 */
package org.locationtech.jts.geom

import java.awt.geom.Point2D

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, GET_THRANSFORM}
import org.geotools.geometry.jts.{CurvePolygon, CurvedGeometry, JTS, MultiSurface}
import org.geotools.referencing.GeodeticCalculator
import org.opengis.referencing.crs.{CoordinateReferenceSystem, GeographicCRS, ProjectedCRS}
import org.opengis.referencing.operation.MathTransform

/**
 * 扩展Geometry功能，挂载在org.locationtech.jts.geom包下
 */
object GeometryUtils extends Serializable {

  //缓存Geometry中的数据时，key取值
  object RemainKey extends Serializable {
    /**
     * Boxed Integer keys so they can be used as AnyRef keys in the user-data map.
     */
    val AREA: Integer = 0
    val GEO_AREA: Integer = 1
  }

  /** * 添加隐式类，提供设置envelope字段及缓存用户数据的方法
   *
   * NOTE: 在Geometry中envelope字段为包内可见, 因此本对象放在org.locationtech.jts.geom包下直接访问此字段
   *
   * @param geometry
   */
  implicit class RichGeometry(geometry: Geometry) {

    /**
     * getEnvelopeInternal returns this field as it is, so the envelope must match the geometry's
     * coordinates.
     */
    def setEnvelope(envelope: Envelope): Unit = {
      geometry.envelope = envelope
    }

    private def putUserValue(key: AnyRef, value: AnyRef): Unit = {
      // User data that is not a map is replaced by a new HashMap, so any earlier non-map user data
      // is lost.
      if (geometry.getUserData == null || !geometry.getUserData.isInstanceOf[java.util.Map[AnyRef, AnyRef]]) {
        geometry.setUserData(new java.util.HashMap[AnyRef, AnyRef]())
      }
      geometry.getUserData.asInstanceOf[java.util.Map[AnyRef, AnyRef]].put(key, value)
    }

    /**
     * A stored null and a missing key both give null.
     */
    def getUserValue(key: AnyRef): AnyRef = {
      if (geometry.getUserData != null && geometry.getUserData.isInstanceOf[java.util.Map[AnyRef, AnyRef]]) {
        val userdata = geometry.getUserData.asInstanceOf[java.util.Map[AnyRef, AnyRef]]
        if (userdata.containsKey(key))
          userdata.get(key)
        else
          null
      }
      else {
        null
      }
    }

    /**
     * func runs only when the cached value is null, so a func that returns null runs again on
     * every call. Cached values are not cleared if the geometry changes later.
     */
    def computeIfNotExistUserdata(key: AnyRef, func: (Geometry) => AnyRef): AnyRef = {
      var value = getUserValue(key)
      if (value == null) {
        value = func(geometry)
        putUserValue(key, value)
      }
      value
    }

    /** *
     * 缓存面积值
     *
     * @return
     */
    def fastGetArea(): Double = {
      // The area is boxed to store it, and the cast back unboxes it.
      computeIfNotExistUserdata(RemainKey.AREA, (g: Geometry) => Double.box(g.getArea)).asInstanceOf[Double]
    }

    /** *
     * 缓存面积值
     *
     * @return
     */
    def fastGetGeoArea(func: (Geometry) => AnyRef): Double = {
      // Whichever func runs first is cached under GEO_AREA, and later funcs are ignored; func must
      // return a boxed double.
      computeIfNotExistUserdata(RemainKey.GEO_AREA, func).asInstanceOf[Double]
    }
  }

  def isEmpty(geometry: Geometry): Boolean = {
    // Null and empty geometries both count as empty.
    if (geometry == null || geometry.isEmpty) true
    else false
  }

  def nonEmpty(geometry: Geometry): Boolean = {
    !isEmpty(geometry)
  }

  /**
   * buffer距离转换
   *
   * @param geometry
   * @param tCrs
   * @param distance
   * @param dCrsType
   */
  def distanceUnit(geometry: Geometry, tCrs: CoordinateReferenceSystem,
                   distance: Double, dCrsType: Class[_]): (Double, Double) = {
    // With no target type, or when tCrs is already an instance of it, the value is returned
    // unchanged: a distance of 100 gives (100, 100).
    if (dCrsType == null || (dCrsType isAssignableFrom tCrs.getClass)) {
      (distance, distance)
    } else {
      dCrsType match {
        // A geographic target requires tCrs to be projected, for the cast and getBaseCRS. Any
        // other target uses a null transform.
        case t if t == classOf[GeographicCRS] =>
          val mathTransform = GET_THRANSFORM(tCrs,
            tCrs.asInstanceOf[ProjectedCRS].getBaseCRS)
          distanceUnit(geometry, distance, tCrs, mathTransform)
        case _ =>
          distanceUnit(geometry, distance, tCrs, null)
      }
    }
  }

  def distanceUnit(geom: Geometry, value: Double, crs: CoordinateReferenceSystem,
                   mathTransform: MathTransform): (Double, Double) = {
    // Points are measured directly. Other geometries are measured at their four envelope corners.
    geom match {
      case p: Point =>
        distanceUnit(p, value, CrsUtils.getGeodeticCalculator(crs), mathTransform)
      case _ =>
        distanceUnit(geom.getEnvelopeInternal, value, crs, geom.getFactory, mathTransform)
    }
  }

  private def distanceUnit(env: Envelope, value: Double, crs: CoordinateReferenceSystem,
                           gf: GeometryFactory, mathTransform: MathTransform): (Double, Double) = {
    // Keeps the smallest first value and the largest second value across all corners: corner
    // results (1,2) and (0.5,3) give (0.5,3).
    val distances = Seq(distanceUnit(gf.createPoint(new Coordinate(env.getMaxX, env.getMaxY)),
      value, crs, mathTransform),
      distanceUnit(gf.createPoint(new Coordinate(env.getMaxX, env.getMinY)),
        value, crs, mathTransform),
      distanceUnit(gf.createPoint(new Coordinate(env.getMinX, env.getMinY)),
        value, crs, mathTransform),
      distanceUnit(gf.createPoint(new Coordinate(env.getMinX, env.getMaxY)),
        value, crs, mathTransform)
    )
    (distances.minBy(_._1)._1, distances.maxBy(_._2)._2)
  }

  private def distanceUnit(point: Point, values: Double, calc: GeodeticCalculator,
                           mathTransform: MathTransform): (Double, Double) = {
    // A null transform treats values as geodesic travel distances and returns coordinate
    // distances. A transform treats values as coordinate offsets and returns geodesic distances.
    val (east, north) = mathTransform match {
      case null => directionalDegrees(point, values, calc)
      case mt => directionalMeters(point, values, calc, mt)
    }
    // Swapping ensures first ≤ second, so (3,2) becomes (2,3).
    if (east > north) {
      (north, east)
    } else {
      (east, north)
    }
  }

  private def directionalDegrees(point: Point,
                                 meters: Double,
                                 calc: GeodeticCalculator): (Double, Double) = {

    // Travels meters along the azimuth and returns the planar distance from the start point, in
    // the point's own coordinate units.
    def degrees(azimuth: Double): Double = {
      calc.setDirection(azimuth, meters)

      val dest2D: Point2D = calc.getDestinationGeographicPoint()
      point.distance(point.getFactory.createPoint(new Coordinate(dest2D.getX, dest2D.getY)))
    }

    calc.setStartingGeographicPoint(point.getX, point.getY)
    // The start point must be x = longitude and y = latitude. The result pairs the shorter
    // east/west result with the shorter north/south result.
    Math.min(degrees(90), degrees(-90)) -> Math.min(degrees(0), degrees(180))
  }

  /**
   * 1纬度约等于111km
   *
   * @param point
   * @param degress
   * @param calc
   * @param mathTransform
   * @return
   */
  private def directionalMeters(point: Point,
                                degress: Double,
                                calc: GeodeticCalculator,
                                mathTransform: MathTransform): (Double, Double) = {
    def distMeter(x: Double, y: Double): Double = {
      calc.setDestinationGeographicPoint(x, y)
      calc.getOrthodromicDistance
    }

    // The point is moved into the geographic CRS first, so the calculator starts from geographic
    // coordinates.
    val sourcePoint = JTS.transform(point, mathTransform).asInstanceOf[Point]
    calc.setStartingGeographicPoint(sourcePoint.getX, sourcePoint.getY)

    // Returns the shorter of the west/east offsets and the longer of the south/north offsets.
    Math.min(distMeter(sourcePoint.getX - degress, sourcePoint.getY),
      distMeter(sourcePoint.getX + degress, sourcePoint.getY)) ->
      Math.max(distMeter(sourcePoint.getX, sourcePoint.getY - degress),
        distMeter(sourcePoint.getX, sourcePoint.getY + degress))
  }

  val CURVED_TOLERANCE = "atlas.data.vector.geometry.curved.linearize.tolerance"
  val CURVED_THRESHOLD = "atlas.data.vector.geometry.curved.linearize.threshold"
  /**
   * Used when the tolerance property is unset, leaving linearisation at its coarsest.
   */
  val CURVED_TOLERANCE_DEFAULT = Double.MaxValue

  def getLinearizeIfHasCurved[T <: Geometry](geometry: Geometry, crs: CoordinateReferenceSystem): Geometry = {
    val tolerance = SystemProperty(CURVED_TOLERANCE).option.map(_.toDouble).map { tolerance =>
      CrsUtils.getCRSRoughDistancebyMeter(tolerance, crs)
    }.getOrElse(CURVED_TOLERANCE_DEFAULT)
    // The threshold property defaults to 1.0 before conversion.
    val threshold = CrsUtils.getCRSRoughDistancebyMeter(SystemProperty(CURVED_THRESHOLD).option.map(_.toDouble).getOrElse(1.0), crs)
    // Non-curved geometries are returned unchanged. MultiSurface and CurvePolygon use both
    // tolerance and threshold, while other curved types use only the tolerance.
    geometry match {
      case _geometry: CurvedGeometry[_] => {
        _geometry match {
          case multiSurface: MultiSurface => CurvedGeometryUtils.linearizeMultiSurface(multiSurface, tolerance, threshold)
          case polygon: CurvePolygon => CurvedGeometryUtils.linearizeCurvePolygon(polygon, tolerance, threshold)
          case geometry: CurvedGeometry[_] =>
            geometry.linearize(tolerance)
        }
      }
      case _ => geometry
    }
  }
  /**
   * 判断当前geometry是否为空矩形
   */
  def isEmptyEnvelope(geometry: Geometry) : Boolean = {
    // Empty geometries return true. A non-empty geometry returns true only if it is a 5-point
    // polygon whose every x and y is -1 or 0. For example, (0,0),(0,-1),(-1,-1),(-1,0),(0,0) gives
    // true, and any coordinate of 1 gives false.
    if(!geometry.isEmpty){
      geometry match {
        case polygon: Polygon =>
          if(polygon.getNumPoints == 5)
            polygon.getCoordinates.map{
              coordinate =>
                ( coordinate.x == -1  ||  coordinate.x == 0 ) &&
                ( coordinate.y == -1  ||  coordinate.y == 0)
            }.reduce((pre,beh) => pre && beh)
          else false
        case _ =>
          false
      }
    }else{
      true
    }
  }
}
