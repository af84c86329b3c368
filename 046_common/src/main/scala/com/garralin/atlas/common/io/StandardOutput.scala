package com.garralin.atlas.common.io

trait StandardOutput extends AutoCloseable {

  /**
   * 返回输出流的当前位置
   *
   * @return
   */
  def position(): Long

  /**
   * 将bytes中从startIndex开始readLength长度的字节写入当前位置
   *
   * @param bytes
   * @param startIndex
   * @param readLength
   */
  def write(bytes: Array[Byte], startIndex: Int, readLength: Int): Unit

  /**
   * Implementations only need the three-argument write; this writes the whole array.
   */
  def write(bytes: Array[Byte]): Unit = write(bytes, 0, bytes.length)

  def write(int: Int): Unit

  def flush(): Unit

  /**
   * 关闭流
   */
  def closeStream(): Unit
}
