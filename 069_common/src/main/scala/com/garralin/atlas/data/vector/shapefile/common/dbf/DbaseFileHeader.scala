/*
 * Models the header of a dBase III table file within a shapefile package: the column descriptors
 * plus record count, record length and header length, moved between the binary layout, JSON text
 * and a GeoTools feature type. A header comes from readHeader on a stream, from repeated addColumn
 * calls (usually through the companion apply, which maps each attribute binding to a dBase type),
 * or from deserialize; writeHeader then emits it at stream offset 0. addColumn keeps recordLength
 * and headerLength in step with the column list, so setNumRecords and writeHeader should follow
 * the last addColumn. The charset is shared state: a value given to the constructor wins over the
 * file's language driver id, and writing falls back to UTF-8 when none is set.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf

import java.math.BigInteger
import java.nio.charset.{Charset, StandardCharsets}
import java.nio.ByteOrder
import java.sql.Timestamp
import java.util.{Calendar, Date, UUID}

import com.garralin.atlas.common.error._
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.common.io.{StandardOutput, _}
import com.garralin.atlas.data.vector.shapefile.common.dbf.field.DbaseField
import org.apache.commons.lang3.exception.ExceptionUtils
import org.geotools.feature.FeatureTypes
import org.json4s.JsonDSL._
import org.json4s.jackson.Serialization
import org.json4s.{CustomSerializer, DefaultFormats, JArray, JInt, JNothing, JNull, JObject, jvalue2extractable, jvalue2monadic}
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.feature.`type`.AttributeDescriptor

import scala.collection.mutable

class DbaseFileHeader() extends Serializable with LazyLogging {
  /**
   * Filled by readHeader and by deserialize; writeHeader stamps the current day instead of writing
   * this value.
   */
  private var date:Date = new Date
  private var recordCnt = 0
  private var fieldCnt = 0
  /**
   * Starts at 1 for the leading byte of every record, which the dBase format reserves for the
   * deletion flag; each added column adds its length on top.
   */
  private var recordLength = 1
  /**
   * -1 means neither a column has been added nor a header read; writeHeader then writes the bare
   * 33-byte header.
   */
  private var headerLength = -1
  /**
   * Only ever grows while readHeader scans descriptors, so it holds the widest column seen.
   */
  private var largestFieldSize = 0
  // null until set, then populated from the LDID field when reading
  private var charset:Charset = _

  private var fields = Array[DbaseField]()

  /**
   * A charset given here is kept by readHeader, which then ignores the language driver id stored
   * in the file.
   */
  def this(charset: Charset) = {
    this()
    this.charset = charset
  }


  /**
   * Computes the Java class on first request and caches it on the field, so a class restored by
   * deserialize or set earlier is returned unchanged.
   */
  def getFieldClass(i: Int): Class[_] = {
    if (fields(i).fieldClass == null) {
      fields(i).fieldClass = DbaseFileHeader.getJavaClass(fields(i))
    }
    fields(i).fieldClass
  }


  def getFields: Array[DbaseField] = fields

  /**
   * Add a column to this dbf file.
   *
   * @param inFieldName
   *            field name
   * @param inFieldType
   *            field type character
   * @param inFieldLength
   *            field length
   * @param inDecimalCount
   *            decimal point location
   */
  def addColumn(inFieldName: String, inFieldType: Char, inFieldLength: Int, inDecimalCount: Int): Unit = {
    // Rejects zero and negative lengths before anything is changed.
    if (inFieldLength <= 0) {
      throw new NoExpectException("字段长度必须大于等于0!")
    }
    if (fields == null) fields = Array[DbaseField]()

    // Rebuilds the whole descriptor array one slot larger and recomputes every existing field's
    // data address from 1. Example: adding C length 10 to an empty header gives address 1 and
    // record length 11; adding N length 5 next gives address 11, record length 16 and header
    // length 33 + 2 * 32 = 97.
    var tempLength = 1
    val tempFieldDescriptors = new Array[DbaseField](fields.length + 1)
    for (i <- 0 until fields.length) {
      fields(i).fieldDataAddress = tempLength
      tempLength += fields(i).fieldLength
      tempFieldDescriptors(i) = fields(i)
    }

    tempFieldDescriptors(fields.length) = new DbaseField
    tempFieldDescriptors(fields.length).fieldLength = inFieldLength
    tempFieldDescriptors(fields.length).decimalCount = inDecimalCount
    tempFieldDescriptors(fields.length).fieldDataAddress = tempLength

    var tempFieldName = inFieldName
    if (tempFieldName == null) {
      tempFieldName = "NoName"
    }

    // Names are cut to at most 10 bytes measured in the header charset, so multi-byte characters
    // count by their encoded size.
    val fitFieldName = StringUtils.fitMidStringRegardingCharset(tempFieldName, 10, charset)
    if (tempFieldName != fitFieldName) {
      tempFieldName = fitFieldName
      logger.warn("字段:" + inFieldName + "的长度大于10个字节，缩减为:" + tempFieldName)
    }
    // Type letters are accepted in either case and stored upper case; D, @ and L have their length
    // forced after the warning, while C, F and N only warn and keep the requested length.
    inFieldType match {
      case 'C' | 'c' =>
        tempFieldDescriptors(fields.length).fieldType = 'C'
        if (inFieldLength > 254) {
          logger.warn("字段: " + inFieldName + " 长度设置为:" + inFieldLength + ", 超过了最大长度254!")
        }
      case 'd' | 'D' =>
        tempFieldDescriptors(fields.length).fieldType = 'D'
        if (inFieldLength != 8) {
          logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为8个字节的YYYYMMDD格式!")
        }
        tempFieldDescriptors(fields.length).fieldLength = 8
      case '@' =>
        tempFieldDescriptors(fields.length).fieldType = '@'
        if (inFieldLength != 8) {
          logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为8个字节!")
        }
        tempFieldDescriptors(fields.length).fieldLength = 8
      case 'f' | 'F' =>
        tempFieldDescriptors(fields.length).fieldType = 'F'
        if (inFieldLength > 20) {
          logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置小于20!")
        }
      case 'N' | 'n' =>
        tempFieldDescriptors(fields.length).fieldType = 'N'
        if (inFieldLength > 18) {
          logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置小于18!")
        }
        // A negative decimal count is stored as 0; the next check still compares the original
        // value, which a negative never passes.
        if (inDecimalCount < 0) {
          logger.warn("字段:" + inFieldName + "小数点位置设置为:" + inDecimalCount + ", 设置为0并且不保留小数!")
          tempFieldDescriptors(fields.length).decimalCount = 0
        }
        // Example: length 5 with 7 decimals stores 4 decimals, leaving one byte for the separator
        // and none for the integer part.
        if (inDecimalCount > inFieldLength - 1) {
          //-1 is for the separator
          logger.warn("字段:" + inFieldName + "小数点位置设置为:" + inDecimalCount
            + ", " + "最高设置为" + (inFieldLength - 1) + " 没有保存非小数位!")
          tempFieldDescriptors(fields.length).decimalCount = inFieldLength - 1
        }
      case 'l' | 'L' =>
        tempFieldDescriptors(fields.length).fieldType = 'L'
        if (inFieldLength != 1) {
          logger.warn("字段:" + inFieldName + "长度设置为:" + inFieldLength + ", 必须设置为1!")
        }
        tempFieldDescriptors(fields.length).fieldLength = 1
      // Throwing here leaves the header untouched, because the new array only replaces fields
      // after the match succeeds.
      case _ =>
        throw new NotSupportException("不支持当前添加的列类型" + inFieldType)
    }

    // Reads the length back from the descriptor so the forced 8 or 1 of D, @ and L is what enters
    // the record length.
    tempLength += tempFieldDescriptors(fields.length).fieldLength
    tempFieldDescriptors(fields.length).fieldName = tempFieldName

    fields = tempFieldDescriptors
    fieldCnt = fields.length
    //create new place for header
    headerLength = DbaseFileHeader.MINIMUM_HEADER + (DbaseFileHeader.FILE_DESCRIPOR_SIZE * fields.length)
    recordLength = tempLength
  }

  def getFieldLength(inIndex: Int) = fields(inIndex).fieldLength

  def getFieldDecimalCount(inIndex: Int) = fields(inIndex).decimalCount

  def getFieldName(inIndex: Int) = fields(inIndex).fieldName

  def getFieldType(inIndex: Int): Char = fields(inIndex).fieldType

  def getNumFields = fields.length

  def getNumRecords = recordCnt

  def getRecordLength = recordLength

  def getHeaderLength: Int = {
    headerLength
  }

  /**
   * Read the header data from the DBF file.
   *
   */
  def readHeader(standardInput: StandardInput): Unit = {
    try {
      // The header always starts at byte 0, so a stream left elsewhere is rewound first.
      if (standardInput.position() != 0) standardInput.seek(0)

      // The first 32 bytes are the fixed main header, parsed in little-endian order below.
      var byteBuffer = standardInput.getByteBuffer(DbaseFileHeader.FILE_DESCRIPOR_SIZE,ByteOrder.LITTLE_ENDIAN)
      //type exists in the first byte
      val magic = byteBuffer.get()
      if (magic != DbaseFileHeader.MAGIC){
        throw new IoException("不支持类型为" + magic + "的dbf文件!")
      }
      //Date stored as 3 bytes: year, month and day as integers
      val tempUpdateDate = byteBuffer.readUnsignedByteArray(3)
      // Two-digit years above 90 are read as 19xx and the rest as 20xx: a stored 95 becomes 1995
      // and a stored 10 becomes 2010.
      val tempUpdateYear = if (tempUpdateDate.head > 90)
        tempUpdateDate.head + 1900
      else
        tempUpdateDate.head + 2000

      val c = Calendar.getInstance
      c.set(Calendar.YEAR, tempUpdateYear)
      // the stored month is 1-based, Calendar months are 0-based
      c.set(Calendar.MONTH, tempUpdateDate(1) - 1)
      c.set(Calendar.DAY_OF_MONTH, tempUpdateDate(2))

      date = c.getTime

      //Number of records in the datafile
      recordCnt = byteBuffer.getInt()

      //length of the header
      headerLength = byteBuffer.getShort & 0xffff

      //length of a record
      recordLength = byteBuffer.getShort & 0xffff

      //skip the reserved bytes up to the language driver id
      byteBuffer.position(byteBuffer.position + 17)

      // The main header has consumed 29 bytes by here (1 magic, 3 date, 4 count, 2 + 2 lengths, 17
      // skipped), so this is byte 29, and the two skipped after it complete the 32.
      val ldid = byteBuffer.get() & 0xff
      if (charset == null){
        // Unknown ids fall back to UTF-8 through getEncodingFromLDIDNumber.
        charset = Charset.forName(DbaseFileHeader.getEncodingFromLDIDNumber(ldid))
      }

      //skip the two reserved bytes
      byteBuffer.position(byteBuffer.position + 2)
      // Reads the rest of the header in one buffer, descriptors and terminator byte together.
      byteBuffer = standardInput.getByteBuffer(headerLength - DbaseFileHeader.FILE_DESCRIPOR_SIZE,
        ByteOrder.LITTLE_ENDIAN)

      // Example: a header length of 97 gives (97 - 32 - 1) / 32 = 2 descriptors; the subtracted 1
      // is the terminator byte.
      fieldCnt = ((headerLength - DbaseFileHeader.FILE_DESCRIPOR_SIZE - 1) /
        DbaseFileHeader.FILE_DESCRIPOR_SIZE)

      val lFields = mutable.Buffer[DbaseField]()

      for (_ <- 0 until fieldCnt){
        val field = new DbaseField
        // Each 32-byte descriptor is an 11-byte name, 1 type byte, 4-byte address, 1 length byte,
        // 1 decimal byte and 14 skipped bytes.
        val buffer2 = new Array[Byte](11)
        // Field Name
        byteBuffer.get(buffer2)
        var name = new String(buffer2, charset.name())
        // The name is cut at the first zero byte, since shorter names are zero-padded.
        val nullPoint = name.indexOf(0)
        if (nullPoint != -1){
          name = name.substring(0,nullPoint)
        }
        field.fieldName = name.trim
        //Data Type
        field.fieldType = byteBuffer.get().asInstanceOf[Char]

        // Field Data Address, offset from starting
        field.fieldDataAddress = byteBuffer.getInt()

        // Field Length
        val length = byteBuffer.get() & 0xff
        // The & 0xff mask reads the length as unsigned, 0 to 255.
        field.fieldLength = length
        if (length > largestFieldSize){
          largestFieldSize = length
        }
        // Decimal count
        field.decimalCount = byteBuffer.get() & 0xff
        byteBuffer.position(byteBuffer.position() + 14)

        // Zero-length descriptors are dropped, so fields can end up shorter than fieldCnt.
        if (field.fieldLength > 0){
          lFields.append(field)
        }
      }
      fields = lFields.toArray
    }catch {
      // On any failure the input is closed and the error logged; GSparkException passes through as
      // is, anything else is wrapped in UnCatchException around its root cause.
      case e:GSparkException =>
        standardInput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      case t:Throwable =>
        standardInput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(t))
        throw new UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(t))
    }
  }

  def setNumRecords(inNumRecords: Int): Unit = {
    recordCnt = inNumRecords
  }

  /**
   * Write the header data to the DBF file.
   *
   */
  def writeHeader(standardOutput: StandardOutput): Unit = {
    try {
      // A stream not at offset 0 raises inside the try, so the catch below still closes it.
      if (standardOutput.position() != 0L){
        throw new IoException("必须从起始位置写入dbf文件头!")
      }else{
        if (charset == null){
          charset = StandardCharsets.UTF_8
        }
        if (headerLength == -1){
          this.headerLength = DbaseFileHeader.MINIMUM_HEADER
        }
        // The 32-byte main header is written as 1 magic, 3 date, 4 count, 2 + 2 length bytes and
        // 20 zero bytes.
        standardOutput.write(DbaseFileHeader.MAGIC.asInstanceOf[Byte])

        // Date stamp
        val c = Calendar.getInstance
        // The date bytes come from the current time, with the year kept as two digits and the
        // month shifted back to 1-based.
        c.setTime(new Date)
        // The year modulo 100
        standardOutput.write((c.get(Calendar.YEAR) % 100).asInstanceOf[Byte])
        // The month
        standardOutput.write((c.get(Calendar.MONTH) + 1).asInstanceOf[Byte])
        // The day of month
        standardOutput.write(c.get(Calendar.DAY_OF_MONTH).asInstanceOf[Byte])
        // Number of records in the datafile
        standardOutput.writeInt(recordCnt, ByteOrder.LITTLE_ENDIAN)

        // Length of the header
        standardOutput.writeShort(headerLength.asInstanceOf[Short], ByteOrder.LITTLE_ENDIAN)

        // Length of a record
        standardOutput.writeShort(recordLength.asInstanceOf[Short], ByteOrder.LITTLE_ENDIAN)

        // Reserved bytes
        standardOutput.fileNull(20)

        //Now write all the values
        var tempOffset = 0
        // Descriptor offsets here are counted from 0 and summed field by field, independently of
        // the addresses addColumn stored.
        for (i <- 0 until fields.length){
          // Write the field name with a maximum length of 10
          val fieldNameBytes = fields(i).fieldName.getBytes(charset)
          // Names are padded with zeros to exactly 11 bytes, and any byte past the eleventh is
          // dropped.
          for (j <- 0 until 11){
            if (j < fieldNameBytes.length){
              standardOutput.write(fieldNameBytes(j))
            }else{
              standardOutput.write(0)
            }
          }
          // Write the field type
          standardOutput.write(fields(i).fieldType.asInstanceOf[Byte])
          // Write the field data address, offset from the start of the
          // record.
          standardOutput.writeInt(tempOffset, ByteOrder.LITTLE_ENDIAN)
          // Casting a length to Byte keeps its low 8 bits, which readHeader restores to 0 to 255
          // with its mask.
          tempOffset += fields(i).fieldLength
          // Write the field length
          standardOutput.write(fields(i).fieldLength.asInstanceOf[Byte])
          // Write the decimal count
          standardOutput.write(fields(i).decimalCount.asInstanceOf[Byte])
          // Write reserved bytes.
          standardOutput.fileNull(14)
        }

        // Write the end of the field definitions marker
        standardOutput.write(0x0D.toByte)
        // After the 0x0D terminator the bytes written total 32 + 32 per field + 1, matching the
        // header length addColumn computed.
        standardOutput.flush()
      }
    }catch {
      // Same close, log and rethrow handling as in readHeader.
      case e:GSparkException =>
        standardOutput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      case t:Throwable =>
        standardOutput.close()
        logger.error(ExceptionUtils.getRootCauseMessage(t))
        throw new UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(t))
    }
  }

  def getCharset: Charset = charset

  /**
   * Returns the file length in bytes for the given number of records.
   */
  def getLengthForRecords(records: Int): Long = {
     // Widening recordLength to Long before multiplying keeps large record counts from overflowing
     // Int; for example, 97 + 1000 * 16 gives 16097.
     headerLength + records * recordLength.asInstanceOf[Long]
  }
}

