/*
 * Runs a function on one AutoCloseable and closes it afterwards, as WithClose(res) { r => ... }. A
 * GSparkException is logged by root-cause message and rethrown as is; any other Throwable is
 * logged and rethrown as UnCatchException around its root cause.
 */
package com.garralin.atlas.common.`with`

import com.garralin.atlas.common.error.{GSparkException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import org.apache.commons.lang3.exception.ExceptionUtils

class WithClose[C <: AutoCloseable](closeable: C) extends LazyLogging {
  def apply[T](fn: C => T): T = {
    var t: T = null.asInstanceOf[T]
    try {
      t = fn(closeable)
    }
    catch {
      case e:GSparkException=>{
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      }
      case e: Throwable => {
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(e))(index = 4)
      }
    } finally {
      // Also runs after a rethrow, so an exception from close() replaces the one in flight,
      // unlogged.
      closeable.close()
    }
    t
  }
}

object WithClose {
  def apply[C <: AutoCloseable](closeable: C): WithClose[C] = new WithClose(closeable)
}
