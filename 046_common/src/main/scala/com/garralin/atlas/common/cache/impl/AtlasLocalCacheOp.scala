/*
 * Serves reads straight from the process-wide AtlasDistributedCache maps, so only values set in
 * this same JVM are visible.
 */
package com.garralin.atlas.common.cache.impl

import com.garralin.atlas.common.cache.{AtlasDistributedCache, AtlasDistributedCacheOp}

/**
  * 本地缓存实现,仅用于单机
  */
class AtlasLocalCacheOp extends AtlasDistributedCacheOp {
  override def get(cacheName: String, key: String): Option[String] = AtlasDistributedCache.getCache(cacheName, key)
}
