/*
 * Adapts an HDFS input stream and its FileSystem to StandardInput, delegating position, seek and
 * skip. It adds a length probe and a read that fills the requested range. close releases the
 * stream and, when closeFileSystem is set, the filesystem; closeStream releases only the stream.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.input

import com.garralin.atlas.common.io.StandardInput
import org.apache.hadoop.fs.{FSDataInputStream, FileSystem}

import scala.util.Try

/**
  * hdfs文件输入
  *
  * @param hdfsInput
  */
class HdfsStandardInput(hdfsInput: FSDataInputStream, fileSystem: FileSystem, closeFileSystem: Boolean = true) extends StandardInput {
  /**
    * 流长度
    *
    * @return
    */
  override def getLength: Long = {
    val start = hdfsInput.getPos
    var pos = start
    var remaining = hdfsInput.available()
    // available() returns an Int, so Int.MaxValue is treated as capped and the probe seeks ahead.
    // For a 5,000,000,000-byte file read from 0, it reads 2147483647 twice, then 705032706, giving
    // 5,000,000,000.
    while (remaining == Int.MaxValue) {
      pos += remaining
      hdfsInput.seek(pos)
      remaining = hdfsInput.available()
    }
    // Restores the caller's read position after probing.
    if (pos != start) hdfsInput.seek(start)
    pos + remaining
  }

  /**
    * 读取流数据
    *
    * @param readBytes   缓存数组
    * @param startIndex  开始偏移
    * @param readLength 读取长度
    * @return
    */
  override def read(readBytes: Array[Byte], startIndex: Int, readLength: Int): Int = {
    if (hdfsInput.available() == 0) return -1
    var n = 0
    var eof = false
    if (readLength < 0) throw new IndexOutOfBoundsException
    else while (n < readLength && !eof) {
      val count = hdfsInput.read(readBytes, startIndex + n, readLength - n)
      if (count >= 0) n += count
      else eof = true
    }

    n
  }

  /**
    * 读取流数据
    *
    * @param readBytes 缓存数组
    * @return
    */
  override def read(readBytes: Array[Byte]): Int = {
    read(readBytes, 0, readBytes.length)
  }

  /**
    * 流读取位置
    *
    * @return
    */
  override def position(): Long = {
    hdfsInput.getPos
  }

  /**
    * 跳过指定的字节数
    *
    * @return
    */
  override def skip(n: Long): Long = {
    hdfsInput.skip(n)
  }

  /**
    * 设定下次 read 的位置(以字节为单位)
    *
    * @param n 字节数
    */
  override def seek(n: Long): Unit = {
    hdfsInput.seek(n)
  }

  /**
    * 关闭流和连接
    */
  override def close(): Unit = {
    // Try ignores close failures, so the filesystem is still closed if the stream close throws.
    Try(hdfsInput.close())
    if (closeFileSystem) Try(fileSystem.close())
  }

  override def closeStream(): Unit = {
    Try(hdfsInput.close())
  }
}

object HdfsStandardInput {
  /**
   * Uses the default closeFileSystem = true.
   */
  def apply(hdfsInput: FSDataInputStream, fileSystem: FileSystem): HdfsStandardInput = new HdfsStandardInput(hdfsInput, fileSystem)
}
