/*
 * Declares factories that build a binary process from two datasets and their labels, and finds one
 * at run time. apply loads the registered AtlasBinaryProcessFactory implementations through
 * ServiceLoader. It returns the first one whose canProcess accepts the parameters, and callers
 * then call createBinaryProcess on it.
 */
package com.garralin.atlas.process.common.binary

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcessFactory

import scala.reflect.ClassTag

trait AtlasBinaryProcessFactory extends AtlasProcessFactory {

  /**
   * 构建二元函数vector 的处理类
   *
   * @param leftDataSet    参数数据集1
   * @param leftDataLabel  参数数据标签1
   * @param rightDataSet   参数数据集2
   * @param rightDataLabel 参数数据标签2
   * @return 处理类
   */
  def createBinaryProcess[Q1, R1, T1: ClassTag, Q2, R2, T2: ClassTag](leftDataSet: AtlasDataSet[Q1, R1, T1],
                                                                      leftDataLabel: Option[Map[String, String]],
                                                                      rightDataSet: AtlasDataSet[Q2, R2, T2],
                                                                      rightDataLabel: Option[Map[String, String]]): AtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2]
}

object AtlasBinaryProcessFactory {

  def apply(params: Map[String, String]): AtlasBinaryProcessFactory = {
    import scala.collection.JavaConverters._
    val factories = ServiceLoader.load(classOf[AtlasBinaryProcessFactory])
    // find walks the lazy service iterator, so providers after the first match are never
    // instantiated; when several providers qualify, registration order decides.
    val factoryOpt = factories.iterator().asScala.find(_.canProcess(params))
    factoryOpt.getOrElse({
      val message = s"无法通过spi获取二元函数构造工厂类!"
      throw NotFoundException(message)
    })
  }
}
