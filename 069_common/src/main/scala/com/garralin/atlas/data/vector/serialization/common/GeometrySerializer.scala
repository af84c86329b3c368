/*
 * Contract for writing the body of one geometry record. getLength counts the type field, but
 * serializer writes only what follows it, so callers write the type field themselves.
 */
package com.garralin.atlas.data.vector.serialization.common

import com.garralin.atlas.common.io.StandardOutput
import org.locationtech.jts.geom.{Geometry, GeometryFactory}

/**
 * 几何序列化接口: 把几何按指定的几何类型写入输出流
 */
trait GeometrySerializer {

  /**
   * 几何序列化后的字节长度(含类型字段)
   */
  def getLength(geometryType: Int, geometry: Geometry): Int

  /**
   * 几何序列化(类型字段由调用者写入)
   */
  def serializer(standardOutput: StandardOutput, geometryType: Int, geometry: Geometry, gf: GeometryFactory): Unit
}

object GeometrySerializer {
  //序列化器名称
  val SERIALIZER = "atlas.geometry.serializer"
}
