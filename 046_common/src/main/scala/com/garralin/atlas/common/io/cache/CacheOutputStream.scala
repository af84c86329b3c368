/*
 * Collects bytes in memory behind a StandardOutput view, then copies them to another output on
 * write and empties the store so it can fill again.
 */
package com.garralin.atlas.common.io.cache

import java.io.ByteArrayOutputStream

import com.garralin.atlas.common.io.{MemoryStandardOutput, StandardOutput}

/**
  * 输出缓存
  * @param cacheSize 初始缓存大小
  */
class CacheOutputStream(cacheSize: Int) {
  private var byteOutputStream = new ByteArrayOutputStream(cacheSize)
  private val cacheStandardOutput = new MemoryStandardOutput(byteOutputStream)

  def getStandardOutput:StandardOutput = cacheStandardOutput

  def getLength:Int = byteOutputStream.size()

  def write(output: StandardOutput): Unit = {
    try {
      val byteArray = byteOutputStream.toByteArray
      output.write(byteArray)
    } finally {
      // The store is reset even when the copy fails.
      byteOutputStream.reset()
    }
  }
}
