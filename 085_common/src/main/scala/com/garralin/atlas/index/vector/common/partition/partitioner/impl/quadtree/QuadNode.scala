/*
 * One quadtree item: the rectangle that places it in the tree, and its value.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

/**
 * 四叉树中的一个元素: 其外包矩形与元素值
 */
class QuadNode[T](val r: QuadRectangle, val element: T) extends Serializable {

  def getR: QuadRectangle = r

  def getElement: T = element
}
