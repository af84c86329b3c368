package com.garralin.atlas.data.vector.shapefile.common.cpg

import java.nio.charset.Charset

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.vector.shapefile.common.dbf.DbaseFileHeader
import org.apache.commons.lang3.math.NumberUtils

/**
 * cpg是单独存放字符集的文件，使用一行内容来描述dbf的字符集
 */
object CpgReader {
  val OEM: String = "OEM"
  val UFT8 : String = "UTF-8"

  /**
   * 读取字符集
   */
  def read(standardInput: StandardInput): Charset = {
    // The whole file is read in one go, and an empty file yields null rather than a charset.
    val bytes: Array[Byte] = new Array[Byte](standardInput.getLength.toInt)
    if (standardInput.getLength.toInt > 0) {
      standardInput.read(bytes)

      val code = StringUtils.fastParse(bytes, 0, bytes.length).trim

      // Names are trimmed and matched case-insensitively. A digits-only value is taken as an LDID
      // code, a supported charset name is used as is, and anything else throws.
      code.toUpperCase() match {
        case CpgReader.OEM=>
          Charset.forName("GBK")
        case CpgReader.UFT8=>
          Charset.forName("UTF-8")
        case _=>
          if(NumberUtils.isDigits(code))
            Charset.forName(DbaseFileHeader.getEncodingFromLDIDNumber(code.toInt))
          else if (Charset.isSupported(code))
            Charset.forName(code)
          else
            throw NotSupportException("CpgReader-read: 无法解析当前的LDID "+code)
      }
    }else
      null
  }

}
