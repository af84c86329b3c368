/*
 * Memoizes values in a HashMap that is held only through a soft reference. Under memory pressure
 * the whole map may be dropped, and apply or put then quietly recreates it empty.
 */
package com.garralin.atlas.common.cache

import java.util

import scala.ref.SoftReference

/**
  * 简单单线程下内存缓存
  *
  * 缓存失效粒度, 使用该缓存类型的地方需要控制好缓存失效粒度 (或永不失效)
  * 如根据[数据集 + 版本 + 分区]级别缓存
  */
class AtlasCache[K, V] {

  private var cache: SoftReference[util.Map[K, V]] = new SoftReference(new util.HashMap[K, V]())

  /**
    * 获取数据
    */
  def apply(key: K, fn: (K) => V): V = {
    // If the collector has cleared the reference, a fresh empty map replaces it, so every earlier
    // entry is lost at once and fn recomputes later keys.
    if (cache == null || cache.get.isEmpty) {
      cache = new SoftReference(new util.HashMap[K, V]())
    }

    val cacheMap = cache.get.get
    // fn runs only for an absent key; a null result stores nothing, so fn runs again next time.
    cacheMap.computeIfAbsent(key, new util.function.Function[K, V] {
      override def apply(t: K): V = {
        fn(t)
      }
    })
  }

  /**
    * 判断缓存中是否存在
    */
  def exist(key: K): Boolean = {
    // Unlike apply and put, this does not recreate a cleared map; it just reports false.
    if (cache == null || cache.get.isEmpty) {
      false
    } else {
      cache.get.get.containsKey(key)
    }
  }

  /**
    * 放入指定数据
    */
  def put(key: K, value: V): Unit = {
    if (cache == null || cache.get.isEmpty) {
      cache = new SoftReference(new util.HashMap[K, V]())
    }

    val cacheMap = cache.get.get
    cacheMap.put(key, value)
  }
}

object AtlasCache {

  def apply[K, V]() = new AtlasCache[K, V]()
}
