/*
 * Holds one object per thread through a soft reference, so each thread sees only its own value,
 * which may vanish under memory pressure.
 */
package com.garralin.atlas.common.cache

import scala.ref.SoftReference

/**
  * 非线程共享对象
  * 采用SoftReference引用
  */
class AtlasThreadSafeObj[T <: AnyRef]() {

  protected[cache] val cache = new ThreadLocal[SoftReference[T]]()

  /**
    * 若空则返回None
    * 否则返回Some(obj)
    */
  def get: Option[T] = {
    Option(cache.get()).flatMap(r => {
      r.get
    })
  }

  /**
    * 缓存obj
    */
  def put(value: T): Unit = {
    cache.set(new SoftReference[T](value))
  }

  /**
    * 如果有值则get
    * 否则则执行op并返回结果
    */
  def getOrElseUpdate(op: => T): T = {
    // op is evaluated only when this thread has no value or it was collected.
    get match {
      case Some(v) => v
      case None =>
        val value: T = op
        this.put(value)
        value
    }
  }

  /**
   * The next get on this thread returns None.
   */
  def clear(): Unit = {
    cache.remove()
  }
}
