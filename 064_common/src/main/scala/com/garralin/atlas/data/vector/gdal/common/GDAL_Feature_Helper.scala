/*
 * Copies one SimpleFeature into an OGR Feature. The values are first mapped to the target
 * structure by the given transform. The geometry slot is then written as an OGR geometry built
 * from WKB, and every other mapped slot goes through a setter that matches its type. Any exception
 * is logged and returned as false, which leaves the caller to decide how to fail.
 */
package com.garralin.atlas.data.vector.gdal.common

import java.util.{Calendar, Date}

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import org.apache.commons.codec.binary.Hex
import org.gdal.ogr.{Feature, ogr}
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.WKBWriter
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

object GDAL_Feature_Helper extends LazyLogging {

  /**
   * 把要素(按 transform 转为目标结构后)写入 OGR 要素
   *
   * @param fieldIndexMap 目标结构属性序号 -> OGR 字段序号(-1 表示不写)
   * @param clzMap        目标结构属性类型
   * @return 转换失败时返回 false
   */
  def createGFeature(ogrFeature: Feature,
                     sf: SimpleFeature,
                     fieldIndexMap: Array[Int],
                     clzMap: Array[Class[_]],
                     transform: Transform,
                     geomIndex: Int,
                     forcePolygon: Boolean,
                     forceMultiPolygon: Boolean,
                     forceMultiLineString: Boolean): Boolean = {
    try {
      val values = transform.eval(sf.getAttributes.asScala)
      for (i <- values.indices) {
        val value = values(i)
        if (i == geomIndex) {
          if (value != null) {
            val geometry = value.asInstanceOf[Geometry]
            // WKBWriter(2) writes only X and Y, so any Z is dropped before OGR sees the geometry.
            var ogrGeometry = ogr.CreateGeometryFromWkb(new WKBWriter(2).write(geometry))
            // WriteParams sets at most one force flag, because each flag compares the geometry
            // class with a different class.
            if (forcePolygon) ogrGeometry = ogr.ForceToPolygon(ogrGeometry)
            if (forceMultiPolygon) ogrGeometry = ogr.ForceToMultiPolygon(ogrGeometry)
            if (forceMultiLineString) ogrGeometry = ogr.ForceToMultiLineString(ogrGeometry)
            // SetGeometryDirectly gives ownership of the geometry to the feature, so it is not
            // freed here.
            ogrFeature.SetGeometryDirectly(ogrGeometry)
          }
        } else if (i < fieldIndexMap.length && fieldIndexMap(i) >= 0) {
          val index = fieldIndexMap(i)
          if (value == null) ogrFeature.SetFieldNull(index)
          else value match {
            case v: java.lang.Integer => ogrFeature.SetField(index, v.intValue())
            case v: java.lang.Short => ogrFeature.SetField(index, v.intValue())
            case v: java.lang.Byte => ogrFeature.SetField(index, v.intValue())
            case v: java.lang.Long => ogrFeature.SetFieldInteger64(index, v.longValue())
            case v: java.lang.Boolean => ogrFeature.SetField(index, if (v) 1 else 0)
            // Integer, Short, Byte and Long are matched above, so only other Number types reach
            // this double setter.
            case v: java.lang.Number => ogrFeature.SetField(index, v.doubleValue())
            case v: Date =>
              val calendar = Calendar.getInstance()
              calendar.setTime(v)
              // Calendar months start at 0, hence the + 1. Milliseconds become a fraction of a
              // second, e.g. 12 s and 500 ms give 12.5, and the last argument is the time zone
              // flag.
              ogrFeature.SetField(index, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f, 0)
            case v: Array[Byte] => ogrFeature.SetFieldBinaryFromHexString(index, Hex.encodeHexString(v))
            case v => ogrFeature.SetField(index, v.toString)
          }
        }
      }
      true
    } catch {
      case e: Exception =>
        logger.error(s"要素${sf.getID}转换失败:${e.getMessage}")
        false
    }
  }
}
