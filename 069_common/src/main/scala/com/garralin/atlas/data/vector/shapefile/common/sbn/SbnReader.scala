/*
 * Reads a .sbn spatial index from a StandardInput and answers bounding-box queries with the ids of
 * the matching shapes. open parses the header through SbnHeader, reads a bin-start and shape-count
 * pair for each stored node, then walks every bin header once to record where each non-empty
 * node's bins begin and how many bins it owns. sbnSearchDiskTree scales a query box into the
 * index's 0–255 integer grid and descends an implicit binary tree that splits on x and y in turn.
 * It seeks back into the stream only for nodes that may meet the query. Node boxes and cached
 * shape records persist in the shared sbnSearchInfo between queries, and every search moves the
 * stream position, so calls on one reader need to run one at a time.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn

import java.nio.{ByteBuffer, ByteOrder}

import com.garralin.atlas.common.error.{GSparkException, IoException, UnCatchException}
import com.garralin.atlas.common.io.{RichStandardInput, StandardInput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.shapefile.common.sbn.query.{SBNSearchInfo, SearchResult, SearchStruct}
import org.apache.commons.lang3.exception.ExceptionUtils

/**
 * 空间索引(.sbn) 读取器
 */
class SbnReader(standardInput: StandardInput) extends Serializable with LazyLogging with AutoCloseable {

  //sbn查询信息
  private var sbnSearchInfo = new SBNSearchInfo()

  /**
   * Set by open; it stays null until open has run.
   */
  private var sbnHeader: SbnHeader = _

  /**
   * True when the header parser reports an empty index; open then reads no node descriptors and
   * builds no descriptor array.
   */
  private var isEmpty = false

  /**
   * 打开索引文件并解析
   */
  def open(): Unit = {
    try {
      // The header gets the same search info object that queries later read for extents, shape
      // count and tree depth.
      sbnHeader = SbnHeader(sbnSearchInfo, ByteOrder.BIG_ENDIAN)
      isEmpty = sbnHeader.parser(standardInput)
      if (!isEmpty) {
        //所有node
        val pasNodeDescriptor = new Array[SBNNodeDescriptor](sbnHeader.getNMaxNodes)
        for (nodeIndex <- 0 until sbnHeader.getNMaxNodes) {
          pasNodeDescriptor(nodeIndex) = new SBNNodeDescriptor()
        }
        //顺序读取非空叶子node, 并定位到第一个非空node位置
        sbnSearchInfo.pasNodeDescriptor = pasNodeDescriptor
        // The order matters: descriptors must be read first, because the first-node scan uses
        // their nBinStart and the stream position just after the table marks the first bin header.
        readNodeDescriptors()
        val nCurNode = firstNoEmptyNode()
        computeNeIndexOffset(nCurNode)
      }
    } catch {
      // A GSparkException is rethrown unchanged; any other throwable is wrapped with its root
      // cause. In both cases the input is closed first.
      case ex: GSparkException =>
        logger.error(ex.getMessage)
        standardInput.close()
        throw ex
      case ex: Throwable =>
        logger.error(ExceptionUtils.getRootCauseMessage(ex))
        standardInput.close()
        throw UnCatchException(s"打开索引文件错误!", ExceptionUtils.getRootCause(ex))

    }
  }

  /**
   * 读取node, 初始化非空node
   */
  private def readNodeDescriptors(): Unit = {
    val limit = sbnHeader.getNNodeDescCount
    for (nodeIndex <- 0 until limit) {
      // Each descriptor is two big-endian ints: the id of the node's first bin, then its shape
      // count.
      val nBinStart = standardInput.readInt(ByteOrder.BIG_ENDIAN)
      val nNodeShapeCount = standardInput.readInt(ByteOrder.BIG_ENDIAN)

      sbnSearchInfo.pasNodeDescriptor(nodeIndex).nBinStart =
        // A negative bin start is stored as 0, so the node is treated as empty.
        if (nBinStart > 0) nBinStart else 0
      sbnSearchInfo.pasNodeDescriptor(nodeIndex).nShapeCount = nNodeShapeCount

      // Rejects a node that has bins but no shapes, a negative count, or more shapes than the
      // whole index holds.
      if ((nBinStart > 0 && nNodeShapeCount == 0)
        || nNodeShapeCount < 0 ||
        nNodeShapeCount > sbnSearchInfo.nShapeCount) {
        //如果当前节点含有索引id, 但是数量为0
        //数量小于0
        //节点中数量大于总数量
        throw IoException(s"无效的几何数量!")
      }
    }
  }

