/*
 * Holds statistics for a vector dataset: bounding envelope, geometry count, highest dimension seen
 * and a one-byte geometry type code. Results are combined pairwise through merge, normally
 * starting from getInitMetadata. If either side has canMerge false, the combined result becomes
 * the empty metadata. In the type code, the low four bits give the base type and bit 0x10 marks a
 * MULTI type.
 */
package com.garralin.atlas.dataset.vector.statistic

import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import org.locationtech.jts.geom._

class AtlasVectorResultMetadata(var canMerge: Boolean,
                                var envelope: Envelope,
                                var count: Long,
                                var dimension: Int,
                                var geoByte: Byte) extends AtlasResultMetadata {
  /**
   * 合并另一个RDD计算结果
   *
   * @param resultMetadata 待合并的结果元数据
   * @return 合并结果
   */
  override def merge(resultMetadata: AtlasResultMetadata): AtlasResultMetadata = {
    WithTargetClass()(resultMetadata, (avrm: AtlasVectorResultMetadata) => {
      if (canMerge && avrm.canMerge) {
        // The envelope is expanded in place, and the result reuses this same Envelope object, so
        // this instance changes too.
        envelope.expandToInclude(avrm.envelope)
        val c = count + avrm.count
        // An initial dimension of -1 gives way to any real dimension through max.
        AtlasVectorResultMetadata(true,
          envelope, c, Math.max(avrm.dimension, dimension),
          AtlasVectorResultMetadata.mergeGeometryClass(avrm.geoByte, geoByte))
      } else {
        // Once either side cannot merge, both sides' values are ignored.
        AtlasVectorResultMetadata(false,
          null, -1, -1, 0.toByte)
      }
    })
  }
}

object AtlasVectorResultMetadata extends Serializable {
  def apply(canMerge: Boolean,
            envelope: Envelope,
            count: Long,
            dimension: Int,
            geoByte: Byte): AtlasVectorResultMetadata = new AtlasVectorResultMetadata(canMerge, envelope, count, dimension, geoByte)

  def getEmptyMetadata: AtlasVectorResultMetadata = {
    new AtlasVectorResultMetadata(false, null, -1, -1, 0.toByte)
  }

  def getInitMetadata: AtlasVectorResultMetadata = {
    //dimension为-1，表明一个几何都没统计过
    new AtlasVectorResultMetadata(true, new Envelope(), 0, -1, 0.toByte)
  }

  //几何类型合并
  def mergeGeometryClass(geo1Byte: Byte, geo2Byte: Byte): Byte = {
    // A type byte of 0 means no geometry has been classified yet, so the other side's type is
    // kept.
    if (geo1Byte == 0) {
      geo2Byte
    } else if (geo2Byte == 0) {
      geo1Byte
    } else {
      if ((geo1Byte & 0x0F) == (geo2Byte & 0x0F)) { //基本类型一致
        // For example, 17 (MultiPoint) against 1 (Point) gives 0x10 > 0x00, so 17 is kept.
        if ((geo1Byte & 0xF0) > (geo2Byte & 0xF0)) { //谁是MULTI类型选谁
          geo1Byte
        } else {
          geo2Byte
        }
      } else {
        // Different base types, such as 1 and 3, collapse to 4 (other).
        4
      }
    }
  }

  //低4位为基本类型（点1、线2、面3、其他4），0x10位表示MULTI类型
  def getGeoType(geometry: Geometry): Byte = {
    geometry match {
      case _: Point => 1
      case _: MultiPoint => 17
      case _: LineString => 2
      case _: MultiLineString => 18
      case _: Polygon => 3
      case _: MultiPolygon => 19
      case _ => 4
    }
  }
}
