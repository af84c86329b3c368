/*
 * Wraps a JTS Quadtree as an Envelope-keyed partition index whose inserts are queryable at once.
 * Envelope queries return candidate items through an iterator or a per-item callback. visit walks
 * the root and then each child node depth-first; queryAll gathers what visit reports through an
 * ItemCollector.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.quadtree

import com.garralin.atlas.index.common.{IndexKeyValueVisitor, IndexVisitor}
import com.garralin.atlas.index.vector.common.partitionIndex.AtlasPartitionVectorIndex
import com.garralin.atlas.index.vector.common.partitionIndex.visitor.ItemCollector
import org.apache.commons.collections4.CollectionUtils
import org.locationtech.jts.geom.Envelope
import org.locationtech.jts.index.quadtree.{Node, Quadtree, QuadtreeUtils}

import scala.collection.JavaConverters._
import scala.collection.mutable

class QuadtreePartitionVectorIndex[R]() extends AtlasPartitionVectorIndex[R] {

  val quadtree: Quadtree = new Quadtree

  override def insert(key: Envelope, obj: R): Unit = quadtree.insert(key, obj)

  /**
   * A JTS Quadtree is updated on each insert, so nothing has to be packed or finished before
   * querying.
   */
  override def build(): Unit = {

  }

  override def query(query: Envelope): Iterator[R] = {
    val queryResult = quadtree.query(query)

    // JTS returns candidates from every node whose region overlaps the query, which can include
    // items whose own envelopes miss it; a null or empty result becomes an empty iterator.
    if (CollectionUtils.isNotEmpty(queryResult))
      queryResult.asScala.iterator.asInstanceOf[Iterator[R]]
    else
      Iterator.empty
  }

  override def query(query: Envelope, visitor: IndexVisitor[R]): Unit = {
    quadtree.query(query, new org.locationtech.jts.index.ItemVisitor {
      override def visitItem(item: scala.Any): Unit = visitor.visitor(item.asInstanceOf[R])
    })
  }

  override def queryAll(): Iterator[(Envelope, R)] = {
    val root = QuadtreeUtils.getRoot(quadtree)

    if (!root.isEmpty) {
      val visitor = ItemCollector[R]()
      this.visit(visitor)
      visitor.getTotalElement
    }
    else Iterator.empty
  }

  /**
   * Root items are visited first, then each non-null child subtree in order; an empty root ends
   * the walk with no callbacks at all.
   */
  override def visit(visitor: IndexKeyValueVisitor[Envelope, R]): Unit = {
    val root = QuadtreeUtils.getRoot(quadtree)
    if (root.isEmpty) return

    // Root items have no bounded node envelope; pair them with an unbounded one.
    this.visitorItems(new Envelope(Double.NegativeInfinity, Double.PositiveInfinity,
      Double.NegativeInfinity, Double.PositiveInfinity), root.getItems, visitor)

    if (root.hasChildren) for (node <- QuadtreeUtils.getSubnode(root)) {
      if (null != node) this.itemsVisitor(node, visitor)
    }
  }

  def itemsVisitor(node: Node, visitor: IndexKeyValueVisitor[Envelope, R]): Unit = {
    // Items are keyed by the envelope of the node that holds them, not by their insertion key, so
    // every item in one node reaches the visitor with the same envelope.
    this.visitorItems(node.getEnvelope, node.getItems, visitor)

    if (node.hasChildren) {
      val oSubNodes = QuadtreeUtils.getSubnode(node)
      for (subNode <- oSubNodes) {
        if (null != subNode) itemsVisitor(subNode, visitor)
      }
    }
  }

  /**
   * Adapts the raw Java iterator so null entries are dropped before the cast to R; a null or empty
   * list produces no callbacks.
   */
  private def visitorItems(envelope: Envelope, items: java.util.List[_], visitor: IndexKeyValueVisitor[Envelope, R]): Unit = {
    if (CollectionUtils.isNotEmpty(items)) {
      new Iterator[AnyRef] {
        val iterator = items.iterator()

        override def hasNext: Boolean = iterator.hasNext

        override def next(): AnyRef = iterator.next().asInstanceOf[AnyRef]
      }.filter(_ != null).foreach(obj => visitor.visitor(envelope, obj.asInstanceOf[R]))
    }
  }

  private def appendSubNode(node: Node, subNodes: mutable.Buffer[Node]) = {
    if (node.hasChildren) {
      val oSubNodes = QuadtreeUtils.getSubnode(node)
      for (subNode <- oSubNodes) {
        if (null != subNode) subNodes.append(subNode)
      }
    }
  }

  /**
   * 索引是否为空
   *
   */
  override def isEmpty: Boolean = quadtree.isEmpty()
}

/**
 * Lets callers write QuadtreePartitionVectorIndex[R]() to get a new empty index.
 */
object QuadtreePartitionVectorIndex extends Serializable {
  def apply[R](): QuadtreePartitionVectorIndex[R] = new QuadtreePartitionVectorIndex()
}
