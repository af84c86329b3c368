/*
 * Writes the charset's name as the whole cpg content, which CpgReader can turn back into a Charset
 * when reading.
 */
package com.garralin.atlas.data.vector.shapefile.common.cpg

import java.nio.charset.Charset

import com.garralin.atlas.common.io.StandardOutput
import com.garralin.atlas.common.io.RichStandardOutput

/**
 * cpg是单独存放字符集的文件，使用一行内容来描述dbf的字符集
 */
object CpgWriter {
  def write(standardOutput: StandardOutput, charset: Charset): Unit = {
    standardOutput.writeString(charset.name())
  }

}
