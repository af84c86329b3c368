package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import org.locationtech.jts.geom.Envelope

/**
 * 四叉树网格矩形: 左下角(x, y)与宽高; 叶子网格的分区编号由 StandardQuadTree.assignPartitionIds 赋值(未赋值为-1)
 */
class QuadRectangle(val x: Double, val y: Double, val width: Double, val height: Double) extends Serializable {

  var partitionId: Int = -1

  def this(envelope: Envelope) =
    this(envelope.getMinX, envelope.getMinY, envelope.getWidth, envelope.getHeight)

  def getEnvelope(): Envelope = new Envelope(x, x + width, y, y + height)

  /**
   * whether r lies inside this rectangle, borders included
   */
  def contains(r: QuadRectangle): Boolean =
    r.x >= x && r.x + r.width <= x + width && r.y >= y && r.y + r.height <= y + height

  /**
   * whether r and this rectangle share at least one point, borders included
   */
  def intersects(r: QuadRectangle): Boolean =
    !(r.x > x + width || r.x + r.width < x || r.y > y + height || r.y + r.height < y)

  override def equals(obj: Any): Boolean = obj match {
    case r: QuadRectangle => r.x == x && r.y == y && r.width == width && r.height == height
    case _ => false
  }

  override def hashCode(): Int = getEnvelope().hashCode()

  override def toString: String = s"QuadRectangle(x=$x, y=$y, width=$width, height=$height, partitionId=$partitionId)"
}
