/*
 * Picks a Spark-side handler for an Atlas data set and defines what such a handler supplies: hooks
 * for adding and removing, persisting and unpersisting, and reading data info. Callers pass a data
 * set to the companion apply, which returns the first service-loaded implementation that accepts
 * it.
 */
package com.garralin.atlas.dataset.spark.manager

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.AtlasDataTag
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._

trait SparkDataSetManagerOp {
  def putHook(atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[_, _, _])

  def removeHook(atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[_, _, _], deleteIfRelated: Boolean): Boolean

  def unPersistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag)

  def persistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag)

  /**
   * The companion apply returns the first loaded implementation whose answer here is true, so when
   * several accept the same data set, load order decides.
   */
  def canProcess[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): Boolean

  def getSpecifyInfo(dataSet: AtlasDataSet[_, _, _], key: String): String

  def getAllDataInfo(dataSet: AtlasDataSet[_, _, _]): Map[String, String]
}

object SparkDataSetManagerOp {
  private lazy val logger = LoggerFactory.getLogger(classOf[SparkDataSetManagerOp])

  // Picks the first service-loaded implementation that can handle the given data set
  def apply[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): SparkDataSetManagerOp = {
    // A new ServiceLoader is built on each call, so implementations are found and instantiated
    // again rather than reused between calls.
    val factories = ServiceLoader.load(classOf[SparkDataSetManagerOp])
    val factoryOpt = factories.iterator().asScala.find(factory =>
      factory.canProcess(atlasDataSet)
    )
    // If no implementation accepts the set, including when none is registered, a NotFoundException
    // carrying the data set's simple class name is thrown.
    factoryOpt.getOrElse {
      throw NotFoundException(s"无法获取当前数据集${atlasDataSet.getClass.getSimpleName}对应的操作类!")
    }
  }
}
