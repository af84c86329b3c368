/*
 * Assigns spatial features to the leaf cells of a prebuilt quadtree so that each record can be
 * keyed by a partition id. partition keeps each feature whole and emits one (id, feature) pair per
 * matching cell. partitionSplit emits points the same way, but cuts any other geometry along cell
 * boundaries and emits one new sub-feature per piece. Both do their lookup through findZones or
 * splitZones on the tree, and findPartitionIndex runs the same lookup for a bare geometry or
 * envelope. numPartitions is computed once from the tree's leaves, so assigning a new quadTree
 * later leaves it unchanged.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import java.util
import java.util.Objects

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.vector.common.envelope.RicheEnvelope
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.index.vector.common.partition.partitioner.{SpatialVectorPartitioner, SplitFeatureHandle}
import org.apache.commons.collections4.CollectionUtils
import org.locationtech.jts.geom.{Envelope, Geometry, Point, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * @Description: 基于四叉树index的数据分区器
 */
class SpatialQuadTreeVectorPartitioner(var quadTree:StandardQuadTree[Int]) extends SpatialVectorPartitioner{

  /**
   * One partition per leaf envelope returned by getLeafGrids, counted once at construction.
   */
  var numPartitions:Int = SpatialQuadTreeVectorPartitioner.getLeafGrids(quadTree).size

  /**
   * When true, each cell piece from splitZones is clipped again against its cell envelope by
   * AtlasOverlayOp.splitGeometry, and may yield several geometries. When false, the piece is kept
   * as exactly one geometry.
   */
  var isSplit:Boolean = true

  def getQuadTree:StandardQuadTree[Int] = quadTree

  /**
   * 对featureRDD进行数据分区
   * 保证feature的原子性，不进行融合处理
   *
   * @param spatialObject 输入要素
   * @return 要素所属网格编号
   */
  override def partition[T: ClassTag](spatialObject: T): Iterator[(Int, T)] = {
    Objects.requireNonNull(spatialObject, "数据对象不能为空!")
    spatialObject match {
      case sf:SimpleFeature =>
        val geometry = sf.getDefaultGeometry.asInstanceOf[Geometry]
        val isPoint = geometry.isInstanceOf[Point]
        // Candidate cells come from the bounding envelope; for a point, findZones then filters
        // those cells further.
        val envelope = geometry.getEnvelopeInternal
        findZones(envelope, isPoint, spatialObject)
      case _ =>
        val msg = s"不支持当前数据类型:${spatialObject.getClass.getSimpleName}"
        throw NotSupportException(msg)
    }
  }

  /**
   * 按四叉树网格对要素进行分区，非点要素按网格切分为子要素
   */
  override def partitionSplit[T: ClassTag](spatialObject: T,
                                  transform: Transform,
                                  geoIndex:Int,
                                  precisionModel: PrecisionModel,
                                  splitFieldIndex: Int): Iterator[(Int, T)] = {
    Objects.requireNonNull(spatialObject, "数据对象不能为空!")
    spatialObject match {
      case feature: SimpleFeature =>
        val isPoint: Boolean = feature.getDefaultGeometry.isInstanceOf[Point]
        val geometry = feature.getDefaultGeometry.asInstanceOf[Geometry]
        if(isPoint) {
          // Points are never cut and go straight to the envelope lookup.
          findZones(geometry.getEnvelopeInternal, isPoint, spatialObject)
        } else {
          val result = new ArrayBuffer[(Int, T)]
          val geometryRectangles = splitZones(geometry, precisionModel)
          // If the geometry intersects no cell, the empty iterator is returned and the feature is
          // dropped.
          if(CollectionUtils.isEmpty(geometryRectangles)) {
            result.iterator
          } else {
            // A single builder for the target feature type serves every sub-feature made from this
            // feature.
            val sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(transform.getTargetSft)
            (0 until geometryRectangles.size()).foreach(index => {
              val geometryRectangle = geometryRectangles.get(index)

              //存在分割的情况
              val resultGeoms = new util.ArrayList[Geometry]()
              if(isSplit) {
                AtlasOverlayOp.splitGeometry(geometryRectangle.getGeometry,
                  geometryRectangle.getQuadRectangle.getEnvelope(),
                  precisionModel, resultGeoms, AtlasOverlayOp.SPLIT_LIMIT)
              } else {
                resultGeoms.add(geometryRectangle.getGeometry)
              }
              (0 until resultGeoms.size()).foreach(index2 => {
                // Each resulting geometry becomes its own feature, built from the source feature
                // with the transform, geoIndex and splitFieldIndex.
                val subFeature = SplitFeatureHandle.getNewFeature(sfb, resultGeoms.get(index2),
                  transform, geoIndex, splitFieldIndex, feature)

                // For example, a polygon crossing two cells, each giving one piece, yields two
                // pairs keyed by those two cells' partitionId values.
                result.append((geometryRectangle.getQuadRectangle.partitionId.toInt, subFeature.asInstanceOf[T]))
              })
            })
            result.iterator
          }
        }
      case _ =>
        val msg = s"不支持当前数据类型:${spatialObject.getClass.getSimpleName}"
        throw NotSupportException(msg)
    }
  }

