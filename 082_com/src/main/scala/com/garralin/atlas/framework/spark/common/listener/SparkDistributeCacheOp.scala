/*
 * Resolves shared cache lookups by trying the local distributed cache first, then the RPC endpoint
 * client.
 */
package com.garralin.atlas.framework.spark.common.listener

import com.garralin.atlas.common.cache.{AtlasDistributedCache, AtlasDistributedCacheOp}
import org.apache.spark.util.AtlasRpcEndpoint

class SparkDistributeCacheOp extends AtlasDistributedCacheOp{
  /**
   * 获取共享的分布式缓存值
   *
   * @param cacheName 缓存集合名称
   * @param key       缓存键
   */
  override def get(cacheName:String,key: String): Option[String] = {
    // orElse takes its argument by name, so the remote call happens only on a local miss.
    AtlasDistributedCache.getCache(cacheName,key).orElse(AtlasRpcEndpoint.Client.getCache(cacheName,key))
  }
}
