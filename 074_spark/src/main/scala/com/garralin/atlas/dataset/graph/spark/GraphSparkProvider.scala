/*
 * Loads a graph from storage into a GraphFrame and writes a GraphFrame back one label group at a
 * time, using Spark's DataFrame reader and writer. For reading, the read DAO's partition result
 * supplies the format in entry 0 and the options for vertices and edges in entries 1 and 2. For
 * writing, every distinct vertex class and every distinct (start class, edge class, end class)
 * triple gets its own write-DAO parameters and its own filtered save. afterRead and afterSave pass
 * completion on to the DAOs and skip a null DAO.
 */
package com.garralin.atlas.dataset.graph.spark

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasDataSetProvider, AtlasResultMetadata}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.spark.sql.{DataFrame, SaveMode}
import org.apache.spark.sql.functions.col
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

class GraphSparkProvider(var schema: AtlasGraphSchema) extends AtlasDataSetProvider with LazyLogging{
  /**
   * 获取图数据
   *
   * @param atlasIndex        索引信息
   * @param atlasDataModelRDao 数据读取器
   * @param params            参数
   * @tparam Q 请求参数类型
   * @tparam R 响应结果类型
   * @tparam T 图数据类型
   * @return
   */
  override def provideData[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R], atlasDataModelRDao: AtlasDataModelRDao, params: Map[String, String]): AtlasDataSet[Q, R, T] = {
    // Because the partition-count entry sits on the right of ++, it replaces any NUMBER_PARTITIONS
    // value the caller passed. The result needs at least three entries, or the indexing below
    // throws IndexOutOfBoundsException.
    val storageReadParams = atlasDataModelRDao.partition[Q,R](atlasIndex, params ++ Map(AtlasGraphDataSet.NUMBER_PARTITIONS -> "20000"))
    val nodeDf: DataFrame = SparkRuntime.getSparkSession.read
      .format(storageReadParams(0)("format"))
      .options(storageReadParams(1)).load()

    val edgeDf: DataFrame = SparkRuntime.getSparkSession.read
      .format(storageReadParams(0)("format"))
      .options(storageReadParams(2)).load()
    // GraphFrames expects an "id" column in the vertex frame and "src" and "dst" columns in the
    // edge frame, so the stored options must yield those columns.
    val graphFrame = GraphFrame(nodeDf,edgeDf)
    // The cast to T is unchecked at runtime because of erasure, so a wrong T only fails where the
    // caller uses the value.
    new GraphSparkDataSet[Q, R, T](atlasIndex,this.schema, graphFrame.asInstanceOf[T])
  }

  /**
   * 保存图数据
   *
   * @param atlasDataSet       数据集
   * @param atlasDataModelWDao 数据写入器
   * @param params             参数
   * @tparam Q 请求参数类型
   * @tparam R 响应结果类型
   * @tparam T 图数据类型
   * @return
   */
  override def saveData[Q, R, T: ClassTag](atlasDataSet: AtlasDataSet[Q, R, T], atlasDataModelWDao: AtlasDataModelWDao, params: Map[String, String]): AtlasResultMetadata = {
    WithTargetClass()(atlasDataSet) { graphSparkDataSet: GraphSparkDataSet[Q, R, T] =>
      // A missing append flag defaults to "false", which gives Overwrite. "true" gives Append, and
      // any other text makes toBoolean throw IllegalArgumentException.
      val isOverwrite = !params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
      val saveMode = if (isOverwrite) SaveMode.Overwrite else SaveMode.Append

      // Throws ClassCastException if the dataset holds anything other than a GraphFrame.
      val graphFrame = graphSparkDataSet.getAtlasData.asInstanceOf[GraphFrame]

      //===============写入节点
      //获取节点标签，依次写入节点
      val distinctNodeClass: Array[String] = graphFrame.vertices.select(col(AtlasGraphSchema.NODE.CLASS).as("distinct_node_class"))
        .distinct().collect().map { row =>
        row.getAs[String]("distinct_node_class")
      }
      logger.info(s"需要写入的节点label有:${distinctNodeClass.mkString(",")}")
      // Each class gets its own write parameters in NODE mode. For example, classes Person and
      // City lead to two partition calls and two saves, each with its own target.
      distinctNodeClass.foreach(nodeClass=>{
        val writeParams = atlasDataModelWDao.partition(atlasDataSet, params ++ Map(
          AtlasGraphDataSet.QUERY_MODE -> AtlasGraphDataSet.QueryMode.NODE,
          AtlasGraphDataSet.WRITE_LABEL -> nodeClass
        ))

        // The GraphFrame "id" column is removed before saving, and only rows of the current class
        // are kept. A null class collected above matches no rows, since === with null is never
        // true.
        graphFrame.vertices.drop("id")
          .filter(col(AtlasGraphSchema.NODE.CLASS) === nodeClass).write
          .format(writeParams(0)("format"))
          .mode(saveMode)
          .options(writeParams(1))
          .save()
      })

      //===============写入边
      //获取边标签，依次写入边
      val stEndClass: Array[(String, String, String)] = graphFrame.edges.select(col(AtlasGraphSchema.EDGE.NODE_ST_CLASS),
        col(AtlasGraphSchema.EDGE.CLASS),
        col(AtlasGraphSchema.EDGE.NODE_END_CLASS)).distinct()
        .collect().map { row =>
        (row.getAs[String](AtlasGraphSchema.EDGE.NODE_ST_CLASS),
          row.getAs[String](AtlasGraphSchema.EDGE.CLASS),
          row.getAs[String](AtlasGraphSchema.EDGE.NODE_END_CLASS))
      }
      logger.info(s"需要写入的边label有:${stEndClass.map(st_end=>s"source: ${st_end._1}, edge:${st_end._2}, end:${st_end._3}").mkString(",")}")
      // Each triple, such as (Person, LIVES_IN, City), produces one EDGE-mode write. Edge rows
      // keep every column, including src and dst.
      stEndClass.foreach(edgeClass=>{
        val writeParams = atlasDataModelWDao.partition(atlasDataSet, params ++ Map(
          AtlasGraphDataSet.QUERY_MODE -> AtlasGraphDataSet.QueryMode.EDGE,
          AtlasGraphDataSet.WRITE_ST_LABEL -> edgeClass._1,
          AtlasGraphDataSet.WRITE_LABEL -> edgeClass._2,
          AtlasGraphDataSet.WRITE_END_LABEL -> edgeClass._3
        ))

        graphFrame.edges.filter((col(AtlasGraphSchema.EDGE.NODE_ST_CLASS) === edgeClass._1) and
          (col(AtlasGraphSchema.EDGE.CLASS) === edgeClass._2) and
          (col(AtlasGraphSchema.EDGE.NODE_END_CLASS) === edgeClass._3)).write
          .format(writeParams(0)("format"))
          .mode(saveMode)
          .options(writeParams(1))
          .save()
      })

      // No result metadata is built here, so the block yields null.
      null
    }
  }

  /**
   * load完成后对关联资源的后续操作
   */
  override def afterRead(atlasDataModelRDao: AtlasDataModelRDao): Unit = {
    // A null reader is allowed and simply skipped.
    if (null != atlasDataModelRDao)
      atlasDataModelRDao.afterRead()
  }

  /**
   * save完成后对关联资源的后续操作
   * @param atlasDataModelWDao 数据写入器
   * @param atlasDataSet       结果数据集
   * @param resultMetadata     保存结果元数据
   */
  override def afterSave[Q, R, T: ClassTag](atlasDataModelWDao: AtlasDataModelWDao,
                                   atlasDataSet: AtlasDataSet[Q, R, T],
                                   resultMetadata: AtlasResultMetadata): Unit = {
    // A null writer is skipped; otherwise it gets the dataset and the metadata from the save.
    if (null != atlasDataModelWDao)
      atlasDataModelWDao.afterWrite(atlasDataSet, resultMetadata)
  }
}

/**
 * Factory that binds one graph schema to a new provider.
 */
object GraphSparkProvider {
  def apply(schema: AtlasGraphSchema): GraphSparkProvider = new GraphSparkProvider(schema)
}
