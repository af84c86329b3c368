package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import java.util

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import org.locationtech.jts.geom.{Geometry, PrecisionModel}

/**
 * 用于空间分区的四叉树
 *
 * Items go into the leaves. A leaf holding more than maxItemsPerZone items is split into four
 * equal children, unless it is at maxLevel already, and each of its items moves to the child
 * holding the centre of the item's rectangle. The leaves are the partitions: assignPartitionIds
 * numbers them depth first (children in the order NW, NE, SW, SE).
 */
class StandardQuadTree[T](zone: QuadRectangle,
                          level: Int,
                          maxItemsPerZone: Int,
                          maxLevel: Int) extends Serializable {

  private var regions: Array[StandardQuadTree[T]] = _

  private var nodes: util.List[QuadNode[T]] = new util.ArrayList[QuadNode[T]]()

  /**
   * number of items inserted into this tree (its subtree included)
   */
  private var nodeNum: Int = 0

  def getZone: QuadRectangle = zone

  def getLevel: Int = level

  def getMaxItemsPerZone: Int = maxItemsPerZone

  def getMaxLevel: Int = maxLevel

  def getNodeNum(): Int = nodeNum

  def setNodeNum(nodeNum: Int): Unit = this.nodeNum = nodeNum

  def getRegions: Array[StandardQuadTree[T]] = regions

  def setRegions(regions: Array[StandardQuadTree[T]]): Unit = this.regions = regions

  def getNodes: util.List[QuadNode[T]] = nodes

  def setNodes(nodes: util.List[QuadNode[T]]): Unit = this.nodes = nodes

  def isLeaf: Boolean = regions == null || regions.isEmpty

  def insert(r: QuadRectangle, element: T): Unit = insert(new QuadNode[T](r, element))

  private def insert(node: QuadNode[T]): Unit = {
    nodeNum += 1
    if (isLeaf) {
      nodes.add(node)
      if (nodes.size() > maxItemsPerZone && level < maxLevel) split()
    } else {
      regions(findRegion(node.getR)).insert(node)
    }
  }

  private def split(): Unit = {
    val halfWidth = zone.width / 2
    val halfHeight = zone.height / 2
    regions = Array(
      new QuadRectangle(zone.x, zone.y + halfHeight, halfWidth, halfHeight),
      new QuadRectangle(zone.x + halfWidth, zone.y + halfHeight, halfWidth, halfHeight),
      new QuadRectangle(zone.x, zone.y, halfWidth, halfHeight),
      new QuadRectangle(zone.x + halfWidth, zone.y, halfWidth, halfHeight))
      .map(r => new StandardQuadTree[T](r, level + 1, maxItemsPerZone, maxLevel))
    val moved = nodes
    nodes = new util.ArrayList[QuadNode[T]]()
    moved.forEach(node => regions(findRegion(node.getR)).insert(node))
  }

  /**
   * child holding the centre of r (centres outside the zone go to the nearest child)
   */
  private def findRegion(r: QuadRectangle): Int = {
    val west = r.x + r.width / 2 < zone.x + zone.width / 2
    val north = r.y + r.height / 2 >= zone.y + zone.height / 2
    (if (north) 0 else 2) + (if (west) 0 else 1)
  }

  /**
   * numbers the leaves 0, 1, 2 ... depth first
   */
  def assignPartitionIds(): Unit = {
    val leaves = getLeafZones
    for (i <- 0 until leaves.size()) leaves.get(i).partitionId = i
  }

  def getLeafZones: util.List[QuadRectangle] = {
    val leaves = new util.ArrayList[QuadRectangle]()
    visitLeaves(tree => {
      leaves.add(tree.getZone)
      true
    }, _ => true)
    leaves
  }

  /**
   * leaf zones sharing at least one point with r
   */
  def findZones(r: QuadRectangle): util.List[QuadRectangle] = {
    val matched = new util.ArrayList[QuadRectangle]()
    visitLeaves(tree => {
      matched.add(tree.getZone)
      true
    }, tree => tree.getZone.intersects(r))
    matched
  }

  /**
   * Adds, for each leaf zone that the geometry crosses, the part of the geometry inside the zone
   * (clipped in the precision model) with that zone.
   */
  def splitZones(geometryRectangles: util.List[GeometryRectangle], geometry: Geometry, pm: PrecisionModel): Unit = {
    val geometryRectangle = new QuadRectangle(geometry.getEnvelopeInternal)
    visitLeaves(tree => {
      val part = AtlasOverlayOp.clipEnvelope(geometry, tree.getZone.getEnvelope(), pm)
      if (part != null && !part.isEmpty) geometryRectangles.add(new GeometryRectangle(part, tree.getZone))
      true
    }, tree => tree.getZone.intersects(geometryRectangle))
  }

  def splitZones(geometryRectangles: util.List[GeometryRectangle], geometry: Geometry): Unit =
    splitZones(geometryRectangles, geometry, geometry.getPrecisionModel)

  private def visitLeaves(visitor: StandardQuadTree[T] => Boolean, filter: StandardQuadTree[T] => Boolean): Unit = {
    if (filter(this)) {
      if (isLeaf) visitor(this)
      else regions.foreach(_.visitLeaves(visitor, filter))
    }
  }
}