  /**
   * 初始化第一个非空node
   *
   * @return
   */
  private def firstNoEmptyNode(): Int = {
    var nCurNode = 0
    val pasNodeDescriptor = sbnSearchInfo.pasNodeDescriptor
    // Nodes are scanned in index order until the first one with a positive bin start.
    while (nCurNode < sbnHeader.getNMaxNodes && pasNodeDescriptor(nCurNode).nBinStart <= 0) {
      nCurNode += 1
    }
    if (nCurNode >= sbnHeader.getNMaxNodes) {
      throw IoException(s"所有节点都为空!")
    }

    // The stream is still positioned just past the descriptor table, so this position is where the
    // first node's first bin header begins.
    pasNodeDescriptor(nCurNode).nBinOffset = standardInput.position().toInt
    nCurNode
  }

  /**
   * Walks the bins one after another from the current position and assigns each bin to a node. It
   * records each non-empty node's bin offset and counts its bins, which lets a search later seek
   * straight to a node.
   */
  private def computeNeIndexOffset(curNode: Int): Unit = {
    var nCurNode = curNode
    val pasNodeDescriptor = sbnSearchInfo.getPasNodeDescriptor()
    var nNextNonEmptyNode = nCurNode + 1
    while (nNextNonEmptyNode < sbnHeader.getNMaxNodes &&
      pasNodeDescriptor(nNextNonEmptyNode).nBinStart <= 0) {
      nNextNonEmptyNode += 1
    }

    // The counter is increased before each comparison, so the first bin must carry id 2, the next
    // id 3, and so on.
    var nExpectedBinId = 1
    val abyBinHeader = new Array[Byte](8)
    while (standardInput.read(abyBinHeader) == 8) {
      nExpectedBinId += 1
      val nBinId = ByteBuffer.wrap(abyBinHeader, 0, 4).order(ByteOrder.BIG_ENDIAN).getInt()
      var nBinSize = ByteBuffer.wrap(abyBinHeader, 4, 4).order(ByteOrder.BIG_ENDIAN).getInt()
      // The size field counts 16-bit words, so doubling gives bytes. At 8 bytes per shape, the
      // 800-byte cap allows at most 100 shapes per bin.
      nBinSize *= 2
      if (nBinId != nExpectedBinId) {
        throw IoException(s"错误的区间id")
      } else if (nBinSize % 8 != 0 || nBinSize <= 0 || nBinSize > 800) {
        throw IoException(s"错误的区间大小")
      } else if (nNextNonEmptyNode < sbnHeader.getNMaxNodes &&
        nBinId == pasNodeDescriptor(nNextNonEmptyNode).nBinStart) {
        //跳到下一个node
        nCurNode = nNextNonEmptyNode
        // The 8-byte header has already been read, so the bin starts 8 bytes before the current
        // position.
        pasNodeDescriptor(nCurNode).nBinOffset = (standardInput.position() - 8).toInt

        nNextNonEmptyNode = nCurNode + 1
        while (nNextNonEmptyNode < sbnHeader.getNMaxNodes && pasNodeDescriptor(nNextNonEmptyNode).nBinStart <= 0) {
          nNextNonEmptyNode += 1
        }
      }
      // Each bin, including one that just switched nodes, is credited to the current node. The
      // payload is then skipped, and the loop ends at the first short header read.
      pasNodeDescriptor(nCurNode).nBinCount += 1
      standardInput.skip(nBinSize)
    }
  }

