/*
 * Wraps a JTS STRtree as an Envelope-keyed partition index. The tree is packed on build or on the
 * first query, after which JTS rejects further inserts, so every insert must come first. Queries
 * return candidate items through an iterator or a visitor callback. visit and queryAll walk every
 * leaf and pass each item with the envelope it was inserted under.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.strtree

import com.garralin.atlas.index.common.{IndexKeyValueVisitor, IndexVisitor}
import com.garralin.atlas.index.vector.common.partitionIndex.AtlasPartitionVectorIndex
import com.garralin.atlas.index.vector.common.partitionIndex.visitor.ItemCollector
import org.apache.commons.collections4.CollectionUtils
import org.locationtech.jts.geom.Envelope
import org.locationtech.jts.index.strtree.{AbstractNode, ItemBoundable, STRtree}

import scala.collection.JavaConverters._

class STRtreePartitionVectorIndex[R]() extends AtlasPartitionVectorIndex[R]{
  var strTree : STRtree =  new STRtree()

  override def insert(key: Envelope, obj: R): Unit = {
    strTree.insert(key, obj)
  }

  /**
   * Packs the collected items into the tree; calling it again does nothing, and any insert after
   * it fails.
   */
  override def build(): Unit = {
    strTree.build()
  }

  override def query(env: Envelope): Iterator[R] = {
    val queryResult = strTree.query(env)
    if (CollectionUtils.isNotEmpty(queryResult)) {
      queryResult.asScala.iterator.asInstanceOf[Iterator[R]]
    }
    else
      Iterator.empty
  }

  override def query(env: Envelope, visitor: IndexVisitor[R]): Unit = {
    strTree.query(env, new org.locationtech.jts.index.ItemVisitor {
      override def visitItem(item: scala.Any): Unit = visitor.visitor(item.asInstanceOf[R])
    })
  }

  override def queryAll(): Iterator[(Envelope, R)] = {
    if (!strTree.isEmpty()){
      val itemCollector = ItemCollector[R]()
      visit(itemCollector)
      itemCollector.getTotalElement
    } else Iterator.empty
  }

  override def visit(visitor: IndexKeyValueVisitor[Envelope, R]): Unit = {
    if(!strTree.isEmpty){
      // getRoot packs the tree if it has not been built yet, so a visit also freezes the index
      // against further inserts.
      itemVisitor(strTree.getRoot, visitor)
    }
  }

  final def itemVisitor(node : AbstractNode, visitor: IndexKeyValueVisitor[Envelope, R]): Unit = {
    val boundables: java.util.List[_] = node.getChildBoundables()

    for(childBoundable <- boundables.asScala){
      childBoundable match {
        // Leaf entries carry the original insert key as their bounds, and inner nodes are
        // descended recursively, so items arrive in tree order.
        case bound: ItemBoundable => visitor.visitor(bound.getBounds.asInstanceOf[Envelope], bound.getItem.asInstanceOf[R])
        case ab: AbstractNode => itemVisitor(ab, visitor)
      }
    }
  }

  /**
   * 索引是否为空
   *
   */
  override def isEmpty: Boolean = strTree.isEmpty()
}

object STRtreePartitionVectorIndex extends Serializable {
  def apply[R](): STRtreePartitionVectorIndex[R] = new STRtreePartitionVectorIndex()
}
