/*
 * Buffers writes in a ByteBuffer and forwards them to the wrapped StandardOutput only when a write
 * does not fit, on flush, or on close.
 */
package com.garralin.atlas.common.io.cache

import java.nio.ByteBuffer

import com.garralin.atlas.common.io.StandardOutput

import scala.util.Try

/**
  * 缓存输出
  */
class CacheOutput(standardOutput: StandardOutput,
                  cacheSize: Int) extends StandardOutput{
  var buffer: ByteBuffer = ByteBuffer.allocate(cacheSize)

  /**
   * Buffered bytes count as written: 100 forwarded plus 20 buffered gives 120.
   */
  override def position(): Long = standardOutput.position() + buffer.position()

  override def write(bytes: Array[Byte], startIndex: Int, writeLength: Int): Unit = {
    // A write that does not fit drains the buffer first; one larger than the capacity, e.g. 20
    // bytes against 8, replaces the buffer with one of that size.
    if(writeLength > buffer.remaining()){
      writeToOutput()
      //写入大于缓存大小,动态扩充
      if(writeLength > buffer.capacity()){
        buffer = ByteBuffer.allocate(writeLength)
      }
    }
    buffer.put(bytes, startIndex, writeLength)
  }

  override def write(int: Int): Unit = {
    write(Array(int.toByte), 0, 1)
  }

  def writeToOutput(): Unit = {
    buffer.flip()
    val limit = buffer.limit()
    if(limit > 0){
      val bytes = new Array[Byte](limit)
      buffer.get(bytes)
      standardOutput.write(bytes)
    }
    buffer.clear()
  }

  override def flush(): Unit = {
    writeToOutput()
    standardOutput.flush()
  }

  override def close(): Unit = {
    // A flush error is rethrown only after the wrapped output has been closed.
    val flushed = Try(flush())
    Try(standardOutput.close())
    Try(buffer.clear())
    Try(buffer = null)
    flushed.get
  }

  override def closeStream(): Unit = {
    val flushed = Try(flush())
    Try(standardOutput.close())
    Try(buffer.clear())
    Try(buffer = null)
    flushed.get
  }
}
