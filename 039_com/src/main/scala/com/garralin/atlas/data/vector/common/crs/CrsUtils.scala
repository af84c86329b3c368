/*
 * Utilities for coordinate reference systems: deciding whether two CRSs match, turning metre
 * distances, areas and degrees into rough lengths in a CRS's own units, and picking geometry
 * precision models. Geodetic calculators and encode boundaries are built once per CRS and kept in
 * caches keyed by the CRS. The encode boundary path reloads EPSG definitions by SRID, then reads a
 * geographic domain of validity or, for a MapProjection, the projection parameters via
 * getParameterValue. Tolerances and densification distance come from system properties read on
 * each call.
 */
package com.garralin.atlas.data.vector.common.crs

import java.util.Locale

import com.garralin.atlas.common.cache.{AtlasCache, AtlasThreadSafeCache}
import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NotEqualException, NotSupportException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{CollectionUtils, UnitsUtils}
import org.apache.commons.collections4.IterableUtils
import org.geotools.geometry.jts.JTS
import org.geotools.referencing.operation.projection.MapProjection
import org.geotools.referencing.operation.projection.MapProjection.AbstractProvider
import org.geotools.referencing.{CRS, GeodeticCalculator}
import org.locationtech.jts.geom.{Coordinate, Envelope, PrecisionModel}
import org.opengis.metadata.extent.{BoundingPolygon, GeographicBoundingBox}
import org.opengis.parameter.{ParameterDescriptor, ParameterNotFoundException}
import org.opengis.referencing.crs._

import scala.collection.JavaConverters._

object CrsUtils extends LazyLogging {

  /**
   * Calculators are keyed by the CRS passed in, so a projected CRS and its base geographic CRS
   * each get their own entry.
   */
  private var geodeticCalculatorCache = AtlasThreadSafeCache[CoordinateReferenceSystem, GeodeticCalculator]()

  /**
   * System property holding the result tolerance in metres, read by getResultPrecisionModel.
   */
  val RESULT_PRECISION_METER = "atlas.data.vector.precision.meter"
  val DENSIFICATION_DISTANCE_METER = "atlas.data.vector.common.crs.densification.distance.meter"

  /**
   * 赤道长度，米
   */
  val EARTH_CIRCUMFERENCE: Double = 4e7

  /**
   * 默认编码边界
   */
  val STANDARD_ENCODE_BOUNDARY = new Envelope(-180, 180, -180, 180)

  /**
   * 自定义坐标系编码边界缓存
   */
  private val ENCODE_BOUNDARY_CACHE = AtlasCache[CoordinateReferenceSystem, Envelope]()

  /**
   * 1度=111111.11米，大致估算
   */
  val DEGREE_METER: Double = EARTH_CIRCUMFERENCE / 360

  /**
   * 比较两个坐标系是否相等
   *
   * 1 优先比较srid
   *
   * 2 然后比较name
   *
   * @param crs1 待比较坐标系
   * @param crs2 待比较坐标系
   * @return
   */
  def compareCrs(crs1: CoordinateReferenceSystem, crs2: CoordinateReferenceSystem): Boolean = {
    // 比较元数据，但忽略坐标系名字等元数据
    if (CRS.equalsIgnoreMetadata(crs1, crs2)) {
      true
    }
    else {
      // FIND_SRID returns -1 when no SRID is known; only when both sides have one is the numeric
      // SRID decisive.
      val srid1 = FIND_SRID(crs1)
      val srid2 = FIND_SRID(crs2)
      if (srid1 != -1 && srid2 != -1) {
        srid1 == srid2
      }
      else {
        // 有时会出现一个srid正常，一个srid为-1的情况。这时比较名字
        crs1.getName.getCode.replaceAll("_", "").equalsIgnoreCase(crs2.getName.getCode.replaceAll("_", ""))
      }
    }
  }

