/*
 * Reuses the spatial partitioner already stored in the index metadata of an existing vector layer,
 * so new data can be split the same way as that layer. createPartitioner reads the layer name from
 * params, optionally parses a JSON label map, looks the dataset up through DataManager and returns
 * its index's partitioner. canProcess selects this factory when the partition mode parameter
 * equals "exist".
 */
package com.garralin.atlas.process.vector.common.partition.exist

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.index.vector.common.AtlasVectorIndex
import com.garralin.atlas.index.vector.common.partition.ExpectPartitionInfo
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import org.json4s.{DefaultFormats, Formats}
import org.locationtech.jts.geom.Envelope
import org.opengis.referencing.crs.CoordinateReferenceSystem
import org.json4s._
import org.json4s.jackson.JsonMethods._

import scala.reflect.ClassTag

/**
 * @description: 以提供的图层数据元数据sidx空间索引分区来分区数据
 */
class SpatialExistVectorPartitionerFactory extends SpatialVectorPartitionerFactory{

  override def createPartitioner[Q, R, T: ClassTag](params: Map[String, String],
                                                    crs: CoordinateReferenceSystem,
                                                    boundary: Envelope,
                                                    count: Long,
                                                    sample: Seq[T],
                                                    expectPartitionInfo:ExpectPartitionInfo): SpatialVectorPartitioner = {
    // A missing layer name fails at once with NotFoundException; getOrElse evaluates the throw
    // only when the key is absent.
    val existLayerName = params.getOrElse(SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME,
      throw NotFoundException("无法找到已存在的图层名称!"))

    val existDataName = AtlasDataName.deserializable(existLayerName)

    // The label is optional; when present it must be a JSON object extractable as a
    // string-to-string map, e.g. {"version":"1"} becomes Map("version" -> "1"), and None is passed
    // on when it is absent.
    val existMatchLabel = if (params.contains(SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL)) {
      val labelJson = params(SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL)
      //将json解析为labelMap
      implicit val formats: Formats = DefaultFormats
      val map = parse(labelJson).extract[Map[String, String]]
      Some(map)
    } else {
      None
    }

    // Only the dataset is used; the second element returned by DataManager.get is discarded. Both
    // casts throw ClassCastException if the stored layer is not a vector dataset with a vector
    // index.
    val (dataSet,_) = DataManager.get(existDataName, existMatchLabel)
    val partitioner = dataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]]
      .getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
      .getIndexMetadata.partitioner

    partitioner
  }

  /**
   * Matching ignores case, so "EXIST" or "Exist" also select this factory; an absent mode key
   * gives false.
   */
  override def canProcess(params: Map[String, String]): Boolean = {
    params.get(SpatialVectorPartitionerFactory.PARTITION_MODE).exists(x =>
      SpatialExistVectorPartitionerFactory.PARTITION_MODE.equalsIgnoreCase(x))
  }

  override def needSample: Boolean = false

  override def needCount: Boolean = false

  override def needBoundary: Boolean = false
}

object SpatialExistVectorPartitionerFactory{
  val PARTITION_MODE = "exist"

  /**
   * The layer name value is read by AtlasDataName.deserializable, and the label value is parsed as
   * JSON.
   */
  val EXIST_LAYER_NAME = "atlas.process.vector.partition.exist.layer.name"
  val EXIST_LAYER_LABEL = "atlas.process.vector.partition.exist.layer.label"

}
