/*
 * Memoizes values per thread: each thread gets its own HashMap, held through a soft reference
 * inside a ThreadLocal. Threads never share entries, so a value computed on one thread is
 * recomputed on another.
 */
package com.garralin.atlas.common.cache

import java.util

import scala.ref.SoftReference

/**
  * 简单线程安全内存缓存
  * 缓存失效粒度, 使用该缓存类型的地方需要控制好缓存失效粒度 (或永不失效)
  * 如根据[数据集 + 版本 + 分区]级别缓存
  */
class AtlasThreadSafeCache[K, V] {

  //初始化,用ThreadLocal->SoftReference->Map
  private var cache = ThreadLocal.withInitial[SoftReference[util.Map[K, V]]](new java.util.function.Supplier[SoftReference[util.Map[K, V]]] {
    override def get(): SoftReference[util.Map[K, V]] = {
      new SoftReference[util.Map[K, V]](new util.HashMap[K, V]())
    }
  })

  /**
    * 获取数据
    */
  def apply(key: K, fn: (K) => V): V = {
    if (cache == null) {
      cache = new ThreadLocal[SoftReference[util.Map[K, V]]]()
    }

    // When the collector has cleared this thread's reference, a new empty map is installed for
    // this thread only, and other threads keep their maps.
    if (cache == null || cache.get == null || cache.get.get.isEmpty || cache.get().get.get == null) {
      cache.set(new SoftReference(new util.HashMap[K, V]()))
    }

    val cacheMap = cache.get().get.get

    // fn runs only on a miss in the current thread's map.
    cacheMap.computeIfAbsent(key, new util.function.Function[K, V] {
      override def apply(t: K): V = {
        fn(t)
      }
    })
  }

}

object AtlasThreadSafeCache {

  def apply[K, V]() = new AtlasThreadSafeCache[K, V]()
}
