/*
 * Declares factories that build a process over an array of same-typed datasets and their labels.
 * apply returns the first factory registered with ServiceLoader whose canProcess accepts the
 * parameters.
 */
package com.garralin.atlas.process.common.list

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcessFactory

import scala.reflect.ClassTag

trait AtlasListProcessFactory extends AtlasProcessFactory {

  /**
   * 构建列表函数处理类
   */
  def createListProcess[Q, R, T: ClassTag](dataSets: Array[AtlasDataSet[Q, R, T]],
                                           dataLabels: Array[Option[Map[String, String]]]): AtlasListProcess[Q, R, T]
}

object AtlasListProcessFactory {

  //根据参数通过spi获取
  def apply(params: Map[String, String]): AtlasListProcessFactory = {
    import scala.collection.JavaConverters._
    val factories = ServiceLoader.load(classOf[AtlasListProcessFactory])
    val factoryOpt = factories.iterator().asScala.find(_.canProcess(params))
    factoryOpt.getOrElse({
      // Lists the parameters as key->value joined by commas, so Map(a->1, b->2) gives a->1,b->2.
      val message = s"无法通过spi获取列表函数构造工厂类!参数为：${params.map(x=>x._1+"->"+x._2).mkString(",")}"
      throw NotFoundException(message)
    })
  }
}