  /**
   * 查询
   *
   * @param dfMinX
   * @param dfMinY
   * @param dfMaxX
   * @param dfMaxY
   * @return
   */
  def sbnSearchDiskTree(dfMinX: Double, dfMinY: Double, dfMaxX: Double, dfMaxY: Double): SearchResult = {
    val searchResult = SearchResult()
    // An inverted query box returns null rather than an empty result.
    if (dfMinX > dfMaxX || dfMinY > dfMaxY) {
      return null
    }

    // A box that lies wholly outside the index extent also returns null.
    if (dfMaxX < sbnSearchInfo.dfMinX ||
      dfMaxY < sbnSearchInfo.dfMinY ||
      dfMinX > sbnSearchInfo.dfMaxX ||
      dfMinY > sbnSearchInfo.dfMaxY) {
      return null
    }

    /*      Lookup range in scaled integer coordinates.  Make sure the cast is      */
    /*      done in floating point domain, since the number can be very             */
    /*      large or small indeed outside the domain of our spatial index.          */
    val dfDiskXExtent = sbnSearchInfo.dfMaxX - sbnSearchInfo.dfMinX
    val dfDiskYExtent = sbnSearchInfo.dfMaxY - sbnSearchInfo.dfMinY

    var bMinX = 0
    var bMaxX = 0
    var bMinY = 0
    var bMaxY = 0

    // With a zero extent no scaling is possible, so the whole 0–255 range is searched on that
    // axis.
    if (dfDiskXExtent == 0.0) {
      bMinX = 0
      bMaxX = 255
    } else {
      if (dfMinX < sbnSearchInfo.dfMinX) {
        bMinX = 0
      } else {
        val dfMinX255 = (dfMinX - sbnSearchInfo.dfMinX) / dfDiskXExtent * 255.0
        // Example: with an index x range of 0..100 and dfMinX = 50, the scaled value is 127.5, and
        // floor(127.495) gives 127. The 0.005 margin widens the range slightly outward.
        bMinX = Math.floor(dfMinX255 - 0.005).toInt
        if (bMinX < 0) {
          bMinX = 0
        }
      }
      if (dfMaxX > sbnSearchInfo.dfMaxX) {
        bMaxX = 255
      } else {
        val dfMaxX255 = (dfMaxX - sbnSearchInfo.dfMinX) / dfDiskXExtent * 255.0
        // For dfMaxX = 50 in the same range, ceil(127.505) gives 128, so the scaled range is
        // 127..128.
        bMaxX = Math.ceil(dfMaxX255 + 0.005).toInt
        if (bMaxX > 255) {
          bMaxX = 255
        }
      }
    }

    if (dfDiskYExtent == 0.0) {
      bMinY = 0
      bMaxY = 255
    } else {
      if (dfMinY < sbnSearchInfo.dfMinY) {
        bMinY = 0
      } else {
        val dfMinY255 = (dfMinY - sbnSearchInfo.dfMinY) / dfDiskYExtent * 255.0
        bMinY = Math.floor(dfMinY255 - 0.005).toInt
        if (bMinY < 0) {
          bMinY = 0
        }
      }
      if (dfMaxY > sbnSearchInfo.dfMaxY) {
        bMaxY = 255
      } else {
        val dfMaxY255 = (dfMaxY - sbnSearchInfo.dfMinY) / dfDiskYExtent * 255.0
        bMaxY = Math.ceil(dfMaxY255 + 0.005).toInt
        if (bMaxY > 255) {
          bMaxY = 255
        }
      }
    }

    // Y is scaled the same way before the integer search runs.
    sbnSearchDiskTreeInteger(bMinX, bMinY, bMaxX, bMaxY, searchResult)
  }

