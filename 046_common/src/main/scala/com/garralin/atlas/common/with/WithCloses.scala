/*
 * Works like WithClose, but over varargs resources gathered into a Seq, so WithCloses(a, b) { cs
 * => ... } hands the whole Seq to the function; errors are logged, rethrown or wrapped the same
 * way.
 */
package com.garralin.atlas.common.`with`

import com.garralin.atlas.common.error.{GSparkException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import org.apache.commons.lang3.exception.ExceptionUtils

import scala.util.Try

class WithCloses[C <: AutoCloseable](closeables: Seq[C]) extends LazyLogging {
  def apply[T](fn: Seq[C] => T): T = {
    var t: T = null.asInstanceOf[T]
    try {
      t = fn(closeables)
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
      // Nulls are skipped and each close sits in its own Try, so a non-fatal close error is
      // discarded and the remaining resources still close.
      closeables.foreach(c => Try(if(c != null) c.close()))
    }
    t
  }
}

object WithCloses {
  def apply[C <: AutoCloseable](closeable: C*): WithCloses[C] = new WithCloses(closeable)
}
