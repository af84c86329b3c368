/*
 * Parses the header of a table file from a StandardInput that must start at position 0.
 * readFileHeader checks a leading signature, reads the row count and two 5-byte sizes, and seeks
 * past the fixed header. readHeader then reads the geometry bytes and hands each field to
 * HeaderFieldParser, collecting descriptors and type bytes. serialize and deserialize turn the
 * result into JSON holding only maxRows, hex-encoded fieldTypes and headerOffset; descriptors are
 * passed back in on deserialize.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table

import java.nio.ByteOrder

import com.garralin.atlas.common.error.{GSparkException, IoException, UnCatchException, VerificationException}
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.io.RichStandardInput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field.HeaderFieldParser
import org.apache.commons.codec.binary.Hex
import org.apache.commons.lang3.exception.ExceptionUtils
import org.json4s.JsonAST.{JInt, JObject, JString}
import org.json4s.JsonDSL._
import org.json4s.jackson.Serialization
import org.json4s.{CustomSerializer, DefaultFormats}
import org.opengis.feature.`type`.AttributeDescriptor

/**
 * headerOffset is the stream position after the last field parsed. attributeDescriptors is a var
 * so deserialize can attach descriptors that the JSON does not carry.
 */
case class GDBTableHeader(maxRows: Int, var attributeDescriptors: Seq[AttributeDescriptor], fieldTypes: Seq[Byte], headerOffset: Long)

object GDBTableHeader extends LazyLogging {

  def readHeader(standardInput: StandardInput): GDBTableHeader = {
    if (standardInput.position != 0) {
      val msg = s"输入流必须从0的位置开始读取，但是当前位置为:${standardInput.position}"
      throw VerificationException(msg)
    }

    // When the signature is not 3, readFileHeader returns (0, 0). The header is then empty and its
    // offset is the position just past the first int.
    val (maxRows, bodyBytes) = readFileHeader(standardInput)
    //gdb文件头信息，直接跳过
    if (maxRows == 0 && bodyBytes == 0) GDBTableHeader(maxRows, Array.empty[AttributeDescriptor], Array.empty[Byte], standardInput.position)
    else {
      // These two ints are read only to advance the stream; their values are unused.
      standardInput.readInt(ByteOrder.LITTLE_ENDIAN)

      standardInput.readInt(ByteOrder.LITTLE_ENDIAN)

      // The geometry type and property bytes go to every readField call. The two bytes between
      // them are skipped.
      val geometryType = standardInput.readUnsignedByte(ByteOrder.LITTLE_ENDIAN)
      standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
      standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
      val geometryProp = standardInput.readUnsignedByte(ByteOrder.LITTLE_ENDIAN)

      val numFields = standardInput.readUnsignedShort(ByteOrder.LITTLE_ENDIAN)
      logger.debug(s"GDB文件 字段数量为:${numFields}")
      val fields = Array.ofDim[AttributeDescriptor](numFields)
      val fieldTypes = Array.ofDim[Byte](numFields)
      (0 until numFields).foreach { index =>
        // GSparkException subtypes pass through unchanged; any other Throwable is wrapped in
        // UnCatchException with the original as its cause.
        val (field, fieldType) = try
          HeaderFieldParser.readField(standardInput, geometryType, geometryProp)
        catch {
          case ex: GSparkException => throw ex
          case ex: Throwable => throw UnCatchException("未知读取字段异常", ex)
        }
        fields.update(index, field)
        fieldTypes.update(index, fieldType)
      }

      logger.debug(s"GDB文件字段名称为:${fields.map(_.getLocalName).mkString(",")}")
      GDBTableHeader(maxRows, fields, fieldTypes, standardInput.position)
    }
  }

  private def readFileHeader(standardInput: StandardInput) = {
    if(standardInput.position!=0){
      val msg=s"必须从位置0开始读取本文件"
      throw IoException(msg)
    }

    try {
      val sig = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
      if (sig == 3) {
        val numRows = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)

        val iD = standardInput.readUnsignedInt(ByteOrder.LITTLE_ENDIAN)
        val unknown1 = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
        val unknown2 = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
        val unknown3 = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)

        // Each size is a 5-byte unsigned little-endian value followed by 3 skipped bytes. For
        // example, fileBytes 1000 and headBytes 40 seek to 40 and return 960 as the body size.
        val fileBytes = standardInput.readUnsignedIntN(5, ByteOrder.LITTLE_ENDIAN)

        (0 until 3).foreach(_ => standardInput.readByte(ByteOrder.LITTLE_ENDIAN))
        val headBytes = standardInput.readUnsignedIntN(5, ByteOrder.LITTLE_ENDIAN)
        (0 until 3).foreach(_ => standardInput.readByte(ByteOrder.LITTLE_ENDIAN))
        standardInput.seek(headBytes)

        (numRows, fileBytes - headBytes)
      } else {
        (0, 0L)
      }
    } catch {
      // Any failure, including from seek, becomes an IoException that keeps only the root-cause
      // message.
      case ex: Throwable => throw IoException("无法读取文件, 错误信息:" + ExceptionUtils.getRootCauseMessage(ex))
    }
  }

  class GDBTableHeaderSerializer(attributeDescriptors: Seq[AttributeDescriptor]) extends CustomSerializer[GDBTableHeader](implicit jsonFormat => (
    {
      // The first three JSON keys must appear in exactly this order, or the pattern does not
      // match.
      case JObject(("maxRows", JInt(maxRows)) :: ("fieldTypes", JString(fieldTypeString)) :: ("headerOffset", JInt(headerOffset)) :: _) =>
        GDBTableHeader(maxRows.toInt, attributeDescriptors, Hex.decodeHex(fieldTypeString).toSeq, headerOffset.toLong)
    },
    {
      case gdbTableHeader: GDBTableHeader =>
        ("maxRows" -> gdbTableHeader.maxRows) ~
          ("fieldTypes" -> Hex.encodeHexString(gdbTableHeader.fieldTypes.toArray)) ~
          ("headerOffset" -> gdbTableHeader.headerOffset)
    }
  ))

  /**
   * 序列化gdbtable表头
   */
  def serialize(gdbTableHeader: GDBTableHeader): String = {
    // Passing null for descriptors works here, because only the writing branch of the serializer
    // runs.
    implicit val formats = org.json4s.DefaultFormats + new GDBTableHeaderSerializer(null)
    Serialization.write(gdbTableHeader)
  }

  /**
   * 反序列化gdbtable表头
   */
  def deserialize(attributeDescriptors: Seq[AttributeDescriptor], gtableHeaderString: String): GDBTableHeader = {
    implicit val formats = DefaultFormats + new GDBTableHeaderSerializer(attributeDescriptors)
    val gtableHeader = Serialization.read[GDBTableHeader](gtableHeaderString)
    gtableHeader.attributeDescriptors = attributeDescriptors
    gtableHeader
  }
}
