/*
 * Wraps JTS topology checks: makeValid repairs a geometry with GeometryFixer, while isValid and
 * isValids test one geometry or each geometry in a sequence with IsValidOp.
 */
package com.garralin.atlas.algorithm.vector.geodetic.valid

import com.garralin.atlas.common.log.LazyLogging
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.util.GeometryFixer
import org.locationtech.jts.operation.valid.IsValidOp

/**
  * 拓扑校验
  */
object ValidOp extends LazyLogging {
  /**
    * 尝试修复几何拓扑
    */
  def makeValid(geom: Geometry): Geometry = GeometryFixer.fix(geom)

  /**
    * 单个输入，输出是否拓扑正确
    */
  def isValid(geometry: Geometry): Boolean = {
    // A polygon whose ring crosses itself, for example, gives false.
    IsValidOp.isValid(geometry)
  }

  /**
    * 批量输入，返回Seq[是否拓扑正确]
    */
  def isValids(geometries: Seq[Geometry]): Seq[Boolean] = {
    // The result matches the input in order and length, so an empty Seq gives an empty Seq.
    geometries.map(IsValidOp.isValid)
  }

}
