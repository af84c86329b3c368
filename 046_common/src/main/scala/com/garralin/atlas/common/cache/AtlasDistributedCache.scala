/*
 * Keeps named String-to-String maps in one process-wide concurrent map keyed by cache name.
 * Readers get an Option for a whole named map or a single entry. Writers either install a whole
 * map or add single entries, creating the named map on demand.
 */
package com.garralin.atlas.common.cache

/**
  * 简单的分布式缓存,只保存String类型的键值对,实例化由具体的factory完成
  */
object AtlasDistributedCache {

  //缓存分布式map

  import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap}

  val distributedCacheMap: ConcurrentMap[String, ConcurrentMap[String, String]] = new ConcurrentHashMap()

  /**
    * 获取缓存Map
    */
  def getCache(cacheName: String): Option[ConcurrentMap[String, String]] = {
    if (distributedCacheMap.containsKey(cacheName))
      Some(distributedCacheMap.get(cacheName))
    else
      None
  }

  /**
    * 获取缓存Map上某个key
    */
  def getCache(cacheName: String, key: String): Option[String] = {
    if (!distributedCacheMap.containsKey(cacheName))
      None
    else {
      val cacheMap = distributedCacheMap.get(cacheName)
      if (!cacheMap.containsKey(key))
        None
      else
        Some(cacheMap.get(key))
    }
  }

  /**
    * 放入缓存Map
    */
  def setCache(cacheName: String, concurrentMap: Option[java.util.Map[String, String]]): Unit = {
    // None leaves any existing map for this name untouched, while Some replaces it.
    if (concurrentMap.isDefined) {
      // A map that is already a ConcurrentMap is stored as is, so later writes through the
      // caller's reference show up in the cache. Any other map is copied; for example, a HashMap
      // of two entries becomes a new ConcurrentHashMap holding those two.
      val map = concurrentMap match {
        case Some(map: ConcurrentMap[String, String]) => map
        case Some(kvs: java.util.Map[String, String]) => new ConcurrentHashMap[String, String](kvs)
      }
      distributedCacheMap.put(cacheName, map)
    }
  }

  /**
    * 放入缓存Map指定key
    */
  def setCache(cacheName: String, key: String, valueOpt: Option[String]): Unit = {
    // A None value is ignored rather than removing the key.
    if (valueOpt.isDefined) {
      val cacheMap = if (distributedCacheMap.containsKey(cacheName))
        distributedCacheMap.get(cacheName)
      else {
        val map = new ConcurrentHashMap[String, String]()
        // putIfAbsent settles a race with another thread creating the same name: the loser
        // discards its new map and writes into the winner's.
        val prev = distributedCacheMap.putIfAbsent(cacheName, map)
        if (prev != null) prev else map
      }
      cacheMap.put(key, valueOpt.get)
    }
  }

  /**
   * A missing name or key does nothing; the named map remains even after its last key is removed.
   */
  def removeCache(cacheName: String, key: String): Unit = {
    if (distributedCacheMap.containsKey(cacheName)) {
      val cache = distributedCacheMap.get(cacheName)
      if (cache != null && cache.containsKey(key)) {
        cache.remove(key)
      }
    }
  }
}
