/*
 * Reads a window of fixed-width index rows: indices clamps the requested start and count to
 * maxRows, seeks the shared input to the first row and wraps it in a GDBIndexIterator; each call
 * repositions that same input.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index

import com.garralin.atlas.common.io.StandardInput

case class GDBIndexRow(oid: Int, seek: Long)

class GDBIndex(private[this] val indexInput: StandardInput,
               var gdbIndexHeader: GDBIndexHeader)
  extends AutoCloseable with Serializable {

  def indices(numRowsToRead: Int = -1,
              startAtRow: Int = 0): GDBIndexIterator = {
    val startRow = startAtRow.min(gdbIndexHeader.maxRows)
    // rows start after the 16-byte index header
    indexInput.seek(16L + startRow * gdbIndexHeader.numBytesPerRow)
    var numRows =
      if (numRowsToRead == -1) gdbIndexHeader.maxRows else numRowsToRead
    // Trims the count so the window ends at maxRows, e.g. maxRows 100, startRow 90, numRows 20
    // gives 10.
    if (startRow + numRows > gdbIndexHeader.maxRows) {
      numRows = gdbIndexHeader.maxRows - startRow
    }
    new GDBIndexIterator(indexInput,
      startRow,
      numRows,
      gdbIndexHeader.numBytesPerRow)
  }

  override def close(): Unit = {
    indexInput.close()
  }
}
