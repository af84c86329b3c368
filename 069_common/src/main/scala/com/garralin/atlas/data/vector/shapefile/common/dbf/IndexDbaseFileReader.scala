/*
 * Reads dbf rows only for the shape ids in a set of ranges, seeking to each range's first record
 * and then reading records one after another. setShapeIdRanges resets the cursor fields, hasNext
 * moves currentRange onto the next range when one is finished, and next uses that state to decide
 * whether to seek. hasNext must therefore be called before each next. Shape ids are 1-based and
 * each range's endNumber is exclusive, as the seek offset and the end-of-range check show.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf

import java.nio.charset.Charset

import com.garralin.atlas.common.error.CancelOpException
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.utils.CollectionUtils
import com.garralin.atlas.common.utils.number.NumberRange
import com.garralin.atlas.data.vector.shapefile.common.dbf.row.DbaseRow

/**
 * 带索引的dbase读取器
 * 需要防止依次读取以提高效率，只需修改表内容范围，减少header的重复读取
 */
class IndexDbaseFileReader(standardInput: StandardInput,
                           charset: Charset,
                           existHeader: DbaseFileHeader)
  extends DbaseFileReader(standardInput,charset, existHeader){
  /**
   * Index into shapeIdRanges of the range the last returned row came from; only next advances it.
   */
  var rangeIndex: Int = 0
  var currentRange: NumberRange[Int] = _
  /**
   * -1 means no row has been read since the ranges were set.
   */
  var lastShapeId: Int = -1
  var shapeIdRanges: Array[NumberRange[Int]] = _

  /**
   * A new set of ranges is refused while the current set still has rows left.
   */
  def setShapeIdRanges(shapeIdRanges: Array[NumberRange[Int]]): Unit={
    if(this.shapeIdRanges!=null && hasNext)
      throw CancelOpException("未完全读取当前数据范围,不能设置新的索引范围!")

    this.shapeIdRanges = shapeIdRanges
    rangeIndex = 0
    currentRange = null
    lastShapeId = -1
  }

  override def hasNext: Boolean = {
    if(shapeIdRanges == null)
      return false

    if(lastShapeId == -1) {
      //first call
      if (CollectionUtils.isEmpty(shapeIdRanges))
        false
      else {
        currentRange = shapeIdRanges.head
        true
      }
    }else{
      //not first call
      if(lastShapeId == shapeIdRanges(rangeIndex).endNumber - 1){
        //find begin new range
        if(rangeIndex + 1 == shapeIdRanges.size)
          return false

        // Only points currentRange at the following range, so a repeated hasNext call does not
        // skip a range.
        currentRange = shapeIdRanges(rangeIndex + 1)
        true
      }else{
        true
      }
    }
  }

  override def next(): DbaseRow = {
    var tempShapeId = -1
    var isSeek = false

    // seek shapeId 只有在切换range和第一次读取的时候进行seek操作
    if(lastShapeId == -1) {
      tempShapeId = currentRange.startNumber
      isSeek = true
    }
    else if(lastShapeId == shapeIdRanges(rangeIndex).endNumber - 1) {
      // The last row ended its range, so reading moves on to the range that hasNext prepared.
      rangeIndex += 1
      tempShapeId = currentRange.startNumber
      isSeek = true
    }
    else
      tempShapeId = lastShapeId + 1

    if(isSeek){
      // With header length 97, record length 50 and shape id 3, the offset is 97 + 50 * 2 = 197,
      // and id 1 starts right after the header.
      val newPosition: Int = getHeader.getHeaderLength + getHeader.getRecordLength * (tempShapeId - 1)
      standardInput.seek(newPosition)
    }

    val dbaseRow: DbaseRow = super.next()
    // Set after the read, so a failed read leaves the cursor where it was.
    lastShapeId = tempShapeId
    dbaseRow
  }
}

object IndexDbaseFileReader extends Serializable{
  def apply(standardInput: StandardInput,
            charset: Charset,
            existHeader: DbaseFileHeader): IndexDbaseFileReader =
    new IndexDbaseFileReader(standardInput, charset, existHeader)

  /**
   * Reuses the input, charset and header of an existing reader, so the header is not read again.
   */
  def apply(dbaseFileReader:DbaseFileReader):IndexDbaseFileReader=
    IndexDbaseFileReader(dbaseFileReader.getStandardInput,
      dbaseFileReader.getStringCharset,dbaseFileReader.getHeader)

  /**
   * A missing charset or header is passed on as null.
   */
  def apply(standardInput: StandardInput): IndexDbaseFileReader =
    IndexDbaseFileReader(standardInput,null,null.asInstanceOf[DbaseFileHeader])

  def apply(standardInput: StandardInput,
            charset: Charset): IndexDbaseFileReader =
    IndexDbaseFileReader(standardInput,charset,null.asInstanceOf[DbaseFileHeader])

  def apply(standardInput: StandardInput,
            existHeader: DbaseFileHeader): IndexDbaseFileReader =
    IndexDbaseFileReader(standardInput,null.asInstanceOf[Charset],existHeader)

}
