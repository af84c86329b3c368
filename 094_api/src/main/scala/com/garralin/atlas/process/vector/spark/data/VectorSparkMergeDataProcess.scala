/*
 * Merges several vector or table data sets into one Spark-backed data set. The base
 * MergeDataProcess supplies the result schema and index metadata, and getResultIndex turns that
 * metadata into a Spark index. merge then builds the rows, choosing its path from the first input
 * alone. If that input is a TableDS, all inputs are combined as DataFrames. Otherwise every
 * input's features are remapped onto the result feature type and their RDDs are unioned.
 */
package com.garralin.atlas.process.vector.spark.data

import com.garralin.atlas.data.vector.common.crs.{CrsUtils, GET_THRANSFORM}
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.data.MergeDataProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.geotools.geometry.jts.JTS
import org.locationtech.jts.geom.Geometry
import org.opengis.referencing.operation.MathTransform

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 合并图层: 表格按列名合并(缺少的列补空);
 * 矢量按结果结构的字段名取值, 图形投影到结果坐标系后作为结果的默认图形
 */
class VectorSparkMergeDataProcess[Q, R, T: ClassTag](atlasDataSets: Array[AtlasVectorDataSet[Q, R, T]],
                                                     dataLabels: Array[Option[Map[String, String]]])
  extends MergeDataProcess[Q, R, T](atlasDataSets, dataLabels) {

  override protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](resultIndexMetadata)

  override protected def merge[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    // The inputs must not be empty, because head throws on an empty array.
    atlasDataSets.head match {
      case _: TableDS =>
        // unionByName with allowMissingColumns aligns columns by name. For example, inputs (a, b)
        // and (b, c) give (a, b, c), with c null in rows from the first input and a null in rows
        // from the second.
        val merged = atlasDataSets.map(VectorSparkProcessUtils.getDataFrame(_))
          .reduce((a, b) => a.unionByName(b, allowMissingColumns = true))
        VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](value, schema.getDataName, merged)
      case _ =>
        val resultCrs = schema.getCoordinateReferenceSystem
        val parts = atlasDataSets.map(dataSet => {
          val sourceCrs = dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCoordinateReferenceSystem
          // Reprojection happens only when both CRSs are known and CrsUtils reports them as
          // different. A null CRS on either side leaves the geometries untouched.
          val reproject = sourceCrs != null && resultCrs != null && !CrsUtils.compareCrs(sourceCrs, resultCrs)
          VectorSparkProcessUtils.mapFeatures(VectorSparkProcessUtils.getRDD(dataSet), schema)(sft => {
            // This is computed once per feature type that mapFeatures supplies, not once per
            // feature, because the returned closure reuses names and geomIndex.
            val names = sft.getAttributeDescriptors.asScala.map(_.getLocalName).toArray
            // The value -1 marks a result type with no geometry descriptor, and it skips the
            // geometry step below.
            val geomIndex = if (sft.getGeometryDescriptor == null) -1 else sft.indexOf(sft.getGeometryDescriptor.getLocalName)
            // The transform is built from the first feature's CRS and then reused for the rest, so
            // all features of one input are expected to share a CRS.
            var transform: MathTransform = null
            feature => {
              if (reproject && transform == null)
                transform = GET_THRANSFORM(feature.getFeatureType.getCoordinateReferenceSystem, sft.getCoordinateReferenceSystem)
              // A result field that a source feature lacks becomes null. For example, a result
              // field area that is absent from this input is filled with null.
              val values = names.map(name =>
                if (feature.getFeatureType.getDescriptor(name) == null) null else feature.getAttribute(name): Any)
              if (geomIndex >= 0) {
                val geometry = feature.getDefaultGeometry.asInstanceOf[Geometry]
                // This overwrites whatever the same-named lookup put in the geometry slot with the
                // source's default geometry, reprojected when a transform exists. The geometry is
                // therefore taken by role, not by field name.
                values(geomIndex) = if (transform == null || geometry == null) geometry else JTS.transform(geometry, transform)
              }
              values
            }
          })
        })
        // RDD union concatenates the partitions of all inputs without a shuffle.
        VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, parts.reduce(_ union _))
    }
  }
}
