/*
 * Turns dbf field values into fixed-width text for one charset and one time zone. Character fields
 * are cut to a byte limit and padded with spaces. Numbers are right-aligned with a fixed number of
 * decimals. Dates use yyyyMMdd in the formatter's time zone. Timestamps are eight raw bytes
 * carried in an ISO-8859-1 string.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf.field

import java.math.{BigDecimal => JBigDecimal, RoundingMode}
import java.nio.charset.{Charset, StandardCharsets}
import java.util.{Calendar, Date, TimeZone}

import com.garralin.atlas.data.vector.shapefile.common.dbf.DbaseFileHeader

/**
 * dbf字段值格式化: 每个结果按字符集编码后的字节数正好等于字段长度
 */
class DbaseFieldFormatter(charset: Charset, timeZone: TimeZone) {

  /**
   * Reused by every date call and changed by setTime, so one formatter must not serve several
   * threads at once.
   */
  private val calendar = Calendar.getInstance(timeZone)

  /**
   * 字符字段: 左对齐, 按字节截断(不截断多字节字符), 以空格补足
   */
  def getFieldString(size: Int, s: String): String = {
    val buffer = new StringBuilder
    var byteLength = 0
    var index = 0
    // Example with size 5: in UTF-8, "北京" needs 3 bytes per character, so only 北 fits and two
    // spaces follow. In GBK both characters fit at 2 bytes each, with one space after.
    while (index < s.length) {
      val codePoint = s.codePointAt(index)
      val chars = new String(Character.toChars(codePoint))
      val charBytes = chars.getBytes(charset).length
      // Setting index to the length ends the loop at the first character that does not fit, so
      // later, shorter characters are not squeezed in.
      if (byteLength + charBytes > size) index = s.length
      else {
        buffer.append(chars)
        byteLength += charBytes
        index += Character.charCount(codePoint)
      }
    }
    buffer.append(" " * (size - byteLength)).toString()
  }

  /**
   * 数值字段: 右对齐, 保留指定的小数位数; 超出字段长度时原样返回(由写入方按空值处理)
   */
  def getFieldString(size: Int, decimalPlaces: Int, n: Number): String = {
    // A null number gives a field made entirely of spaces.
    if (n == null) return " " * size
    val text = n match {
      // Integer types are printed as they are only when no decimals are wanted. Anything else,
      // Double included, goes through BigDecimal with half-up rounding. For example, 96.0 with 3
      // places gives "96.000", and -2.25 with 1 place gives "-2.3".
      case _: java.lang.Integer | _: java.lang.Long | _: java.lang.Short | _: java.lang.Byte |
           _: java.math.BigInteger if decimalPlaces == 0 => n.toString
      case _ =>
        new JBigDecimal(n.toString).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString
    }
    // Example: with size 6, "96.000" fills the field exactly and "1.5" becomes "   1.5".
    if (text.length < size) " " * (size - text.length) + text else text
  }

  /**
   * 日期字段: yyyyMMdd
   */
  def getFieldString(d: Date): String = {
    // A null date is written as eight zeros.
    if (d == null) return "00000000"
    // Calendar months start at zero, hence the +1 below. For example, the third month and day 7
    // give "03" and "07".
    calendar.setTime(d)
    "%04d%02d%02d".format(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
  }

  /**
   * 时间戳字段(@): 8字节, 前4字节为儒略日数, 后4字节为当日毫秒数, 均为小端
   */
  def getFieldStringDateTime(d: Date): String = {
    // d must not be null, because d.getTime is called. Times are counted from the offset
    // DbaseFileHeader.MILLIS_SINCE_4713.
    val millis = d.getTime - DbaseFileHeader.MILLIS_SINCE_4713
    // floorDiv and floorMod keep the time of day between 0 and one day minus 1 ms, even when
    // millis is negative. For example, -1 ms gives day -1 and time 86399999.
    val days = Math.floorDiv(millis, DbaseFieldFormatter.MILLISECS_PER_DAY).toInt
    val time = Math.floorMod(millis, DbaseFieldFormatter.MILLISECS_PER_DAY).toInt
    val bytes = java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(days).putInt(time).array()
    // ISO-8859-1 maps each byte to exactly one char, so encoding the string back with ISO-8859-1
    // returns the same eight bytes.
    new String(bytes, StandardCharsets.ISO_8859_1)
  }
}

object DbaseFieldFormatter {
  val MILLISECS_PER_DAY: Long = 24L * 60 * 60 * 1000
}
