/*
 * Converts a quadtree-backed vector partitioner to and from a little-endian byte stream, and uses
 * that round trip to deep-copy one. Writing starts with a presence byte, then each tree is written
 * recursively. Each tree holds four header ints (max items per zone, max level, level, node
 * count), then its child regions, its node rectangles and its own zone. Reading in
 * deSerializeStandardQuadTree mirrors that order exactly, so a field added on one side must go in
 * the same position on the other. Every optional part is preceded by a byte 1 or 0.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.nio.ByteOrder

import com.garralin.atlas.common.io.{MemoryStandardInput, MemoryStandardOutput, RichStandardInput, RichStandardOutput, StandardInput, StandardOutput}
import com.garralin.atlas.common.utils.CollectionUtils

import scala.collection.JavaConverters._

/**
 * 自实现四叉树序列化器
 */
object StandardQuadTreeSerializer {
  val cacheSize = 4 * 1024 * 1024
  /**
   * Deep copy by a byte round trip. The 4 MiB is only the initial buffer capacity. A partitioner
   * with no partitions writes flag 0, which reads back as None, so .get throws. The split flag is
   * not in the bytes and is carried over to the copy.
   */
  def copy(sqTreeVectorPartitioner: SpatialQuadTreeVectorPartitioner) = {
    val byteArrayOutputStream = new ByteArrayOutputStream(cacheSize)
    val standardOutput = MemoryStandardOutput(byteArrayOutputStream)
    serializeSpatialStandardQuadTree(standardOutput, sqTreeVectorPartitioner)

    val byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray)
    val standardInput = MemoryStandardInput(byteArrayInputStream)
    val copy = deSerializeSpatialStandardQuadTree(standardInput).get
    copy.isSplit = sqTreeVectorPartitioner.isSplit
    copy
  }

  def serializeSpatialStandardQuadTree(out: StandardOutput,sqTreeVectorPartitioner: SpatialQuadTreeVectorPartitioner): Unit = {
    // A partitioner reporting zero or negative partitions becomes the single byte 0 and its tree
    // is not written.
    if (sqTreeVectorPartitioner.getNumPartitions <= 0) out.write(0)
    else {
      out.write(1)
      val quadTree = sqTreeVectorPartitioner.getQuadTree
      serializeStandardQuadTree(out, quadTree)
    }
  }

  private def serializeStandardQuadTree(out: StandardOutput, quadTree: StandardQuadTree[Int]): Unit = {
    out.writeInt(quadTree.getMaxItemsPerZone,ByteOrder.LITTLE_ENDIAN)
    out.writeInt(quadTree.getMaxLevel,ByteOrder.LITTLE_ENDIAN)
    out.writeInt(quadTree.getLevel,ByteOrder.LITTLE_ENDIAN)
    out.writeInt(quadTree.getNodeNum(),ByteOrder.LITTLE_ENDIAN)

    // After the four header ints, the order of children, then nodes, then zone must match the read
    // order, or every later value is misread.
    serializeSubStandardQuadTree(out, quadTree)
    serializeCurrentNodeInfo(out, quadTree)
    serializeCurrentQuadRectangle(out, quadTree)
  }

  private def serializeSubStandardQuadTree(out: StandardOutput, quadTree: StandardQuadTree[Int]): Unit = {
    // A null regions array and an empty one both write 0, so either kind of leaf reads back with
    // its regions left unset.
    if (quadTree.getRegions ne null) {
      if (quadTree.getRegions.length == 0) out.write(0)
      else {
        out.write(1)
        val regions = quadTree.getRegions
        out.writeInt(regions.length,ByteOrder.LITTLE_ENDIAN)
        // Recursion is depth-first: each child's whole subtree is written before its next sibling
        // starts.
        for (i <- regions.indices) {serializeStandardQuadTree(out, regions(i))}
      }
    }
    else out.write(0)
  }

  private def serializeCurrentNodeInfo(out: StandardOutput, quadTree: StandardQuadTree[Int]): Unit = {
    if (quadTree.getNodes.size > 0) {
      out.write(1)
      val nodes = quadTree.getNodes
      out.writeInt(nodes.size,ByteOrder.LITTLE_ENDIAN)
      // Only each node's rectangle is written, so the node's item is lost. For example, two nodes
      // give byte 1, int 2, then two 36-byte rectangles.
      for (index <- 0 until nodes.size) {
        serializeQuadRectangle(out, nodes.get(index).getR)
      }
    } else out.write(0)
  }

  private def serializeCurrentQuadRectangle(out: StandardOutput, quadTree: StandardQuadTree[Int]): Unit = {
    // A null zone becomes 0, and the reader then passes null to the tree constructor.
    if (quadTree.getZone eq null) out.write(0)
    else {
      out.write(1)
      serializeQuadRectangle(out, quadTree.getZone)
    }
  }

  /**
   * Each rectangle is 36 bytes: four 8-byte doubles and a 4-byte partition id.
   */
  private def serializeQuadRectangle(out: StandardOutput, rectangle: QuadRectangle): Unit = {
    out.writeDouble(rectangle.x,ByteOrder.LITTLE_ENDIAN)
    out.writeDouble(rectangle.y,ByteOrder.LITTLE_ENDIAN)
    out.writeDouble(rectangle.width,ByteOrder.LITTLE_ENDIAN)
    out.writeDouble(rectangle.height,ByteOrder.LITTLE_ENDIAN)
    out.writeInt(rectangle.partitionId,ByteOrder.LITTLE_ENDIAN)
  }

  def deSerializeSpatialStandardQuadTree(input: StandardInput): Option[SpatialQuadTreeVectorPartitioner] = {
    // Only a 0 byte means absent; any other value is read as a tree.
    val isEmpty = input.readByte() == 0
    if (!isEmpty) {
      val standardQuadTree = deSerializeStandardQuadTree(input)
      Some(SpatialQuadTreeVectorPartitioner(standardQuadTree))
    }
    else return None
  }

  private def deSerializeStandardQuadTree(input: StandardInput): StandardQuadTree[Int] = {
    val maxItemsPerZone = input.readInt(ByteOrder.LITTLE_ENDIAN)
    val maxLevel = input.readInt(ByteOrder.LITTLE_ENDIAN)
    val level = input.readInt(ByteOrder.LITTLE_ENDIAN)
    val nodeNum = input.readInt(ByteOrder.LITTLE_ENDIAN)

    // Children and nodes are read before the zone because the stream stores them first. The tree
    // is built only once its constructor's zone is known.
    val subStandardQuadTrees = deSerializeSubStandardQuadTree(input)
    val currentNodeInfos = deSerializeCurrentNodeInfo(input)
    val currentQuadRectangle = deSerializeCurrentQuadRectangle(input)

    val standardQuadTree = new StandardQuadTree[Int](currentQuadRectangle, level, maxItemsPerZone, maxLevel)
    standardQuadTree.setNodeNum(nodeNum)
    // The readers return null for a 0 flag, so these guards leave the constructor's defaults in
    // place instead of setting null.
    if (CollectionUtils.nonEmpty(currentNodeInfos))
      standardQuadTree.setNodes(currentNodeInfos.toBuffer.asJava)
    if (CollectionUtils.nonEmpty(subStandardQuadTrees))
      standardQuadTree.setRegions(subStandardQuadTrees.toArray)
    standardQuadTree
  }

  private def deSerializeSubStandardQuadTree(input: StandardInput): Array[StandardQuadTree[Int]] = {
    val isEmpty = input.readByte(ByteOrder.LITTLE_ENDIAN) == 0
    if (isEmpty) return null
    else {
      // The child count follows the flag byte, and each child is then read fully in turn.
      val result = new Array[StandardQuadTree[Int]](input.readInt(ByteOrder.LITTLE_ENDIAN))
      for (i <- result.indices)
        result(i) = deSerializeStandardQuadTree(input)
      result
    }
  }

  private def deSerializeCurrentNodeInfo(input: StandardInput): Array[QuadNode[Int]] = {
    val isEmpty = input.readByte(ByteOrder.LITTLE_ENDIAN) == 0
    if (isEmpty) return null
    else {
      val result = new Array[QuadNode[Int]](input.readInt(ByteOrder.LITTLE_ENDIAN))
      for (i <- result.indices)
        // The item cannot be rebuilt from the stream, so each node gets -1 with its rectangle.
        result(i) = new QuadNode[Int](deSerializeQuadRectangle(input), -1)
      result
    }
  }

  private def deSerializeQuadRectangle(input: StandardInput): QuadRectangle = {
    val x = input.readDouble(ByteOrder.LITTLE_ENDIAN)
    val y = input.readDouble(ByteOrder.LITTLE_ENDIAN)
    val width = input.readDouble(ByteOrder.LITTLE_ENDIAN)
    val height = input.readDouble(ByteOrder.LITTLE_ENDIAN)
    val partitionId = input.readInt(ByteOrder.LITTLE_ENDIAN)
    val qr = new QuadRectangle(x, y, width, height)
    // The partition id is set after construction because the constructor takes only x, y, width
    // and height.
    qr.partitionId = partitionId
    qr
  }

  private def deSerializeCurrentQuadRectangle(input: StandardInput): QuadRectangle = {
    val isEmpty = input.readByte(ByteOrder.LITTLE_ENDIAN) == 0
    if (isEmpty) null
    else deSerializeQuadRectangle(input)
  }

}
