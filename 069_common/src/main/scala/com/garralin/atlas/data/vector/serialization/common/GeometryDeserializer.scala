/*
 * Contract for reading one geometry from a buffer placed just after the record's type field.
 * Implementations are chosen by the name given under DESERIALIZER.
 */
package com.garralin.atlas.data.vector.serialization.common

import java.nio.ByteBuffer

import org.locationtech.jts.geom.{Geometry, GeometryFactory}

/**
 * 几何反序列化接口: 从字节缓存(类型字段之后的位置)读取几何
 */
trait GeometryDeserializer {

  def deserializer(byteBuffer: ByteBuffer, geometryType: Int, gf: GeometryFactory): Geometry
}

object GeometryDeserializer {
  //反序列化器名称
  val DESERIALIZER = "atlas.geometry.deserializer"
}
