/*
 * Reads a projection input whole into a string: it allocates a byte array of the input's reported
 * length, fills it, then decodes it.
 */
package com.garralin.atlas.data.vector.shapefile.common.prj

import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.utils.StringUtils

object PrjReader {

  def read(standardInput: StandardInput): String = {
    val byteArrays = new Array[Byte](standardInput.getLength.toInt)
    standardInput.read(byteArrays)
    StringUtils.fastParse(byteArrays)
  }
}
