/*
 * Runs a function on a sequence of AutoCloseables and closes every one only if the function
 * throws, then rethrows GSparkException as is and anything else as an UnCatchException around the
 * root cause.
 */
package com.garralin.atlas.common.`with`

import com.garralin.atlas.common.error.{GSparkException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import org.apache.commons.lang3.exception.ExceptionUtils

/**
  * 执行函数，出错时记录日志；非GSparkException的异常包装为UnCatchException抛出
  */
class WithClosesIfError[C <: AutoCloseable](closeables: Seq[C]) extends LazyLogging {
  def apply[T](fn: Seq[C] => T): T= {
    try {
      fn(closeables)
    } catch {
      case e: GSparkException =>
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        closeAll()
        throw e
      case e: Throwable =>
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        closeAll()
        throw UnCatchException("未捕获异常:", ExceptionUtils.getRootCause(e))(index = 4)
    }
  }

  /**
   * Each close runs in its own try, so a failing close is logged and the remaining resources are
   * still closed; an empty sequence closes nothing.
   */
  private def closeAll(): Unit = closeables.foreach { c =>
    try c.close() catch {
      case t: Throwable => logger.error(ExceptionUtils.getRootCauseMessage(t))
    }
  }
}

object WithClosesIfError {
  def apply[C <: AutoCloseable](closeable: Seq[C]): WithClosesIfError[C] = new WithClosesIfError[C](closeable)
}
