/*
 * Builds an index header from four little-endian ints, discarding the first two, and records the
 * input position after them as headerOffset; the header can also round-trip through a JSON string
 * using json4s default formats.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index

import java.nio.ByteOrder

import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.io.RichStandardInput
import org.json4s.jackson.Serialization
import org.json4s.{DefaultFormats, Formats}

case class GDBIndexHeader(maxRows: Int, numBytesPerRow: Int, headerOffset: Long)

object GDBIndexHeader {
  def readHeader(standardInput: StandardInput): GDBIndexHeader = {
    // the first two header ints are skipped
    standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
    standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
    val maxRows = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
    val numBytesPerRow = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
    GDBIndexHeader(maxRows = maxRows,
      numBytesPerRow = numBytesPerRow,
      headerOffset = standardInput.position())
  }

  def serialize(gIndexHeader: GDBIndexHeader): String = {
    implicit val formats: Formats = DefaultFormats
    Serialization.write(gIndexHeader)
  }

  def deserialize(gIndexHeaderString: String): GDBIndexHeader = {
    implicit val formats: Formats = DefaultFormats
    Serialization.read[GDBIndexHeader](gIndexHeaderString)
  }
}
