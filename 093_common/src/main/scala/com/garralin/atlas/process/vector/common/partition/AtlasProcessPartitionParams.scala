/*
 * Builds the parameter map for the partition process from a raw input map. The common options are
 * copied first: split flag and name, raw OID, data count, boundary export, buffer and mode. The
 * partition mode then decides which extra options follow, and the quad tree, grid and
 * existing-layer modes each have their own set. canProcess checks first whether a raw map names
 * this process.
 */
package com.garralin.atlas.process.vector.common.partition

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.common.params.AtlasParams.putIfExist
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.{SpatialGridTreeVectorPartitionerFactory => grid }
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree.{SpatialQuadTreeVectorPartitionerFactory => quad}
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory._
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.vector.common.partition.exist.{SpatialExistVectorPartitionerFactory => exist}

import scala.collection.mutable
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess._

/**
 * 矢量数据分区 参数获取类
 */
class AtlasProcessPartitionParams extends AtlasProcessParams {

  override def getParams(params: Map[String, String]): Map[String, String] = {
    val result = new mutable.HashMap[String, String]()

    //是否分割
    putIfExist(params, IS_SPLIT, result, IS_SPLIT)

    //分割名称
    AtlasParams.putIfExistToLower(params, SPLIT_NAME, result, SPLIT_NAME)

    //原始OID
    AtlasParams.putIfExistToLower(params, RAW_OID, result, RAW_OID)

    //分区数据量
    putIfExist(params, PARTITION_DATA_COUNT, result, PARTITION_DATA_COUNT)

    //导出分区要素边界
    putIfExist(params, PARTITION_DATA_BOUNDARY, result, PARTITION_DATA_BOUNDARY)

    //分区buffer距离
    putIfExist(params, PARTITION_BUFFER, result, PARTITION_BUFFER)

    //分区方式
    AtlasParams.putNotNullValue(params, PARTITION_MODE, result, PARTITION_MODE)

    // 分区方式忽略大小写匹配
    params(PARTITION_MODE) match {
      // The mode is read with Map.apply, so a missing PARTITION_MODE key throws
      // NoSuchElementException. The cases are tried in order and ignore case, and a mode that
      // matches none of the three throws MatchError because there is no default case.
      case s if quad.PARTITION_MODE.equalsIgnoreCase(s) =>
        //分区数
        putIfExist(params, PARTITION_NUMBER, result, PARTITION_NUMBER)
      // Grid mode copies cell high, cell weight, start point and direction, each through
      // putIfExist under its own key.
      case s if grid.PARTITION_MODE.equalsIgnoreCase(s) =>
        //行数
        putIfExist(params, grid.PARTITION_GRID_CELLHIGH, result, grid.PARTITION_GRID_CELLHIGH)
        //列数
        putIfExist(params, grid.PARTITION_GRID_CELLWEIGHT, result, grid.PARTITION_GRID_CELLWEIGHT)
        //起始点,对于笛卡尔坐标系是左下角，对于地理坐标系是左上角
        putIfExist(params, grid.PARTITION_GRID_STARTPOINT, result, grid.PARTITION_GRID_STARTPOINT)
        //步长方向，控制起始点=>x轴，Y轴的延伸方向
        putIfExist(params, grid.PARTITION_GRID_DIRECTION, result, grid.PARTITION_GRID_DIRECTION)
      // Existing-layer mode copies the layer name through putNotNullValue, the same call used for
      // the mode, and the layer label through putIfExist.
      case s if exist.SpatialExistVectorPartitionerFactory.PARTITION_MODE.equalsIgnoreCase(s) =>
        //图层名称,注意不是label
        AtlasParams.putNotNullValue(params, exist.SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME, result, exist.SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME)
        //图层别名
        putIfExist(params, exist.SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL, result, exist.SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL)
    }

    result.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    // This is the same check as in the grid split params, against this process's NAME. It gives
    // false when PROCESS_NAME is missing and needs an exact, case-sensitive match otherwise.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(NAME.equals(_))
  }
}
