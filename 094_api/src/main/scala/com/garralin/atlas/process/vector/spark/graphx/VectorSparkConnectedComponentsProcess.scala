/*
 * Labels every feature of a vector dataset with the connected component it belongs to, where two
 * features are linked when their geometries intersect. Features are numbered, intersecting pairs
 * become GraphX edges, and connectedComponents gives each vertex the smallest vertex id in its
 * component. That label is appended to each feature's attributes, and the result is wrapped as a
 * new dataset that uses the supplied index.
 */
package com.garralin.atlas.process.vector.spark.graphx

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.graphx.VectorDataSetConnectedComponentsProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.graphx.{Edge, Graph}
import org.apache.spark.rdd.RDD
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 连通性分析: 图形相交(含边界相接)的要素之间连一条边, GraphX 求连通分量,
 * 连通字段写入分量中最小的要素序号(要素按数据顺序从0编号)
 */
class VectorSparkConnectedComponentsProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                               dataLabel: Option[Map[String, String]])
  extends VectorDataSetConnectedComponentsProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def _getFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  override protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](resultIndexMetadata)

  override protected def connectedComponentsProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                                          value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    // zipWithIndex numbers features in RDD order starting at 0. Swapping the pair puts the number
    // first, as both the GraphX vertex RDD and the join below need.
    val numbered: RDD[(Long, SimpleFeature)] = VectorSparkProcessUtils.getRDD(atlasVectorDataSet).zipWithIndex().map(v => (v._2, v._1))
    // The filter keeps only pairs whose lower id comes first, so a pair reported as both (3,7) and
    // (7,3) gives the single edge 3→7, and a self pair such as (5,5) is dropped.
    val edges = VectorSparkProcessUtils.relatedPairs(numbered, (a, b) => a.intersects(b))
      .filter(pair => pair._1 < pair._2).map(pair => Edge(pair._1, pair._2, 1))
    // Vertex attributes are all 0 because only ids matter. A feature with no intersecting
    // neighbour is still a vertex, so it forms its own component and is labelled with its own
    // number.
    val components = Graph(numbered.mapValues(_ => 0), edges).connectedComponents().vertices
    val result = VectorSparkProcessUtils.flatMapFeatures(numbered.join(components), schema)(_ => v => {
      // The label is boxed as Long and placed after every original attribute, so the values line
      // up with the schema only if the component field is the last attribute. For example,
      // features 0, 1 and 2 touching in a chain all get 0.
      val values = v._2._1.getAttributes.asScala.toArray[Any] :+ Long.box(v._2._2)
      Iterator((values, v._2._1.getID))
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, result)
  }
}
