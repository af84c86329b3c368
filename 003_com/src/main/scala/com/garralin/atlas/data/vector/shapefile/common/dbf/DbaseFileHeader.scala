/*
 * Holds the header of a dBase table: record count, header and record byte lengths, the text
 * charset and one descriptor per column. It moves that header between three forms. A header is
 * built either by readHeader from the first bytes of an input, or column by column through
 * addColumn, usually via the companion apply that maps a GeoTools feature type onto column types
 * and sizes. writeHeader then emits a 32-byte preamble, one 32-byte descriptor per column and a
 * terminator byte, and must run at output position zero. The companion's JSON serializer copies
 * every private field so a header can travel as text and be rebuilt.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf

import java.math.BigInteger
import java.nio.ByteOrder
import java.nio.charset.{Charset, StandardCharsets}
import java.sql.Timestamp
import java.util.{Calendar, Date}

import com.garralin.atlas.common.error.{GSparkException, IoException, NoExpectException, NotSupportException, UnCatchException}
import com.garralin.atlas.common.io.{RichByteBuffer, RichStandardInput, RichStandardOutput, StandardInput, StandardOutput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.vector.shapefile.common.dbf.field.DbaseField
import org.apache.commons.lang3.exception.ExceptionUtils
import org.geotools.feature.FeatureTypes
import org.json4s.JsonAST.{JArray, JInt, JNothing, JNull, JObject}
import org.json4s.JsonDSL._
import org.json4s.jackson.Serialization
import org.json4s.{CustomSerializer, DefaultFormats, jvalue2extractable, jvalue2monadic}
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/** The DbaseFileHeader class encapsulates the data at the start of a DBF file
  * and also knows how to write and read it to disk.
  *
  *
  *
  * <p>
  * <strong>DBF Field Types</strong><br>
  * <b>Type</b>        <b>Indicated By</b>   <b>Field Length</b> <b>Data in Record Stored As</b><br>
  * Character     "C"                   1 to 254       any ASCII chars<br>
  * Date          "D"                   8              YYYYMMDD<br>
  * Floating Point"F"                   1 to 20        (-)999.999...
  * Number        "N"                   1 to 18        (-)99.99... right
  * justified<br>
  * Logical       "L"                   1              ?YyNnTtFf right
  * justified<br>
  * Memo          "M"                   10             any ASCII chars<br>
  * Timestamp     "@"                   8              date:
  * 4 bytes little endian integer julian days<br>
  * time: 4 bytes little endian integer
  * milliseconds since midnight
  * </p>
  */
class DbaseFileHeader extends Serializable with LazyLogging {
  import DbaseFileHeader._

  /**
   * Update date taken from a header read by readHeader; writeHeader ignores it and always stamps
   * the current date.
   */
  private var date: Date = new Date
  /**
   * Number of records, set from a read header or through setNumRecords before writing.
   */
  private var recordCnt: Int = 0
  /**
   * readHeader counts every descriptor slot here, including ones later dropped for zero length, so
   * it can exceed fields.length.
   */
  private var fieldCnt: Int = 0
  /**
   * Starts at 1 because every record begins with one flag byte ahead of the column data; addColumn
   * adds each column's length on top of it.
   */
  private var recordLength: Int = 1
  /**
   * -1 means neither readHeader nor addColumn has run yet; writeHeader then falls back to the bare
   * 33-byte header with no descriptors.
   */
  private var headerLength: Int = -1
  /**
   * Only readHeader updates this, keeping the largest single-column length seen among the
   * descriptors.
   */
  private var largestFieldSize: Int = 0
  /**
   * Null until given by the auxiliary constructor, derived from the language driver byte in
   * readHeader, or defaulted to UTF-8 in writeHeader.
   */
  private var charset: Charset = _
  
  //ignore fields
  private var ignoreValueIndex = Array[Int]()
  
  // the 'main' array of field descriptors
  private var fields = Array[DbaseField]()

  /**
   * A charset given here wins: readHeader only derives one from the file while this is still null,
   * and addColumn uses it to measure name bytes.
   */
  def this(charset:Charset) = {
    this()
    this.charset = charset
  }

  /**
   * Attribute indexes of the source feature type that received no column, as filled by the
   * companion apply.
   */
  def getIgnoreValueIndex = ignoreValueIndex

  /**
   * Replaces the array as given, with no check against the columns.
   */
  def setIgnoreValueIndex(value:Array[Int]):Unit = {
    this.ignoreValueIndex = value
  }

