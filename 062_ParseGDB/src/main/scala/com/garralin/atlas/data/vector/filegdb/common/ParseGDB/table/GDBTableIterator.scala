/*
 * Reads table records in the order set by an index iterator: each step takes the next index row,
 * seeks the table input to its offset, reads a little-endian byte count and buffers that many
 * bytes. The buffer opens with a null bitmap, one bit per nillable field other than the object-id
 * field, which next copies into the shared nullValueMarks before decoding fields in descriptor
 * order through RowReader. A set bit makes that field null; otherwise the reader consumes the
 * field's bytes. The bitmap array and row counter are reused across calls, so records are read one
 * at a time.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table

import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.io.RichStandardInput
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field.HeaderFieldParser.GDBType
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field.RowReader
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index.{GDBIndexIterator, GDBIndexRow}
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}

import java.nio.ByteBuffer
import java.nio.ByteOrder
import scala.math.ceil

/**
 * 属性表记录遍历器
 */
class GDBTableIterator(
    gdbIndexIterator: GDBIndexIterator,
    tableInput: StandardInput,
    attributeDescriptors: Seq[AttributeDescriptor],
    fieldTypes: Seq[Byte]) extends scala.collection.Iterator[Array[AnyRef]] with Serializable {

  val attributeLength: Int = attributeDescriptors.size
  val oidIndex:Int = fieldTypes.indexOf(GDBType.OID)
  val fieldReader = new RowReader(attributeDescriptors, fieldTypes)

  /**
   * The object-id field is left out because getFieldValue never reads a bit for it, even when its
   * descriptor is nillable.
   */
  val numFieldsWithNullAllowed: Int = if(oidIndex != -1) {
    attributeDescriptors.count(ad => ad != attributeDescriptors(oidIndex) && ad.isNillable)
  } else {
    attributeDescriptors.count(ad => ad.isNillable)
  }

  /**
   * One byte per eight flagged fields, rounded up: 10 fields need 2 bytes; zero fields read no
   * bitmap bytes.
   */
  var nullValueMarks:Array[Byte] = Array.ofDim[Byte](ceil(numFieldsWithNullAllowed / 8.0).toInt)

  //寻找要素集中几何字段的索引，未找到时返回-1
  def findGeometryIndex(): Int = {
    var i = -1
    var flag = true
    var index = 0
    while(index < attributeDescriptors.length && flag) {
      if(attributeDescriptors(index).isInstanceOf[GeometryDescriptor]) {
        i = index
        flag = false
      }
      index += 1
    }
    i
  }

  val geoIndex: Int = findGeometryIndex()

  var rowIndex = 0

  //region 重写Iterator的方法

  override def hasNext: Boolean = {
    var result: Boolean = false
    //索引表中仍有未读取的属性记录
    result = gdbIndexIterator.hasNext
    result
  }

  override def next(): Array[AnyRef] = {
    val index = gdbIndexIterator.next()
    tableInput.seek(index.seek)
    val numBytes = tableInput.readInt(ByteOrder.LITTLE_ENDIAN)
    val byteBuffer = tableInput.getByteBuffer(numBytes, ByteOrder.LITTLE_ENDIAN)

    var i = 0
    while(i < nullValueMarks.length) {
      nullValueMarks(i) = byteBuffer.get()
      i += 1
    }

    val bitArray = Array[Int](0)
    val result: Array[AnyRef] = Array.ofDim(attributeLength)

    for( i <-0 until attributeLength){
       result(i) = getFieldValue(byteBuffer, bitArray, i, index)
    }
    // Counts returned records for getRowIndex.
    rowIndex += 1
    result
  }

  //Iterator方法结束

  private def getFieldValue(byteBuffer: ByteBuffer, bitArray: Array[Int], fieldIndex: Int, index: GDBIndexRow): AnyRef = {
    if(fieldIndex != oidIndex && attributeDescriptors(fieldIndex).isNillable) {
      // bitArray(0) counts bits used so far in this row; bit 11 is byte 1 with mask 1 << 3.
      val i = bitArray(0) >> 3
      val m = 1 << (bitArray(0) & 7)
      bitArray(0) += 1
      if((nullValueMarks(i) & m) == 0) {
        //有值的情况
        fieldReader.getValue(byteBuffer, fieldIndex, index.oid)
      } else {
        //空值的情况
        null
      }
    } else {
      //不允许为空值的情况
      fieldReader.getValue(byteBuffer, fieldIndex, index.oid)
    }
  }

  def getRowIndex = rowIndex
}
