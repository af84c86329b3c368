/*
 * Decompresses a gzip byte array fully into memory, reading through a 128 KiB buffer until the end
 * of the stream.
 */
package com.garralin.atlas.common.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

object GZipUtils {
  /**
   * 将gzip压缩的数据解压缩
   *
   * @param bytes
   * @return
   */
  def unzip(bytes: Array[Byte]): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    val in = new ByteArrayInputStream(bytes)
    try {
      val ungzip = new GZIPInputStream(in)
      val buffer = new Array[Byte](128 << 10)
      var n = -1
      // read returns -1 at the end of the stream; the condition block assigns n and tests it in
      // one step.
      while({n = ungzip.read(buffer); n >= 0}) {
        out.write(buffer, 0, n)
      }
      out.toByteArray
    }
    finally {
      in.close()
      out.close()
    }
  }
}
