/*
 * Finds a geometry deserializer through the Java ServiceLoader. The name under
 * GeometryDeserializer.DESERIALIZER selects the first registered factory whose canProcess accepts
 * it, and that factory builds the deserializer from the same string parameters.
 */
package com.garralin.atlas.data.vector.serialization.common

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

/**
 * 几何反序列化器工厂, 通过spi按名称(GeometryDeserializer.DESERIALIZER)查找
 */
trait GeometryDeserializerFactory {

  def canProcess(name: String): Boolean

  def createDeserializer(params: Map[String, String]): GeometryDeserializer
}

object GeometryDeserializerFactory {

  def getDeserializer(params: Map[_ <: AnyRef, _ <: AnyRef]): GeometryDeserializer = {
    // Keys and values of any type are turned into strings with String.valueOf, so a null value
    // becomes the text "null".
    val stringParams = params.map(kv => String.valueOf(kv._1) -> String.valueOf(kv._2))
    val name = stringParams.getOrElse(GeometryDeserializer.DESERIALIZER,
      throw NotFoundException(s"未找到参数:${GeometryDeserializer.DESERIALIZER}"))
    ServiceLoader.load(classOf[GeometryDeserializerFactory]).iterator().asScala
      .find(_.canProcess(name))
      .getOrElse(throw NotFoundException(s"未找到几何反序列化器:$name"))
      .createDeserializer(stringParams)
  }
}
