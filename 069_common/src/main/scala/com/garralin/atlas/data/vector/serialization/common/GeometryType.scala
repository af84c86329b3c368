/*
 * Maps shapefile type codes to a layer dimension and z/m flags. It also decodes a geometry type
 * byte plus z/m flags into a JTS class name. getGeometryZM returns the same bit layout that from
 * reads, so the result of one can be passed to the other.
 */
package com.garralin.atlas.data.vector.serialization.common

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.vector.serialization.esri.shapefile.ShpType

/**
 * 图层几何类型: shp文件头几何类型码的维度/zm拆解, 以及几何类型字节(低4位: 1点 2线 3面, 0x10位: 多部件)到几何类名
 */
object GeometryType {
  val UNDEFINED: Int = -1
  val NULL: Int = ShpType.NULL

  /**
   * 几何维度: 0 点, 1 线, 2 面, 其它 -1
   */
  def getGeometryDimension(shapeType: Int): Int = shapeType match {
    case ShpType.POINT | ShpType.POINTZ | ShpType.POINTM |
         ShpType.MULTIPOINT | ShpType.MULTIPOINTZ | ShpType.MULTIPOINTM => 0
    case ShpType.POLYLINE | ShpType.POLYLINEZ | ShpType.POLYLINEM => 1
    // MULTIPATCH counts as a surface (2) here, and getGeometryZM treats it as carrying z.
    case ShpType.POLYGON | ShpType.POLYGONZ | ShpType.POLYGONM | ShpType.MULTIPATCH => 2
    case _ => -1
  }

  /**
   * zm标记: 第1位 z, 第0位 m
   */
  def getGeometryZM(shapeType: Int): Int = shapeType match {
    case ShpType.POINTZ | ShpType.MULTIPOINTZ | ShpType.POLYLINEZ | ShpType.POLYGONZ | ShpType.MULTIPATCH => 2
    case ShpType.POINTM | ShpType.MULTIPOINTM | ShpType.POLYLINEM | ShpType.POLYGONM => 1
    case _ => 0
  }

  /**
   * 由几何类型字节和zm标记得到几何类型, toString 为 JTS 几何类名(如 MultiPolygon)
   */
  def from(rawByte: Byte, zm: Byte): GeometryClassType = {
    // Example: byte 0x13 has low bits 3 and the 0x10 bit set, so it gives MultiPolygon. Byte 0x01
    // gives Point. Low bits of 0 or above 3 throw. With zm 3, both hasZ and hasM are true.
    val baseName = rawByte & 0x0F match {
      case 1 => "Point"
      case 2 => "LineString"
      case 3 => "Polygon"
      case t => throw NotSupportException(s"不支持当前几何类型:$t")
    }
    GeometryClassType(if ((rawByte & 0x10) != 0) "Multi" + baseName else baseName, (zm & 2) != 0, (zm & 1) != 0)
  }

  case class GeometryClassType(name: String, hasZ: Boolean, hasM: Boolean) {
    override def toString: String = name
  }
}