  /**
   * Resolves the Java type lazily through getJavaClass and caches it on the descriptor, so later
   * calls and the JSON form reuse it; a class already set, for example by deserialize, is kept.
   */
  def getFieldClass(i:Int):Class[_] = {
    if(fields(i).fieldClass == null){
      fields(i).fieldClass = DbaseFileHeader.getJavaClass(fields(i))
    }
    fields(i).fieldClass
  }

  /** Returns the field descriptors of this header.
    *
    * @return the DbaseField array
    */
  def getFields: Array[DbaseField] = {
    // Returns the array held by this header, so changes made by the caller alter this header.
    return fields
  }

  /** Adds a column to the header object.  This usually only called before the
    * header is written since adding a field currently does not add a field to each record.
    */
  def addColumn(inFieldName: String, inFieldType: Char, inFieldLength: Int, inDecimalCount: Int) {
    //field类型长度最小为1
    if (inFieldLength <= 0) {
      // Any length of zero or less is rejected before the header is touched.
      throw NoExpectException("字段长度必须大于等于0!")
    }

    if (fields == null) {
      fields = Array[DbaseField]()
    }

    // Data addresses are recomputed for all existing columns on each call, starting at 1 to leave
    // room for the record's flag byte; with columns of length 10 and 8, a third column starts at
    // 19.
    var tempLength = 1
    // Arrays are fixed size, so a new array one slot larger is built and swapped in at the end; an
    // unsupported type throws before the swap, leaving the column list as it was.
    val tempFieldDescriptors = new Array[DbaseField](fields.length + 1)

    for (index <- 0 until fields.length) {
      fields(index).fieldDataAddress = tempLength
      tempLength += fields(index).fieldLength
      tempFieldDescriptors(index) = fields(index)
    }

    tempFieldDescriptors(fields.length) = new DbaseField
    tempFieldDescriptors(fields.length).fieldLength = inFieldLength
    tempFieldDescriptors(fields.length).decimalCount = inDecimalCount
    tempFieldDescriptors(fields.length).fieldDataAddress = tempLength

    //字段名长度最大为10,不够的以\x00补齐
    var tempFieldName = inFieldName
    // A null name becomes "NoName" so the fitting below and the getBytes in writeHeader always
    // have text to work on.
    if (tempFieldName == null) {
      tempFieldName = "NoName"
    }

    // Shortens the name to fit 10 bytes in the header charset; a shortened name is only logged,
    // never rejected.
    val fitFieldName = StringUtils.fitMidStringRegardingCharset(tempFieldName,10,charset)
    if(!tempFieldName.equals(fitFieldName)){
      tempFieldName = fitFieldName
      logger.warn("字段:" + inFieldName + "的长度大于10个字节，缩减为:" + tempFieldName)
    }

    // Type letters are accepted in either case and stored upper case; '@' has no lower-case form.
    if (inFieldType == DbaseFileHeader.C || inFieldType == DbaseFileHeader.C_LOWER) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.C
      // Lengths above 254 are logged but kept as given.
      if (inFieldLength > 254) {
        logger.warn("字段: " + inFieldName + " 长度设置为:" + inFieldLength + ", 超过了最大长度254!")
      }
    }
    else if (inFieldType == DbaseFileHeader.D || inFieldType == DbaseFileHeader.D_LOWER) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.D
      if(inFieldLength != 8){
        logger.warn("字段:" +inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为8个字节的YYYYMMDD格式!")
      }
      // Date columns always take 8 bytes, whatever length was requested.
      tempFieldDescriptors(fields.length).fieldLength = 8
    }
    else if (inFieldType == DbaseFileHeader.AT) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.AT
      if(inFieldLength != 8){
        logger.warn("字段:" +inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为8个字节!")
      }
      // Timestamp columns are likewise forced to 8 bytes.
      tempFieldDescriptors(fields.length).fieldLength = 8
    }
    else if (inFieldType == DbaseFileHeader.F || inFieldType == DbaseFileHeader.F_LOWER) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.F
      if (inFieldLength > 20){
        logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置小于20!")
      }
    }
    else if (inFieldType == DbaseFileHeader.N || inFieldType == DbaseFileHeader.N_LOWER) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.N
      if (inFieldLength > 18){
        logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置小于18!")
      }

      // Both decimal checks compare the requested count, so each clamp applies on its own: length
      // 5 with 7 decimals gives 4, and -2 decimals gives 0.
      if(inDecimalCount < 0){
        logger.warn("字段:" + inFieldName + "小数点位置设置为:" + inDecimalCount + ", 设置为0并且不保留小数!")
        tempFieldDescriptors(fields.length).decimalCount = 0
      }

      if(inDecimalCount > inFieldLength - 1){
        logger.warn("字段:" + inFieldName + "小数点位置设置为:" + inDecimalCount + ", 最高设置为" + (inFieldLength - 1) + " 没有保存非小数位!")
        tempFieldDescriptors(fields.length).decimalCount = inFieldLength - 1
      }
    }
    else if (inFieldType == DbaseFileHeader.L || inFieldType == DbaseFileHeader.L_LOWER) {
      tempFieldDescriptors(fields.length).fieldType = DbaseFileHeader.L
      if(inFieldLength != 1){
        logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为1!")
      }
      tempFieldDescriptors(fields.length).fieldLength = 1
    }
    else {
      // Any other letter, including 'M', cannot be added.
      throw NotSupportException("不支持当前添加的列类型" + inFieldType)
    }

    // tempLength now holds 1 plus all column lengths, for example 1 + 10 + 8 = 19 for two columns.
    tempLength += tempFieldDescriptors(fields.length).fieldLength
    tempFieldDescriptors(fields.length).fieldName = tempFieldName
    fields = tempFieldDescriptors
    fieldCnt = fields.length

    // 33 bytes cover the 32-byte preamble and the terminator byte, plus 32 per descriptor; two
    // columns give 33 + 64 = 97.
    headerLength = MINIMUM_HEADER + FILE_DESCRIPOR_SIZE * fields.length
    //record前面有一个empty byte
    recordLength = tempLength
  }

  /** Returns the length of the field at the index specified.
    * Throws ArrayIndexOutOfBoundsException if there is no field at that index.
    *
    * @param inIndex index of the field
    * @return the length of the field
    */
  def getFieldLength(inIndex: Int): Int = fields(inIndex).fieldLength

  /** Returns the number of decimal places on a numeric field.
    * Throws ArrayIndexOutOfBoundsException if there is no field at that index.
    *
    * @param inIndex index of the field
    * @return the numeric precision of the field
    */
  def getFieldDecimalCount(inIndex: Int): Int = fields(inIndex).decimalCount

  /** Returns the name of the field.
    * Throws ArrayIndexOutOfBoundsException if there is no field at that index.
    *
    * @param inIndex index of the field
    * @return the name of the field
    */
  def getFieldName(inIndex: Int): String = fields(inIndex).fieldName

  /** Returns the type of the field as a char where the the type is either:<br>
    * <UL style="list-style: none;">
    * <LI>'C' - Character</LI>
    * <LI>'D' - Date</LI>
    * <LI>'F' - Floating Point</LI>
    * <LI>'N' - Number</LI>
    * <LI>'L' - Logical</li>
    * <LI>'M' - Memo</LI>
    * </UL>
    *
    * @param inIndex index of the field
    * @return the type of the field
    */
  def getFieldType(inIndex: Int): Char = fields(inIndex).fieldType

  /** Returns the number of fields in this header.
    * This corresponds to the number of attributes in the FeatureType.
    *
    * @return the number of fields in the header
    */
  def getNumFields: Int = fields.length

  /** Returns the number of records in the datafile.
    *
    * @return the number of records in the datafile
    */
  def getNumRecords: Int = recordCnt

  /** Returns the length of each record.
    *
    * @return the length of each record
    */
  def getRecordLength: Int = recordLength

  /** Returns the length of the header.
    *
    * @return the length of the header
    */
  def getHeaderLength: Int = headerLength

  /** Reads the header data from a DBF file, starting from the beginning
    * of the input. */
  def readHeader(standardInput:StandardInput) {
    try {
      // Header values sit at fixed offsets from byte zero, so the input is rewound first.
      if (standardInput.position() != 0) {
        standardInput.seek(0)
      }
      // The first 32 bytes hold the preamble: magic byte, three date bytes, record count, header
      // length, record length, then 20 bytes of which only the language driver byte is used.
      var byteBuffer = RichStandardInput(standardInput).getByteBuffer(32, ByteOrder.LITTLE_ENDIAN)
      val magic = byteBuffer.get
      // Only the one magic value that writeHeader writes is accepted; anything else raises
      // IoException.
      if ( magic != MAGIC) {
        throw IoException("不支持类型为" + magic + "的dbf文件!")
      }

      // 3 bytes - date stored as a single byte for year 1900+ value, 1 for month, 1 for day
      val tempUpdateDate = RichByteBuffer(byteBuffer).readUnsignedByteArray(3)
      // A year byte above 90 counts from 1900, otherwise from 2000: 95 gives 1995, 24 gives 2024.
      val tempUpdateYear = if (tempUpdateDate.head > 90) {
        tempUpdateDate.head + 1900
      } else {
        tempUpdateDate.head + 2000
      }
      val c = Calendar.getInstance()
      c.set(Calendar.YEAR, tempUpdateYear)
      // The file stores months from 1, while Calendar counts them from 0.
      c.set(Calendar.MONTH, tempUpdateDate(1) - 1)
      c.set(Calendar.DAY_OF_MONTH, tempUpdateDate(2))
      date = c.getTime

      recordCnt = byteBuffer.getInt
      // Both lengths are unsigned 16-bit values; masking with 0xffff keeps a stored 40000 from
      // turning negative.
      headerLength = byteBuffer.getShort&0xffff
      recordLength = byteBuffer.getShort&0xffff

      // Skips 17 reserved bytes to reach the language driver byte at offset 29 of the preamble.
      byteBuffer.position(byteBuffer.position() + 17)
      val ldid = byteBuffer.get&0xff
      // get the Charset from the LDID byte value
      if(charset == null) {
        // Zero or unknown ids resolve to UTF-8 through getEncodingFromLDIDNumber.
        charset = Charset.forName(getEncodingFromLDIDNumber(ldid))
      }

      // Skips the last 2 preamble bytes; the buffer is then replaced, because the descriptors
      // follow in the input.
      byteBuffer.position(byteBuffer.position()+ 2)

      // Reads the rest of the header in one go: all 32-byte descriptors plus the terminator byte.
      byteBuffer = RichStandardInput(standardInput).getByteBuffer(headerLength - FILE_DESCRIPOR_SIZE, ByteOrder.LITTLE_ENDIAN)

      // each field descriptor takes 32 bytes, followed by one terminator byte
      fieldCnt = (headerLength - FILE_DESCRIPOR_SIZE - 1) / FILE_DESCRIPOR_SIZE

      // With headerLength 97 the count above is (97 - 32 - 1) / 32 = 2 descriptors.
      val lFields = mutable.Buffer[DbaseField]()
      for (i <- 0 until fieldCnt) {
        val field = new DbaseField
        // Names occupy 11 bytes and are cut at the first zero character, then trimmed.
        val nameBytes = new Array[Byte](11)
        byteBuffer.get(nameBytes)
        var name = new String(nameBytes, charset.name())

        val nullPoint = name.indexOf(0)
        if (nullPoint != -1) {
          name = name.substring(0, nullPoint)
        }
        // 对字段首尾的空格进行trim
        field.fieldName = name.trim

        // The type byte, a 4-byte data address, a 1-byte length, a 1-byte decimal count and 14
        // skipped bytes complete the 32-byte descriptor.
        field.fieldType = byteBuffer.get().asInstanceOf[Char]
        field.fieldDataAddress = byteBuffer.getInt
        // Masking reads the length as unsigned, from 0 to 255.
        val length = byteBuffer.get&0xff
        field.fieldLength = length
        if (length > largestFieldSize) {
          largestFieldSize = length
        }
        field.decimalCount = byteBuffer.get&0xff
        byteBuffer.position(byteBuffer.position() + 14)

        // Zero-length descriptors are read past but dropped, so fields can hold fewer entries than
        // fieldCnt.
        if (field.fieldLength > 0) {
          lFields.append(field)
        }
      }
      fields = lFields.toArray
    }
    catch {
      // On any failure the input is closed before the error leaves; project exceptions pass
      // through unchanged, and others are wrapped in UnCatchException with their root cause.
      case e:GSparkException =>
        standardInput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      case t:Throwable =>
        standardInput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(t))
        throw UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(t))
    }
  }

  /** Used during the creation of a new dbf file this sets the numRecords in
    * the header object.
    */
  def setNumRecords(inNumRecords: Int) {
    // Nothing checks this against the records actually written; writeHeader stores the value as
    // is.
    recordCnt = inNumRecords
  }

  /** Writes the whole header, field descriptors included, at the start
    * of the output.
    */
  def writeHeader(standardOutput:StandardOutput) {
    //make sure we are at the first byte
    try {
      // The header must be the first bytes of the output; unlike readHeader this never seeks and
      // fails with IoException instead.
      if (standardOutput.position() != 0) {
        throw IoException("必须从起始位置写入dbf文件头!")
      }

      // Defaulting here also fixes the charset that getCharset and the serializer report
      // afterwards.
      if(charset == null){
        charset = StandardCharsets.UTF_8
      }

      // A header with no columns is written as 33 bytes: the preamble plus the terminator.
      if (headerLength == -1) {
        headerLength = MINIMUM_HEADER
      }

      standardOutput.write(MAGIC.asInstanceOf[Byte])

      // The date bytes come from the current clock, not the date field: year mod 100, month
      // counted from 1, and day.
      val c = Calendar.getInstance
      c.setTime(new Date())

      // write the update date. Only the last two digits of the year are stored in one byte,
      // the month, and the day in month, in one byte each.
      standardOutput.write((c.get(Calendar.YEAR) % 100).asInstanceOf[Byte])
      standardOutput.write((1 + c.get(Calendar.MONTH)).asInstanceOf[Byte])
      standardOutput.write(c.get(Calendar.DAY_OF_MONTH).asInstanceOf[Byte])

      //write the number of records in the datafile
      RichStandardOutput(standardOutput).writeInt(recordCnt, ByteOrder.LITTLE_ENDIAN)

      //write the length of the header structure
      //计算方式offset = 32 * (n+1) + 1(13)
      RichStandardOutput(standardOutput).writeShort(headerLength.asInstanceOf[Short], ByteOrder.LITTLE_ENDIAN)
      //write the length of a record
      RichStandardOutput(standardOutput).writeShort(recordLength.asInstanceOf[Short], ByteOrder.LITTLE_ENDIAN)

      //write the remaining 20 bytes of the header
      RichStandardOutput(standardOutput).fileNull(20)

      //writing field descriptors
      //必须使用相对地址,而不能使用绝对地址
      var tempOffset = 0
      // The 20 zero bytes written above include the language driver byte, so reading this output
      // back with no charset given resolves to UTF-8 through id 0; each descriptor below is 11
      // name bytes, type, 4-byte offset, length, decimal count and 14 zero bytes.
      for (index <- 0 until fields.length) {
        //write the field name with a maximum of 10 characters.
        //If less than 10, pad the field name with null characters (0x00)
        val fieldNameBytes = fields(index).fieldName.getBytes(charset)
        // Name bytes past 11 are dropped and shorter names are padded with zeros; this inner index
        // shadows the outer one, which is used again after the loop.
        for(index <- 0 until 11) {
          if(index < fieldNameBytes.length){
            standardOutput.write(fieldNameBytes(index))
          }else {
            standardOutput.write(0)
          }
        }
        standardOutput.write(fields(index).fieldType.asInstanceOf[Byte])
        // Offsets written here count from 0 over the column lengths, giving 0 and 10 for columns
        // of 10 and 8 bytes, unlike the 1-based fieldDataAddress kept by addColumn.
        RichStandardOutput(standardOutput).writeInt(tempOffset, ByteOrder.LITTLE_ENDIAN)

        tempOffset += fields(index).fieldLength
        // Length and decimal count are each cast to a single byte.
        standardOutput.write(fields(index).fieldLength.asInstanceOf[Byte])
        standardOutput.write(fields(index).decimalCount.asInstanceOf[Byte])

        //写入等长字节
        RichStandardOutput(standardOutput).fileNull(14)
      }

      // Finish with the end-of-header byte 0x0d
      standardOutput.write(0x0d.asInstanceOf[Byte])
      // After 33 bytes plus 32 per column, the output sits where record data begins.
      standardOutput.flush()
    }
    catch {
      // Same close, log and rethrow handling as in readHeader.
      case e:GSparkException =>
        standardOutput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      case t:Throwable =>
        standardOutput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(t))
        throw UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(t))
    }
  }

  def getCharset: Charset = charset

  /**
   * Byte size of the header plus the given number of records: 97 + 100 * 19 = 1997.
   */
  def getLengthForRecords(records: Int): Long = {
    headerLength + (records.toLong * recordLength)
  }
}

