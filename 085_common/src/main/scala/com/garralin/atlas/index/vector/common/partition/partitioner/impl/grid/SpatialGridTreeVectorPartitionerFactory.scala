/*
 * Builds a grid-tree partitioner for vector data from a string parameter map. canProcess picks
 * this factory when the partition mode equals "grid", ignoring case. createPartitioner then builds
 * a GridTree from a start point, a direction, the supplied boundary and cell high and weight
 * values, and wraps it in a SpatialGridTreeVectorPartitioner. The implicit RichGridParams reads
 * those grid settings from the map, falling back to the origin, GridTree.DIRECTION_RT and the
 * expected cell size. Sample and count are ignored here, so only the boundary is requested.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid

import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.index.vector.common.partition.ExpectPartitionInfo
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitionerFactory.RichGridParams
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import org.locationtech.jts.geom.{Coordinate, Envelope, GeometryFactory, Point}
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.reflect.ClassTag

class SpatialGridTreeVectorPartitionerFactory extends SpatialVectorPartitionerFactory {

  override def createPartitioner[Q, R, T: ClassTag](params: Map[String, String],
                                          crs: CoordinateReferenceSystem,
                                          boundary:Envelope,
                                          count: Long,
                                          sample: Seq[T],
                                          expectPartitionInfo: ExpectPartitionInfo
                                         ): SpatialVectorPartitioner = {

    // With no overrides and an expectCellSize of 10, both the cell high and weight values become
    // 10.
    val gridTree: GridTree = new GridTree(params.getStartPoint,
      params.getDirection,
      boundary,
      params.getGridCellHigh(expectPartitionInfo.expectCellSize),
      params.getGridCellWeight(expectPartitionInfo.expectCellSize))

    if (params.contains(SpatialVectorPartitionerFactory.PARTITION_BUFFER)) {
      SpatialGridTreeVectorPartitioner(gridTree, params(SpatialVectorPartitionerFactory.PARTITION_BUFFER).toDouble)
    } else {
      SpatialGridTreeVectorPartitioner(gridTree)
    }
  }

  override def canProcess(params: Map[String, String]): Boolean = {
    // A missing mode key yields false, while "GRID" or "Grid" also match.
    params.get(SpatialVectorPartitionerFactory.PARTITION_MODE).exists(SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE.equalsIgnoreCase)
  }

  override def needSample: Boolean = false

  override def needCount: Boolean = false

  /**
   * This is true because createPartitioner passes the boundary straight into GridTree.
   */
  override def needBoundary: Boolean = true
}

object SpatialGridTreeVectorPartitionerFactory {
  val PARTITION_GRID_STARTPOINT = "atlas.process.vector.partition.grid.start.point"
  val PARTITION_GRID_DIRECTION = "atlas.process.vector.partition.grid.direction"
  val PARTITION_GRID_CELLHIGH = "atlas.process.vector.partition.grid.cellHigh"
  val PARTITION_GRID_CELLWEIGHT = "atlas.process.vector.partition.grid.cellWeight"
  val PARTITION_MODE = "grid"
  /**
   * This shared factory is used only to build the default start point.
   */
  val gf: GeometryFactory = new GeometryFactory()

  implicit class RichGridParams(params: Map[String, String]) {
    // Start point is read as WKT; defaults to the origin
    def getStartPoint: Point = {
      val startPointWktOpt = params.get(PARTITION_GRID_STARTPOINT)
      if (startPointWktOpt.isDefined) {
        // WKT that parses to a non-point geometry makes this cast throw ClassCastException.
        WktUtils.read(startPointWktOpt.get).asInstanceOf[Point]
      } else {
        gf.createPoint(new Coordinate(0.0, 0.0))
      }
    }

    def getDirection: Int = {
      // A non-integer direction value throws NumberFormatException here.
      params.get(PARTITION_GRID_DIRECTION).map(_.toInt).getOrElse(GridTree.DIRECTION_RT)
    }

    def getGridCellHigh(cellSize: Double): Double = {
      params.get(PARTITION_GRID_CELLHIGH).map(_.toDouble).getOrElse(cellSize)
    }

    def getGridCellWeight(cellSize: Double): Double = {
      params.get(PARTITION_GRID_CELLWEIGHT).map(_.toDouble).getOrElse(cellSize)
    }
  }

}
