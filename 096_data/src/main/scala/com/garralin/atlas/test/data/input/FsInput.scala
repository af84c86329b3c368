/*
 * Presents a local file as a StandardInput by delegating reads, position, seek and close to one
 * read-only RandomAccessFile opened at construction; every call shares that file's pointer.
 */
package com.garralin.atlas.test.data.input

import com.garralin.atlas.common.io.StandardInput

import java.io.{RandomAccessFile}

class FsInput(fsPath:String) extends StandardInput{
  val randomAccessFile=new RandomAccessFile(fsPath, "r")

  override def getLength: Long = {
    randomAccessFile.length()
  }

  override def read(readBytes: Array[Byte], startIndex: Int, readLength: Int): Int = {
    randomAccessFile.read(readBytes, startIndex,readLength)
  }

  override def read(readBytes: Array[Byte]): Int = {
    randomAccessFile.read(readBytes)
  }

  override def position(): Long = randomAccessFile.getFilePointer

  /**
   * Clamps to end of file: at pointer 90 in a 100-byte file, skip(20) seeks to 100 and returns 10.
   * Zero or negative n returns 0 without moving.
   */
  override def skip(n: Long): Long = {
    var pos = randomAccessFile.getFilePointer
    val len = randomAccessFile.length
    var newpos = 0L
    if (n <= 0) return 0
    newpos = pos + n
    if (newpos > len) newpos = len
    seek(newpos)
    // return the actual number of bytes skipped
    newpos - pos
  }

  override def seek(n: Long): Unit = {
    randomAccessFile.seek(n)
  }

  override def close(): Unit = {
    randomAccessFile.close()
  }

  override def closeStream(): Unit = {
    randomAccessFile.close()
  }
}

object FsInput{
  def apply(fsPath: String): FsInput = new FsInput(fsPath)
}
