/*
 * Builds an XZ2 key space when the spatial-key parameter names xz2, taking curve precision and
 * shard count from the given params, or else from system properties.
 */
package com.garralin.atlas.index.vector.common.geomesa.xz2

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.index.vector.common.geomesa.xz2.XZ2IndexKeySpaceFactory.{NAME, XZ2_LEVEL, XZ2_SHARD}
import com.garralin.atlas.index.vector.common.geomesa.{IndexKeySpace, IndexKeySpaceFactory}
import com.garralin.atlas.index.vector.common.geomesa.api.ShardStrategy
import org.opengis.feature.simple.SimpleFeatureType

object XZ2IndexKeySpaceFactory{
  val NAME = "xz2"
  val XZ2_LEVEL = "atlas.index.storage.xz2.level"
  val XZ2_SHARD = "atlas.index.storage.xz2.shard"
}

class XZ2IndexKeySpaceFactory extends IndexKeySpaceFactory {

  /**
   * Matching ignores case, so XZ2 also selects this factory; a missing key gives false.
   */
  override def canProcess(params: Map[String, String]): Boolean = {
    params.get(IndexKeySpaceFactory.SPATIAL_KEY)
      .exists(_.equalsIgnoreCase(NAME))
  }

  override def createKeyIndexSpace(sft: SimpleFeatureType,
                                   params: Map[String, String]): IndexKeySpace = {
    // A per-call parameter wins over the system-wide property; each value must parse as a Short or
    // Int, otherwise toShort or toInt throws NumberFormatException.
    val level = params.getOrElse(XZ2_LEVEL,AtlasSystemProperties.getProperty(XZ2_LEVEL)).toShort
    val sharding = params.getOrElse(XZ2_SHARD,AtlasSystemProperties.getProperty(XZ2_SHARD)).toInt

    new XZ2IndexKeySpace(sft,level,ShardStrategy(sharding))
  }
}