/**
 * Holds the format constants, the driver id table, the field-type-to-class mapping, JSON
 * conversion and construction from a feature type.
 */
object DbaseFileHeader extends Serializable {
  /**
   * The size of the fixed header fields in the dbf (bytes)
   */
  private val FILE_DESCRIPOR_SIZE = 32
  /**
   * This is dbase III specification.
   */
  private val MAGIC = 0x03
  /**
   * The offset of the start of the fields in the file (bytes)
   */
  private val MINIMUM_HEADER = FILE_DESCRIPOR_SIZE + 1
  /* Variable indicating field type */
  val C = 'C'

  /**
   * Upper and lower case type letters are both accepted by addColumn; getJavaClass compares only
   * against the upper case ones.
   */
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

  val T_LOWER = 't'

  val T = 'T'

  val START = '*'

  val MILLIS_SINCE_4713 = -210866803200000L

  // maps the dbf language driver id to a code page, UTF-8 if unknown
  def getEncodingFromLDIDNumber(nLDID:Int):String ={
    // Maps a language driver id to a code page number, with -1 for ids not listed.
    val nCP = nLDID match {
      case 1 => 437
      case 2 => 850
      case 3 => 1252
      case 4 => 10000
      case 8 => 865
      case 10 => 850
      case 11 => 437
      case 13 => 437
      case 14 => 850
      case 15 => 437
      case 16 => 850
      case 17 => 437
      case 18 => 850
      case 19 => 932
      case 20 => 850
      case 21 => 437
      case 22 => 850
      case 23 => 865
      case 24 => 437
      case 25 => 437
      case 26 => 850
      case 27 => 437
      case 28 => 863
      case 29 => 850
      case 31 => 852
      case 34 => 852
      case 35 => 852
      case 36 => 860
      case 37 => 850
      case 38 => 866
      case 55 => 850
      case 64 => 852
      case 77 => 936
      case 78 => 949
      case 79 => 950
      case 80 => 874
      case 87 => 936
      case 88 => 1252
      case 89 => 1252
      case 100 => 852
      case 101 => 866
      case 102 => 865
      case 103 => 861
      case 104 => 895
      case 105 => 620
      case 106 => 737
      case 107 => 857
      case 108 => 863
      case 120 => 950
      case 121 => 949
      case 122 => 936
      case 123 => 932
      case 124 => 874
      case 134 => 737
      case 135 => 852
      case 136 => 857
      case 150 => 10007
      case 151 => 10029
      case 200 => 1250
      case 201 => 1251
      case 202 => 1254
      case 203 => 1253
      case 204 => 1257
      case _ => -1
    }
    // Example: id 3 gives "CP1252"; the -1 default, and therefore any unlisted id, gives "UTF-8".
    if (nCP > 0){
      "CP" + nCP
    }else{
      "UTF-8"
    }
  }

