/*
 * Reads shp rows for chosen spans of shape ids instead of the whole file, on top of ShpReader.
 * setShapeIdRanges installs the spans and resets the cursor. hasNext decides whether ids remain
 * and points currentRange at the span to read. next then moves the inherited currentIndex to that
 * span's start and delegates to the parent read. Each span's last id is endNumber - 1. Call
 * hasNext before every next, since next takes a span's start id from the currentRange that hasNext
 * set.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import com.garralin.atlas.common.error.CancelOpException
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.utils.CollectionUtils
import com.garralin.atlas.common.utils.number.NumberRange
import com.garralin.atlas.data.vector.shapefile.common.shp.row.ShpRow

/**
 * 可以传入shapeIds顺序(默认为升序)进行读取的ShapeReader
 * @param standardInput shp输入流
 * @param existHeader 已读的shp文件头（可传可不传）
 * @param existShxReader shx索引文件读取对象（可传可不传）
 */
class IndexShpFileReader(standardInput: StandardInput,
                         existHeader:ShpHeader,
                         existShxReader:ShxReader) extends ShpReader(standardInput,
                                                                     existHeader,
                                                                     existShxReader) {
  /**
   * Position in shapeIdRanges of the span being read; only next advances it.
   */
  var rangeIndex:Int = _
  var currentRange:NumberRange[Int] = _

  //记录上一次索引(下一个索引为lastShapeId+1)
  var lastShapeId:Int = -1
  var shapeIdRanges:Array[NumberRange[Int]] = _

  /**
   * Replacement is allowed when no ranges are set or the current ones are exhausted; rangeIndex,
   * currentRange and lastShapeId then all return to their unread state.
   */
  def setShapeIdRanges(shapeIdRanges:Array[NumberRange[Int]]):Unit = {
    //若当前数据范围未读取完，则不允许设置
    if(null != this.shapeIdRanges && hasNext) {
      throw CancelOpException("未完全读取当前数据范围,不能设置新的索引范围!")
    }
    this.shapeIdRanges = shapeIdRanges
    //初始化
    rangeIndex = 0
    currentRange = null
    lastShapeId = -1
  }

  override def hasNext: Boolean = {
    if(null == shapeIdRanges) false
    else {
      //从未读取过数据
      if(-1 == lastShapeId) {
        if(CollectionUtils.isEmpty(shapeIdRanges)) {
          false
        } else {
          currentRange = shapeIdRanges.head
          true
        }
      } else if(lastShapeId == shapeIdRanges(rangeIndex).endNumber - 1) { //当前数据块已读取完毕
          if(rangeIndex + 1 == shapeIdRanges.length) { //数据已经全部读取完毕
            false
          } else {
            currentRange = shapeIdRanges(rangeIndex + 1)
            true
          }
      }else {
        true
      }
    }
  }

  override def next(): ShpRow = {
    var tempShapeId:Int = -1
    var isSeek = false
    if(-1 == lastShapeId) { //从未读取过数据
      tempShapeId = currentRange.startNumber
      isSeek = true
    } else if(lastShapeId == shapeIdRanges(rangeIndex).endNumber - 1) { //当前数据块已读取完毕,读取下一组数据
      // rangeIndex moves here rather than in hasNext, so repeated hasNext calls keep returning the
      // same answer and range.
      rangeIndex += 1
      tempShapeId = currentRange.startNumber
      isSeek = true
    } else {
      tempShapeId = lastShapeId + 1
    }

    //每次读取新的数据范围时，需要调整当前数据读取的位置
    if(isSeek) {
      // Only the first id of a span moves the inherited currentIndex, to one below that id; ids
      // inside a span go straight to the parent read with no repositioning.
      currentIndex = tempShapeId - 1
    }
    val shpRow = super.next()
    lastShapeId = tempShapeId
    shpRow
  }
}

object IndexShpFileReader {
  def apply(standardInput: StandardInput,
            existHeader:ShpHeader,
            existShxReader:ShxReader): IndexShpFileReader =
    new IndexShpFileReader(standardInput,
                           existHeader,
                           existShxReader)

  def apply(standardInput: StandardInput): IndexShpFileReader = new IndexShpFileReader(standardInput, null, null)

  def apply(standardInput: StandardInput,
            existHeader:ShpHeader): IndexShpFileReader =
    new IndexShpFileReader(standardInput,
                           existHeader,
                           null)

  def apply(standardInput: StandardInput,
            existShxReader:ShxReader): IndexShpFileReader =
    new IndexShpFileReader(standardInput,
                           null,
                           existShxReader)
}
