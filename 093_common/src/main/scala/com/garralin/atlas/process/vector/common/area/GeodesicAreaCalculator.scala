/*
 * Computes the area of polygonal JTS geometries on a reference ellipsoid, in the squared unit of
 * the ellipsoid axes. The companion object builds and caches one calculator per CRS, reading the
 * ellipsoid axes and, for a projected CRS, its false easting and central meridian. calcGeom breaks
 * a geometry down to rings, and each ring edge is turned into latitude and longitude in arcseconds
 * by computeXYGeo, either straight from degrees or by inverse projection through getB. calcEdge
 * turns each edge into one series term, and polygons take absolute ring sums because a sum's sign
 * follows the ring's winding.
 */
package com.garralin.atlas.process.vector.common.area

import com.garralin.atlas.common.cache.AtlasThreadSafeCache
import com.garralin.atlas.data.vector.common.crs.FIND_SRID
import org.geotools.referencing.operation.projection.MapProjection
import org.locationtech.jts.geom._
import org.opengis.referencing.crs.{CoordinateReferenceSystem, GeographicCRS, ProjectedCRS}

/**
 * eastDistance doubles as a mode flag: a negative value selects the geographic path in
 * computeXYGeo, and a positive one enables densification in calcEdge's caller. central is in
 * radians.
 */
class GeodesicAreaCalculator(aRadius: Double, bRadius: Double, paraC: Double, isProjectReserve4: Boolean, interpolationThan70Meters: Boolean, central: Double, eastDistance: Double) extends Serializable {

  //第一偏心率平方
  val paraE1: Double = 1 - Math.pow(bRadius,2) / Math.pow(aRadius,2)
  //第二偏心率平方
  val paraE2: Double = Math.pow(aRadius,2) / Math.pow(bRadius,2) - 1
  val paraAF: Double = 1 - (bRadius / aRadius)

  /**
   * paramA to paramE are the coefficients of the ellipsoidal strip-area series, each a power
   * series in paraE1 cut off at the fourth power. calcEdge pairs them with the odd multiples 1, 3,
   * 5, 7 and 9 of the half-differences and means, with alternating signs.
   */
  val paramA: Double = 1.0 + 0.5 * paraE1 + 0.375 * paraE1 * paraE1 + 0.3125 * paraE1 * paraE1 * paraE1 + 0.2734375 * paraE1 * paraE1 * paraE1 * paraE1
  val paramABig = BigDecimal(paramA)
  val paramB: Double = 0.16666666666666666667 * paraE1 + 0.18750000000000000000 * paraE1 * paraE1 + 0.18750000000000000000 * paraE1 * paraE1 * paraE1 + 0.18229166666666666667 * paraE1 * paraE1 * paraE1 * paraE1
  val paramBBig = BigDecimal(paramB)
  val paramC: Double = 0.03750000000000000000 * paraE1 * paraE1 + 0.06250000000000000000 * paraE1 * paraE1 * paraE1 + 0.07812500000000000000 * paraE1 * paraE1 * paraE1 * paraE1
  val paramCBig = BigDecimal(paramC)
  val paramD: Double = 0.00892857142857142857 * paraE1 * paraE1 * paraE1 + 0.01953125000000000000 * paraE1 * paraE1 * paraE1 * paraE1
  val paramDBig = BigDecimal(paramD)
  val paramE: Double = 0.00217013888888888889 * paraE1 * paraE1 * paraE1 * paraE1
  val paramEBig = BigDecimal(paramE)

  private val E4 = Math.pow(10,4)
  private val E6 = Math.pow(10,6)
  /**
   * These round to 4 or 6 decimal places, e.g. round4(1.23456) = 1.2346.
   */
  private val round4: Double => Double = d => Math.round(d * E4) / E4
  private val round6: Double => Double = d => Math.round(d * E6) / E6

  /**
   * Returns 0 for null, empty or non-areal input such as points and lines. Collections recurse
   * through calcGeom, so nested collections are summed too.
   */
  def calcGeom(geometry:Geometry):Double ={
    if(geometry == null || geometry.isEmpty)
      return 0

    geometry.getGeometryType match {
      case "Polygon" => calculatePolygon(geometry)
      case "MultiPolygon" => calculateMultiPolygon(geometry)
      case "GeometryCollection" => calculateGeometryCollection(geometry)
      case _ => 0
    }
  }

