package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index

import java.nio.ByteOrder

import com.garralin.atlas.common.io.{RichStandardInput, StandardInput}

/**
 * gdb索引,行迭代器
 */
class GDBIndexIterator(indexInput: StandardInput, startId: Int, maxRows: Int, numBytesPerRow: Int)
  extends Iterator[GDBIndexRow] with Serializable {

  private val n = numBytesPerRow match {
    case 5 => 5
    case 6 => 6
    case _ => 4
  }
  private var objectId = startId
  private var numRows = 0

  private var seek = 0L
  private var ready = false

  /**
   * hasNext reads ahead; next only returns the last row found, so every next needs at least one
   * hasNext before it.
   */
  override def hasNext: Boolean = {
    if (ready) {
      return true
    }

    while (numRows < maxRows) {
      seek = indexInput.readUnsignedIntN(n, ByteOrder.LITTLE_ENDIAN)
      // Starting at startId, the first row read gets id startId+1.
      objectId += 1
      numRows += 1
      //读到一个记录就行了
      if (seek > 0) {
        ready = true
        return true
      }
    }
    false
  }

  override def next(): GDBIndexRow = {
    ready = false
    GDBIndexRow(objectId, seek)
  }
}
