/*
 * Serves as the Spark-side graph dataset, holding an index, a graph schema and a graph value of
 * type T. The data name lives only in the schema, so replacing the schema through setAtlasSchema
 * also changes what getDataName returns. getAtlasData hands back the graph value typed as Any, and
 * callers cast it back to the concrete graph type.
 */
package com.garralin.atlas.dataset.graph.spark

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.SparkDS
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.index.common.AtlasIndex

class GraphSparkDataSet[Q, R, T](var atlasIndex: AtlasIndex[Q, R],
                                 var schema: AtlasGraphSchema,
                                 var graphFrame: T) extends AtlasGraphDataSet[Q, R, T] with SparkDS {
  /**
   * The name is stored on the schema object, so a setDataName call is visible to anything else
   * sharing this schema.
   */
  override def getDataName: AtlasDataName = schema.getDataName

  override def setDataName(dn: AtlasDataName): Unit = schema.setDataName(dn)

  override def setAtlasIndex(atlasIndex: AtlasIndex[Q, R]): Unit = this.atlasIndex = atlasIndex

  override def getAtlasIndex: AtlasIndex[Q, R] = this.atlasIndex

  override def getAtlasSchema: AtlasSchema = this.schema

  /**
   * The cast to AtlasGraphSchema throws ClassCastException when a schema of another kind is
   * passed, leaving the old schema in place.
   */
  override def setAtlasSchema(atlasSchema: AtlasSchema): Unit = this.schema = atlasSchema.asInstanceOf[AtlasGraphSchema]

  override def getAtlasData: Any = this.graphFrame

  override def partition(params: Map[String, String], defaultPartitionNum: Int): Seq[Map[String, String]] = {
    throw NotImplementedException("暂未实现当前方法")
  }

  override def clearTempData(): Unit = {
    throw NotImplementedException("暂未实现当前方法")
  }

  override def getTempData: Any = {
    throw NotImplementedException("暂未实现当前方法")
  }

  override def getPartitionNum: Int = {
    throw NotImplementedException("暂未实现当前方法")
  }

  override def repartitionTo(partitionNum: Int): Seq[Map[String, String]] = {
    throw NotImplementedException("未实现当前方法!")
  }
}
