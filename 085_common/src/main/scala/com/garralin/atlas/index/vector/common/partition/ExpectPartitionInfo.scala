package com.garralin.atlas.index.vector.common.partition

/**
 * 理想的分区信息
 * @param expectNum 理想分区数量
 * @param expectCellSize 理想分区网格大小
 */
case class ExpectPartitionInfo(expectNum:Int,expectCellSize:Double)
