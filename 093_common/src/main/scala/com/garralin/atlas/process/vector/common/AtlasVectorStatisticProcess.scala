/*
 * Declares the two hooks a process uses to describe its result dataset: a map of named statistic
 * filters and the vector index metadata, both derived from the parameters and the result feature
 * type.
 */
package com.garralin.atlas.process.vector.common

import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

/**
  * 结果属性统计信息处理
  */
trait AtlasVectorStatisticProcess {
  def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType) : java.util.Map[String, Filter]

  def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata

}
