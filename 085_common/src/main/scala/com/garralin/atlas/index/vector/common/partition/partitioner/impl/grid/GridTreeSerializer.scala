package com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid

import org.locationtech.jts.geom.{Coordinate, GeometryFactory}

/**
 * 格子树序列化对象
 */
object GridTreeSerializer {
  val gf = new GeometryFactory()

  /**
   * Rebuilds the grid tree from its origin point, direction, cell sizes and a copied boundary
   * envelope, so the copy and source never share that envelope. The buffer and split settings are
   * carried over, so the copy partitions as the source does.
   */
  def copy(gridTreeVectorPartitioner: SpatialGridTreeVectorPartitioner) : SpatialGridTreeVectorPartitioner= {
    var gridTree = gridTreeVectorPartitioner.getGridTree
    val p = gf.createPoint(new Coordinate(gridTree.getZeroX, gridTree.getZeroY))
    val direct = gridTree.getDirection
    val boundary = gridTree.getBoundary.copy()
    val cellHigh = gridTree.getCellHigh
    val cellWeight = gridTree.getCellWeight

    val copy = new SpatialGridTreeVectorPartitioner(
      new GridTree(
        p,
        direct,
        boundary,
        cellHigh,
        cellWeight
      )
    )
    copy.isBuffer = gridTreeVectorPartitioner.isBuffer
    copy.bufferSize = gridTreeVectorPartitioner.bufferSize
    copy.isSplit = gridTreeVectorPartitioner.isSplit
    copy
  }
}
