/*
 * Assigns simple features to the cells of a GridTree, and each cell's code serves as a partition
 * number. partition sends a whole feature to every cell that its envelope, buffered or not,
 * touches. partitionSplit instead cuts the geometry per cell and emits a rebuilt feature for each
 * piece. findPartitionIndex returns the codes that a geometry or envelope covers. The public vars,
 * set by the constructors or copy, change how these methods behave.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid

import java.util

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.index.vector.common.partition.partitioner.{SpatialVectorPartitioner, SplitFeatureHandle}
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * OGC简单要素空间分区器(基于格子树)
 * @param gridTree 格子树
 */
class SpatialGridTreeVectorPartitioner(gridTree:GridTree) extends SpatialVectorPartitioner with LazyLogging {
  /**
   * isBuffer makes partition widen envelopes by bufferSize, and it makes partitionSplit refuse to
   * run. isSplit decides whether partitionSplit cuts each cell piece again against the cell
   * envelope.
   */
  var isBuffer = false
  var bufferSize:Double = -1
  var isSplit: Boolean = true

  /**
   * Only this constructor, or copy() of a buffered partitioner, turns buffering on. Otherwise
   * isBuffer stays false and bufferSize stays -1.
   */
  def this(gridTree: GridTree, bufferSize:Double) {
    this(gridTree)
    this.isBuffer = true
    this.bufferSize = bufferSize
  }

  override def partition[T: ClassTag](spatialObject: T): Iterator[(Int, T)] = {
    //分不同情况讨论
    spatialObject match {
      case o: SimpleFeature =>
        val simpleFeature = o

        val geometry = simpleFeature.getDefaultGeometry.asInstanceOf[Geometry]
        val geoEnvelope = geometry.getEnvelopeInternal
        // expandBy widens each side by bufferSize, so x 0..10 with a bufferSize of 2 becomes
        // -2..12 and may reach neighbouring cells.
        if(isBuffer)
          geoEnvelope.expandBy(bufferSize)

        //确定范围覆盖的格子
        val cr = gridTree.findSafeGridCodes(geoEnvelope)
        // When findSafeGridCodes returns null, no pair is emitted and the feature lands in no
        // partition.
        if(cr == null) {
          Iterator.empty
        } else {
          val codes = gridTree.getCode(cr)
          // The same object is repeated once per code, so an envelope over three cells yields
          // three pairs.
          codes.map(i => (i, spatialObject)).iterator
        }

      case _ =>
        throw NotSupportException(s"不支持的数据类型:${spatialObject.getClass.getSimpleName}")
    }
  }

  override def partitionSplit[T: ClassTag](spatialObject: T, transform:Transform,
                                           geoIndex:Int, precisionModel: PrecisionModel, splitFieldIndex:Int): Iterator[(Int, T)] = {
    // Checked before any work, regardless of the bufferSize value.
    if(isBuffer) {
      throw NotSupportException(s"不支持针对缓冲分区范围的数据切分!")
    }
    spatialObject match {
      case simpleFeature: SimpleFeature =>
        val geometry = simpleFeature.getDefaultGeometry.asInstanceOf[Geometry]
        // Each piece carries its cell's gridCode, and pieces whose cell getCode does not contain
        // are skipped below.
        val gridGeometries = gridTree.splitRangeSafe(geometry, precisionModel)
        val result = new ArrayBuffer[(Int, SimpleFeature)]()
        val sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(transform.getTargetSft)
        for (i <- gridGeometries.indices) {
          val codeFind = gridTree.getCode(gridGeometries(i).gridCode)
          if (codeFind.contains) {
            val c = codeFind.codeNumber
            val g = gridGeometries(i).geometry
            val resultGeoms = new util.ArrayList[Geometry]()
            // With isSplit set, splitGeometry may add several results per cell. Otherwise the
            // piece stays whole and yields exactly one feature.
            if(isSplit)
              AtlasOverlayOp.splitGeometry(g, gridTree.getEnvelope(gridGeometries(i).gridCode),
                precisionModel, resultGeoms, AtlasOverlayOp.SPLIT_LIMIT)
            else
              resultGeoms.add(g)
            val limit = resultGeoms.size()
            var index = 0
            while (index < limit){
              val rSimpleFeature = SplitFeatureHandle.getNewFeature(sfb, resultGeoms.get(index), transform, geoIndex, splitFieldIndex,  simpleFeature)
              result.+=((c, rSimpleFeature))
              index += 1
            }
          }
        }

        // The cast holds because T matched SimpleFeature, though each feature is built from the
        // transform's target type.
        result.iterator.asInstanceOf[Iterator[(Int, T)]]
      case _ =>
        throw NotSupportException(s"不支持的数据类型:${spatialObject.getClass.getSimpleName}")
    }
  }

  override def getNumPartitions: Int = {
    gridTree.getCodeCount
  }

  override def findPartitionIndex[Q: ClassTag](spatialObject: Q): Array[Int] = {
    // Geometries keep the code of each splitRangeSafe piece that getCode contains, and envelopes
    // use findSafeGridCodes. Any other type throws MatchError.
    spatialObject match {
      case o: Geometry =>
        val gridGeometries = gridTree.splitRangeSafe(spatialObject.asInstanceOf[Geometry])
        val result = new ArrayBuffer[Int]()
        for (i <- gridGeometries.indices) {
          val codeFind = gridTree.getCode(gridGeometries(i).gridCode)
          if (codeFind.contains) {
            result.+=(codeFind.codeNumber)
          }
        }

        result.toArray

      case e: Envelope =>
        val cr = gridTree.findSafeGridCodes(e)
        if(cr!=null)
          gridTree.getCode(cr)
        else
          Array[Int]()
    }
  }

  /**
   * Only the partition count, cell sizes, direction and origin are compared. The boundary and the
   * buffer and split settings are ignored.
   */
  override def isEqualsTo(spatialVectorPartitioner: SpatialVectorPartitioner): Boolean = {
    if(spatialVectorPartitioner.isInstanceOf[SpatialGridTreeVectorPartitioner]) {
      val o = spatialVectorPartitioner.asInstanceOf[SpatialGridTreeVectorPartitioner]
      getNumPartitions == o.getNumPartitions &&
        gridTree.getCellHigh == o.getGridTree.getCellHigh &&
        gridTree.getCellWeight == o.getGridTree.getCellWeight &&
        gridTree.getDirection == o.getGridTree.getDirection &&
        gridTree.getZeroX == o.getGridTree.getZeroX &&
        gridTree.getZeroY == o.getGridTree.getZeroY
    } else {
      false
    }
  }

  def getGridTree: GridTree = gridTree

  override def copy(): SpatialVectorPartitioner = {
    GridTreeSerializer.copy(this)
  }
}

object SpatialGridTreeVectorPartitioner extends Serializable {
  def apply(gridTree: GridTree): SpatialGridTreeVectorPartitioner = new SpatialGridTreeVectorPartitioner(gridTree)

  /**
   * 构建带缓冲区的分区器
   *
   * @param gridTree
   * @param bufferSize
   * @return
   */
  def apply(gridTree: GridTree, bufferSize: Double) = new SpatialGridTreeVectorPartitioner(gridTree, bufferSize)
}
