/*
 * Removes overlaps between features inside each Spark partition. Each partition is read into
 * memory and its total envelope is computed. LayerDistinct then reports each kept piece to a
 * visitor, which copies the source feature's attributes, swaps in the piece's geometry and builds
 * a new feature. Partitioning is kept, and the result uses a new Spark index from the supplied
 * metadata.
 */
package com.garralin.atlas.process.vector.spark.overlay.distinct

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.distinct.LayerDistinct
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.distinct.DistinctProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * Spark 图斑去重: 数据已按分区切分, 每个分区内按要素顺序, 每个要素只取前面要素未占的部分
 */
class VectorSparkDistinctProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                    dataLabel: Option[Map[String, String]])
  extends DistinctProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def distinctProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                               value: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    // The schema is sent to tasks as an encoded string and decoded once per partition, and the
    // precision model is computed once on the driver.
    val schemaString = AtlasVectorSchemas.encode(schema)
    val precisionModel = CrsUtils.getResultPrecisionModel(RichSimpleFeatureType(schema).getCRS)
    val result = VectorSparkProcessUtils.getRDD(atlasVectorDataSet).mapPartitions(iterator => {
      // The whole partition is loaded into memory, because the combined envelope must be known
      // before the algorithm runs.
      val features = iterator.toArray
      val envelope = new Envelope()
      // Every feature needs a default geometry, since a null one throws here. The envelope starts
      // empty and grows to cover all of them.
      features.foreach(f => envelope.expandToInclude(f.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal))
      val sft = AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType
      // This is the position whose value each piece's geometry replaces. The result type must have
      // a geometry, and its attribute order must match the input features.
      val geomIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
      val builder = new SimpleFeatureBuilder(sft)
      val pieces = new ArrayBuffer[SimpleFeature]()
      // Empty partitions skip the algorithm and produce no features, because their envelope never
      // grows.
      if (features.nonEmpty) {
        LayerDistinct.distinct(features.iterator, envelope, precisionModel, new OverlayFeatureVisitor {
          override def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit = {
            val values = leftFeature.getAttributes.asScala.toArray[AnyRef]
            values(geomIndex) = resultGeometry
            builder.addAll(values: _*)
            // The suffix counts pieces across the whole partition, not per feature, so feature f1
            // giving two pieces and then f2 one piece produces f1_0, f1_1 and f2_2, which are
            // unique within the partition.
            pieces.append(builder.buildFeature(s"${leftFeature.getID}_${pieces.length}"))
          }
        })
      }
      pieces.iterator
    }, preservesPartitioning = true)
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](value), schema, result)
  }
}
