/*
 * Creates, names and starts threads, daemon by default; setDaemon comes before start, which would
 * otherwise throw.
 */
package com.garralin.atlas.common.concurrent

object AtlasThread {

  def start(runnable: Runnable, name: String = "AtlasThread", isDaemon: Boolean = true): Thread = {
    val thread = new Thread(runnable, name)
    thread.setDaemon(isDaemon)
    thread.start()
    thread
  }

  def start[T](monitor: AtlasMonitor[T]): Thread = start(monitor, "AtlasMonitor", isDaemon = true)
}
