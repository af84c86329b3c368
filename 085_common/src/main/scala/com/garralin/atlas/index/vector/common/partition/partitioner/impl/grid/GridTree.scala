/*
 * Divides the plane into equal cells, counted in columns and rows from an origin point, and clips
 * geometries into per-cell pieces. CodeRange holds inclusive column and row bounds. GridTree maps
 * envelopes to CodeRanges, and cells back to envelopes and centers. It also numbers cells in
 * row-major order relative to the range it derives from its boundary at construction. Splitting
 * halves a CodeRange in quadtree fashion, intersecting the geometry with each quarter's envelope
 * and recursing on non-empty pieces until single cells remain. Rows count upward for DIRECTION_RT
 * and downward for DIRECTION_RD; any other direction makes the coordinate conversions throw
 * NotSupportException.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.envelope.RicheEnvelope
import org.locationtech.jts.geom._

import scala.collection.mutable

/**
 * 编码范围(行列的最小最大值,包含边界)
 *
 * @param colMin
 * @param rowMin
 * @param colMax
 * @param rowMax
 */
case class CodeRange(colMin:Int, rowMin:Int, colMax:Int, rowMax:Int) {

  /**
   * Bounds are inclusive, hence the +1: colMin=2, colMax=5 gives 4 columns.
   */
  lazy val colSpan:Int = colMax - colMin + 1
  lazy val rowSpan:Int = rowMax - rowMin + 1

  def contain(codeRange:CodeRange):Boolean={
    colMin <= codeRange.colMin && rowMin <= codeRange.rowMin &&
      colMax >= codeRange.colMax && rowMax >= codeRange.rowMax
  }

  def contain(gridCode:GridCode):Boolean={
    colMin <= gridCode.col && rowMin <= gridCode.row &&
      colMax >= gridCode.col && rowMax >= gridCode.row
  }

  /**
   * Returns null, not an empty range, when the two ranges share no cell, so callers must
   * null-check. For example, (0,0,3,3) with (2,5,6,7) gives nRowMin=5 > nRowMax=3, so the result
   * is null.
   */
  def intersection(codeRange:CodeRange):CodeRange={
    val nColMin = Math.max(codeRange.colMin, colMin)
    val nColMax = Math.min(codeRange.colMax, colMax)

    val nRowMin = Math.max(codeRange.rowMin, rowMin)
    val nRowMax = Math.min(codeRange.rowMax, rowMax)

    if(nColMax < nColMin || nRowMax < nRowMin)
      null
    else
      CodeRange(nColMin, nRowMin, nColMax, nRowMax)
  }
}

/**
 * 网格编码
 * @param col
 * @param row
 */
case class GridCode(col: Int, row: Int)

/**
 * 网格几何
 * @param gridCode
 * @param geometry
 */
case class GridGeometry(gridCode:GridCode, geometry:Geometry)

/**
 * Result of getCode(GridCode): contains is false and codeNumber is -1 when the cell lies outside
 * the tree's range.
 */
case class CodeFind(contains:Boolean, codeNumber:Int)

/**
 * 网格树,根据一个固定起点,切分长度和方向,将一个范围划分为网格
 * 实际上,就是1个四叉树
 *
 */
class GridTree(originPoint: Point, direction:Int, boundary: Envelope, cellHigh:Double, cellWeight:Double) extends Serializable with LazyLogging {
  /**
   * 获取原点x坐标
   * @return
   */
  def getZeroX:Double = zeroX

  /**
   * 获取原点y坐标
   * @return
   */
  def getZeroY:Double = zeroY

  /**
   * 获取增长方向
   * @return
   */
  def getDirection:Int = direction

  /**
   * 获取网格单元高度
   * @return
   */
  def getCellHigh:Double = cellHigh

  /**
   * 获取网格单元长度
   * @return
   */
  def getCellWeight:Double = cellWeight

  /**
   * 获取边界
   * @return
   */
  def getBoundary:Envelope = boundary

  /**
   * 原点坐标
   */
  private val zeroX = originPoint.getX
  /**
   * zeroX and zeroY must stay declared above codeRange. Scala initializes vals in order, and
   * codeRange's initializer calls findGridCodes, which would otherwise read them as 0.0. codeRange
   * is null when boundary is null or empty, and then the code-number methods throw or return -1.
   */
  private val zeroY = originPoint.getY

  /**
   * 最大编码范围
   */
  private val codeRange:CodeRange = if(boundary!=null && !boundary.isNull)this.findGridCodes(boundary) else null