object DbaseFileHeader extends Serializable {
  /**
   * Size of the preamble and of each column descriptor.
   */
  private val FILE_DESCRIPOR_SIZE = 32

  /**
   * The only format byte that readHeader accepts and writeHeader writes.
   */
  private val MAGIC:Int = 0x03
  /**
   * The 32-byte preamble plus the terminator byte, which is the header length when there are no
   * columns.
   */
  private val MINIMUM_HEADER:Int = 33

  /**
   * Column type letters; the lower-case set below is accepted only by addColumn.
   */
  val C = 'C'
  val N = 'N'
  val F = 'F'
  val L = 'L'
  val D = 'D'
  val AT = '@'

  val C_LOWER = 'c'
  val N_LOWER = 'n'
  val F_LOWER = 'f'
  val L_LOWER = 'l'
  val D_LOWER = 'd'

  val Y_LOWER = 'y'
  val Y = 'Y'

  val T_LOWER ='t'
  val T ='T'

  val START = '*'

  //the time between 4713BC and 1970AD in milliseconds
  val MILLIS_SINCE_4713 = -210866803200000L

  /**
   * Uses the custom serializer below, so the private fields come out in the fixed order the reader
   * expects.
   */
  def serialize(dbaseFileHeader:DbaseFileHeader):String = {
    implicit val formats = DefaultFormats + new DbaseFileHeaderSerializer
    Serialization.write(dbaseFileHeader)
  }

