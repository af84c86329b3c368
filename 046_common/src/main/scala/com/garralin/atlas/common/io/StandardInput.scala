package com.garralin.atlas.common.io

/**
 * 标准输入,类似于C++中的FILE*
 */
trait StandardInput extends AutoCloseable {

  /**
   * 流的总长度
   *
   * @return
   */
  def getLength: Long

  /**
   * 从当前位置读取readLength长度的字节放入readBytes中
   *
   * @param readBytes
   * @param startIndex
   * @param readLength
   * @return
   */
  def read(readBytes: Array[Byte], startIndex: Int, readLength: Int): Int

  /**
   * Same contract as the three-argument read, filling readBytes from index 0 and returning the
   * count read.
   */
  def read(readBytes: Array[Byte]): Int

  /**
   * 返回输入流的当前位置
   *
   * @return
   */
  def position(): Long

  /**
   * 流从当前位置向前推进n个字节
   *
   * @param n
   * @return
   */
  def skip(n: Long): Long

  /**
   * 定位输入流的指定位置
   *
   * @param n
   */
  def seek(n: Long): Unit

  /**
   * 关闭输入流
   */
  def closeStream(): Unit
}
