package com.garralin.atlas.data.storage.filesystem.fs.input

import java.io.RandomAccessFile

import com.garralin.atlas.common.io.StandardInput

/**
 * 文件输入流的实现类
 *
 * @param fsPath 输入文件的路径
 */
class FileStandardInput(fsPath: String) extends StandardInput {

  /**
   * Opened read-only at construction, so a missing file fails here; the length is read once and
   * later growth is not seen by getLength.
   */
  val randomAccessFile = new RandomAccessFile(fsPath, "r")
  val length: Long = randomAccessFile.length()

  override def getLength: Long = length

  override def read(readBytes: Array[Byte], startIndex: Int, readLength: Int): Int = {
    // -1 only when exactly at the end; otherwise the buffer is filled completely, or with fewer bytes
    // left than readLength, those bytes are read and their count returned.
    if (randomAccessFile.getFilePointer == getLength) return -1
    if (readLength < 0) throw new IndexOutOfBoundsException
    var n = 0
    while ( {
      n < readLength
    }) {
      val count = randomAccessFile.read(readBytes, startIndex + n, readLength - n)
      if (count >= 0) n += count
      else return n
    }
    n
  }

  override def read(readBytes: Array[Byte]): Int = read(readBytes, 0, readBytes.length)

  override def position(): Long = randomAccessFile.getFilePointer

  /**
   * Clamped to the end of the file: at position 90 of 100, skip(20) moves to 100 and returns 10.
   */
  override def skip(n: Long): Long = {
    val pos = randomAccessFile.getFilePointer
    val len = randomAccessFile.length
    if (n <= 0) return 0
    var newpos = pos + n
    if (newpos > len) newpos = len
    seek(newpos)
    newpos - pos
  }

  override def seek(n: Long): Unit = randomAccessFile.seek(n)

  override def close(): Unit = randomAccessFile.close()

  override def closeStream(): Unit = randomAccessFile.close()

}

object FileStandardInput {
  def apply(fsPath: String): FileStandardInput = new FileStandardInput(fsPath)
}
