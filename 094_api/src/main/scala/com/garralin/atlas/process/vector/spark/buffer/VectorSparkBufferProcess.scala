/*
 * Buffers the geometry of each feature on Spark and keeps all other attribute values as they are.
 * The distance, end type and side type come from BufferProcess; the precision model comes from the
 * result CRS. The features are rebuilt into the result schema through
 * VectorSparkProcessUtils.mapFeatures and wrapped with the given index.
 */
package com.garralin.atlas.process.vector.spark.buffer

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.buffer.BufferProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.locationtech.jts.geom.Geometry

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 缓冲区: 每个要素的图形按换算后的缓冲距离、侧和端点类型生成缓冲面, 属性不变
 */
class VectorSparkBufferProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                  dataLabel: Option[Map[String, String]])
  extends BufferProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def buffer[RQ, RR, RT: ClassTag](atlasVectorIndex: AtlasVectorIndex[RQ, RR],
                                                      atlasVectorSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT] = {
    // Settings copied to locals so the closure does not capture the process.
    val distance = buffer_size
    val endType = end_type
    val sideType = side_type
    // Precision model is chosen by the result schema's CRS, and every buffer is built with it.
    val pm = CrsUtils.getResultPrecisionModel(RichSimpleFeatureType(atlasVectorSchema).getCRS)
    val result = VectorSparkProcessUtils.mapFeatures(VectorSparkProcessUtils.getRDD(atlasVectorDataSet), atlasVectorSchema)(sft => {
      // Geometry position in the result type; it is used to index the source attribute array, so
      // both must share the same attribute order.
      val geoIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
      feature => {
        // Not padded, so the result type must have no more attributes than the source.
        val values = feature.getAttributes.asScala.toArray[Any]
        val geometry = feature.getDefaultGeometry.asInstanceOf[Geometry]
        // A null geometry stays null instead of being buffered.
        if (geometry != null) values(geoIndex) = AtlasOverlayOp.buffer(geometry, distance, endType, sideType, pm)
        values
      }
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](atlasVectorIndex, atlasVectorSchema, result)
  }

  /**
   * Result index is always Spark-backed.
   */
  override protected def getResultAtlasDataIndex[RQ, RR](params: Map[String, String],
                                                         indexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](indexMetadata)
}