  /**
   * 针对几何对象或mbr查询对应的分区id
   */
  override def findPartitionIndex[Q: ClassTag](spatialObject:Q): Array[Int] = {
    // Geometries use the splitting lookup, while envelopes use the rectangle lookup. Any other
    // type matches no case and throws a MatchError.
    spatialObject match {
      case geometry: Geometry=>
        val geometryRectangles = new util.ArrayList[GeometryRectangle]()
        quadTree.splitZones(geometryRectangles, geometry)
        geometryRectangles.asScala.map(r => r.getQuadRectangle.partitionId.toInt).toArray
      case envelope: Envelope=>
        val quadRectangles = quadTree.findZones(new QuadRectangle(envelope)).asScala
        quadRectangles.toArray.map(r => r.partitionId.toInt)
    }
  }

  /**
   * Lists every cell whose rectangle the envelope hits and pairs the unchanged object with each
   * cell id. For points, a cell is kept only when coverHalf on its envelope accepts the point.
   * When no cell matches, the iterator is empty.
   */
  def findZones[T](envelope: Envelope,
                   isPoint: Boolean,
                   spatialObject: T): Iterator[(Int,T)] = {
    val matchPartitions = quadTree.findZones(new QuadRectangle(envelope))
    val result = new ArrayBuffer[(Int, T)]()
    if (CollectionUtils.isNotEmpty(matchPartitions)) {
      val partitionBuffer = matchPartitions.asScala
      // 要素对象取其默认几何作为点
      lazy val point: Point = spatialObject match {
        case sf: SimpleFeature => sf.getDefaultGeometry.asInstanceOf[Point]
        case other => other.asInstanceOf[Point]
      }
      for(i <- partitionBuffer.indices) {
        val rectangle = partitionBuffer(i)
        // A point on a shared edge can match, say, two cells; it is emitted only for those whose
        // coverHalf check passes.
        if(!isPoint || RicheEnvelope(rectangle.getEnvelope).coverHalf(point)) {
          result.append((rectangle.partitionId.toInt, spatialObject))
        }
      }
    }
    result.iterator
  }

  /**
   * Returns the tree's split result: each entry pairs a piece of the geometry with the cell it
   * falls in, under the given precision model.
   */
  def splitZones[T](geometry: Geometry,
                    precisionModel: PrecisionModel): util.List[GeometryRectangle] = {
    val geometryRectangles = new util.ArrayList[GeometryRectangle]()
    quadTree.splitZones(geometryRectangles, geometry, precisionModel)
    geometryRectangles
  }

  override def getNumPartitions: Int = numPartitions

  /**
   * Only the partition count and the root zone, level, maxItemsPerZone and maxLevel are compared;
   * the leaf layout itself is not.
   */
  override def isEqualsTo(spatialVectorPartitioner: SpatialVectorPartitioner): Boolean = {
    spatialVectorPartitioner match {
      case quadtreePartitioner:SpatialQuadTreeVectorPartitioner =>
        if (getNumPartitions == quadtreePartitioner.getNumPartitions
          && quadTree.getZone.equals(quadtreePartitioner.quadTree.getZone)
          && quadTree.getLevel == quadtreePartitioner.quadTree.getLevel
          && quadTree.getMaxItemsPerZone == quadtreePartitioner.quadTree.getMaxItemsPerZone
          && quadTree.getMaxLevel == quadtreePartitioner.quadTree.getMaxLevel) true else false
      case _ => false
    }
  }

  override def copy(): SpatialVectorPartitioner ={
    // The copy is made through StandardQuadTreeSerializer.
    StandardQuadTreeSerializer.copy(this)
  }
}

object SpatialQuadTreeVectorPartitioner extends Serializable {
  def apply(quadTree:StandardQuadTree[Int]): SpatialQuadTreeVectorPartitioner =
    new SpatialQuadTreeVectorPartitioner(quadTree)

  /**
   * Envelopes are appended in the order returned by getLeafZones. A null tree throws a
   * NullPointerException carrying the given message.
   */
  def getLeafGrids(quadTree:StandardQuadTree[Int]):Seq[Envelope] = {
    Objects.requireNonNull(quadTree, "输入的四叉树不能为空")
    val zones = quadTree.getLeafZones.asScala
    val grids = new ArrayBuffer[Envelope]
    for(zoneIndex <- zones.indices) {
      grids.append(zones(zoneIndex).getEnvelope)
    }
    grids
  }
}
