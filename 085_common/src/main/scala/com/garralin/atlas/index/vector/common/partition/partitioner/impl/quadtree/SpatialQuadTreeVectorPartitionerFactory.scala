/*
 * Builds a SpatialQuadTreeVectorPartitioner from sampled records. It sizes a quadtree from the
 * expected partition count and the sample size, roots it at the data boundary, and inserts each
 * sample's envelope. It then numbers the leaves and wraps the tree. The factory is chosen when the
 * partition mode parameter equals QuadTree, ignoring case. It declares that it needs samples, a
 * record count and a boundary.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.{ExpectPartitionInfo, PartitionSystemProperties}
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeature
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.reflect.ClassTag

/**
 * @description: 基于四叉树的数据分区器工厂类
 * */
class SpatialQuadTreeVectorPartitionerFactory extends SpatialVectorPartitionerFactory {

  override def createPartitioner[Q, R, T: ClassTag](params: Map[String, String],
                                                    crs: CoordinateReferenceSystem,
                                                    boundary: Envelope,
                                                    count: Long,
                                                    samples: collection.Seq[T],
                                                    expectPartitionInfo: ExpectPartitionInfo): SpatialVectorPartitioner ={

    // Any request that carries the buffer parameter is rejected outright, whatever its value.
    if (params.contains(SpatialVectorPartitionerFactory.PARTITION_BUFFER)) {
      val msg = s"当前分区方案不支持缓冲分区!"
      throw NotSupportException(msg)
    }

    //1.期望分区个数
    val expectPartitionNum = expectPartitionInfo.expectNum

    // The expected count is divided by the configured quad rate and rounded up; for example, a
    // quotient of 12.5 gives 13. The result is passed as the tree's fourth constructor argument.
    val sampleNumberOfRecords: Int = Math.ceil(expectPartitionNum / PartitionSystemProperties.getPartitionQuadRate).toInt
    // This is the samples-per-slot ceiling; for example, 1000 samples over 13 gives ceil(76.92) =
    // 77. If sampleNumberOfRecords is 0, the double division gives Infinity, which toInt turns
    // into Int.MaxValue.
    val maxItemsPerNode = Math.ceil(samples.size.toDouble / sampleNumberOfRecords).toInt

    //2.四叉树对象
    val standardQuadTree = new StandardQuadTree[Int](
        new QuadRectangle(boundary),
        0, maxItemsPerNode, sampleNumberOfRecords)

    // Each sample must be a SimpleFeature or a Geometry; any other type throws a MatchError. Only
    // the envelope is inserted, with the value 1.
    for(i <- samples.indices) {
      samples(i) match {
        case sf:SimpleFeature =>
          standardQuadTree.insert(new QuadRectangle(sf.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal), 1)
        case geom:Geometry =>
          standardQuadTree.insert(new QuadRectangle(geom.getEnvelopeInternal), 1)
      }
    }

    //5.构造分区器
    standardQuadTree.assignPartitionIds()
    // Ids are assigned only after every insert; the partitioner reads each cell's partitionId.
    new SpatialQuadTreeVectorPartitioner(standardQuadTree)
  }

  /**
   * 是否支持当前的参数,用于工厂类自动创建分区器
   */
  override def canProcess(params: Map[String, String]): Boolean =
    // A missing mode parameter yields false.
    params.get(SpatialVectorPartitionerFactory.PARTITION_MODE)
      .exists(SpatialQuadTreeVectorPartitionerFactory.PARTITION_MODE.equalsIgnoreCase(_))

  /**
   * All three inputs are always requested: samples build the tree, and the boundary becomes its
   * root rectangle.
   */
  override def needSample: Boolean = true

  override def needCount: Boolean = true

  override def needBoundary: Boolean = true
}

object SpatialQuadTreeVectorPartitionerFactory{
  /**
   * The mode name is compared ignoring case in canProcess.
   */
  val PARTITION_MODE = "QuadTree"
}
