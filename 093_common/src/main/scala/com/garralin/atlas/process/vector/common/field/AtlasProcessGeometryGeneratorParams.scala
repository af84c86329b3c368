/*
 * Parses the parameters of the geometry-generator process. getParams copies the SQL expression,
 * geometry name and SRID keys into a new map, and canProcess matches this parser when the process
 * name equals GeometryGeneratorProcess.NAME.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 几何字段生成参数解析
 */
class AtlasProcessGeometryGeneratorParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    // Only the name goes through putIfExistToLower, while the expression and SRID go through
    // putIfExist, and GEOMETRY_BOUNDARY is not copied at all.
    AtlasParams.putIfExist(params, AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION, map, AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION)
    AtlasParams.putIfExistToLower(params, AtlasProcessGeometryGeneratorParams.GEOMETRY_NAME, map, AtlasProcessGeometryGeneratorParams.GEOMETRY_NAME)
    AtlasParams.putIfExist(params, AtlasProcessGeometryGeneratorParams.GEOMETRY_SRID, map, AtlasProcessGeometryGeneratorParams.GEOMETRY_SRID)

    map.toMap
  }

  /**
   * A missing process name yields false rather than an error.
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(GeometryGeneratorProcess.NAME.equals)
  }
}

object AtlasProcessGeometryGeneratorParams {
  /**
   * 几何字段sql表达式
   */
  val SQL_EXPRESSION: String = "atlas.process.geometry.generator.sql.expression"
  /**
   * 几何字段名称
   */
  val GEOMETRY_NAME: String = "atlas.process.geometry.generator.name"
  /**
   * 几何字段坐标系
   */
  val GEOMETRY_SRID: String = "atlas.process.geometry.generator.srid"
  /**
   * 几何字段范围
   */
  val GEOMETRY_BOUNDARY: String = "atlas.process.geometry.generator.boundary"
}
