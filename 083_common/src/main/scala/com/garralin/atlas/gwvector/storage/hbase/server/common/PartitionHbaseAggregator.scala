/*
 * Splits a server-side HBase scan into consecutive ranges of a fixed number of cells, default
 * 20000, and hands each range to the callback as an encoded start/stop row key. aggregate drives
 * the loop: nexRow takes one cell and refills the iterator from the scanner, and getRangeKey
 * encodes each range once the count reaches limit.
 */
package com.garralin.atlas.gwvector.storage.hbase.server.common

import java.nio.ByteBuffer

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.hbase.server.common.HBaseAggregator
import com.garralin.atlas.index.common.geomesa.iterators.AggregatingScan
import org.apache.hadoop.hbase.{Cell, CellUtil}

class PartitionHbaseAggregator[T <: AggregatingScan.Result] extends HBaseAggregator[T] with LazyLogging {
  /**
   * -1 means no range is open; otherwise it is the number of cells taken since startKey was set.
   */
  var count = -1
  var limit = -1
  var startKey = Array[Byte](0)
  var stopKey = Array[Byte](0)

  override def init(options: Map[String, String]): Unit = {
    limit = options.getOrElse(PartitionHbaseAggregator.PARTITION_NUM, "20000").toInt
    logger.info(s"每个分区的要素数量为:${limit}")
  }

  override def aggregate[A <: AggregatingScan.AggregateCallback](callback: A): A = {
    //按照固定的数量将连续的实例拆分范围
    while (hasNextRow) {
      val rowValue = nexRow
      if (count == -1) {
        startKey = getRealKey(rowValue)
        count = 0
      }
      count += 1

      if (count == limit) {
        stopKey = getRealKey(rowValue)
        callback.batch(getRangeKey)
        count = -1
      }
    }

    // A partial final range closes on the last scanned key, so 45000 cells with limit 20000 give
    // ranges of 20000, 20000 and 5000.
    if (count >= 0) {
      stopKey = this.getLastScanned
      callback.batch(getRangeKey)
      count = -1
    }

    callback
  }

  def hasNextRow: Boolean = {
    iter.hasNext
  }

  def nexRow: AggregatingScan.RowValue[Cell] = {
    // The cell is taken before findNextNotNull clears results, which backs iter.
    cell = iter.next
    val rv = new AggregatingScan.RowValue[Cell](cell)
    findNextNotNull()
    rv
  }

  def findNextNotNull(): Unit = {
    results.clear()
    var flag = true
    while (more && flag) {
      more = scanner.next(results)
      if (!results.isEmpty) {
        flag = false
      }
    }
    iter = results.iterator
  }

  def getRealKey(rowValue: AggregatingScan.RowValue[Cell]): Array[Byte] = {
    val bytes = Array.ofDim[Byte](rowValue.cell.getRowLength)
    CellUtil.copyRowTo(rowValue.cell, bytes, 0)
    bytes
  }

  def getRangeKey: Array[Byte] = {
    // Two 4-byte lengths prefix the keys, so a 3-byte start key and a 5-byte stop key give 16
    // bytes.
    val byteBuffer: ByteBuffer = ByteBuffer.allocate(startKey.length + stopKey.length + 2 * 4)
    byteBuffer.putInt(startKey.length)
    byteBuffer.put(startKey, 0, startKey.length)
    byteBuffer.putInt(stopKey.length)
    byteBuffer.put(stopKey, 0, stopKey.length)
    byteBuffer.array
  }
}

object PartitionHbaseAggregator {
  val PARTITION_NUM: String = "atlas.hbase.read.partition.num"

  val AggregatorClass: String = "com.garralin.atlas.gwvector.storage.hbase.server.common.PartitionHbaseAggregator"
}
