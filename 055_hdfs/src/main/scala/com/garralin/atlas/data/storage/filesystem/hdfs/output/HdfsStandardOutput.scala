package com.garralin.atlas.data.storage.filesystem.hdfs.output

import com.garralin.atlas.common.io.StandardOutput
import org.apache.hadoop.fs.{FSDataOutputStream, FileSystem}

import scala.util.Try

/**
  * hdfs文件输出
  *
  * @param hdfsOutput
  * @param fileSystem
  */
class HdfsStandardOutput(hdfsOutput: FSDataOutputStream, fileSystem: FileSystem, closeFileSystem: Boolean = true) extends StandardOutput {
  /**
    * 输出流位置
    *
    * @return
    */
  override def position(): Long = {
    hdfsOutput.getPos
  }

  /**
    * 输出流数据
    *
    * @param bytes      数据
    * @param startIndex 缓存数组开始偏移
    * @param readLength 写入长度
    */
  override def write(bytes: Array[Byte], startIndex: Int, readLength: Int): Unit = {
    hdfsOutput.write(bytes, startIndex, readLength)
  }

  /**
    * 输出流数据
    *
    * @param int 数据
    */
  override def write(int: Int): Unit = {
    hdfsOutput.write(int)
  }

  /**
    * 刷新输出
    */
  override def flush(): Unit = {
    // hflush makes written bytes visible to new readers but does not force them to disk.
    hdfsOutput.hflush()
  }

  /**
    * 关闭流和连接
    */
  override def close(): Unit = {
    // The filesystem is closed even if the stream close fails; a stream close failure is then rethrown.
    val streamClosed = Try(hdfsOutput.close())
    if (closeFileSystem) Try(fileSystem.close())
    streamClosed.get
  }

  override def closeStream(): Unit = {
    // Closes only the stream; the filesystem stays open.
    Try(hdfsOutput.close()).get
  }
}

object HdfsStandardOutput {
  def apply(hdfsOutput: FSDataOutputStream, fileSystem: FileSystem): HdfsStandardOutput = new HdfsStandardOutput(hdfsOutput, fileSystem)
}
