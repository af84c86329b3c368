/*
 * Runs a function on one AutoCloseable and closes it only if the function throws; after a normal
 * return the resource stays open for the caller.
 */
package com.garralin.atlas.common.`with`

import com.garralin.atlas.common.error.{GSparkException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import org.apache.commons.lang3.exception.ExceptionUtils

/**
  * 执行函数，出错时记录日志；非GSparkException的异常包装为UnCatchException抛出
  */
class WithCloseIfError[C <: AutoCloseable](closeable: C) extends LazyLogging {
  def apply[T](fn: C => T): T = {
    try {
      fn(closeable)
    } catch {
      // GSparkException is logged, the resource closed, and the same exception rethrown unchanged.
      case e: GSparkException =>
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        closeable.close()
        throw e
      // Any other Throwable is rethrown as an UnCatchException that wraps the root cause, not e
      // itself.
      case e: Throwable =>
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        closeable.close()
        throw UnCatchException("未捕获异常:", ExceptionUtils.getRootCause(e))(index = 4)
    }
  }
}

object WithCloseIfError {
  def apply[C <: AutoCloseable](closeable: C): WithCloseIfError[C] = new WithCloseIfError[C](closeable)
}
