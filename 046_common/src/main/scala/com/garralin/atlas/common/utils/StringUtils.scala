/*
 * Holds string helpers for byte-limited truncation, byte-to-char conversion, unique-name
 * generation, margin stripping and big-endian hex coding of shorts and ints. Both truncation
 * methods re-encode the whole candidate on each step until it fits the byte budget in the given
 * charset. Each hex decoder reverses its matching encoder.
 */
package com.garralin.atlas.common.utils

import java.nio.charset.Charset

import org.apache.commons.codec.binary.Hex

import scala.collection.JavaConverters._

/**
 * 字符串相关的函数
 **/
object StringUtils {
  /**
   * 按照限定的字节长度对字符串截取
   *
   * @param s
   * @param bytesCnt
   * @return
   */
  def fitStringRegardingCharset(s: String, bytesCnt: Int, charset: Charset): String = {
    //字符串长度
    var len = s.length
    var result = s
    // Drops one trailing char per pass and re-encodes until the bytes fit; in UTF-8 "中a" is 4
    // bytes, so with bytesCnt 3 it becomes "中".
    while (result.getBytes(charset).length > bytesCnt) {
      len -= 1
      result = s.substring(0, len)
    }
    result
  }

  /**
   *
   * @param s 从中间信息截掉，前后各预留bytesCnt/2
   * @param bytesCnt
   * @param charset
   * @return
   */
  def fitMidStringRegardingCharset(s: String, bytesCnt: Int, charset: Charset): String = {
    //字符串长度
    val len = s.length
    var result = s
    val minCnt = len / 2
    var leftEnd = minCnt
    var rightStart = minCnt
    var index = 0
    // Cuts around the middle, alternating between shrinking the left part and advancing the right
    // start; in ASCII "abcdef" with bytesCnt 5 gives "abdef", and with 4 gives "abef".
    while (result.getBytes(charset).length > bytesCnt) {
      if (index % 2 == 0) {
        leftEnd -= 1
      } else {
        rightStart += 1
      }
      result = s.substring(0, leftEnd) + s.substring(rightStart)
      index += 1
    }
    result
  }

  /**
   * 快速转换字符数组为asc码对应的字符串
   *
   * @param bytes
   * @return
   */
  def fastParse(bytes: Array[Byte]): String = {
    fastParse(bytes, 0, bytes.length)
  }

  /**
   * 快速转换字符数组为asc码对应的字符串
   *
   * @param bytes
   * @return
   */
  def fastParse(bytes: Array[Byte], fieldOffset: Int, fieldLen: Int): String = {
    val chars = new Array[Char](fieldLen)
    var index = 0
    while (index < fieldLen) {
      // Masking maps each byte straight to a char from 0 to 255, so byte -1 becomes U+00FF; no
      // charset decoding happens.
      chars(index) = (0x000000FF & bytes(fieldOffset + index).asInstanceOf[Int]).asInstanceOf[Char]
      index += 1
    }

    new String(chars)
  }

  /**
   * 创建唯一名称的字段
   *
   * @param uniqueString 名称
   * @param seq          序列
   * @return
   */
  def getUniqueStringFromSeq(uniqueString: String, seq: java.util.List[String]): String = {
    getUniqueStringFromSeq(uniqueString, seq.asScala)
  }

  /**
   * 获取唯一的字符串
   *
   * @param uniqueString 名称
   * @param seq          列表
   * @return
   */
  def getUniqueStringFromSeq(uniqueString: String, seq: Seq[String]): String = {
    // Tries the bare name first, then name_1, name_2 and so on; with seq ["a", "a_1"] the result
    // is "a_2".
    var suffix = ""
    var tempString = uniqueString
    var count = 0
    do {
      tempString = uniqueString + suffix
      count = count + 1
      suffix = "_" + count.toString
    } while (seq.contains(tempString))
    tempString
  }

  /**
   * Stripe leading whitespace and the `separator` character
   * followed by whitespace from all the lines of a string.
   *
   * @param string String to use
   * @return stripped string
   */
  def stripMarginAndWhitespace(string: String, separator: Char = '|'): String = {
    val trimmed = new scala.collection.mutable.StringBuilder
    string.linesWithSeparators.foreach(line => {
      // Lines with no char above space are kept unchanged, line separator included.
      var index = line.indexWhere(_ > ' ')
      if (index == -1) {
        trimmed.append(line)
      }
      else {
        if (line.charAt(index) == separator) index = index + 1
        // isWhitespace also matches the line break, so a line holding only the separator and
        // blanks is dropped along with its newline.
        while (index < line.length && line.charAt(index).isWhitespace) index = index + 1
        if (index < line.length) trimmed.append(line.substring(index))
      }
    })
    trimmed.toString
  }

  def hexEncodeFormat(short: Short) = {
    val bytes = new Array[Byte](2)
    // Big-endian, high byte first, so 0x0102 encodes as "0102".
    bytes(0) = ((short >> 8) & 255).asInstanceOf[Byte]
    bytes(1) = (short & 255).asInstanceOf[Byte]
    Hex.encodeHexString(bytes)
  }

  def hexDecodeShortFormat(string: String) = {
    val charBytes = Hex.decodeHex(string)
    (charBytes(0) << 8 & 0xFF00 | charBytes(1) & 0xFF).asInstanceOf[Short]
  }

  def hexEncodeFormat(int: Int) = {
    val bytes = new Array[Byte](4)
    bytes(0) = (int >> 24 & 255).asInstanceOf[Byte]
    bytes(1) = (int >> 16 & 255).asInstanceOf[Byte]
    bytes(2) = (int >> 8 & 255).asInstanceOf[Byte]
    bytes(3) = (int & 255).asInstanceOf[Byte]
    Hex.encodeHexString(bytes)
  }

  def hexDecodeIntFormat(string: String) = {
    val intBytes = Hex.decodeHex(string)
    // Rebuilds the int from four big-endian bytes, masking each one so negative bytes do not
    // sign-extend; "ffffffff" decodes to -1.
    intBytes(0) << 24 & 0xFF000000 | intBytes(1) << 16 & 0xFF0000 | intBytes(2) << 8 & 0xFF00 | intBytes(3) & 0xFF
  }
}