  /**
   * 获取包络范围内的所有网格编码
   * @param envelope 包络范围
   */
  def findGridCodes(envelope:Envelope):CodeRange = {
    //对于边线压盖到网格线的情形,认为和网格线两边的都相交
    val colMin = ((envelope.getMinX - zeroX)/cellWeight).floor.toInt
    // floor maps coordinates to column indices, so values left of the origin give negative
    // columns. With zeroX=0 and cellWeight=10, minX=10 and maxX=20 give columns 1 to 2, because
    // maxX on a grid line also selects the cell beyond it.
    val colMax =  ((envelope.getMaxX - zeroX)/cellWeight).floor.toInt

    //判断方向
    var rowMin = -1
    var rowMax = -1
    // Upward rows: the minimum Y gives the lowest row.
    if(direction == GridTree.DIRECTION_RT){
      rowMin =  ((envelope.getMinY - zeroY)/cellHigh).floor.toInt
      rowMax =  ((envelope.getMaxY - zeroY)/cellHigh).floor.toInt
    }
    else if(direction == GridTree.DIRECTION_RD){
      // Downward rows count from zeroY, so maxY gives rowMin. With zeroY=100 and cellHigh=10, Y
      // 72..95 gives rows 0 to 2.
      rowMin =  ((zeroY - envelope.getMaxY)/cellHigh).floor.toInt
      rowMax =  ((zeroY - envelope.getMinY)/cellHigh).floor.toInt
    }
    else
      throw NotSupportException(s"不支持当前的方向:${direction}")

    CodeRange(colMin, rowMin, colMax, rowMax)
  }

  def findSafeGridCodes(envelope:Envelope):CodeRange={
    val cr = this.findGridCodes(envelope)

    //和codeRange的交集才是安全范围
    if(codeRange != null)
      // The intersection is null when the envelope lies entirely outside the boundary's cells.
      codeRange.intersection(cr)
    else
      cr
  }

  /**
   * 将几何体按范围切分为多个，范围是当前gridTree的范围和几何envelope的交集
   * 返回与几何体相交的网格编码
   *
   * @param geometry
   * @return
   */
  def findExactGridCodes(geometry:Geometry, pm:PrecisionModel):Seq[GridCode] ={
    // Each returned code is a cell where the geometry's clipped piece was non-empty. The codes
    // come in recursion order, not row-major order.
    this.splitRangeSafe(geometry,pm).map(sRange =>{
      sRange.gridCode
    })
  }

  /**
   * 将几何体按范围切分为多个，范围是几何envelope覆盖的网格范围
   * 返回交集部分
   *
   * @param geometry
   * @return
   */
  def splitRange(geometry:Geometry,pm:PrecisionModel = null):Seq[GridGeometry] ={
    // Not clipped to the tree's range, so the codes can fall outside the boundary or be negative.
    val codeRange = this.findGridCodes(geometry.getEnvelopeInternal)
    val result = mutable.ArrayBuffer[GridGeometry]()
    splitGeometry(codeRange, geometry, result,pm)
    result
  }

  /**
   * 将几何体按范围切分为多个，范围是当前gridTree的范围和几何envelope的交集
   * 返回交集部分，并且会根据跨网格的范围进行几何体的相交运算
   *
   * @param geometry
   * @return
   */
  def splitRangeSafe(geometry:Geometry,pm:PrecisionModel = null):Seq[GridGeometry] ={
    val codeRange = this.findSafeGridCodes(geometry.getEnvelopeInternal)
    val result = mutable.ArrayBuffer[GridGeometry]()
    // A null range means no overlap with the boundary, and the result stays empty.
    if(codeRange != null)
      splitGeometry(codeRange, geometry, result, pm)
    result
  }

