/*
 * Adapts an in-memory ByteArrayInputStream to StandardInput. Reads loop until the request is
 * filled or the bytes run out, skip is forwarded, and position and seek throw NotSupportException.
 */
package com.garralin.atlas.common.io

import java.io.ByteArrayInputStream

import com.garralin.atlas.common.error.NotSupportException

class MemoryStandardInput (byteArrayInputStream: ByteArrayInputStream) extends StandardInput {

  /**
   * Captured once, so getLength keeps reporting the starting size after reads or skips.
   */
  private val totalLength: Long = byteArrayInputStream.available()

  override def getLength: Long = {
    totalLength
  }

  override def read(readBytes: Array[Byte], startIndex: Int, readLength: Int): Int = {
    // Returns -1 once exhausted, even for a zero-length request.
    if (byteArrayInputStream.available() == 0) return -1
    if (readLength < 0) throw new IndexOutOfBoundsException
    var n = 0
    while ( {n < readLength}) {
      // E.g. asking for 10 with 6 left copies 6, the next read gives -1, and 6 is returned.
      val count = byteArrayInputStream.read(readBytes, startIndex + n, readLength - n)
      if (count < 0) {
        return n
      }
      n += count
    }
    n
  }

  override def read(readBytes: Array[Byte]): Int = {
    read(readBytes, 0, readBytes.length)
  }

  override def position(): Long = {
    throw new NotSupportException("不支持获取当前位置")
  }

  override def skip(n: Long): Long = {
    byteArrayInputStream.skip(n)
  }

  override def seek(n: Long): Unit = {
    throw new NotSupportException("不支持定位到指定位置")
  }

  override def close(): Unit = {
    byteArrayInputStream.close()
  }

  override def closeStream(): Unit = {
    byteArrayInputStream.close()
  }
}

object MemoryStandardInput {
  def apply(byteArrayInputStream: ByteArrayInputStream): MemoryStandardInput =
    new MemoryStandardInput(byteArrayInputStream)
}