  private def calculatePolygon(geom: Geometry): Double = {
    val geomPoly = geom.asInstanceOf[Polygon]
    val exterRing = geomPoly.getExteriorRing
    if (exterRing == null || exterRing.isEmpty)
      return 0

    // The exterior and hole sums are made positive separately, so the result does not depend on
    // winding. For example, an exterior of 100 and holes of 30 give 70.
    var area = math.abs(calcEllipseArea(exterRing))
    var holesArea = 0.0
    val nCount = geomPoly.getNumInteriorRing
    for (i <- 0 until nCount) {
      val g = geomPoly.getInteriorRingN(i)
      holesArea += math.abs(calcEllipseArea(g))
    }

    area = math.abs(area - holesArea)

    area
  }

  private def calculateMultiPolygon(geom: Geometry): Double = {
    var area = 0.0
    val geomMultiPoly = geom.asInstanceOf[MultiPolygon]
    val numGeoms = geomMultiPoly.getNumGeometries
    for (i <- 0 until numGeoms) {
      val g = geomMultiPoly.getGeometryN(i)
      area += calculatePolygon(g)
    }
    area
  }

  private def calculateGeometryCollection(geom:Geometry): Double = {
    var area = 0.0
    val geomCollection = geom.asInstanceOf[GeometryCollection]
    val numGeoms = geomCollection.getNumGeometries
    for (i <- 0 until numGeoms) {
      area += calcGeom(geomCollection.getGeometryN(i))
    }
    area
  }


  /**
   * Sums one signed term per consecutive coordinate pair. A closed ring repeats its first point at
   * the end, so the last pair closes it. A ring with fewer than two points gives an empty range
   * and 0.
   */
  private def calcEllipseArea(geom: LineString): Double = {
    var areaSum = 0.0
    val points = geom.getCoordinates
    val nCount = points.length

    for (i <- 0 to (nCount - 2)) {
      val firstCoord = points(i)
      val secondCoord = points(i + 1)

      var coordinates: Array[Coordinate] = Array(firstCoord, secondCoord)
      // Densification runs only on the projected path with a positive false easting, where
      // coordinates are planar and the length is in map units. An edge of 150 gives
      // interpolationCount 2 and steps of 50, so the sub-edges are start, +50, +100 and end.
      if (interpolationThan70Meters && eastDistance > 0) {
        val maxLen = 70
        val lineLength = math.sqrt(math.pow(secondCoord.x - firstCoord.x,2) + math.pow(secondCoord.y - firstCoord.y,2))
        if (lineLength > maxLen) {
          val interpolationCount = (lineLength / maxLen).toInt
          val xCell = (secondCoord.x - firstCoord.x) / (interpolationCount + 1)
          val yCell = (secondCoord.y - firstCoord.y) / (interpolationCount + 1)
          coordinates = new Array[Coordinate](interpolationCount + 2)
          coordinates(0) = firstCoord
          coordinates(coordinates.length - 1) = secondCoord
          for (index <- 0 until interpolationCount) {
            val coordth = index + 1
            coordinates(coordth) = new Coordinate(xCell * coordth + firstCoord.x, yCell * coordth + firstCoord.y)
          }
        }
      }

      for (index <- 0 until coordinates.length - 1) {
        areaSum += calcEdge(coordinates(index), coordinates(index + 1))
      }
    }

    areaSum
  }

