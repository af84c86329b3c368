/*
 * Cuts each vector feature along a grid on Spark. gridSplit asks the GridTree for the pieces of
 * every geometry and emits one row per piece. Each row carries the source attributes, the cell
 * code when a code field is set, and recompute fields rescaled by area share. getBoundary supplies
 * the envelope of all features.
 */
package com.garralin.atlas.process.vector.spark.partition

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.utils.SimpleFeatureRDDUtils
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.GridTree
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 网格切分: 要素按网格切成每格一块, 编码字段写入网格编码 "列_行",
 * 重算字段按切块面积占原图形面积的比例分摊
 */
class VectorSparkGridSplitProcess[Q, R, T](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                           dataLabel: Option[Map[String, String]])(implicit classTag: ClassTag[T])
  extends VectorDataSetGridSplitProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def getBoundary(params: Map[String, String]): Envelope =
    // This is the envelope of every feature in the input RDD, and params are ignored.
    SimpleFeatureRDDUtils.getEnvelope(VectorSparkProcessUtils.getRDD(atlasVectorDataSet))

  override def gridSplit[RQ, RR, RT](gridTree: GridTree,
                                     scale: Double,
                                     dataSet: AtlasDataSet[Q, R, T],
                                     resultSchema: AtlasVectorSchema,
                                     vectorIndexMetadata: AtlasVectorIndexMetadata)(implicit rtTag: ClassTag[RT]): AtlasDataSet[RQ, RR, RT] = {
    val codeField = codeFieldOpt
    val reComputeFields = reComputeFieldOpt.getOrElse(Array[String]())
    val result = VectorSparkProcessUtils.flatMapFeatures(VectorSparkProcessUtils.getRDD(dataSet), resultSchema)(sft => {
      // This is -1 when no code field is configured or the result type lacks it, and the code is
      // then not written.
      val codeIndex = codeField.map(sft.indexOf).getOrElse(-1)
      val geomIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
      // indexOf gives -1 for names missing from the result type, so such recompute fields are
      // dropped silently.
      val reComputeIndexes = reComputeFields.map(sft.indexOf).filter(_ >= 0)
      // This is a fixed JTS precision model with the given scale, so a scale of 1000 keeps three
      // decimal places.
      val precisionModel = new PrecisionModel(scale)
      feature => {
        val geometry = feature.getDefaultGeometry.asInstanceOf[Geometry]
        val attributes = feature.getAttributes.asScala.toArray[Any]
        gridTree.splitRangeSafe(geometry, precisionModel).iterator.map(gridGeometry => {
          // padTo returns a fresh array for each piece, so the writes below never leak between
          // pieces. Result fields beyond the source attributes start as null.
          val values = attributes.padTo(sft.getAttributeCount, null)
          values(geomIndex) = gridGeometry.geometry
          reComputeIndexes.foreach(i => if (values(i) != null && geometry.getArea > 0)
            values(i) = values(i).toString.toDouble * gridGeometry.geometry.getArea / geometry.getArea)
          // Column 3, row 7 gives code "3_7" and feature id "<source id>_3_7", so the pieces of
          // one feature get distinct ids.
          val code = s"${gridGeometry.gridCode.col}_${gridGeometry.gridCode.row}"
          if (codeIndex >= 0) values(codeIndex) = code
          (values, s"${feature.getID}_$code")
        })
      }
    })
    // The pieces are wrapped under a new Spark index built from the given metadata.
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](vectorIndexMetadata), resultSchema, result)
  }
}
