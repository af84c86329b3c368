/*
 * Finds, via Java's ServiceLoader, the first registered factory whose canProcess accepts the
 * parameters. Its createUnitaryProcess then builds a one-input process over a given dataset and an
 * optional label map.
 */
package com.garralin.atlas.process.common.unitary

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcessFactory

import scala.reflect.ClassTag
import scala.collection.JavaConverters._

/**
 * 一元函数构造工厂接口,根据输入参数构造Process,扩展基于spi
 */
trait AtlasUnitaryProcessFactory extends AtlasProcessFactory {

  /**
   * Because of the ClassTag bound, each caller must have an implicit ClassTag for T1 in scope.
   */
  def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1,R1,T1],
                                                 atlasDataLabel: Option[Map[String,String]]): AtlasUnitaryProcess[Q1, R1, T1]
}

object AtlasUnitaryProcessFactory {
  def apply(params: Map[String, String]): AtlasUnitaryProcessFactory = {
    val factories = ServiceLoader.load(classOf[AtlasUnitaryProcessFactory])
    // The first match in provider order wins; if none matches, a NotFoundException is thrown.
    val factoryOpt = factories.iterator().asScala.find(_.canProcess(params))
    factoryOpt.getOrElse {
      throw NotFoundException("无法通过spi获取一元函数构造工厂类!")
    }
  }
}