  /**
   * 验证坐标系
   */
  def verifyCRS(crs1: CoordinateReferenceSystem, crs2: CoordinateReferenceSystem): Unit = {
    if (!compareCrs(crs1, crs2)) {
      val msg = s"坐标系不相等!"
      throw NotEqualException(msg)
    }
  }

  /**
   * Returns null for null input or an unrecognised unit; input is trimmed and lower-cased with
   * Locale.US before being matched for equality against the UnitsUtils constants.
   */
  def getCrsTypeClass(units: String): Class[_] = {
    if (units == null) {
      null
    } else {
      units.trim.toLowerCase(Locale.US) match {
        case UnitsUtils.Cql_Units.`M` | UnitsUtils.Cql_Units.`KM` => classOf[ProjectedCRS]
        case UnitsUtils.Cql_Units.`DEGREE` | UnitsUtils.Cql_Units.`MINUTE` | UnitsUtils.Cql_Units.`SECOND` => classOf[GeographicCRS]
        case _ => null
      }
    }
  }

  def getDensificationDistanceMeter: Double = {
    // Parsed on every call, so a non-numeric property value throws NumberFormatException.
    AtlasSystemProperties.getProperty(DENSIFICATION_DISTANCE_METER).toDouble
  }

  /**
   * 根据米制距离，计算当前坐标系下的长度
   *
   * @param meter 米制距离
   * @param crs   目标坐标系
   * @return
   */
  def getCRSRoughDistancebyMeter(meter: Double, crs: CoordinateReferenceSystem): Double = {
    crs match {
      case _: ProjectedCRS => meter
      // Uses 0.000009 degrees per metre, so 1000 m becomes 0.009.
      case _: GeographicCRS => meter * 0.000009
      case _ =>
        throw NotSupportException(s"不支持当前坐标系:${crs.getClass.getSimpleName}")
    }
  }

  /**
   * 根据米制面积，计算当前坐标系下的面积
   *
   * @param sqMeter 米制面积
   * @param crs     目标坐标系
   * @return
   */
  def getCRSRoughDistanceBySqMeter(sqMeter: Double, crs: CoordinateReferenceSystem): Double = {
    crs match {
      case _: ProjectedCRS => sqMeter
      // The factor is 0.000009 squared, so 1,000,000 square metres becomes 8.1e-5.
      case _: GeographicCRS => sqMeter * 0.000000000081
      case _ =>
        throw NotSupportException(s"不支持当前坐标系:${crs.getClass.getSimpleName}")
    }
  }

  def getCRSRoughDistanceByDegree(degree: Double, crs: CoordinateReferenceSystem): Double = {
    crs match {
      // Uses DEGREE_METER (4e7 / 360, about 111111.11), so 0.5 degree becomes about 55555.56 m.
      case _: ProjectedCRS => degree * DEGREE_METER
      case _: GeographicCRS => degree
      case _ =>
        throw NotSupportException(s"不支持当前坐标系:${crs.getClass.getSimpleName}")
    }
  }

  def getGeodeticCalculator(crs: CoordinateReferenceSystem): GeodeticCalculator = {
    // The calculator is always built on a geographic CRS, the base CRS for projected inputs;
    // unsupported types throw inside the loader.
    geodeticCalculatorCache(crs, key => {
      val baseCRS = crs match {
        case p: ProjectedCRS => p.getBaseCRS
        case g: GeographicCRS => g
        case _ =>
          throw NotSupportException(s"不支持当前坐标系:${crs.getClass.getSimpleName}")
      }
      new GeodeticCalculator(baseCRS)
    })
  }

  /**
   * 获取统一的坐标系
   *
   * @param crsSeq 坐标系序列
   * @return 若坐标系序列都相同，则返回该坐标系；若序列中存在不相等的坐标系，返回None
   */
  def getUnifiedCRS(crsSeq: Seq[CoordinateReferenceSystem]): Option[CoordinateReferenceSystem] = {
    // An empty sequence gives None and a single element gives Some of it; every other element is
    // compared against the head only.
    if (CollectionUtils.nonEmpty(crsSeq)) {
      val crs = crsSeq.head
      if (crsSeq.drop(1).forall(c => compareCrs(crs, c))) {
        Some(crs)
      } else {
        None
      }
    }
    else {
      None
    }
  }

