/*
 * Wraps a function and a mutable context map as a Runnable; run calls the function on that same
 * map and discards its result.
 */
package com.garralin.atlas.common.concurrent

import scala.collection.mutable

/**
 * 监控任务: 在线程中以共享的上下文运行 fn
 */
class AtlasMonitor[T](context: mutable.Map[String, Any], fn: mutable.Map[String, Any] => T) extends Runnable {
  override def run(): Unit = fn(context)
}

object AtlasMonitor {
  def apply[T](context: mutable.Map[String, Any])(fn: mutable.Map[String, Any] => T): AtlasMonitor[T] =
    new AtlasMonitor[T](context, fn)
}
