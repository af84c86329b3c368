package com.garralin.atlas.data.storage.filesystem.fs.output

import java.io.RandomAccessFile

import com.garralin.atlas.common.io.StandardOutput

/**
 * 文件输出流的实现类
 *
 * @param fsPath 输出文件的路径
 */
class FileStandardOutput(fsPath: String) extends StandardOutput {

  // 仅支持顺序写入
  val randomAccessFile = new RandomAccessFile(fsPath, "rw")
  randomAccessFile.setLength(0)

  override def position(): Long = randomAccessFile.getFilePointer

  /**
   * The file is truncated on open, so only written bytes remain in the file.
   */
  override def write(bytes: Array[Byte], startIndex: Int, readLength: Int): Unit =
    randomAccessFile.write(bytes, startIndex, readLength)

  override def write(int: Int): Unit = randomAccessFile.write(int)

  /**
   * Writes go straight to the file, leaving nothing to flush.
   */
  override def flush(): Unit = {}

  override def close(): Unit = randomAccessFile.close()

  override def closeStream(): Unit = randomAccessFile.close()

}

object FileStandardOutput {
  def apply(fsPath: String): FileStandardOutput = new FileStandardOutput(fsPath)
}