  private def sbnSearchDiskTreeInteger(bMinX: Int, bMinY: Int, bMaxX: Int, bMaxY: Int,
                                       searchResult: SearchResult): SearchResult = {
    // Each of these guards returns null rather than an empty result, including for an index with
    // no shapes.
    if (bMinX > bMaxX || bMinY > bMaxY) {
      return null
    }

    if (bMaxX < 0 || bMaxY < 0 || bMinX > 255 || bMinY > 255) {
      return null
    }

    if (sbnSearchInfo.nShapeCount == 0) {
      return null
    }

    // The bounds are clamped to 0–255 before the recursive search reads them.
    val sSearch = new SearchStruct()
    sSearch.bMinX = if (bMinX >= 0) bMinX else 0
    sSearch.bMinY = if (bMinY >= 0) bMinY else 0
    sSearch.bMaxX = if (bMaxX <= 255) bMaxX else 255
    sSearch.bMaxY = if (bMaxY <= 255) bMaxY else 255
    sSearch.nShapeCount = 0

    val bRet = try {
      // The descent starts at root node 0, depth 0, whose cell covers the full 0–255 grid on both
      // axes.
      sbnSearchDiskInternal(sSearch, 0, 0, 0, 0, 255, 255)
    } catch {
      case ex: GSparkException =>
        logger.error(ex.getMessage)
        standardInput.close()
        throw ex
      case ex: Throwable =>
        logger.error(ExceptionUtils.getRootCauseMessage(ex))
        standardInput.close()
        throw UnCatchException(s"查找索引错误!", ExceptionUtils.getRootCause(ex))
    }
    if (!bRet) {
      return null
    }

    searchResult.pnShapeCount = sSearch.nShapeCount
    // Ids are copied from the search buffer and then sorted through sortIds.
    searchResult.shapeIds = sSearch.bufferShapeId.toArray
    searchResult.sortIds()
    searchResult
  }

