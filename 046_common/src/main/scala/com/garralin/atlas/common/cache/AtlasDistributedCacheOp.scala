/*
 * Chooses the read-side cache backend through Java's ServiceLoader: with no registered
 * implementation it falls back to AtlasLocalCacheOp, with exactly one it uses that, and with more
 * it throws.
 */
package com.garralin.atlas.common.cache

import java.util.ServiceLoader

import com.garralin.atlas.common.cache.impl.AtlasLocalCacheOp
import com.garralin.atlas.common.error.NotSupportException

import scala.collection.JavaConverters._

trait AtlasDistributedCacheOp {

  def get(cacheName: String, key: String): Option[String]
}

object AtlasDistributedCacheOp {

  def apply(): AtlasDistributedCacheOp = {
    // Each call builds a new loader, so providers are found and instantiated again rather than
    // shared.
    val factories = ServiceLoader.load(classOf[AtlasDistributedCacheOp])
    val factoryArray = factories.iterator().asScala.toArray
    if (factoryArray.length == 0) {
      new AtlasLocalCacheOp()
    } else if (factoryArray.length == 1) {
      factoryArray.head
    } else {
      throw new NotSupportException("不支持超过1个分布式缓存工厂!")
    }
  }
}