  /**
   * Rebuilds a header from text written by serialize; JSON whose keys come in another order fails
   * to match.
   */
  def deserialize(dbfHeaderString:String):DbaseFileHeader = {
    implicit val formats = DefaultFormats + new DbaseFileHeaderSerializer
    Serialization.read[DbaseFileHeader](dbfHeaderString)
  }

  class DbaseFileHeaderSerializer extends CustomSerializer[DbaseFileHeader] (implicit formats => ({
    // The pattern matches the keys by position from date through fields; anything after them, such
    // as charset, is looked up by name.
    case x @ JObject(("date", JInt(timestamp)) :: ("recordCnt", JInt(recordCnt)) :: ("fieldCnt", JInt(fieldCnt))
      :: ("recordLength", JInt(recordLength)) :: ("headerLength", JInt(headerLength))
      :: ("largestFieldSize", JInt(largestFieldSize)) :: ("ignoreValueIndex", JArray(ignoreValueIndex))
      :: ("fields", JArray(fieldJObjects)) :: _) =>
      // A missing or null charset stays null, which readHeader or writeHeader may later fill.
      val charset = (x \ "charset") match {
        case charset:JNothing.type => null
        case charset:JNull.type => null
        case charset => Charset.forName(charset.extract[String])
      }
      val ignoreValueIndexes = ignoreValueIndex.map{index => index.extract[Int]}
      val fields = fieldJObjects.map{ fieldJObject =>
        // fieldClass is optional and loaded by class name, so that class must be visible to the
        // class loader running this code.
        val fieldClz = (fieldJObject \ "fieldClass") match {
          case fieldClz:JNothing.type => null
          case fieldClz:JNull.type => null
          case fieldClz => Class.forName(fieldClz.extract[String])
        }
        // The type comes back from its numeric character code, for example 78 back to 'N'; the
        // other descriptor parts are copied as stored.
        new DbaseField(
          (fieldJObject \ "fieldName").extract[String],
          (fieldJObject \ "fieldType").extract[Int].asInstanceOf[Char],
          (fieldJObject \ "fieldDataAddress").extract[Int],
          (fieldJObject \ "fieldLength").extract[Int],
          (fieldJObject \ "decimalCount").extract[Int],
          fieldClz
        )
      }

      // The charset goes through the constructor, and the private vars are set directly, which the
      // companion object is allowed to do.
      val dbaseFileHeader = new DbaseFileHeader(charset)
      dbaseFileHeader.date = new Date(timestamp.toLong)
      dbaseFileHeader.recordCnt = recordCnt.toInt
      dbaseFileHeader.fieldCnt = fieldCnt.toInt
      dbaseFileHeader.recordLength = recordLength.toInt
      dbaseFileHeader.headerLength = headerLength.toInt
      dbaseFileHeader.largestFieldSize = largestFieldSize.toInt
      dbaseFileHeader.fields = fields.toArray
      dbaseFileHeader.ignoreValueIndex = ignoreValueIndexes.toArray

      dbaseFileHeader
  }, {
    case dbaseFileHeader: DbaseFileHeader =>
      // fieldClass is written only once getFieldClass has resolved it, and charset only when set,
      // matching the optional keys on the read side.
      val fields = dbaseFileHeader.fields.toList.map { field =>
        var result = ("fieldName" -> field.fieldName) ~
          ("fieldType" -> field.fieldType.asInstanceOf[Int]) ~
          ("fieldDataAddress" -> field.fieldDataAddress) ~
          ("fieldLength" -> field.fieldLength) ~
          ("decimalCount" -> field.decimalCount)
        if(field.fieldClass != null){
          result = result ~ ("fieldClass" -> field.fieldClass.getName)
        }
        result
      }
      // The key order here must match the pattern in the read branch.
      var jObject =
        ("date" -> dbaseFileHeader.date.getTime) ~
          ("recordCnt" -> dbaseFileHeader.recordCnt) ~
          ("fieldCnt" -> dbaseFileHeader.fieldCnt) ~
          ("recordLength" -> dbaseFileHeader.recordLength) ~
          ("headerLength" -> dbaseFileHeader.headerLength) ~
          ("largestFieldSize" -> dbaseFileHeader.largestFieldSize) ~
          ("ignoreValueIndex" -> dbaseFileHeader.ignoreValueIndex.toList) ~
          ("fields" -> fields)

      if(dbaseFileHeader.getCharset != null) {
        jObject = jObject ~ ("charset" -> dbaseFileHeader.getCharset.toString)
      }
      jObject
  }))

