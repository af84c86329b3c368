/*
 * Shared helpers for Spark overlays of two vector layers. overlay pairs partition i of the left
 * RDD with partition i of the right one, decodes the result feature type once per pair, and hands
 * both partitions to a callback as arrays. combine builds on overlay by supplying a
 * CombineWithIdFeatureVisitor that assembles result attributes. createIndex lets callbacks build a
 * quadtree over one side's features.
 */
package com.garralin.atlas.process.vector.spark.overlay

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.common.feature.visitor.CombineWithIdFeatureVisitor
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.{BinaryFieldIndex, RichSimpleFeatureType}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndex, AtlasPartitionIndexFactory, PartitionIndexType}
import com.garralin.atlas.index.vector.common.partitionIndex.quadtree.QuadPartitionIndexType
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.rdd.RDD
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * Spark 两图层叠加的公共方法: 左右图层按同一分区器分区, 同号分区一一对应,
 * 每对分区在分区内建空间索引后交给叠加算法
 */
object VectorSparkOverlayUtils extends Serializable {

  /**
   * 分区内空间索引: 值即要素本身, 叠加算法的要素转换器因此传 null
   */
  def createIndex(features: Seq[SimpleFeature]): AtlasPartitionIndex[Envelope, SimpleFeature] = {
    val index = AtlasPartitionIndexFactory[Envelope, SimpleFeature](PartitionIndexType(QuadPartitionIndexType.INDEX_TYPE)).createIndex
    // Each feature is keyed by the bounding box of its default geometry, so every feature needs
    // one; a null geometry throws NullPointerException here.
    features.foreach(f => index.insert(f.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal, f))
    // build runs after all inserts and before the index is returned, so callers only ever query a
    // finished index.
    index.build()
    index
  }

  /**
   * 模糊容差开关: 参数中没有时交给算法的默认值
   */
  def getToleranceOpt(params: Map[String, String]): Option[Boolean] =
    // toBoolean accepts only true or false, ignoring case; any other text throws
    // IllegalArgumentException.
    params.get(AtlasOverlayUtils.HAS_TOLERANCE).map(_.toBoolean)

  def getPrecisionModel(dataSet: AtlasVectorDataSet[_, _, _]): PrecisionModel =
    // The precision model comes from the CRS of the given dataset's schema; callers pass the left
    // layer.
    CrsUtils.getResultPrecisionModel(RichSimpleFeatureType(dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getCRS)

  /**
   * 逐对分区叠加
   *
   * @param fn (结果要素类型, 左分区要素, 右分区要素) => 结果要素
   */
  def overlay(leftDataSet: AtlasVectorDataSet[_, _, _],
              rightDataSet: AtlasVectorDataSet[_, _, _],
              resultSchema: AtlasVectorSchema)
             (fn: (SimpleFeatureType, Array[SimpleFeature], Array[SimpleFeature]) => Iterator[SimpleFeature]): RDD[SimpleFeature] = {
    // The schema is encoded to a string on the driver, so the task closure carries only that
    // string and each partition pair decodes its own SimpleFeatureType.
    val schemaString = AtlasVectorSchemas.encode(resultSchema)
    val left = VectorSparkProcessUtils.getRDD(leftDataSet)
    val right = VectorSparkProcessUtils.getRDD(rightDataSet)
    // zipPartitions throws if the two RDDs have different partition counts. It pairs partitions
    // only by position, so results are correct only when both layers were split by the same
    // partitioner.
    left.zipPartitions(right, preservesPartitioning = true)((leftIterator, rightIterator) => {
      val sft = AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType
      // Both partitions are fully copied into arrays, so each partition pair must fit in executor
      // memory.
      fn(sft, leftIterator.toArray, rightIterator.toArray)
    })
  }

  /**
   * 逐对分区叠加, 结果要素按左右字段映射合成属性; oidFields 为缺失一侧时取 -1 的原始oid字段
   *
   * @param run (左分区要素, 右分区要素, 结果访问器) => 执行叠加算法
   */
  def combine(leftDataSet: AtlasVectorDataSet[_, _, _],
              rightDataSet: AtlasVectorDataSet[_, _, _],
              resultSchema: AtlasVectorSchema,
              fieldIndex: BinaryFieldIndex,
              oidFields: Array[String])
             (run: (Array[SimpleFeature], Array[SimpleFeature], OverlayFeatureVisitor) => Unit): RDD[SimpleFeature] = {
    val lFieldIndex = fieldIndex.lFieldIndex
    val rFieldIndex = fieldIndex.rFieldIndex
    overlay(leftDataSet, rightDataSet, resultSchema)((sft, left, right) => {
      // indexOf gives -1 for names absent from the result type, and these are filtered out, so an
      // empty oidFields leaves the visitor with no oid positions.
      val visitor = new CombineWithIdFeatureVisitor(sft, lFieldIndex, rFieldIndex, oidFields.map(sft.indexOf(_)).filter(_ >= 0))
      run(left, right, visitor)
      // The visitor gathers result features while run executes, so getIterator has to come after
      // run.
      visitor.getIterator
    })
  }
}
