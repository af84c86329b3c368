/*
 * Collects each visited envelope key and its value, in visit order, into a mutable buffer that
 * getTotalElement later reads through an iterator.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.visitor

import com.garralin.atlas.index.common.IndexKeyValueVisitor
import org.locationtech.jts.geom.Envelope

import scala.collection.mutable.Buffer

class ItemCollector[T] extends IndexKeyValueVisitor[Envelope, T] {

  /**
   * Duplicate pairs are kept, and entries are never removed or sorted.
   */
  private val buffer: Buffer[(Envelope, T)] = Buffer()

  override def visitor(key: Envelope, obj: T): Unit = {
    buffer.append((key, obj))
  }

  def getTotalElement: Iterator[(Envelope, T)] = buffer.iterator
}

object ItemCollector extends Serializable {
  def apply[T](): ItemCollector[T] = new ItemCollector[T]()
}