  /** Maps the language driver id of a dbf header to a code page name,
    * UTF-8 when the id is unknown.
    */
  def getEncodingFromLDIDNumber(nLDID: Int):String = {
    // Looks the id up in a fixed table of code page numbers, so id 3 yields "CP1252"; id 0 and any
    // id missing from the table give -1 and so "UTF-8".
    val nCP = nLDID match {
      case 1 =>
        437
      case 2 =>
        850
      case 3 =>
        1252
      case 4 =>
        10000
      case 8 =>
        865
      case 10 =>
        850
      case 11 =>
        437
      case 13 =>
        437
      case 14 =>
        850
      case 15 =>
        437
      case 16 =>
        850
      case 17 =>
        437
      case 18 =>
        850
      case 19 =>
        932
      case 20 =>
        850
      case 21 =>
        437
      case 22 =>
        850
      case 23 =>
        865
      case 24 =>
        437
      case 25 =>
        437
      case 26 =>
        850
      case 27 =>
        437
      case 28 =>
        863
      case 29 =>
        850
      case 31 =>
        852
      case 34 =>
        852
      case 35 =>
        852
      case 36 =>
        860
      case 37 =>
        850
      case 38 =>
        866
      case 55 =>
        850
      case 64 =>
        852
      case 77 =>
        936
      case 78 =>
        949
      case 79 =>
        950
      case 80 =>
        874
      case 87 =>
        936
      case 88 =>
        1252
      case 89 =>
        1252
      case 100 =>
        852
      case 101 =>
        866
      case 102 =>
        865
      case 103 =>
        861
      case 104 =>
        895
      case 105 =>
        620
      case 106 =>
        737
      case 107 =>
        857
      case 108 =>
        863
      case 120 =>
        950
      case 121 =>
        949
      case 122 =>
        936
      case 123 =>
        932
      case 124 =>
        874
      case 134 =>
        737
      case 135 =>
        852
      case 136 =>
        857
      case 150 =>
        10007
      case 151 =>
        10029
      case 200 =>
        1250
      case 201 =>
        1251
      case 202 =>
        1254
      case 203 =>
        1253
      case 204 =>
        1257

      case 0 =>
        -1 // ignored
      case _ =>
        -1
    }
    // A name that Charset.forName does not support makes readHeader throw, and the failure ends as
    // UnCatchException.
    if (nCP <= 0) {
      "UTF-8"
    } else {
      "CP" + nCP
    }
  }

