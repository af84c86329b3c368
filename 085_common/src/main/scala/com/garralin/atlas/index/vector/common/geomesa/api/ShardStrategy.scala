package com.garralin.atlas.index.vector.common.geomesa.api

/**
 * 行键分片策略: count 个分片时, 每个要素id得到一个字节的分片前缀(0 until count);
 * count 不大于1时不分片, 前缀为空.
 */
class ShardStrategy(val count: Int) extends Serializable {

  /**
   * every shard prefix, in order
   */
  val shards: Seq[Array[Byte]] =
    if (count <= 1) Seq.empty else (0 until count).map(i => Array(i.toByte))

  /**
   * shard prefix of a feature id (String.hashCode, so the same on every JVM)
   */
  def apply(id: String): Array[Byte] =
    if (shards.isEmpty) Array.empty[Byte] else shards((id.hashCode & Int.MaxValue) % count)
}

object ShardStrategy {
  def apply(count: Int): ShardStrategy = {
    require(count <= 127, s"分片数目不能超过127:$count")
    new ShardStrategy(count)
  }
}
