/*
 * Writes ESRI shapefile main (.shp) and index (.shx) output. writeHeaders scans every input once
 * to total the .shp byte length and extent and to fix one geometry type, then writes both 100-byte
 * headers. Each writeGeometry call emits a record header and content to the .shp and an
 * offset/length pair, in 16-bit words, to the .shx. writeGeometry must come after the headers,
 * since it takes each record's offset from the current .shp position.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import java.nio.ByteOrder

import com.garralin.atlas.common.error.{NotMatchException, NotSupportException}
import com.garralin.atlas.common.io.{RichStandardOutput, StandardOutput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.serialization.common.GeometrySerializerFactory
import com.garralin.atlas.data.vector.serialization.common.GeometrySerializer.SERIALIZER
import com.garralin.atlas.data.vector.serialization.common.GeometryType.NULL
import com.garralin.atlas.data.vector.serialization.esri.shapefile.ShpType
import org.locationtech.jts.geom._
import org.opengis.feature.simple.SimpleFeature

class ShpWriter extends LazyLogging {

  private val serializator  = GeometrySerializerFactory.getSerializer(Map(SERIALIZER -> "shp"))

  private val gf = new GeometryFactory

  def writeHeaders[T](geometries:Seq[T],
                      shpOutput:StandardOutput,
                      shxOutput:StandardOutput):(ShpHeader,ShpHeader) = {
    // Byte total, starting with the 100-byte header; e.g. two null records give 100 + 12 + 12 =
    // 124.
    var fileLength = 100
    val envelope = new Envelope
    var geometryClass:Class[_] = null
    var geometryType = -1  //文件头提供的SHP类型与要素实际类型相吻合

    val geomNum = geometries.length
    logger.info(Thread.currentThread().getName + "-图斑数量为:" + geomNum)
    // Scans from the last element down, so the geometry class and type come from the highest-index
    // non-null geometry; null geometries still count toward geomNum.
    for(index <- (geomNum - 1) to 0 by -1) {
      val geometry = geometries(index) match {
        case geom:Geometry => geom
        case feature:SimpleFeature => feature.getDefaultGeometry.asInstanceOf[Geometry]
        case t@_ => throw NotSupportException(s"不期望的输入数据类型:${t.getClass}")
      }

      if(null == geometry) {
        // A null record: 8-byte record header plus the 4-byte type.
        fileLength += 12
      } else {
      if(null != geometryClass) {
        // isAssignableFrom against the Lineal, Polygonal or Puntal interface lets Polygon and
        // MultiPolygon share a file.
        if(!geometryClass.isAssignableFrom(geometry.getClass)) {
          throw NotMatchException(s"当前数据集均为${geometryClass.getSimpleName}类型，" +
            s"不能添加${geometry.getClass.getSimpleName}类型")
        }
      } else {
        // With no default case, a geometry that is none of the three, such as a
        // GeometryCollection, throws MatchError.
        geometryClass = geometry match {
          case geometry: Lineal => classOf[Lineal]
          case geometry: Polygonal => classOf[Polygonal]
          case geometry: Puntal => classOf[Puntal]
        }
        //以第一个要素为准
        geometryType = ShpType.getGeometryLayerType(geometryClass, true)
      }

      // Content length plus the 8-byte record header holding the record number and content length.
      val size = serializator.getLength(geometryType, geometry) + 8
      fileLength += size
      envelope.expandToInclude(geometry.getEnvelopeInternal)
      }
    }

    //以2字节为1位构建索引
    writeHeaders(shpOutput, shxOutput, envelope, geometryType, geomNum, fileLength)
  }

  private def writeHeaders(shpOutput: StandardOutput,
                           shxOutput: StandardOutput,
                           bounds: Envelope,
                           geometryType: Int,
                           numberOfGeometries: Int,
                           fileLength: Int): (ShpHeader,ShpHeader) = {
    // Header lengths are in bytes, as read() gives them; write() stores them in 16-bit words.
    val shpHeader = ShpHeader(geometryType, fileLength, bounds)
    shpHeader.write(shpOutput)
    //头文件100字节(50字节)，前面4确定坐标 一个索引8字节(4字节)
    val shxHeader = ShpHeader(geometryType, 100 + 8 * numberOfGeometries, bounds)
    shxHeader.write(shxOutput)
    (shpHeader,shxHeader)
  }

  def writeGeometry(shpOutput: StandardOutput,
                    shxOutput: StandardOutput,
                    geoIndex: Int,
                    geometryType: Int,
                    geometry: Geometry): Unit = {
    // Byte offset of this record's header; the .shx stores it halved, as 16-bit words.
    val lp = shpOutput.position().toInt
    //记录内容长度，以2字节为单位
    var length = -1
    if(null == geometry) {
      length = writeNullGeometry(shpOutput, geoIndex)
    }else {
      length = writeNonNullGeometry(shpOutput, geoIndex, geometryType, geometry)
    }

    // Checks that the word count in the record header matches the bytes actually written after
    // that header; a mismatch throws NotMatchException.
    if(length * 2 != shpOutput.position() - lp - 8) throw NotMatchException("写入长度出错!")

    shxOutput.writeInt(lp / 2, ByteOrder.BIG_ENDIAN)
    shxOutput.writeInt(length, ByteOrder.BIG_ENDIAN)
  }

  private def writeNullGeometry(shpOutput: StandardOutput,
                                index: Int): Int = {
    // Null content is just the 4-byte type, so 2 words; record numbers are 1-based and big-endian,
    // while the type is little-endian.
    var length = 4
    length/= 2
    shpOutput.writeInt(index + 1, ByteOrder.BIG_ENDIAN)
    shpOutput.writeInt(length, ByteOrder.BIG_ENDIAN)
    shpOutput.writeInt(NULL, ByteOrder.LITTLE_ENDIAN)
    length
  }

  private def writeNonNullGeometry(shpOutput: StandardOutput,
                                   geoIndex: Int,
                                   geometryType: Int,
                                   geometry: Geometry): Int = {
    //几何字节长度(type对应最新协议上字节)
    var length = serializator.getLength(geometryType,geometry)
    // Integer halving: an odd byte length would lose a byte here and then fail the length check in
    // writeGeometry.
    length /= 2
    shpOutput.writeInt(geoIndex + 1, ByteOrder.BIG_ENDIAN)
    shpOutput.writeInt(length, ByteOrder.BIG_ENDIAN)
    //类型
    shpOutput.writeInt(geometryType, ByteOrder.LITTLE_ENDIAN)

    //几何序列化
    serializator.serializer(shpOutput,geometryType,geometry,gf)

    length
  }
}
