/*
 * Lets each data store format plug in its own relation builder; the companion picks the first
 * ServiceLoader-registered factory whose canProcess accepts the format.
 */
package com.garralin.atlas.framework.spark.common.sql

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import org.apache.spark.sql.sources.BaseRelation
import org.apache.spark.sql.SQLContext

import scala.collection.JavaConverters._

trait AtlasDataSourceRelationFactory {
  def createBaseRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation
  def canProcess(dataFormat: String): Boolean
}

object AtlasDataSourceRelationFactory {
  def apply(dataFormat: String):AtlasDataSourceRelationFactory = {
    val factories = ServiceLoader.load(classOf[AtlasDataSourceRelationFactory])
    // Discovery reruns on every call; with no match, NotFoundException names the format.
    factories.iterator().asScala.find(_.canProcess(dataFormat)).
      getOrElse(throw new NotFoundException(s"无法获取当前类型数据源:${dataFormat}对应的数据源工厂!"))
  }
}