  /**
   * Retrieves the appropriate Java Class given the dbase
   * field-type. <BR>
   * <BR>
   * <b>Class mapping by type</b>
   * <UL>
   * <LI>C - String.class
   * <LI>N - if (field.decimal == 0): Integer.class when the length is below 10, else Long.class;
   *         if (field.decimal != 0): Double.class
   * <LI>F - Double.class
   * <LI>L - Boolean.class
   * <LI>D - java.util.Date.class
   * <LI>@ - java.sql.Timestamp.class
   * <LI>any other type - String.class
   * </UL>
   *
   * @param dbaseField
   * field to retrieve class for.
   *
   * @return Java Class matching the dbase field-type.
   */
  def getJavaClass(dbaseField:DbaseField): Class[_] = {
    var typeClass:Class[_] = null

    // Types are compared as stored, so only upper case letters match; anything else maps to
    // String.
    val fieldType = dbaseField.fieldType
    if(C == fieldType){
      typeClass = classOf[String]
    }else if(N == fieldType){
      if (dbaseField.decimalCount == 0){
        // Example: N of length 9 with no decimals maps to Integer, while length 10 maps to Long.
        if (dbaseField.fieldLength < 10){
          typeClass = classOf[Integer]
        }else{
          typeClass = classOf[java.lang.Long]
        }
      }else{
        typeClass = classOf[java.lang.Double]
      }
    }else if(F == fieldType){
      typeClass = classOf[java.lang.Double]
    }else if(L == fieldType){
      typeClass = classOf[java.lang.Boolean]
    }else if(D == fieldType){
      typeClass = classOf[Date]
    }else if(AT == fieldType){
      typeClass = classOf[Timestamp]
    }else{
      typeClass = classOf[String]
    }

    typeClass
  }

