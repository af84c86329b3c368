/*
 * Reads and writes spatial metadata as string entries in the GeoTools user-data maps of feature
 * types, geometry descriptors and attribute descriptors. The two key objects name the entries, and
 * the implicit classes add the setters and getters for them. Values are stored as strings and
 * parsed back on read with toLong, toInt or WKT, so a writer and a reader must use the same
 * format. The coordinate system is stored as an EPSG code, or as WKT when no code is found, and
 * getCRS reads these from the geometry descriptor's user data.
 */
package com.garralin.atlas.data.vector.common.feature

import java.util.{Map => jMap}

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.envelope.{BBoxUtils, RicheEnvelope}
import com.garralin.atlas.data.vector.common.feature.sft.ObjectType.{OptJson, UserDataListType, UserDataMapKeyType, UserDataMapValueType}
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.`type`.AttributeDescriptor
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.util.Try

package object sft {

  object spatialOpt {
    // 坐标参考系编码 EPSG
    val CRS_CORD = "atlas.sft.crs.epsg"
    // 坐标参考系 WKT
    val CRS_WKT = "atlas.sft.crs.wkt"
    // 空间范围
    val BBOX = "atlas.sft.bbox"
    // 时间
    val DefaultDtgField = "atlas.sft.default.date"

    // 检索范围
    val SELECT_RANGE = "atlas.select.range"
    // 查询范围
    val QUERY_RANGE = "atlas.query.range"
  }

  object commonOpt {
    // 要素个数
    val COUNT = "atlas.sft.count"
    // 几何维度
    val GEOMETRY_DIMENSION = "atlas.sft.geometry.dimension"
    val GEOMETRY_TYPE = "atlas.sft.geometry.type"
  }

  implicit class RichUserData(userdata: jMap[AnyRef, AnyRef]) extends LazyLogging{
    /**
     * Writes the EPSG code found by FIND_SRID. If that throws, it logs a warning and writes the
     * single-line WKT instead. Only one key is written per call, and an older entry under the
     * other key stays in place.
     */
    def setCRS(crs: CoordinateReferenceSystem): Unit = {
      import com.garralin.atlas.data.vector.common.crs.{FIND_SRID, RichCRS}
      try {
        userdata.put(spatialOpt.CRS_CORD, FIND_SRID(crs).toString)
      }catch {
        case t: Throwable =>
          logger.warn(s"未能发现当前坐标系epsg码:${crs.toLineWKT}")
          userdata.put(spatialOpt.CRS_WKT, crs.toLineWKT)
      }
    }

    /**
     * An empty envelope writes nothing, so any BBOX entry already in the map is kept.
     */
    def setBBox(envelope: Envelope): Unit = {
      if(BBoxUtils.nonEmpty(envelope))
        userdata.put(spatialOpt.BBOX, RicheEnvelope(envelope).toBBox)
    }

    /**
     * 移除要素userdata键值对
     * @param keys userdata keys
     */
    def rmKey(keys: Seq[String]): Unit ={
      // Keys that are absent are skipped, so a missing or repeated key does no harm.
      keys.indices.foreach(keyIndex=>{
        if(userdata.containsKey(keys(keyIndex))){
          userdata.remove(keys(keyIndex))
        }
      })
    }
  }

  implicit class RichSimpleFeatureType(sft: SimpleFeatureType) {
    /**
     * Tries four sources in order: the type's own CRS, then a positive EPSG code, then WKT, and
     * otherwise it throws NotFoundException. Only the geometry descriptor's user data is searched,
     * so setCRS must have been called on that map. For example, a stored code of "0" falls through
     * to the WKT lookup, and a non-numeric code makes toInt throw.
     */
    def getCRS: CoordinateReferenceSystem = {
      val crs = sft.getCoordinateReferenceSystem
      if(crs != null){
        crs
      }else {
        val userData = sft.getGeometryDescriptor.getUserData.asScala
        val epsgCodeOpt = userData
          .get(spatialOpt.CRS_CORD).map(_.asInstanceOf[String].toInt)
        if(epsgCodeOpt.isDefined && epsgCodeOpt.get > 0){
          import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
          GET_CRS_EPSG(epsgCodeOpt.get)
        }else{
          val crsWktOpt = userData.get(spatialOpt.CRS_WKT)
            .map(_.asInstanceOf[String])
          if(crsWktOpt.isDefined){
            import com.garralin.atlas.data.vector.common.crs.GET_CRS_WKT
            GET_CRS_WKT(crsWktOpt.get)
          }else{
            throw NotFoundException("获取坐标系失败!")
          }
        }
      }
    }

    /**
     * Returns null rather than None when the type has no geometry descriptor.
     */
    def getGeomField: String = {
      val gd = sft.getGeometryDescriptor
      if (gd == null) {
        null
      } else {
        gd.getLocalName
      }
    }

    def getDtgField: Option[String] = {
      // Takes the first attribute whose flag reads as true in any letter case. A flag value such
      // as "yes" makes toBoolean throw instead of being skipped.
      val dtgAdOption = sft.getAttributeDescriptors.asScala.find { ad =>
        ad.getUserData.containsKey(spatialOpt.DefaultDtgField) &&
          ad.getUserData.get(spatialOpt.DefaultDtgField).toString.toBoolean
      }
      dtgAdOption.map(_.getLocalName)
    }

    /**
     * Returns None when there is no geometry descriptor or no BBOX entry. The stored string is
     * parsed by BBoxUtils.fromString.
     */
    def getBBox: Option[Envelope] = {
      if(sft.getGeometryDescriptor != null) {
        val bboxObj = sft.getGeometryDescriptor.getUserData.get(spatialOpt.BBOX)
        if(bboxObj != null) {
          Some(BBoxUtils.fromString(bboxObj.asInstanceOf[String]))
        }else {
          None
        }
      }else {
        None
      }
    }

    def getCount: Option[Long] = {
      // The count is kept as a decimal string, so setCount(42) stores "42" and this returns
      // Some(42L).
      if(sft.getUserData.containsKey(commonOpt.COUNT)) {
        Some(sft.getUserData.get(commonOpt.COUNT).asInstanceOf[String].toLong)
      } else {
        None
      }
    }

    def setCount(count: Long): Unit = {
      sft.getUserData.put(commonOpt.COUNT, count.toString)
    }

    /**
     * The select range and the query range use separate keys, and each holds WKT text from
     * WktUtils.
     */
    def setRange(geometry: Geometry): Unit = {
      sft.getUserData.put(spatialOpt.SELECT_RANGE, WktUtils.write(geometry))
    }

    def getRange: Option[Geometry] = {
      if(sft.getUserData.containsKey(spatialOpt.SELECT_RANGE)) {
        Some(WktUtils.read(sft.getUserData.get(spatialOpt.SELECT_RANGE).asInstanceOf[String]))
      } else {
        None
      }
    }

    def getGeometryDimension: Option[Int] = {
      if(sft.getUserData.containsKey(commonOpt.GEOMETRY_DIMENSION)) {
        Some(sft.getUserData.get(commonOpt.GEOMETRY_DIMENSION).asInstanceOf[String].toInt)
      } else {
        None
      }
    }

    def setGeometryDimension(dimension: Int): Unit = {
      sft.getUserData.put(commonOpt.GEOMETRY_DIMENSION, dimension.toString)
    }

    /**
     * The byte is stored as its decimal text, so 3 becomes "3".
     */
    def setGeometryType(geoByte: Byte): Unit = {
      sft.getUserData.put(commonOpt.GEOMETRY_TYPE, geoByte.toString)
    }

    def setQueryRange(geometry: Geometry): Unit = {
      sft.getUserData.put(spatialOpt.QUERY_RANGE, WktUtils.write(geometry))
    }

    def getQueryRange: Option[Geometry] = {
      if(sft.getUserData.containsKey(spatialOpt.QUERY_RANGE)) {
        Some(WktUtils.read(sft.getUserData.get(spatialOpt.QUERY_RANGE).asInstanceOf[String]))
      } else {
        None
      }
    }
  }

  implicit class RichAttributeDescriptor(ad: AttributeDescriptor) {

    /**
     * Any case of "true" matches, such as "true" or "True". A missing key gives false.
     */
    def isJson: Boolean = ad.getUserData.containsKey(OptJson) &&
      "TRUE".equalsIgnoreCase(ad.getUserData.get(OptJson).toString)

    def isList: Boolean = ad.getUserData.containsKey(UserDataListType)

    /**
     * Returns null when the key is missing or the class cannot be loaded.
     */
    def getListType(): Class[_] = {
      tryClass(ad.getUserData.get(UserDataListType).asInstanceOf[String])
    }

    /**
     * Each class in the pair is resolved separately and may be null on its own.
     */
    def getMapTypes(): (Class[_], Class[_]) = {
      (tryClass(ad.getUserData.get(UserDataMapKeyType)), tryClass(ad.getUserData.get(UserDataMapValueType)))
    }
  }

  // 按类名加载类，失败时返回null
  private def tryClass(value: AnyRef): Class[_] = Try(Class.forName(value.asInstanceOf[String])).getOrElse(null)
}