  private def calcEdge(firstCoordinate: Coordinate, secondCoordinate: Coordinate): Double = {
    //计算每条边的面积
    var BL = computeXYGeo(firstCoordinate.y, firstCoordinate.x)
    var BL1 = computeXYGeo(secondCoordinate.y, secondCoordinate.x)
    // Both paths of computeXYGeo return arcseconds, and dividing by RAD brings them back to
    // radians for the trigonometry.
    val B = BL(0) / GeodesicAreaCalculator.RAD //纬度值
    val L = BL(1) / GeodesicAreaCalculator.RAD //经度值
    val B1 = BL1(0) / GeodesicAreaCalculator.RAD
    val L1 = BL1(1) / GeodesicAreaCalculator.RAD
    val itemValue = new Array[Double](5) //分段计算值
    val bDifference: Double = (B1 - B) / 2.0
    val bSum: Double = (B1 + B) / 2.0
    // This is the mean longitude of the two ends. Each edge adds the signed area between itself
    // and longitude zero, and over a closed ring these strips cancel down to the enclosed area.
    val lMean: Double = (L1 + L) / 2.0
    // This is the common factor 2·b²·lMean that multiplies every series term.
    val radDiffVal: Double = bRadius * lMean * bRadius * 2 //公因式
    val cosVal: Double = math.cos(bSum)
    val sinVal: Double = math.sin(bDifference)

    itemValue(0) = radDiffVal * paramA * cosVal * sinVal
    itemValue(1) = radDiffVal * paramB * math.sin(bDifference * 3.0) * math.cos(bSum * 3.0)
    itemValue(2) = radDiffVal * paramC * math.sin(bDifference * 5.0) * math.cos(bSum * 5.0)
    itemValue(3) = radDiffVal * paramD * math.sin(bDifference * 7.0) * math.cos(bSum * 7.0)
    itemValue(4) = radDiffVal * paramE * math.sin(bDifference * 9.0) * math.cos(bSum * 9.0)

    val areaVal = itemValue(0) - itemValue(1) + itemValue(2) - itemValue(3) + itemValue(4) //计算各边面积累加
    areaVal
  }

  /**
   * On the geographic path, degrees become arcseconds rounded to six decimals, so 30.5 becomes
   * 109800.0. On the projected path, the false easting is removed from the easting first. The
   * northing then feeds a series in the CGCS2000 constants whose result bf is the base latitude
   * for getB.
   */
  private def computeXYGeo(x: Double, y: Double): Array[Double] = {
    if (eastDistance < 0) {
      //地理坐标系面积计算
      //坐标转为秒
      val b = x * 3600.0
      val l = y * 3600.0
      val B = round6(b)
      val L = round6(l)
      Array(B,L)
    } else {
      var (xRound, yRound) = (x,y)
      // Rounding the input to four decimals makes the result independent of sub-0.1-millimetre
      // noise in the coordinates.
      if (isProjectReserve4) {
        xRound = round4(xRound)
        yRound = round4(yRound)
      }
      val y1 = yRound - eastDistance
      val e = GeodesicAreaCalculator.CGCS2000.k0 * xRound
      val se = math.sin(e)
      val bf = e + math.cos(e) * (GeodesicAreaCalculator.CGCS2000.k1 * se - GeodesicAreaCalculator.CGCS2000.k2 * se * se * se + GeodesicAreaCalculator.CGCS2000.k3 * se * se * se * se * se - GeodesicAreaCalculator.CGCS2000.k4 * se * se * se * se * se * se * se)
      val coords = getB(y1, bf)
      coords.map(round6)
    }
  }

  /**
   * 等量代换后，利用勒让德级数求得的高斯平面坐标x值、y值来反算出对应的椭球面大地坐标B,L
   *
   * @return 相应的椭球面大地坐标B(纬度),L(经度)，单位为秒
   */
  private def getB(y1: Double, bf: Double) = {
    // n1 is the second eccentricity squared times cos²(bf), and N is the radius of curvature built
    // from paraC = a²/b. yn scales the reduced easting by N before the series are evaluated.
    val t: Double = Math.tan(bf)
    val n1: Double = Math.cos(bf) * paraE2 * Math.cos(bf)
    val v: Double = Math.sqrt(n1 + 1)
    val N: Double = paraC / v

    var B: Double = 0.0
    var L: Double = 0.0
    var yn: Double = y1 / N
    var vt: Double = v * t * v
    val t2: Double = t * t

    B = bf - yn * vt * yn / 2.0 + (5.0 + (3.0 * t2) + n1 - (9.0 * n1 * t2)) * yn * vt * yn * yn * yn / 24.0 -
      (61.0 + (90.0 * t2) + (45.0 * t2 * t2)) * yn * vt * yn * yn * yn * yn * yn / 720.0
    B = transArcToSecond(B)
    val cbf: Double = 1.0 / Math.cos(bf)

    // central is already in radians, so it is added before the conversion to seconds.
    L = cbf * yn - (1.0 + (2.0 * t2) + n1) * cbf * yn * yn * yn / 6.0 + (5.0 + (28.0 * t2) + (24.0 * t2 * t2) + (6.0 * n1)
      + (8.0 * n1 * t2)) * cbf * yn * yn * yn * yn * yn / 120.0 + (central)
    L = transArcToSecond(L)

    Array(B,L)
  }

