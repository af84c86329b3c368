/*
 * Wraps a Spark SQL Dataset as a vector table with statistics, exposing the Dataset itself as the
 * data and its RDD partition count. The data name lives in a private field seeded from the
 * constructor, so setDataName changes what getDataName returns but leaves the public dataName
 * field as it was.
 */
package com.garralin.atlas.dataset.vector.spark

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.category.SparkDS
import com.garralin.atlas.dataset.vector.common.AtlasVectorTable
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.spark.sql.Dataset


class VectorSparkSqlDataSet[Q, R, T](override var atlasIndex:AtlasIndex[Q, R], var dataName:AtlasDataName, var dataFrame: Dataset[T])
  extends AtlasVectorStatistic
    with AtlasVectorTable[Q, R, T]
    with SparkDS
    with LazyLogging{

  private var _dataName: AtlasDataName = dataName

  override def getAtlasData: Any = dataFrame
  override def getPartitionNum: Int = dataFrame.rdd.getNumPartitions

  override def getDataName: AtlasDataName = _dataName
  override def setDataName(dn:AtlasDataName): Unit = {
    _dataName = dn
  }
}