  /**
   * 根据范围逐步切分，直到单格网
   * 这里是根据4叉树的切法来切分几何
   * @param codeRange
   * @param geometry
   * @param result
   */
  private def splitGeometry(codeRange:CodeRange, geometry:Geometry, result:mutable.Buffer[GridGeometry],pm:PrecisionModel):Unit={
    // At the single-cell level the geometry is kept as passed in. If the whole envelope already
    // falls in one cell at the top call, the geometry is returned unclipped.
    if(codeRange.colMax == codeRange.colMin && codeRange.rowMin == codeRange.rowMax){
      //范围是单个网格,切分结束
      result.append(GridGeometry(GridCode(codeRange.colMin, codeRange.rowMin), geometry))
    }
    else{
      val colSpan = codeRange.colMax - codeRange.colMin + 1
      val rowSpan = codeRange.rowMax - codeRange.rowMin + 1
      val codeRanges = mutable.ArrayBuffer[CodeRange]()

      // The ceiling gives the first half the extra cell: colSpan 5 gives 3 columns on the left and
      // 2 on the right. A span of 1 gives 1, so that axis is not split.
      val maxBinaryColSpan = (colSpan / 2.0).ceil.toInt
      val maxBinaryRowSpan = (rowSpan / 2.0).ceil.toInt

      //根据行列间隔切分codeRange
      //先切左边
      var codeRange1 = CodeRange(codeRange.colMin, codeRange.rowMin,
        codeRange.colMin + maxBinaryColSpan - 1,
        codeRange.rowMin + maxBinaryRowSpan - 1)
      // The lower-left quarter always exists; the other quarters are added only when a span
      // exceeds its half.
      codeRanges.append(codeRange1)

      var hasMoreCol = false
      var hasMoreRow = false

      //如果列还有
      if(maxBinaryColSpan < colSpan){
        hasMoreCol = true
        //切分右边
        codeRange1 = CodeRange( codeRange.colMin + maxBinaryColSpan,codeRange.rowMin,
          codeRange.colMax, codeRange.rowMin + maxBinaryRowSpan - 1)
        codeRanges.append(codeRange1)
      }

      //如果行还有
      if(maxBinaryRowSpan < rowSpan) {
        hasMoreRow = true
        //切分上边
        codeRange1 = CodeRange( codeRange.colMin,codeRange.rowMin + maxBinaryRowSpan,
          codeRange.colMin + maxBinaryColSpan - 1, codeRange.rowMax)
        codeRanges.append(codeRange1)
      }

      //如果行列都有
      if(hasMoreCol && hasMoreRow){
        //切分右上
        codeRange1 = CodeRange(codeRange.colMin + maxBinaryColSpan,codeRange.rowMin + maxBinaryRowSpan,
          codeRange.colMax, codeRange.rowMax)
        codeRanges.append(codeRange1)
      }

      //判断几何体和每个范围的关系,继续切分
      var codeRangeIndex = 0
      while(codeRangeIndex < codeRanges.size){
        val cr = codeRanges(codeRangeIndex)
        codeRangeIndex += 1
        // The cell envelope is closed, so a geometry lying exactly on a shared grid line
        // intersects the cells on both sides.
        val eGeometry = RicheEnvelope( getEnvelope(cr)).toGeometry
        val sGeometry = if(pm== null) {
          // A null pm selects the intersection overload without a precision model.
          AtlasOverlayOp.intersection( eGeometry, geometry)

        }else {
          AtlasOverlayOp.intersection(eGeometry, geometry,pm)

        }

        //值非空
        if(GeometryUtils.nonEmpty(sGeometry))
          // The recursion continues on the clipped piece, so each deeper level intersects a
          // smaller geometry.
          splitGeometry(cr, sGeometry, result,pm)
      }
    }
  }

  /**
   * 计算网格的中心坐标
   * @param gridCode 　网格编码
   * @return
   */
  def getCenter(gridCode:GridCode):Coordinate={
    // The center is half a cell in from the cell's start: col 2 with cellWeight 10 and zeroX 0
    // gives x=25.
    val x = (gridCode.col + 0.5) * cellWeight + zeroX
    var y = 0.0
    if(direction == GridTree.DIRECTION_RT){
      y = (gridCode.row + 0.5) * cellHigh + zeroY
    }
    else if(direction == GridTree.DIRECTION_RD){
      y = zeroY - (gridCode.row + 0.5) * cellHigh
    }
    else
      throw NotSupportException(s"不支持当前的方向:${direction}")

    new Coordinate(x, y)
  }

  /**
   * 获取编码范围的包络
   * @param range
   * @return
   */
  def getEnvelope(range:CodeRange):Envelope={
    val xMin = range.colMin * cellWeight + zeroX
    // The +1 turns the inclusive colMax into the far edge of its cell.
    val xMax = (range.colMax + 1) * cellWeight + zeroX

    var yMin = -1.0
    var yMax = -1.0

    if(direction == GridTree.DIRECTION_RT){
      yMin = range.rowMin * cellHigh + zeroY
      yMax = (range.rowMax + 1) * cellHigh + zeroY
    }
    else if(direction == GridTree.DIRECTION_RD){
      // Downward rows are mirrored: rowMax+1 gives the lowest Y and rowMin the highest.
      yMin = zeroY - (range.rowMax + 1) * cellHigh
      yMax = zeroY - range.rowMin * cellHigh
    }
    else
      throw NotSupportException(s"不支持当前的方向:${direction}")

    new Envelope(xMin, xMax,yMin,yMax)
  }