  private def transDegreeToArc(degree: Double): Double = degree * GeodesicAreaCalculator.DEGREE_TO_ARC

  private def transArcToSecond(arc: Double): Double = arc * GeodesicAreaCalculator.RAD

}

object GeodesicAreaCalculator {

  /**
   * Multiplying by RAD in transArcToSecond and dividing by it in calcEdge form an exact round trip
   * between radians and arcseconds.
   */
  private val RAD = 206264.8062471
  private val DEGREE_TO_ARC = Math.PI / 180

  /**
   * Keyed by CRS, so each distinct CRS builds its calculator once and all later calls share it.
   */
  val calculatorCache = new AtlasThreadSafeCache[CoordinateReferenceSystem,GeodesicAreaCalculator]()

  def getCalculator(crs: CoordinateReferenceSystem):GeodesicAreaCalculator = {
    calculatorCache(crs,_ => {
      // eastDistance stays -1 for a geographic CRS, which selects the arcsecond path in
      // computeXYGeo.
      var (gCRS, eastDistance, central) = (null: GeographicCRS, -1.0, 0.0)
      // A CRS that is neither projected nor geographic is not matched and raises a MatchError.
      crs match {
        case crs: ProjectedCRS =>
          gCRS = crs.getBaseCRS
          // 投影转换检查椭球是否为cgcs2000
          val epsgCode = FIND_SRID(gCRS)
          // A projected CRS whose base CRS does not resolve to 4490 is rejected with an exception
          // before any calculator is cached.
          if (epsgCode != 4490) {
            // 仅支持cgcs2000
            throw new RuntimeException("不支持非cgcs2000的投影坐标系进行坐标反算")
          }
          // The conversion's transform must be a GeoTools MapProjection, or the cast fails. The
          // central meridian is read in degrees and stored in radians.
          val parameterValue = crs.getConversionFromBase.getMathTransform.asInstanceOf[MapProjection].getParameterValues
          // 东偏距false_easting 中央子午线central_meridian
          eastDistance = parameterValue.parameter("false_easting").doubleValue()
          central = parameterValue.parameter("central_meridian").doubleValue() * DEGREE_TO_ARC
        case gcrs: GeographicCRS =>
          gCRS = gcrs
      }

      val ellipsoid = gCRS.getDatum.getEllipsoid
      val aRadius = ellipsoid.getSemiMajorAxis
      // require throws IllegalArgumentException when the ellipsoid yields NaN for an axis.
      require(!aRadius.isNaN, "无法获取椭球长轴半径")

      val bRadius = ellipsoid.getSemiMinorAxis
      require(!bRadius.isNaN, "无法获取椭球短轴半径")

      val paraC = Math.pow(aRadius, 2) / bRadius
      //目前仅支持cgcs2000
      new GeodesicAreaCalculator(aRadius, bRadius, paraC, isProjectReserve4 = true, interpolationThan70Meters = true, central = central, eastDistance = eastDistance)
    })
  }

  /**
   * Looks up or builds the calculator for crs, then measures the geometry with it.
   */
  def calculate(geometry: Geometry, crs: CoordinateReferenceSystem): Double = {
    getCalculator(crs).calcGeom(geometry)
  }

  /**
   * These constants feed only the projected path of computeXYGeo, which turns the northing into
   * bf.
   */
  object CGCS2000 {
    val k0: Double = 1.57048761144159E-07
    val k1: Double = 0.00505250178820567
    val k2: Double = 2.98472900956587E-05
    val k3: Double = 2.41626669230084E-07
    val k4: Double = 2.22241238938534E-09
  }

}