  /**
   * Chooses the value class from the type letter and sizes; unknown letters, including 'M', fall
   * back to String.
   */
  def getJavaClass(dbaseField: DbaseField): Class[_] = {
    val fieldType = dbaseField.fieldType
    if(C == fieldType) {
      classOf[String]
    }else if (N == fieldType){
      // Whole-number N columns shorter than 10 digits map to Integer, so length 9 gives Integer
      // and length 10 or more gives Long; any decimals give Double.
      if(dbaseField.decimalCount == 0) {
        if (dbaseField.fieldLength < 10)
          classOf[java.lang.Integer]
        else
          classOf[java.lang.Long]
      }else {
        classOf[java.lang.Double]
      }
    }else if(F == fieldType) {
      classOf[java.lang.Double]
    }else if(L == fieldType) {
      classOf[java.lang.Boolean]
    }else if(D == fieldType){
      classOf[Date]
    }else if(AT == fieldType){
      classOf[Timestamp]
    }else{
      classOf[String]
    }
  }

  /**
    * Creates a DbaseFileHeader from a SimpleFeatureType; geometry and binary
    * attributes get no column and are kept as ignored indexes.
    */
  def apply(sft: SimpleFeatureType, charset:Charset, recordCnt: Int): DbaseFileHeader = {
    // Columns are added in attribute order, but skipped attributes shift later column indexes
    // below their attribute indexes.
    val header = new DbaseFileHeader(charset)
    val ignoreValueIndex = new ArrayBuffer[Int]()

    for (index <- 0 until sft.getAttributeCount) {
      val aType = sft.getDescriptor(index)
      val colType = aType.getType.getBinding
      val colName = aType.getLocalName
      // An attribute with no length limit gets 255, which each branch then narrows.
      var fieldLen = FeatureTypes.getFieldLength(aType)
      if (fieldLen == -1) {
        fieldLen = 255
      }

      if(Seq(classOf[java.lang.Integer],
        classOf[Int],
        classOf[java.lang.Short],
        classOf[Short],
        classOf[java.lang.Byte],
        classOf[Byte]
      ).contains(colType)){
        //integer, max length is 9
        header.addColumn(colName, 'N', Math.min(fieldLen, 9), 0)
      }else if(Seq(
        classOf[java.lang.Long],
        classOf[Long]
      ).contains(colType)){
        //long, max length is 19
        header.addColumn(colName, 'N', Math.min(fieldLen, 19), 0)
      }else if(Seq(
        classOf[BigInteger],
        classOf[BigInt]
      ).contains(colType)){
        //big integer, max length is 33
        header.addColumn(colName, 'N', Math.min(fieldLen, 33), 0)
      }else if(Seq(
        classOf[java.lang.Float],
        classOf[Float]
      ).contains(colType)){
        // With the default 255, float columns get length 24 and 15 decimals; a limit of 10 gives
        // length 10 and 8 decimals.
        val l = Math.min(fieldLen, 24)
        //float, max length is 24, max precision is 15
        val d = Math.min(Math.max(l - 2, 0),15)
        header.addColumn(colName, 'N', l, d)
      }else if(Seq(
        classOf[java.lang.Double],
        classOf[Double]
      ).contains(colType)){
        // The default gives length 33 and 15 decimals; N lengths above 18 only log a warning in
        // addColumn.
        val l = Math.min(fieldLen, 33)
        //double, max length is 33, max precision is 15
        val d = Math.min(Math.max(l - 2, 0),15)
        header.addColumn(colName, 'N', l, d)
      }else if(classOf[java.lang.Number].isAssignableFrom(colType)){
        // Here decimals are the length minus 2 with no cap, so a 33-wide column gets 31.
        val l = Math.min(fieldLen, 33)
        //other numbers, max length is 33, scale is length -2
        val d = Math.max(l - 2, 0)
        header.addColumn(colName, 'N', l, d)
      }else if(classOf[Date].isAssignableFrom(colType) || classOf[java.util.Calendar].isAssignableFrom(colType)){
        // addColumn forces date columns to 8 bytes and logs when fieldLen differs, as it does for
        // the default 255.
        header.addColumn(colName, 'D', fieldLen, 0)
      }else if(Seq(
        classOf[java.lang.Boolean],
        classOf[Boolean]
      ).contains(colType)) {
        header.addColumn(colName, 'L', 1, 0)
      }else if(classOf[Geometry].isAssignableFrom(colType)){
        // Geometry and byte-array attributes add no column; their attribute indexes go to
        // ignoreValueIndex instead.
        ignoreValueIndex.append(index)
      }else if(colType == classOf[Array[Byte]]){
        //ignore binary
        ignoreValueIndex.append(index)
      }else{
        // Every other binding becomes a text column at most 254 wide.
        header.addColumn(colName, 'C', Math.min(254, fieldLen), 0)
      }
    }

    // The record count is stored as the caller gives it.
    header.setNumRecords(recordCnt)
    header.setIgnoreValueIndex(ignoreValueIndex.toArray)
    header
  }
}
