/*
 * Adapts a ByteArrayOutputStream to StandardOutput by forwarding each call. position reports the
 * bytes written so far, and close and closeStream both close the wrapped stream.
 */
package com.garralin.atlas.common.io

import java.io.ByteArrayOutputStream

class MemoryStandardOutput(byteArrayOutputStream: ByteArrayOutputStream) extends StandardOutput {

  override def position(): Long = {
    byteArrayOutputStream.size()
  }

  override def write(bytes: Array[Byte], startIndex: Int, readLength: Int): Unit = {
    byteArrayOutputStream.write(bytes, startIndex, readLength)
  }

  /**
   * Only the low-order eight bits are written.
   */
  override def write(int: Int): Unit = {
    byteArrayOutputStream.write(int)
  }

  override def flush(): Unit = {
    byteArrayOutputStream.flush()
  }

  override def close(): Unit = {
    byteArrayOutputStream.close()
  }

  override def closeStream(): Unit = {
    byteArrayOutputStream.close()
  }
}

object MemoryStandardOutput {
  def apply(byteArrayOutputStream: ByteArrayOutputStream): MemoryStandardOutput =
    new MemoryStandardOutput(byteArrayOutputStream)
}