  /**
   * 根据一维编码获取网格的包络
   * @param code
   * @return
   */
  def getEnvelope(code:Int):Envelope={
    if(codeRange == null)
      throw NotSupportException(s"没有设置切分范围无法计算编码!")

    // This inverts the row-major numbering. With colMin=2, rowMin=3 and colSpan=4, code 9 gives
    // col 9%4+2=3 and row 9/4+3=5.
    getEnvelope(GridCode(
        code % codeRange.colSpan + codeRange.colMin,
        code / codeRange.colSpan + codeRange.rowMin)
    )
  }

  /**
   * 获取网格的包络
   * @param gridCode 网格编码
   * @return
   */
  def getEnvelope(gridCode:GridCode):Envelope={
    val xMin = gridCode.col * cellWeight + zeroX
    val xMax = (gridCode.col + 1) * cellWeight + zeroX

    var yMin = -1.0
    var yMax = -1.0

    if(direction == GridTree.DIRECTION_RT){
      yMin = gridCode.row * cellHigh + zeroY
      yMax = (gridCode.row + 1) * cellHigh + zeroY
    }
    else if(direction == GridTree.DIRECTION_RD){
      yMin = zeroY - (gridCode.row + 1) * cellHigh
      yMax = zeroY - (gridCode.row) * cellHigh
    }
    else
      throw NotSupportException(s"不支持当前的方向:${direction}")

    new Envelope(xMin, xMax,yMin,yMax)
  }

  /**
   * 根据编码范围获取一维编码
   * @param range
   * @return
   */
  def getCode(range:CodeRange):Array[Int]={
    if(codeRange == null)
      throw NotSupportException(s"没有设置切分范围无法计算编码!")

    var resultRange = range
    // A partly outside range is clipped to the tree's range with a warning. A fully outside range
    // yields an empty array.
    if(!codeRange.contain(range)){
      logger.warn(s"输入范围${range}不包含在编码范围内${codeRange}")
      resultRange = codeRange.intersection(range)
      if(resultRange == null)
        return Array[Int]()
    }

    val codes = new Array[Int](resultRange.colSpan * resultRange.rowSpan)
    var codeIndex = 0
    //直接根据起始编码进行换算
    for(row <- resultRange.rowMin to resultRange.rowMax) {
      for(col <- resultRange.colMin to resultRange.colMax) {
        // Codes stay relative to the whole tree range, not the clipped range. Cell (col 3, row 5)
        // with colMin=2, rowMin=3 and colSpan=4 gives (5-3)*4+(3-2)=9.
        codes(codeIndex) = (row - codeRange.rowMin) * codeRange.colSpan + (col - codeRange.colMin)
        codeIndex += 1
      }
    }
    codes
  }

  /**
   * 计算网格的序号
   * @param gridCode 网格编码
   * @return
   */
  def getCode(gridCode:GridCode):CodeFind={
    if(codeRange == null)
      throw NotSupportException(s"没有设置切分范围无法计算序号!")

    if(codeRange.contain(gridCode))
      // Same row-major formula as getCode(CodeRange), so getEnvelope(Int) maps the number back to
      // this cell.
      CodeFind(true, (gridCode.row - codeRange.rowMin) * codeRange.colSpan + (gridCode.col - codeRange.colMin))
    else{
      logger.warn(s"输入编号${gridCode}不包含在编码范围内${codeRange}")
      CodeFind(false, -1)
    }
  }

  /**
   * 计算整个网格切分的范围内一共有多少个网格
   * @return
   */
  def getCodeCount:Int={
    //行列格网数量乘积
    if(codeRange == null){
      logger.warn(s"没有设置切分范围无法计算网格数量!")
      // Returns -1 with a warning, whereas getLongCodeCount throws in this case.
      -1
    }
    else
      codeRange.colSpan * codeRange.rowSpan
  }

  /**
   * 计算整个网格切分的范围内一共有多少个网格
   * @return
   */
  def getLongCodeCount:Long={
    //行列格网数量乘积
    if(codeRange == null){
      throw NotSupportException(s"没有设置切分范围无法计算网格数量!")
    }
    else
      // Both spans are widened to Long before multiplying, so a count above Int.MaxValue does not
      // overflow as the Int product in getCodeCount would.
      codeRange.colSpan.toLong * codeRange.rowSpan.toLong
  }
}

/**
 * Direction constants: RT puts the origin at the grid's lower-left, and RD puts it at the
 * upper-left.
 */
object GridTree extends Serializable {
  //从原点按照右上（则原点是网格的左下）或者右下（则原点是网格的左上）
  val DIRECTION_RT = 0
  val DIRECTION_RD = 1
}
