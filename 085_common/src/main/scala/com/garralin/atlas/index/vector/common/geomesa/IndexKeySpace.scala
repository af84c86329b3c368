package com.garralin.atlas.index.vector.common.geomesa

import org.locationtech.jts.geom.Envelope
import org.locationtech.sfcurve.IndexRange
import org.opengis.feature.simple.SimpleFeature

/**
 * 存储索引键空间: 要素的行键、查询范围对应的键区间以及预分区切分点
 */
trait IndexKeySpace {

  /**
   * row key of a feature
   */
  def getIndexKey(feature: SimpleFeature): Array[Byte]

  /**
   * key ranges covering an envelope; perPartitionNum caps the number of ranges (None: no cap)
   */
  def getRanges(envelope: Envelope, perPartitionNum: Option[Int]): Seq[IndexRange]

  /**
   * split points for pre-splitting the table
   */
  def getSplits: Seq[Array[Byte]]
}
