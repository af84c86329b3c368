/*
 * Finds, via Java's ServiceLoader, the first registered factory whose canProcess accepts the
 * parameters. Callers then call createNilProcess on it to build a parameterless process.
 */
package com.garralin.atlas.process.common.nil

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.process.common.AtlasProcessFactory

import scala.collection.JavaConverters._

/**
 * 无参数函数构造工厂接口,根据输入参数构造Process,扩展基于spi
 */
trait AtlasNilProcessFactory extends AtlasProcessFactory {

  def createNilProcess(): AtlasNilProcess
}

object AtlasNilProcessFactory {
  def apply(params: Map[String, String]): AtlasNilProcessFactory = {
    val factories = ServiceLoader.load(classOf[AtlasNilProcessFactory])
    // Stops at the first match in provider order; if no provider matches, a NotFoundException is
    // thrown.
    val factoryOpt = factories.iterator().asScala.find(_.canProcess(params))
    factoryOpt.getOrElse {
      throw NotFoundException("无法通过spi获取无参数函数构造工厂类!")
    }
  }
}
