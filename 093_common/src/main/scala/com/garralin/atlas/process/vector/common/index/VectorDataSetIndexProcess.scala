/*
 * Builds a partition index over a vector data set in place, and defines the parameter keys and
 * parsing helpers it reads. checkParams requires a vector or table data label plus an existing
 * index with metadata and a partitioner. getResultAtlasDataSet relies on that index. When the
 * create flag is set, it fills a missing index field from the raw oid and passes the data, the
 * index and the chosen index type to the abstract index method that subclasses implement. The
 * input data set is returned as the result, so no new data set is produced.
 */
package com.garralin.atlas.process.vector.common.index

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.index.common.partitionIndex.PartitionIndexType
import com.garralin.atlas.index.vector.common.partitionIndex.strtree.STRtreePartitionIndexType
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

/**
 * 生成矢量数据分区索引
 */
abstract class VectorDataSetIndexProcess[Q,R,T: ClassTag]
                     (atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                      dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q,R,T] (atlasVectorDataSet,dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {
  import VectorDataSetIndexProcess._

  /**
   * 获取结果数据结构
   *
   * @param params 处理参数
   * @return
   */
  override def getResultAtlasSchema(params: Map[String, String],
                                    resultName: AtlasDataName): AtlasSchema = atlasVectorDataSet.getAtlasSchema


  /**
   * False, because getResultAtlasDataSet hands back the input data set rather than a new one.
   */
  override def isCreateNewDataSet: Boolean = false

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Throws unless a label map is given and its DATA_TYPE equals the vector or table type; a
    // missing label or a missing DATA_TYPE key also throws.
    if(!dataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt || DataManager.DataType.TABLE == dt))){
      val unsupportedMsg = "不支持非空间图层进行空间索引构建！"
      throw new NotSupportException(unsupportedMsg)
    }

    // 1. 判断是否有分区索引和分区器,如果没有则抛出异常
    val atlasVectorIndex = atlasVectorDataSet.getAtlasIndex
    if(atlasVectorIndex == null){
      val missingIndexMsg = "必须存在Atlas分区索引"
      throw new NotFoundException(missingIndexMsg)
    }

    // The cast assumes the index is an AtlasVectorIndex; any other index class throws
    // ClassCastException here.
    val atlasIndexMetadata = atlasVectorIndex.asInstanceOf[AtlasVectorIndex[Q,R]].getIndexMetadata

    if(atlasIndexMetadata == null){
      val missingMetaMsg = "必须存在Atlas分区索引元数据"
      throw new NotFoundException(missingMetaMsg)
    }

    if(atlasIndexMetadata.partitioner == null){
      val missingPartitionerMsg = "必须存在Atlas分区器"
      throw new NotFoundException(missingPartitionerMsg)
    }
  }

  /**
   * 获取输出数据集
   *
   * @param params       处理参数
   * @param resultSchema 结果数据结构
   * @return
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // False when the key is absent; a value other than true or false (case-insensitive) makes
    // toBoolean throw IllegalArgumentException.
    if (params.isCreateIndex) {
      val partitionIndexType = params.getIndexType
      val atlasVectorIndex   = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q,R]]

      // 2. 索引字段为空时使用原始oid字段
      if (atlasVectorIndex.getIndexMetadata.getIndexField.isEmpty) {
        // getRawOid.get throws if no raw oid is recorded; the second element of that pair becomes
        // the index field.
        atlasVectorIndex.getIndexMetadata.setIndexField(atlasVectorIndex.getIndexMetadata.getRawOid.get._2)
      }

      // 3. 生成分区索引
      index(partitionIndexType,
        atlasVectorDataSet.getAtlasData,
        atlasVectorIndex,
        params.isCachedIndex)
    }

    // Returns the input data set, with its index possibly updated, whether or not an index was
    // built.
    atlasVectorDataSet.asInstanceOf[AtlasDataSet[RQ, RR, RT]]
  }

  /**
   * 获得结果数据统计信息
   *
   * @param params
   * @return
   */
  override def getResultStatisticMeta(params: Map[String, String],
                                      resultSchema: SimpleFeatureType): java.util.Map[String, Filter] = null

  override def getAtlasVectorIndexMetadata(params: Map[String, String],
                                           resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = null

  /**
   * atlasData arrives typed Any from getAtlasData, so each implementation works with its own data
   * representation.
   */
  def index(partitionIndexType: PartitionIndexType,
            atlasData: Any,
            atlasVectorIndex: AtlasVectorIndex[Q,R],
            isCachedIndex: Boolean): Unit

  /**
   * Labels the result as vector even when the input was labelled table.
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))
}

object VectorDataSetIndexProcess extends Serializable {
  val NAME = "index"

  val IS_CREATE_INDEX = "atlas.process.vector.index.create"
  val INDEX_TYPE   = "atlas.process.vector.index.type"

  val IS_CACHE_INDEX = "atlas.process.vector.index.cached"

  implicit class RichVectorIndexProcessParams(params: Map[String, String]) {
    def isCreateIndex: Boolean = params.get(IS_CREATE_INDEX).exists(_.toBoolean)
    def getIndexType: PartitionIndexType =
      // Without the type key an STRtree index type is used; otherwise the string is passed to
      // PartitionIndexType.
      params.get(INDEX_TYPE).map(indexType => PartitionIndexType(indexType)).getOrElse(new STRtreePartitionIndexType())
    def isCachedIndex: Boolean =
      // forall makes caching default to true when the key is absent. For example, an empty map
      // gives isCreateIndex false but isCachedIndex true.
      params.get(IS_CACHE_INDEX).forall(_.toBoolean)
  }

}
