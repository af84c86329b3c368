/*
 * Within one JVM, blocks given the same id run one at a time, each id locking on an object created
 * at its first use.
 */
package com.garralin.atlas.common.concurrent

import java.util.concurrent.ConcurrentHashMap

/**
 * 按标识加锁: 相同 id 的代码块在本 JVM 内串行执行
 */
object AtlasLock {

  private val locks = new ConcurrentHashMap[String, Object]()

  def run[T](id: String)(body: => T): T = {
    val lock = locks.computeIfAbsent(id, new java.util.function.Function[String, Object] {
      override def apply(key: String): Object = new Object
    })
    lock.synchronized {
      body
    }
  }

  /**
   * Dropping an id while its block runs lets the next caller lock a fresh object.
   */
  def dropLockId(id: String): Unit = locks.remove(id)
}
