package com.garralin.atlas.index.vector.common.geomesa

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._

/**
 * 索引键空间工厂(SPI, META-INF/services)
 */
trait IndexKeySpaceFactory {

  def canProcess(params: Map[String, String]): Boolean

  def createKeyIndexSpace(sft: SimpleFeatureType, params: Map[String, String]): IndexKeySpace
}

object IndexKeySpaceFactory {
  /**
   * params key (also kept in the feature type's user data) naming the key space, e.g. "xz2"
   */
  val SPATIAL_KEY = "atlas.index.storage.spatial.key"

  /**
   * The first registered factory, in ServiceLoader order, that accepts params.
   */
  def apply(params: Map[String, String]): IndexKeySpaceFactory = {
    ServiceLoader.load(classOf[IndexKeySpaceFactory]).iterator().asScala
      .find(_.canProcess(params))
      .getOrElse(throw NotFoundException(s"无法找到索引键空间工厂:${params.getOrElse(SPATIAL_KEY, "")}"))
  }
}
