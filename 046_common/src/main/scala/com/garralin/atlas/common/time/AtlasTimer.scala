/*
 * Times a block by wall clock and logs the message with the elapsed milliseconds, even when the
 * block throws.
 */
package com.garralin.atlas.common.time

import com.garralin.atlas.common.log.LazyLogging

/**
 * 计时工具, 记录代码块耗时
 */
object AtlasTimer extends LazyLogging {

  def costTime[T](message: String)(body: => T): T = {
    val start = System.currentTimeMillis()
    try {
      body
    } finally {
      logger.info(s"$message: ${System.currentTimeMillis() - start} ms")
    }
  }

  /**
   * The DummyImplicit gives this overload an erased signature distinct from the curried form.
   */
  def costTime[T](message: String, body: => T)(implicit d: DummyImplicit): T = costTime[T](message)(body)
}
