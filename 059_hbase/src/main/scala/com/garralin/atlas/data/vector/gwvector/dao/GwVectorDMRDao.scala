/*
 * Base reader for gw-vector. It parses the CQL filter against the stored type and pulls its
 * geometries. Their combined envelope becomes index key ranges ("lower_upper,..."). A borrowed
 * reader then calls readFeatures, which subclasses implement. The stored type, key space and shard
 * count are all derived from the layer's user data, as on the write side.
 */
package com.garralin.atlas.data.vector.gwvector.dao

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelRDao
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.nosql.common.NoSqlStorageInfo
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.geomesa.IndexKeySpace
import org.apache.commons.lang3.StringUtils
import org.locationtech.geomesa.filter.FilterHelper
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.filter.Filter

import scala.collection.JavaConverters._

/**
 * gw-vector读取: 查询条件中的几何范围换算为索引键范围("lower_upper,..."), 按范围读出后再用条件精确过滤
 */
abstract class GwVectorDMRDao[WRITER, READER](val avs: AtlasVectorSchema, val params: Map[String, String])
  extends AtlasDataModelRDao with NoSqlStorageInfo[WRITER, READER] with LazyLogging {

  override var aSchema: AtlasSchema = avs

  /**
   * 存储的要素类型
   */
  val oSft: SimpleFeatureType = Option(avs.getSimpleFeatureTypes).flatMap(_.headOption).getOrElse(avs.getSimpleFeatureType)

  /**
   * The lazy value is built on first use after deserialization, because IndexKeySpace is not
   * serialized with the DAO.
   */
  @transient lazy val keySpace: IndexKeySpace = GwVectorHbaseStorageInfo.getIndexKeySpace(oSft)

  /**
   * 行键分片数
   */
  val zShard: Int = GwVectorHbaseStorageInfo.getShardNum(oSft)

  /**
   * 按范围与条件读取要素
   */
  protected def readFeatures(instance: READER, readParams: Map[String, String], filter: Filter, env: Envelope): Iterator[SimpleFeature]

  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R], queryParams: Map[String, String]): Iterator[T] = {
    // A missing or empty CQL means Filter.INCLUDE, which reads everything.
    val filter = queryParams.get(AtlasVectorSchema.SCHEMA_FILTER_CQL).filter(StringUtils.isNotEmpty)
      .map(cql => FastFilterFactory.toFilter(oSft, cql)).getOrElse(Filter.INCLUDE)
    val geomField = oSft.getGeometryDescriptor.getLocalName
    // Collects geometries that the filter requires features to intersect. A filter that demands
    // disjoint areas cannot match and returns empty.
    val geometries = FilterHelper.extractGeometries(filter, geomField, intersect = true)
    if (geometries.disjoint) return Iterator.empty

    var env: Envelope = null
    var rangeKeys: String = null
    // Example: BBOX(0,0,10,10) gives env 0..10 by 0..10, turned into key ranges. No ranges at all
    // means nothing can match, so the query returns early.
    if (geometries.nonEmpty) {
      env = new Envelope()
      geometries.values.foreach((g: Geometry) => env.expandToInclude(g.getEnvelopeInternal))
      rangeKeys = GwVectorDMRDao.toRangeKeys(keySpace, env)
      if (rangeKeys.isEmpty) return Iterator.empty
    }
    // Without geometry, no range key is added and the read is not limited by key ranges. Any
    // partition range in queryParams passes through.
    val readParams = queryParams ++ Option(rangeKeys).map(NoSqlStorageInfo.RANGE_KEY_PREFIX -> _)
    logger.info(s"读取gw-vector表:${avs.getOriginDataName}, 条件:$filter, 范围:$rangeKeys")

    val (datasourceId, instance) = _getReadeInstanceFromPool(params, avs.getOriginDataName)
    try {
      // toList reads everything before the reader returns to the pool, so the returned iterator
      // never touches a closed reader.
      readFeatures(instance, readParams, filter, env).toList.iterator.asInstanceOf[Iterator[T]]
    } finally {
      _closeReaderInstance(datasourceId, instance)
    }
  }

  override def afterRead(): Unit = {
  }
}

object GwVectorDMRDao {
  // 要素类型用户数据中记录的表起止行键(十六进制)
  val START_KEY = "atlas.gwvector.storage.start.key"

  val END_KEY = "atlas.gwvector.storage.end.key"

  /**
   * 范围内的索引键区间, "lower_upper"以逗号连接
   */
  def toRangeKeys(keySpace: IndexKeySpace, envelope: Envelope): String =
    // Example: ranges (3,7) and (12,12) become "3_7,12_12". No ranges give an empty string.
    keySpace.getRanges(envelope, None).map(r => s"${r.lower}_${r.upper}").mkString(",")
}
