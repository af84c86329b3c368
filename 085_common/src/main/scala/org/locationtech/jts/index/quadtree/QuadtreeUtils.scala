package org.locationtech.jts.index.quadtree

/**
 * Reads the root of a Quadtree and the subnodes of a node, which JTS keeps package-visible; this
 * object sits in JTS's package to reach them (as 039's GeometryUtils does for Geometry.envelope).
 */
object QuadtreeUtils {

  def getRoot(quadtree: Quadtree): Root = quadtree.getRoot

  /**
   * the four subnodes, null where a quadrant is unused
   */
  def getSubnode(node: NodeBase): Array[Node] = node.subnode
}
