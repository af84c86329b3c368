/*
 * Manages datasets whose data is a Spark GraphFrame. It caches and releases the vertex and edge
 * DataFrames, reports whether a dataset is a Spark graph, and describes the graph's columns as
 * JSON. Each operation except canProcess casts the dataset to GraphSparkDataSet and its data to
 * GraphFrame, so canProcess should accept a dataset before the other methods receive it. Both info
 * lookups build their text with the same private field builder.
 */
package com.garralin.atlas.dataset.graph.spark.manager

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, FieldInfo}
import com.garralin.atlas.dataset.graph.manager.GraphDataManager
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.dataset.spark.manager.SparkDataSetManagerOp
import org.apache.spark.storage.StorageLevel
import org.graphframes.GraphFrame
import org.json4s.jackson.Serialization

/**
 * @description: 图数据集操作实现类
 */
class GraphSparkDataSetManagerOp extends SparkDataSetManagerOp with LazyLogging {
  /**
   * 预处理动作 如创建表、构建数据物理目录等
   *
   * @param atlasDataTag
   * @param atlasDataSet
   */
  override def putHook(atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[_, _, _]): Unit = {

  }

  /**
   * 删除数据集时的钩子函数
   *
   * @param atlasDataTag
   * @param atlasDataSet
   * @param deleteIfRelated 数据已持久化时是否仍然删除
   * @return
   */
  override def removeHook(atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[_, _, _], deleteIfRelated: Boolean): Boolean = {
    // These casts throw ClassCastException for any dataset that canProcess rejects.
    val graphSet = atlasDataSet.asInstanceOf[GraphSparkDataSet[_, _, _]]
    val graph = graphSet.getAtlasData.asInstanceOf[GraphFrame]

    // A valid storage level means the vertex DataFrame is cached; when deleteIfRelated is false
    // the hook returns false and leaves every cache in place.
    if(graph.vertices.storageLevel.isValid){
      if(!deleteIfRelated) return false
      graph.vertices.unpersist()
      logger.info("数据非持久化完成!")
    }
    // Edges are checked after vertices, so with deleteIfRelated true both caches are released and
    // the hook returns true.
    if(graph.edges.storageLevel.isValid){
      if(!deleteIfRelated) return false
      graph.edges.unpersist()
      logger.info("数据非持久化完成!")
    }
    true
  }

  /**
   * 获取数据集要素字段
   * @param atlasDataSet
   */
  private def getDataFields(atlasDataSet: AtlasDataSet[_, _, _]):String = {
    val graphSet = atlasDataSet.asInstanceOf[GraphSparkDataSet[_, _, _]]
    val graph = graphSet.getAtlasData.asInstanceOf[GraphFrame]

    //顶点要素信息、边要素信息前分别+node:、edge:
    val fieldInfos =
      // Vertices (id: string) and edges (src, dst: string) give "node:id", "edge:src" and
      // "edge:dst", each typed "string"; the prefixes keep a column that both tables share apart.
      graph.vertices.schema.fields.map(sf=> {
        FieldInfo(s"node:${sf.name}", sf.dataType.simpleString)
      }) ++ graph.edges.schema.fields.map(sf => {
        FieldInfo(s"edge:${sf.name}", sf.dataType.simpleString)
      })

    // DefaultFormats lets json4s write the FieldInfo array as a JSON array.
    implicit val f = org.json4s.DefaultFormats
    Serialization.write(fieldInfos)
  }

  override def unPersistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag): Unit = {
    val graph = atlasDataSet.asInstanceOf[GraphSparkDataSet[_, _, _]].getAtlasData.asInstanceOf[GraphFrame]
    graph.unpersist()
  }
  override def persistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag): Unit = {
    val graph = atlasDataSet.asInstanceOf[GraphSparkDataSet[_, _, _]].getAtlasData.asInstanceOf[GraphFrame]
    // persist is lazy; the two count() calls below run Spark jobs that fill the cache while
    // logging the sizes.
    graph.persist(StorageLevel.MEMORY_AND_DISK_SER)
    logger.info(s"${atlasDataSet.getDataName.localName}图节点数量为:${graph.vertices.count()}")
    logger.info(s"${atlasDataSet.getDataName.localName}图边节点数量为:${graph.edges.count()}")
  }

  /**
   * 判断该查询层能否处理该图数据
   *
   * @param atlasDataSet
   * @tparam T
   * @return
   */
  override def canProcess[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): Boolean = {
    atlasDataSet match {
      // Only Spark graph datasets match; every other dataset returns false.
      case _: GraphSparkDataSet[_, _, _] => true;
      case _: AtlasDataSet[_, _, _] => false;
    }
  }

  /**
   * 获取特定的统计信息
   *
   * @param atlasDataSet
   * @return
   */
  override def getSpecifyInfo(atlasDataSet: AtlasDataSet[_, _, _], key: String): String = {
    val infoValue = key match {
      case GraphDataManager.DataDesc.FIELDS => getDataFields(atlasDataSet);
      // Any key other than FIELDS yields null.
      case _ => null
    }

    infoValue
  }

  /**
   * 获取所有的描述信息 infoName->infoValue
   *
   * @param dataSet 数据集
   * @return
   */
  override def getAllDataInfo(dataSet: AtlasDataSet[_, _, _]): Map[String, String] = {
    // Holds only the fields entry, the single key that getSpecifyInfo supports.
    Map(
      GraphDataManager.DataDesc.FIELDS -> getDataFields(dataSet)
    )
  }
}
