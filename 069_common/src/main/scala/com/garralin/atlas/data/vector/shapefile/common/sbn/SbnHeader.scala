/*
 * Parses and validates an sbn index header, writing shape count, tree depth and bounding box into
 * the shared SBNSearchInfo and keeping node counts for the getters. Call parser first: it rewinds
 * to offset 0 and reads fields in fixed file order, so its skips and reads cannot be reordered.
 * Each failed check throws IoException. For a file with zero shapes it returns true early, leaving
 * depth, bounds and descriptor values unset.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn

import java.nio.ByteOrder

import com.garralin.atlas.common.error.IoException
import com.garralin.atlas.common.io.{StandardInput, _}
import com.garralin.atlas.data.vector.shapefile.common.sbn.query.SBNSearchInfo

/**
 * 索引文件头部,读取sbn文件头部信息,并设置sbn查询器的初始化信息
 */
class SbnHeader(sbnSearchInfo: SBNSearchInfo, byteOrder: ByteOrder) {
  /**
   * 树的总结点个数
   */
  private var nMaxNodes = 0
  /**
   * 节点描述的大小,按照字节计算
   */
  private var nNodeDescSize = 0
  /**
   * 节点描述信息的数量
   */
  private var nNodeDescCount = 0

  def parser(standardInput: StandardInput): Boolean =  {
    if (standardInput.position() != 0) standardInput.seek(0)

    //检查sbn文件头
    checkHeaderSignature(standardInput)
    //跳过没用的字节,20个字节
    standardInput.skip(20)

    //sbn文件数据是空判断
    val isEmpty = setNumOfShapes(standardInput)
    // On zero shapes, parsing stops here, and getNMaxNodes, getNNodeDescSize and getNNodeDescCount
    // still return 0.
    if (isEmpty) return isEmpty

    //设置树的相关信息
    setNMaxDepth()

    //设置查询器的空间范围
    setBoundingBox(standardInput, sbnSearchInfo)

    //跳过36个字节
    standardInput.skip(36)

    //检查sbn文件中的第一个节点id
    checkFirstBinId(standardInput)

    //检查sbn的节点描述信息
    checkNodeDescSize(standardInput)
    // false means the header passed every check and the index holds shapes.
    false
  }

  /**
   * 校验文件开头8个字节的sbn文件签名
   */
  private def checkHeaderSignature(standardInput: StandardInput):Unit = {
    //读取8个字节
    val checkHeader = standardInput.readByteArray(8)

    // Bytes 4 to 6 are masked with 0xFF because Byte is signed. Byte 3 may be either 10 or 13.
    if (checkHeader(0) != 0 || checkHeader(1) != 0 || checkHeader(2) != 39 || (checkHeader(3) != 10 && checkHeader(3) != 13) ||
      (checkHeader(4) & 0xFF) != 255 || (checkHeader(5) & 0xFF) != 255 || (checkHeader(6) & 0xFF) != 254 || checkHeader(7) != 112)  {
      throw IoException("检查sbn文件头错误!")
    }
  }

  private def setNumOfShapes(standardInput: StandardInput):Boolean = {
    //读取图斑数量
    val nShapeCount = standardInput.readInt(byteOrder)
    sbnSearchInfo.nShapeCount = nShapeCount

    //0 <= x <= 256M,其中 256M = 256*1000*1000
    if (nShapeCount < 0 || nShapeCount > 256 * 1000 * 1000) {
      throw IoException("sbn文件包含错误的图斑数量")
    }
    nShapeCount == 0
  }

  private def setNMaxDepth():Unit = {
    // Starting at depth 2, the depth grows until 2^depth-1 nodes at 8 shapes each cover the shape
    // count, capped at 24. For example, 100 shapes gives depth 3 (capacity 56), then depth 4
    // (capacity 120), so the depth is 4 with 15 nodes.
    var nMaxDepth = 2
    while ( {
      nMaxDepth < 24 && sbnSearchInfo.nShapeCount > ((1 << nMaxDepth) - 1) * 8
    })  {
      nMaxDepth += 1
    }
    sbnSearchInfo.nMaxDepth = nMaxDepth
    nMaxNodes = (1 << nMaxDepth) - 1
  }

  /**
   * 读取外包矩形: minX, minY, maxX, maxY
   */
  private def setBoundingBox(standardInput: StandardInput, hSBN: SBNSearchInfo):Unit = {
    //读取32个字节
    val boundary = standardInput.readDoubleArray(4, byteOrder)
    hSBN.setDfMinX(boundary(0))
    hSBN.setDfMinY(boundary(1))
    hSBN.setDfMaxX(boundary(2))
    hSBN.setDfMaxY(boundary(3))
    if (hSBN.dfMinX > hSBN.dfMaxX || hSBN.dfMinY > hSBN.dfMaxY) throw IoException("sbn文件中的外包矩形范围错误!")
  }

  private def checkFirstBinId(standardInput: StandardInput):Unit ={
    //校验第一个节点id
    val firstBinId = standardInput.readInt(byteOrder)
    if (firstBinId != 1) throw IoException("sbn文件中的第一个节点的id错误!")
  }

  private def checkNodeDescSize(standardInput: StandardInput):Unit  ={
    //读取节点描述信息的大小
    this.nNodeDescSize = standardInput.readInt(byteOrder)
    // The stored size is doubled before use. For example, a stored 12 gives 24 bytes, which is 3
    // descriptors.
    this.nNodeDescSize *= 2
    //每个节点描述信息占8个字节
    this.nNodeDescCount = this.nNodeDescSize / 8

    // Relies on nMaxNodes, which setNMaxDepth sets earlier, to cap the descriptor count.
    if (this.nNodeDescSize % 8 != 0 || this.nNodeDescCount < 0 || this.nNodeDescCount > this.nMaxNodes)  {
      throw IoException("sbn中包含不可用的节点描述大小!")
    }
  }

  def getNMaxNodes: Int = nMaxNodes

  def getNNodeDescSize: Int = nNodeDescSize

  def getNNodeDescCount: Int = nNodeDescCount
}

object SbnHeader{
  def apply(sbnSearchInfo: SBNSearchInfo, byteOrder: ByteOrder): SbnHeader = new SbnHeader(sbnSearchInfo, byteOrder)
}
