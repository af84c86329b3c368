/*
 * Reads the records of a dBase table one after another from a StandardInput and turns each
 * fixed-length record into typed values. Construction runs init, which either reuses a supplied
 * header (seeking to the first record) or reads the header from the stream, then works out each
 * field's type, length and byte offset. Each next() reads a deletion flag byte and then the rest
 * of the record into a shared buffer, and parseRow decodes every field from that buffer through
 * readValue. The buffer and the calendar are mutable state shared by all rows.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf

import java.util.Calendar

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.io.RichStandardInput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{ByteUtils, StringUtils}
import com.garralin.atlas.data.vector.shapefile.common.dbf.row.DbaseRow
import org.apache.commons.lang3.exception.ExceptionUtils

import java.nio.ByteOrder
import java.nio.charset.Charset

class DbaseFileReader(standardInput: StandardInput, charset: Charset, existHeader: DbaseFileHeader)
  extends Serializable with LazyLogging with AutoCloseable with Iterator[DbaseRow] {

  private var header: DbaseFileHeader = _
  private var fieldTypes: Array[Char] = _
  private var fieldLengths: Array[Int] = _
  private var fieldOffsets: Array[Int] = _
  /**
   * 1-based record counter: with 3 records, cnt values 1, 2 and 3 make hasNext true and 4 makes it
   * false.
   */
  private var cnt: Int = 1
  private var stringCharset: Charset = _
  private var calendar: Calendar = _

  // Must run before bytes below, because the buffer size comes from the header that init sets.
  init()

  /**
   * Holds one record without its leading deletion flag byte: a record length of 25 gives 24 bytes,
   * and a length of 0 is clamped to an empty buffer.
   */
  private var bytes = new Array[Byte](math.max(header.getRecordLength - 1, 0))

  private def fitsRecord(offset: Int, length: Int): Boolean =
    // The sum is done in Long so that a large offset plus length cannot overflow Int and wrongly
    // pass the check.
    offset >= 0 && length >= 0 && offset.toLong + length <= bytes.length

  private def init(): Unit = {
    stringCharset = charset
    calendar = Calendar.getInstance
    if (existHeader != null) {
      this.header = existHeader
      // Seeks only when the stream is not already at the header length, so reading starts at the
      // first record.
      if (standardInput.position().toInt != header.getHeaderLength)
        standardInput.seek(header.getHeaderLength)
    }
    else {
      this.header = new DbaseFileHeader(stringCharset)
      this.header.readHeader(standardInput)
    }

    // An explicit charset wins, and the header's charset is used only when none was given.
    if (stringCharset == null)
      stringCharset = header.getCharset

    fieldTypes = new Array[Char](header.getNumFields)
    fieldLengths = new Array[Int](header.getNumFields)
    fieldOffsets = new Array[Int](header.getNumFields)

    for (index <- 0 until header.getNumFields) {
      fieldTypes(index) = header.getFieldType(index)
      fieldLengths(index) = header.getFieldLength(index)
      // Offsets add up the earlier field lengths, relative to the buffer: lengths 10, 4 and 8 give
      // offsets 0, 10 and 14.
      if (index > 0)
        fieldOffsets(index) = fieldOffsets(index - 1) + header.getFieldLength(index - 1)
    }
  }

  /**
   * Returns null for zero-length fields, for fields that overrun the buffer and for values that
   * cannot be parsed, and throws for unknown type letters.
   */
  private def readValue(fieldOffset: Int, fieldNum: Int): Any = {
    val fieldType = fieldTypes(fieldNum)
    val fieldLen = fieldLengths(fieldNum)
    var value: Any = null

    if (fieldLen > 0 && fitsRecord(fieldOffset, fieldLen)) {
      fieldType match {
        // (L)logical (T,t,F,f,Y,y,N,n)
        case DbaseFileHeader.L_LOWER | DbaseFileHeader.L =>
          // Only the field's first byte decides the value, and any other letter gives null.
          bytes(fieldOffset).toChar match {
            case DbaseFileHeader.T_LOWER | DbaseFileHeader.T | DbaseFileHeader.Y | DbaseFileHeader.Y_LOWER =>
              value = true
            case DbaseFileHeader.F_LOWER | DbaseFileHeader.F | DbaseFileHeader.N | DbaseFileHeader.N_LOWER =>
              value = false
            case _ =>
              value = null
          }
        // (C)character (String)
        case DbaseFileHeader.C_LOWER | DbaseFileHeader.C =>
          // A leading zero byte means an empty field. Otherwise the whole width is decoded and
          // trimmed.
          if (bytes(fieldOffset) != 0)
            value = new String(bytes, fieldOffset, fieldLen, stringCharset.name()).trim
        // (D)date (Date); a date of only '0' digits stays null
        case DbaseFileHeader.D_LOWER | DbaseFileHeader.D =>
          if (fitsRecord(fieldOffset, 8)) for (index <- 0 until 8) {
            if (bytes(fieldOffset + index) != 0x30) {
              try {
                var tempString: String = StringUtils.fastParse(bytes, fieldOffset, 4)
                val tempYear = Integer.parseInt(tempString)

                tempString = StringUtils.fastParse(bytes, fieldOffset + 4, 2)
                // Calendar months are zero-based, so the stored month is reduced by one.
                val tempMonth = Integer.parseInt(tempString) - 1

                tempString = StringUtils.fastParse(bytes, fieldOffset + 6, 2)
                val tempDay = Integer.parseInt(tempString)

                // Clearing first stops hour, minute and other fields left from an earlier row from
                // leaking into this date.
                calendar.clear()
                calendar.set(Calendar.YEAR, tempYear)
                calendar.set(Calendar.MONTH, tempMonth)
                calendar.set(Calendar.DAY_OF_MONTH, tempDay)
                value = calendar.getTime
              }
              catch {
                case nfe: NumberFormatException =>
                  logger.warn(ExceptionUtils.getRootCauseMessage(nfe))
              }
            }
          }
        // (@)timestamp (Date)
        case DbaseFileHeader.AT =>
          if (fitsRecord(fieldOffset, 8))
            try {
              // Reverses the eight stored bytes, then reads the time from the first four and the
              // day count from the last four.
              val timestampBytes = Array[Byte](bytes(fieldOffset + 7), bytes(fieldOffset + 6), bytes(fieldOffset + 5), bytes(fieldOffset + 4), bytes(fieldOffset + 3),
                bytes(fieldOffset + 2), bytes(fieldOffset + 1), bytes(fieldOffset))
              val time = ByteUtils.toInt(timestampBytes, 0)
              val days = ByteUtils.toInt(timestampBytes, 4)
              // days is widened to Long before multiplying, because many days times
              // MILLISECS_PER_DAY overflows Int.
              calendar.setTimeInMillis(days.toLong * DbaseFileReader.MILLISECS_PER_DAY + DbaseFileHeader.MILLIS_SINCE_4713 + time)
              value = calendar.getTime
            }
            catch {
              case nfe: NumberFormatException =>
                logger.warn(ExceptionUtils.getRootCauseMessage(nfe))
            }
        // (N)umeric (Integer / Long / Double)
        case DbaseFileHeader.N_LOWER | DbaseFileHeader.N =>
          // A field whose first byte is the START marker stays null.
          if (bytes(fieldOffset) != DbaseFileHeader.START) {
            val string = StringUtils.fastParse(bytes, fieldOffset, fieldLen).trim
            var clazz = header.getFieldClass(fieldNum)

            if (clazz == classOf[Integer]) {
              try value = string.toInt
              catch {
                case _: NumberFormatException =>
                  // Falls back to Long when the text does not fit an Int, for example
                  // "3000000000".
                  clazz = classOf[java.lang.Long]
              }
            }

            if (clazz == classOf[java.lang.Long]) {
              try value = string.toLong
              catch {
                // A value that fails as Long stays null without a log entry.
                case _: NumberFormatException =>
              }
            }

            // Only tried when the header declares Double, so an Integer or Long field is never
            // parsed as a decimal.
            if (clazz == classOf[java.lang.Double]) {
              try value = string.toDouble
              catch {
                case nfe: NumberFormatException =>
                  logger.warn(ExceptionUtils.getRootCauseMessage(nfe))
              }
            }
          }
        // (F)loat (Double)
        case DbaseFileHeader.F_LOWER | DbaseFileHeader.F =>
          if (bytes(fieldOffset) != DbaseFileHeader.START) {
            try value = StringUtils.fastParse(bytes, fieldOffset, fieldLen).toDouble
            catch {
              case nfe: NumberFormatException =>
                logger.warn(ExceptionUtils.getRootCauseMessage(nfe))
            }
          }
        // not supported
        case _ =>
          throw NotSupportException(s"不支持当前的数据类型 => $fieldType")
      }
    }
    value
  }

  def parseRow(): Array[Any] = {
    // One slot per field, in header order.
    val values: Array[Any] = Array.fill[Any](fieldOffsets.length)(null)

    for (index <- fieldOffsets.indices)
      values(index) = readValue(fieldOffsets(index), index)

    values
  }

  override def hasNext: Boolean =
    cnt < header.getNumRecords + 1

  override def next(): DbaseRow = {
    val deleted = standardInput.readByte(ByteOrder.LITTLE_ENDIAN).toChar
    // The record body is always read, even for a deleted row, so the stream stays aligned on the
    // next record.
    standardInput.read(bytes)

    // A deleted row carries no values.
    val row = if (deleted == DbaseFileHeader.START) new DbaseRow(true, null) else new DbaseRow(false, parseRow())
    // Counted for deleted rows too, so hasNext tracks records read, not rows returned.
    cnt += 1
    row
  }

  def getHeader: DbaseFileHeader = header

  def getStandardInput: StandardInput = standardInput

  def getStringCharset: Charset = stringCharset

  override def close(): Unit = {
    standardInput.close()
  }
}

object DbaseFileReader extends Serializable {
  /**
   * 86,400,000 milliseconds.
   */
  val MILLISECS_PER_DAY: Int = 24 * 60 * 60 * 1000

  def apply(standardInput: StandardInput, charset: Charset, existHeader: DbaseFileHeader): DbaseFileReader = new DbaseFileReader(standardInput, charset, existHeader)

  /**
   * A null charset means the header's charset is used, and a null header means the header is read
   * from the stream.
   */
  def apply(standardInput: StandardInput): DbaseFileReader = apply(standardInput, null, null)

  def apply(standardInput: StandardInput, charset: Charset): DbaseFileReader = apply(standardInput, charset, null)

  def apply(standardInput: StandardInput, existHeader: DbaseFileHeader): DbaseFileReader = apply(standardInput, null, existHeader)
}
