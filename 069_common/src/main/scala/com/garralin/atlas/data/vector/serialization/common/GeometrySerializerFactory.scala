/*
 * Finds a geometry serializer through the Java ServiceLoader, in the same way as the deserializer
 * lookup. The name under GeometrySerializer.SERIALIZER selects the first factory whose canProcess
 * accepts it.
 */
package com.garralin.atlas.data.vector.serialization.common

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

/**
 * 几何序列化器工厂, 通过spi按名称(GeometrySerializer.SERIALIZER)查找
 */
trait GeometrySerializerFactory {

  def canProcess(name: String): Boolean

  def createSerializer(params: Map[String, String]): GeometrySerializer
}

object GeometrySerializerFactory {

  def getSerializer(params: Map[_ <: AnyRef, _ <: AnyRef]): GeometrySerializer = {
    val stringParams = params.map(kv => String.valueOf(kv._1) -> String.valueOf(kv._2))
    // A missing name key throws NotFoundException before any factory is loaded. A name that no
    // factory accepts throws it after all factories have been checked.
    val name = stringParams.getOrElse(GeometrySerializer.SERIALIZER,
      throw NotFoundException(s"未找到参数:${GeometrySerializer.SERIALIZER}"))
    ServiceLoader.load(classOf[GeometrySerializerFactory]).iterator().asScala
      .find(_.canProcess(name))
      .getOrElse(throw NotFoundException(s"未找到几何序列化器:$name"))
      .createSerializer(stringParams)
  }
}
