/*
 * Writes features into a gw-vector table through a pooled BufferedMutator. Each incoming feature
 * is remapped from the create schema to the stored type. Its row key comes from the layer's index
 * key space, and its value is the Kryo encoding. Writes are flushed every commitLimit rows and
 * once more at the end. Bounds, dimension, geometry class and count are gathered as result
 * metadata.
 */
package com.garralin.atlas.data.vector.gwvector.dao

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasResultMetadata}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.nosql.hbase.HbaseStorageInfo
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo
import com.garralin.atlas.data.vector.serialization.kryo.KryoFeatureSerializer
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.hadoop.hbase.client.Put
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

/**
 * gw-vector的hbase写入: 行键由图层的索引键空间生成, 值为kryo序列化的要素
 */
class GwVectorDMHbaseWDao(var storageDataName: AtlasDataName,
                          var storageSchema: AtlasSchema,
                          var createSchema: AtlasSchema,
                          val storageParams: Map[String, String])
  extends AtlasDataModelWDao with HbaseStorageInfo with LazyLogging {

  /**
   * Append and create behave the same. Both go through write, since the table already exists.
   */
  override def writeAppend[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = write(data, params)

  override def writeCreate[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = write(data, params)

  def write[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    // Keys and encoding follow storageSchema's type. transform maps createSchema's attributes onto
    // that type, matching what the reader decodes.
    val sft = storageSchema.asInstanceOf[AtlasVectorSchema].getSimpleFeatureType
    val keySpace = GwVectorHbaseStorageInfo.getIndexKeySpace(sft)
    val serializer = KryoFeatureSerializer(sft)
    val transform = Transform.getTransform(createSchema.asInstanceOf[AtlasVectorSchema], sft)
    val sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(sft)
    // Falls back to the default when STORAGE_COMMIT_LIMIT is absent. A non-numeric value throws.
    val commitLimit = params.get(AtlasDataModelWDao.STORAGE_COMMIT_LIMIT).map(_.toInt).getOrElse(AtlasDataModelWDao.DEFAULT_COMMIT_LIMIT)
    val metadata = AtlasVectorResultMetadata.getInitMetadata

    val (datasourceId, mutator) = _getWriteInstanceFromPool(params, storageDataName)
    try {
      var count = 0L
      data.foreach { d =>
        val source = d.asInstanceOf[SimpleFeature]
        // Keeps the source feature id. The row key still depends on the key space, not only on
        // this id.
        val sf = SimpleFeatureBuilderUtils.createSimpleFeature(sfb, transform.eval(source.getAttributes.asScala), source.getID)
        _writeCacheData(mutator, new Put(keySpace.getIndexKey(sf))
          .addColumn(HbaseStorageInfo.DEFAULT_COLUMN_FAMILY, HbaseStorageInfo.DEFAULT_COLUMN_NAME, serializer.serialize(sf)))
        // Features without geometry still get written but do not update envelope, dimension or
        // geometry class.
        Option(sf.getDefaultGeometry).map(_.asInstanceOf[Geometry]).foreach { g =>
          metadata.envelope.expandToInclude(g.getEnvelopeInternal)
          metadata.dimension = Math.max(metadata.dimension, g.getDimension)
          metadata.geoByte = AtlasVectorResultMetadata.mergeGeometryClass(metadata.geoByte, AtlasVectorResultMetadata.getGeoType(g))
        }
        count += 1
        // Example: 2500 rows with a limit of 1000 flush at 1000 and 2000, and the final flush
        // sends the last 500.
        if (count % commitLimit == 0) _flushCacheData(mutator)
      }
      _flushCacheData(mutator)
      // The count is set only after the final flush succeeds. On failure, the exception propagates
      // instead.
      metadata.count = count
      logger.info(s"写入gw-vector表${storageDataName}要素数:$count")
      metadata
    } finally {
      // The mutator goes back to the pool even when writing throws.
      _closeWriterInstance(datasourceId, mutator)
    }
  }

  /**
   * 行键即索引, 写入时已生成
   */
  override def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit = {
  }

  /**
   * The input is never split. The caller's params form a single partition.
   */
  override def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T], partitionParam: Map[String, String]): Seq[Map[String, String]] =
    Seq(partitionParam)

  override def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T], atlasResultMetadata: AtlasResultMetadata): Unit = {
  }
}