  def getPrecisionModel(crs: CoordinateReferenceSystem): PrecisionModel = {
    crs match {
      // A scale of 1e12 keeps 12 decimal places of degrees, and 1e6 keeps 6 decimal places of
      // projected units; any other CRS type throws a MatchError.
      case _: GeographicCRS => new PrecisionModel(Math.pow(10, 12))
      case _: ProjectedCRS => new PrecisionModel(Math.pow(10, 6))
    }
  }

  def getUnionRate: Double = {
    0.9
  }

  /**
   * 获取结果几何容差
   *
   * @param crs 目标坐标系
   * @return
   */
  def getResultPrecisionModel(crs: CoordinateReferenceSystem): PrecisionModel = {
    val meters = AtlasSystemProperties.getProperty(RESULT_PRECISION_METER).toDouble
    val tolerance = crs match {
      // Example: 0.001 m gives a projected tolerance of 0.001 and a scale of 1000, or a geographic
      // tolerance of 9e-9 and a scale of about 1.11e8.
      case _: GeographicCRS => meters * 0.000009
      case _: ProjectedCRS => meters
    }
    new PrecisionModel(1.0 / tolerance)
  }

  /**
   * 根据米制距离计算当前坐标系下的距离
   *
   * @param sourceCRS 目标坐标系
   * @param x         经度
   * @param y         纬度
   * @param meters    米制距离
   * @return
   */
  def getDistanceFromMeters(sourceCRS: CoordinateReferenceSystem, x: Double, y: Double, meters: Double): Double = {
    sourceCRS match {
      case _: ProjectedCRS => meters
      case g: GeographicCRS =>
        // The cached calculator is shared, so the start point and direction set here are state on
        // that shared instance, read back by getDestinationGeographicPoint.
        val geoCalc = getGeodeticCalculator(g)
        geoCalc.setStartingGeographicPoint(x, y)
        // 以正东方向为基准，顺时针夹角
        geoCalc.setDirection(90, meters)
        val destPoint2D = geoCalc.getDestinationGeographicPoint
        // The result is a planar distance in degrees between start and destination, so it grows
        // with latitude: near the equator 111 km gives about 1 degree.
        destPoint2D.distance(x, y)
    }
  }

