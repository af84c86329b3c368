/*
 * Feeds the cells of a RegionScanner to AggregatingScan one at a time. setScanner reads the first
 * non-empty row. hasNextData fetches another row only once the current one is used up. nextData
 * hands out the next cell and keeps it in cell, so getLastScanned can return that cell's row key.
 * Before setScanner runs, more is false and results is empty, so hasNextData reports no data.
 */
package com.garralin.atlas.hbase.server.common

import com.garralin.atlas.index.common.geomesa.iterators.AggregatingScan
import com.garralin.atlas.index.common.geomesa.iterators.AggregatingScan.RowValue
import org.apache.hadoop.hbase.{Cell, CellUtil}
import org.apache.hadoop.hbase.regionserver.RegionScanner

/**
 * 区域服务器端聚合扫描的基类: 按行读取RegionScanner, 子类实现init和aggregate
 */
abstract class HBaseAggregator[T <: AggregatingScan.Result] extends AggregatingScan[T] {

  protected var scanner: RegionScanner = _
  // 当前行的单元格及其迭代器
  protected val results: java.util.List[Cell] = new java.util.ArrayList[Cell]()
  protected var iter: java.util.Iterator[Cell] = results.iterator()
  // scanner是否还有下一行
  protected var more: Boolean = false
  // 最后读出的单元格
  protected var cell: Cell = _

  /**
   * 设置扫描器并读入第一行(跳过空行)
   */
  def setScanner(scanner: RegionScanner): Unit = {
    this.scanner = scanner
    more = true
    readNextRow()
  }

  // 读入下一个非空行
  private def readNextRow(): Unit = {
    results.clear()
    // Empty rows are skipped, and the loop ends once next reports that no further rows follow.
    while (more && results.isEmpty) {
      more = scanner.next(results)
    }
    iter = results.iterator()
  }

  override protected def hasNextData: Boolean = {
    if (!iter.hasNext && more) readNextRow()
    iter.hasNext
  }

  override protected def nextData[C](): RowValue[C] = {
    if (!iter.hasNext) readNextRow()
    cell = iter.next()
    RowValue(cell.asInstanceOf[C])
  }

  /**
   * 最后读出的行键, 尚未读出任何行时为空数组
   */
  def getLastScanned: Array[Byte] = if (cell == null) Array.empty[Byte] else CellUtil.cloneRow(cell)
}