  class DbaseFileHeaderSerializer extends CustomSerializer[DbaseFileHeader](implicit format => (
    {
      // The reader matches only when the first seven keys appear in exactly this order; any keys
      // after them, such as charset, are allowed, which is the order the writer below produces.
      case headerJObject @ JObject(List(("date",JInt(timestamp)),
                        ("recordCnt", JInt(recordCnt)),
                        ("fieldCnt", JInt(fieldCnt)),
                        ("recordLength", JInt(recordLength)),
                        ("headerLength", JInt(headerLength)),
                        ("largestFieldSize", JInt(largestFieldSize)),
                        ("fields", JArray(fieldJObjects)), _*)) =>

        // A missing or null charset restores a header that will take its charset from the file or
        // default to UTF-8 on write.
        val charset = (headerJObject \ "charset") match {
          case JNothing | JNull => null
          case charsetName =>
            Charset.forName(charsetName.extract[String])
        }

        val fields:List[DbaseField] = fieldJObjects.map(fieldJObject => {
          // A missing class name leaves fieldClass null, and getFieldClass then derives it again
          // on demand.
          val fieldClz:Class[_] = (fieldJObject \ "fieldClass") match {
            case JNothing | JNull => null
            case fieldClzName =>
              Class.forName(fieldClzName.extract[String])
          }

          // The field type is read back as an integer code and cast to Char.
          new DbaseField((fieldJObject \ "fieldName").extract[String],
            (fieldJObject \ "fieldType").extract[Int].asInstanceOf[Char],
            (fieldJObject \ "fieldDataAddress").extract[Int],
            (fieldJObject \ "fieldLength").extract[Int],
            (fieldJObject \ "decimalCount").extract[Int],
            fieldClz)
        })

        // The private vars are set directly so the restored header matches the serialized values
        // exactly, without the recalculation addColumn would do.
        val dbaseFileHeader = new DbaseFileHeader(charset)
        dbaseFileHeader.date = new Date(timestamp.toLong)
        dbaseFileHeader.recordCnt = recordCnt.toInt
        dbaseFileHeader.fieldCnt = fieldCnt.toInt
        dbaseFileHeader.recordLength = recordLength.toInt
        dbaseFileHeader.headerLength = headerLength.toInt
        dbaseFileHeader.largestFieldSize = largestFieldSize.toInt
        dbaseFileHeader.fields = fields.toArray
        dbaseFileHeader
    },
    {
      case dbaseFileHeader:DbaseFileHeader =>
        val fields = dbaseFileHeader.fields.toList.map(field => {
          val result =
            ("fieldName" -> field.fieldName) ~
            ("fieldType" -> field.fieldType) ~
            ("fieldDataAddress" -> field.fieldDataAddress) ~
            ("fieldLength" -> field.fieldLength) ~
            ("decimalCount" -> field.decimalCount)

          // fieldClass is written only once it has been cached, so unread fields round-trip
          // without it.
          if (field.fieldClass == null){
            result
          }else{
            result ~ ("fieldClass" -> field.fieldClass.getName)
          }
        })
        var jObject:JObject =
          ("date" -> dbaseFileHeader.date.getTime) ~
          ("recordCnt" -> dbaseFileHeader.recordCnt) ~
          ("fieldCnt" -> dbaseFileHeader.fieldCnt) ~
          ("recordLength" -> dbaseFileHeader.recordLength) ~
          ("headerLength" -> dbaseFileHeader.headerLength) ~
          ("largestFieldSize" -> dbaseFileHeader.largestFieldSize) ~
          ("fields" -> fields)

        // The charset goes last and only when set, fitting the trailing wildcard of the reader
        // pattern.
        if (dbaseFileHeader.getCharset != null){
          jObject = jObject ~ ("charset" -> dbaseFileHeader.getCharset.toString)
        }
        jObject
    }
  ))