  /**
   * 递归查询
   *
   * @param psSearch
   * @param nDepth
   * @param nodeId
   * @param bNodeMinX
   * @param bNodeMinY
   * @param bNodeMaxX
   * @param bNodeMaxY
   * @return
   */
  private def sbnSearchDiskInternal(psSearch: SearchStruct, nDepth: Int, nodeId: Int,
                                    bNodeMinX: Int, bNodeMinY: Int, bNodeMaxX: Int, bNodeMaxY: Int): Boolean = {
    var nNodeId = nodeId
    val bSearchMinX = psSearch.bMinX
    val bSearchMinY = psSearch.bMinY
    val bSearchMaxX = psSearch.bMaxX
    val bSearchMaxY = psSearch.bMaxY

    @inline
    def searchBbIntersects(_bMinX: Double, _bMinY: Double, _bMaxX: Double, _bMaxY: Double): Boolean = {
      (((bSearchMinX < _bMaxX && bSearchMaxX > _bMinX) ||
        ((_bMinX == _bMaxX || bSearchMinX == bSearchMaxX) && bSearchMinX <= _bMaxX && bSearchMaxX >= _bMinX))
        &&
        ((bSearchMinY < _bMaxY && bSearchMaxY > _bMinY) ||
          ((_bMinY == _bMaxY || bSearchMinY == bSearchMaxY) && bSearchMinY <= _bMaxY && bSearchMaxY >= _bMinY)))
    }

    val psNode = sbnSearchInfo.pasNodeDescriptor(nNodeId)

    // A node whose box is not yet known is always read, because its box can only be learned from
    // its shapes.
    if (!psNode.bBBoxInit || searchBbIntersects(psNode.bMinX,
      psNode.bMinY, psNode.bMaxX, psNode.bMaxY)) {
      // Each cached record is 8 bytes: four unsigned box bytes, then a big-endian shape id.
      if (psNode.pabyShapeDesc != null) { /* use shape bboxes cached in pabyShapeDesc */
        val pabyShapeDesc = psNode.pabyShapeDesc
        for (shapeIndex <- 0 until psNode.nShapeCount) {
          val bMinX = pabyShapeDesc(shapeIndex * 8 + 0) & 0xFF
          val bMinY = pabyShapeDesc(shapeIndex * 8 + 1) & 0xFF
          val bMaxX = pabyShapeDesc(shapeIndex * 8 + 2) & 0xFF
          val bMaxY = pabyShapeDesc(shapeIndex * 8 + 3) & 0xFF
          if (searchBbIntersects(bMinX, bMinY, bMaxX, bMaxY)) {
            val nShapeId = ByteBuffer.wrap(pabyShapeDesc, shapeIndex * 8 + 4, 4)
              .order(ByteOrder.BIG_ENDIAN).getInt
            if (!sbnAddShapeId(psSearch, nShapeId)) {
              return false
            }
          }
        }
      } else if (psNode.nBinCount > 0) { /* load shape bboxes from .sbn */
        standardInput.seek(psNode.nBinOffset)
        // Nodes shallower than depth 8 get a cache sized to hold all their shapes. Deeper nodes
        // are read through the search's scratch buffer on every visit.
        if (nDepth < 8) /* cache shape bboxes */ {
          psNode.pabyShapeDesc = new Array[Byte](psNode.nShapeCount * 8)
        }
        val abyBinHeader = new Array[Byte](8)
        var nShapeCountAcc = 0
        for (binIndex <- 0 until psNode.nBinCount) {
          if (standardInput.read(abyBinHeader) != 8) {
            throw IoException(s"读取binHeader错误!")
          }
          // Bin ids within a node must be consecutive, starting at the node's nBinStart.
          if (ByteBuffer.wrap(abyBinHeader, 0, 4)
            .order(ByteOrder.BIG_ENDIAN).getInt != psNode.nBinStart + binIndex) {
            throw IoException(s"错误的binId!")
          }
          var nBinSize = ByteBuffer.wrap(abyBinHeader, 4 , 4)
            .order(ByteOrder.BIG_ENDIAN).getInt
          nBinSize *= 2
          val nShapes = nBinSize / 8
          if (nBinSize % 8 != 0 || nShapes <= 0 || nShapes > 100) {
            throw IoException(s"错误的binSize!")
          }
          // This check keeps bin writes inside the cache, which holds exactly nShapeCount records.
          if (nShapeCountAcc + nShapes > psNode.nShapeCount) {
            throw IoException(s"错误的shapeCount数量!")
          }

          var pabyBinShape: Array[Byte] = null
          var pabyBinOffset = 0
          // In the cache, each bin is appended after the earlier ones. In the scratch buffer, each
          // bin overwrites the previous one at offset 0.
          if (nDepth < 8 && psNode.pabyShapeDesc != null) {
            pabyBinShape = psNode.pabyShapeDesc
            pabyBinOffset = nShapeCountAcc * 8
          } else {
            pabyBinShape = psSearch.abyBinShape
          }

          if (standardInput.read(pabyBinShape, pabyBinOffset, nBinSize) != nBinSize) {
            throw IoException(s"读取pabyBinShape错误!")
          }
          nShapeCountAcc += nShapes

          /* if the node bbox isn't initialized yet, we can get it from the shapes of its bins */
          if (binIndex == 0 && !psNode.bBBoxInit) {
            psNode.bMinX = pabyBinShape(pabyBinOffset) & 0xFF
            psNode.bMinY = pabyBinShape(pabyBinOffset + 1) & 0xFF
            psNode.bMaxX = pabyBinShape(pabyBinOffset + 2) & 0xFF
            psNode.bMaxY = pabyBinShape(pabyBinOffset + 3) & 0xFF
          }
          var npabyBinOffset = pabyBinOffset
          for (binShapeIndex <- 0 until nShapes) {
            val bMinX = pabyBinShape(npabyBinOffset) & 0xFF
            val bMinY = pabyBinShape(npabyBinOffset + 1) & 0xFF
            val bMaxX = pabyBinShape(npabyBinOffset + 2) & 0xFF
            val bMaxY = pabyBinShape(npabyBinOffset + 3) & 0xFF
            if (!psNode.bBBoxInit) {
              if (bMinX < psNode.bMinX) {
                psNode.bMinX = bMinX
              }
              if (bMinY < psNode.bMinY) {
                psNode.bMinY = bMinY
              }
              if (bMaxX > psNode.bMaxX) {
                psNode.bMaxX = bMaxX
              }
              if (bMaxY > psNode.bMaxY) {
                psNode.bMaxY = bMaxY
              }
            }
            if (searchBbIntersects(bMinX, bMinY, bMaxX, bMaxY)) {
              val nShapeId = ByteBuffer.wrap(pabyBinShape, npabyBinOffset + 4, 4)
                .order(ByteOrder.BIG_ENDIAN).getInt
              if (!sbnAddShapeId(psSearch, nShapeId)) {
                return false
              }
            }
            npabyBinOffset += 8
          }
        }
        // The bins must add up to exactly the node's recorded shape count.
        if (nShapeCountAcc != psNode.nShapeCount) {
          throw IoException(s"读取shapeCount错误!")
        }
        // Once a full read succeeds, the node box is final and the node can be skipped when it
        // misses a later query.
        psNode.bBBoxInit = true
      }
    }

    // The children of node n are 2n+1 and 2n+2. The lower half of the cell goes to 2n+2, the upper
    // half to 2n+1, and each is visited only if the query reaches that half.
    if (nDepth + 1 < sbnSearchInfo.nMaxDepth) { /* recursive call for child nodes */
      nNodeId = nNodeId * 2 + 1
      // Even depths split on x and odd depths on y. At the root, bMid = 1 + (0+255)/2 = 128, so
      // 0..127 goes to node 2 and 128..255 to node 1.
      if (nDepth % 2 == 0) { /* split on x */ val bMid = 1 + (bNodeMinX + bNodeMaxX) / 2
        if (bSearchMinX <= bMid - 1 && !sbnSearchDiskInternal(psSearch, nDepth + 1, nNodeId + 1, bNodeMinX,
          bNodeMinY, bMid - 1, bNodeMaxY)) {
          return false
        }
        if (bSearchMaxX >= bMid && !sbnSearchDiskInternal(psSearch, nDepth + 1, nNodeId, bMid,
          bNodeMinY, bNodeMaxX, bNodeMaxY)) {
          return false
        }
      } else { /* split on y */ val bMid = 1 + (bNodeMinY + bNodeMaxY) / 2
        if (bSearchMinY <= bMid - 1 && !sbnSearchDiskInternal(psSearch, nDepth + 1, nNodeId + 1, bNodeMinX,
          bNodeMinY, bNodeMaxX, bMid - 1)) {
          return false
        }
        if (bSearchMaxY >= bMid && !sbnSearchDiskInternal(psSearch, nDepth + 1, nNodeId, bNodeMinX,
          bMid, bNodeMaxX, bNodeMaxY)) {
          return false
        }
      }
    }

    true
  }

  /**
   * 查询结果中加入当前shapeId
   * @param psSearch
   * @param nShapeId
   * @return
   */
  private def sbnAddShapeId(psSearch: SearchStruct, nShapeId: Int): Boolean = {
    // Increments the count and appends the id with no check for duplicates. In the shown code it
    // returns true.
    psSearch.nShapeCount += 1
    psSearch.bufferShapeId.append(nShapeId)
    true
  }

  /**
   * Closes the underlying input that open and the searches read from.
   */
  override def close(): Unit = {
    standardInput.close()
  }
}

object SbnReader {

  /**
   * The index is parsed at construction, so a bad file fails here, and the input is already closed
   * when the exception propagates.
   */
  def apply(standardInput: StandardInput): SbnReader = {
    val sbnReader = new SbnReader(standardInput)
    sbnReader.open()
    sbnReader
  }
}