  /**
   * 获取自定义投影的编码边界
   */
  def getEncodeBoundary(crs: CoordinateReferenceSystem): Envelope = {
    ENCODE_BOUNDARY_CACHE(crs, _ => {
      //预定义的EPSG坐标系
      var handleCRS = crs
      val srid = FIND_SRID(crs)
      // With a positive SRID the EPSG definition is loaded again, so its domain of validity is
      // used instead of the one on the passed-in object.
      if (FIND_SRID(crs) > 0) {
        handleCRS = GET_CRS_EPSG(srid)
      }
      var encodeBoundary: Envelope = null

      handleCRS match {
        case crs1: GeographicCRS =>
          val geographicExtent = if (crs1.getDomainOfValidity != null && crs1.getDomainOfValidity.getGeographicElements != null) {
            // Only the first geographic element of the domain of validity is used.
            IterableUtils.get(crs1.getDomainOfValidity.getGeographicElements, 0)
          } else {
            null
          }
          var e: Envelope = null
          geographicExtent match {
            case extent: GeographicBoundingBox =>
              val xMin = extent.getWestBoundLongitude
              val xMax = extent.getEastBoundLongitude
              val yMin = extent.getSouthBoundLatitude
              val yMax = extent.getNorthBoundLatitude
              e = new Envelope(xMin, xMax, yMin, yMax)
            case bpExtent: BoundingPolygon =>
              // Each polygon's envelope is merged by expanding the first one in place; an empty
              // polygon collection makes reduce throw.
              e = bpExtent.getPolygons.asScala.map(g => {
                val env = g.getEnvelope
                val lowerPosition = env.getLowerCorner
                val xMin = lowerPosition.getOrdinate(0)
                val yMin = lowerPosition.getOrdinate(1)

                val upperPosition = env.getUpperCorner
                val xMax = upperPosition.getOrdinate(0)
                val yMax = upperPosition.getOrdinate(1)

                new Envelope(xMin, xMax, yMin, yMax)
              }).reduce((e1, e2) => {
                e1.expandToInclude(e2)
                e1
              })
            case _ =>
          }

          if (e == null || STANDARD_ENCODE_BOUNDARY.contains(e)) {
            //若地理坐标系的valid域未定义或在全球范围内，则编码边界即为默认的编码边界
            encodeBoundary = STANDARD_ENCODE_BOUNDARY
          } else {
            //若地理坐标系的valid域不在全球范围内，因地理坐标系一般子午线为中心子午线，旋转180度
            encodeBoundary = new Envelope(e.centre().x - 180, e.centre().x + 180, e.centre().y - 180, e.centre().y + 180)
          }
        case projectedCRS: ProjectedCRS =>
          //目前仅考虑中心经线投影，即MapProjection
          val projection = projectedCRS.getConversionFromBase.getMathTransform
          // Projected CRSs whose conversion is not a MapProjection throw; a CRS that is neither
          // geographic nor projected fails the outer match with a MatchError.
          encodeBoundary = projection match {
            case mp: MapProjection =>
              getProjectionEnvelope(mp)
            case _ =>
              throw NotSupportException(s"不支持当前坐标转换类型!")
          }
      }
      encodeBoundary
    })
  }

  /**
   * 获取按照投影参数的投影范围
   */
  def getProjectionEnvelope(mapProjection: MapProjection): Envelope = {
    // Semi-major axis and central meridian are required, and so is latitude of centre or latitude
    // of origin; a missing one makes get throw NoSuchElementException.
    val semiMajor = getParameterValue(mapProjection, AbstractProvider.SEMI_MAJOR).get

    val longCenter = getParameterValue(mapProjection, AbstractProvider.CENTRAL_MERIDIAN).get
    //若获取不到latCenter, 使用latOrigin
    val latCenter = getParameterValue(mapProjection, AbstractProvider.LATITUDE_OF_CENTRE).getOrElse(getParameterValue(mapProjection, AbstractProvider.LATITUDE_OF_ORIGIN).get)
    // A missing scale factor falls back to the descriptor's default value.
    val scale = getParameterValue(mapProjection, AbstractProvider.SCALE_FACTOR).getOrElse(AbstractProvider.SCALE_FACTOR.getDefaultValue)

    //投影中心点坐标
    val projectCoordinate = JTS.transform(new Coordinate(longCenter, latCenter), null, mapProjection)

    // Half of the scaled equator length; with a = 6378137 and scale 1 this is ceil(20037508.34) =
    // 20037509.
    val halfL = Math.ceil(2 * Math.PI * semiMajor * scale / 2)

    // The result is a square of side 2 * halfL centred on the projected centre point.
    new Envelope(projectCoordinate.x - halfL, projectCoordinate.x + halfL, projectCoordinate.y - halfL, projectCoordinate.y + halfL)
  }

  private def getParameterValue[T](mapProjection: MapProjection, parameterDescriptor: ParameterDescriptor[T]): Option[T] = {
    val parameterValue = try {
      // Parameters are looked up by the descriptor's name code, and a ParameterNotFoundException
      // is turned into None.
      mapProjection.getParameterValues.parameter(parameterDescriptor.getName.getCode)
    } catch {
      case _: ParameterNotFoundException => null
    }
    if (parameterValue == null || parameterValue.getValue == null) {
      None
    } else {
      // The cast is unchecked because T is erased, so a value of the wrong type only fails where
      // it is later used.
      Some(parameterValue.getValue.asInstanceOf[T])
    }
  }
}