  def serialize(dbaseFileHeader: DbaseFileHeader):String = {
    // Both directions register the custom serializer, so the JSON shape stays the one defined
    // above.
    implicit val formats = DefaultFormats + new DbaseFileHeaderSerializer
    Serialization.write(dbaseFileHeader)
  }

  def deserialize(dbfHeaderString:String):DbaseFileHeader = {
    implicit val formats = DefaultFormats + new DbaseFileHeaderSerializer
    Serialization.read[DbaseFileHeader](dbfHeaderString)
  }

  /**
   * Builds a header by adding one column per attribute in feature-type order, skipping geometry
   * and byte-array attributes, then sets the record count.
   */
  def apply(sft: SimpleFeatureType, charset: Charset, recordCnt:Int): DbaseFileHeader = {
    val header = new DbaseFileHeader(charset)
    var i = 0
    while (i < sft.getAttributeCount) {
      val aType: AttributeDescriptor = sft.getDescriptor(i)
      val colType = aType.getType.getBinding
      val colName = aType.getLocalName
      var fieldLen = FeatureTypes.getFieldLength(aType)
      // Attributes without a length restriction get 255, which each branch below then caps.
      if (fieldLen == -1) {
        fieldLen = 255
      }
      if (colType == classOf[java.lang.Integer] || colType == classOf[Int] ||
        colType == classOf[java.lang.Short] || colType == classOf[Short] ||
        colType == classOf[java.lang.Byte] || colType == classOf[Byte]) {
        // Capping at 9 keeps these under the 10 at which getJavaClass switches from Integer to
        // Long.
        header.addColumn(colName, 'N', Math.min(fieldLen, 9), 0)
      } else if (colType == classOf[java.lang.Long] || colType == classOf[Long]) {
        // Lengths above 18 still pass through; addColumn only logs a warning for them.
        header.addColumn(colName, 'N', Math.min(fieldLen, 19), 0)
      } else if (colType == classOf[BigInteger] || colType == classOf[BigInt]) {
        header.addColumn(colName, 'N', Math.min(fieldLen, 33), 0)
      } else if (colType == classOf[java.lang.Float] || colType == classOf[Float]) {
        // Example: a fieldLen of 255 gives length 24 with 15 decimals; a fieldLen of 1 gives
        // length 1 with 0 decimals.
        val l = Math.min(fieldLen, 24)
        val d = Math.min(Math.max(l - 2, 0), 15)
        header.addColumn(colName, 'N', l, d)
      } else if (colType == classOf[java.lang.Double] || colType == classOf[Double]) {
        val l = Math.min(fieldLen, 33)
        val d = Math.min(Math.max(l - 2, 0), 15)
        header.addColumn(colName, 'N', l, d)
      } else if (classOf[java.lang.Number].isAssignableFrom(colType)) {
        val l = Math.min(fieldLen, 33)
        val d = Math.max(l - 2, 0)
        header.addColumn(colName, 'N', l, d)
      } else if (classOf[Date].isAssignableFrom(colType) || classOf[Calendar].isAssignableFrom(colType)) {
        // addColumn forces D columns to 8 bytes, logging a warning when fieldLen differs.
        header.addColumn(colName, 'D', fieldLen, 0)
      } else if (colType == classOf[java.lang.Boolean] || colType == classOf[Boolean]) {
        header.addColumn(colName, 'L', 1, 0)
      } else if (classOf[CharSequence].isAssignableFrom(colType) || colType == classOf[UUID]) {
        header.addColumn(colName, 'C', Math.min(254, fieldLen), 0)
      } else if (classOf[Geometry].isAssignableFrom(colType) || colType == classOf[Array[Byte]]) {
        // geometries and raw bytes are not stored in the dbf
      } else {// catch-all for any other type
        // Any other binding is stored as a character column of at most 254 bytes.
        header.addColumn(colName, 'C', Math.min(254, fieldLen), 0)
      }
      i += 1
    }
    header.setNumRecords(recordCnt)
    header
  }
}
