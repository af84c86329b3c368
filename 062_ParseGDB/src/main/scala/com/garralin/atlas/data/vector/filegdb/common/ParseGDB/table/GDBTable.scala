package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table

import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index.GDBIndex

/**
 *
 * reader of gdb table
 *
 * @param tableInput       input stream of gdb table
 * @param gdbTableHeader   header of gdb table
 **/
class GDBTable(tableInput: StandardInput,
               gdbTableHeader: GDBTableHeader) extends AutoCloseable with Serializable {

  /**
   *
   * get rows iterator
   *
   * @param numRowsToRead the number of rows to read
   * @param startAtRow    start at
   * @return an iterator of gdb table rows
   **/
  def rows(index: GDBIndex, numRowsToRead: Int = -1, startAtRow: Int = 0): GDBTableIterator = {
    // A negative count, including the default -1, means read up to the index header's maxRows.
    val numRows = if (numRowsToRead < 0)
      index.gdbIndexHeader.maxRows
    else
      numRowsToRead

    new GDBTableIterator(index.indices(numRows, startAtRow),
      tableInput, gdbTableHeader.attributeDescriptors, gdbTableHeader.fieldTypes)
  }

  override def close(): Unit = {
    // Iterators returned by rows read from this same input, so finish with them before closing.
    tableInput.close()
  }
}
