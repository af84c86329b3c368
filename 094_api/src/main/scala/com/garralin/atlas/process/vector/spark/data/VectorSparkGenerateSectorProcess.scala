/*
 * Generates a sector polygon for each feature on Spark, from its longitude, latitude and azimuth
 * fields, and writes it into the result geometry. All settings are copied to locals, and the
 * sector builder from GenerateSectorProcess is made once per partition inside flatMapFeatures. The
 * other result fields are read from the source by name, and the result is wrapped without an
 * index.
 */
package com.garralin.atlas.process.vector.spark.data

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.AtlasVectorSparkIndex
import com.garralin.atlas.process.vector.common.data.GenerateSectorProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils

import scala.reflect.ClassTag

/**
 * Spark 扇区生成: 每个要素按经纬度、方位角字段生成扇形面, 带上保留字段(未设置时为全部字段)
 */
class VectorSparkGenerateSectorProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                          dataLabel: Option[Map[String, String]])
  extends GenerateSectorProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def generateSector[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT] = {
    // Copied to locals so the Spark closure does not capture the process.
    val (lon, lat, azimuth) = (lonField, latField, azimuthField)
    val (sectorSrid, degree, distance, unit, points, alg) =
      (srid, visibileDegree, visibileDistanceValue, visibileDistanceUnit, pointNumber, algorithm)
    val rdd = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
    val result = VectorSparkProcessUtils.flatMapFeatures(rdd, resultSchema)(sft => {
      // Sector builder made once per partition with the shared angle, distance, unit, point count
      // and algorithm.
      val sector = GenerateSectorProcess.sector(sectorSrid, degree, distance, unit, points, alg)
      val geoIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
      // Result field names, used to read the source feature by name in the result's order.
      val fieldNames = (0 until sft.getAttributeCount).map(sft.getDescriptor(_).getLocalName)
      feature => {
        // Parses the field's text form, so "120.5" becomes 120.5.
        val number = (field: String) => feature.getAttribute(field).toString.toDouble
        val values = fieldNames.map(name => feature.getAttribute(name): Any).toArray
        // The geometry slot is overwritten with the sector built from the feature's own
        // coordinates and azimuth.
        values(geoIndex) = sector(number(lon), number(lat), number(azimuth))
        Iterator((values, feature.getID))
      }
    })
    // The result data set is created with a null index.
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](null, resultSchema, result)
  }
}
