/*
 * Computes an area for each feature on Spark and writes it into the configured field of the result
 * schema. calculate copies the process settings into locals, rebuilds every feature through
 * VectorSparkProcessUtils.mapFeatures, and wraps the RDD as the result data set. areaFunction
 * chooses a planar, geodesic or reprojected area per target. getProjectCode resolves the EPSG code
 * used for projected area from the parameters or from a 3-degree zone.
 */
package com.garralin.atlas.process.vector.spark.area

import com.garralin.atlas.common.error.{NotSupportException, ParamException}
import com.garralin.atlas.data.vector.common.crs.{GET_CRS_EPSG, GET_THRANSFORM}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams.CalculateTarget
import com.garralin.atlas.process.vector.common.area.{CalculateProcess, GeodesicAreaCalculator}
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.commons.lang3.StringUtils
import org.geotools.geometry.jts.JTS
import org.locationtech.jts.geom.Geometry
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 面积计算, 结果写入字段(新建时追加在末尾):
 * st_area 平面面积; geodesic_area 椭球面积; project_area 投影到计算参数给出的坐标系(EPSG编号),
 * 未给出时取 CGCS2000 3度带 的带号(25-45) 对应的坐标系后的平面面积
 */
class VectorSparkCalculateProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                     dataLabel: Option[Map[String, String]])
  extends CalculateProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  /**
   * Column names for a table, attribute names otherwise.
   */
  override def _getFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  /**
   * Result index is Spark-backed, built from the given metadata.
   */
  override protected def getAtlasIndex[RQ, RR](metadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](metadata)

  override protected def calculate[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    // Copied into locals so the Spark closure captures these values rather than the process.
    val fieldName = calculateName
    val target = calculateType
    val projectCode = getProjectCode
    val result = VectorSparkProcessUtils.mapFeatures(VectorSparkProcessUtils.getRDD(atlasVectorDataSet), schema)(sft => {
      // Looked up in the result type; -1 means the field is absent and the area is not written.
      val fieldIndex = sft.indexOf(fieldName)
      val crs = sft.getCoordinateReferenceSystem
      // Built once per partition, so a projected transform is resolved once rather than for each
      // feature.
      val area = VectorSparkCalculateProcess.areaFunction(target, crs, projectCode)
      feature => {
        // Pads with nulls up to the result's attribute count, so the appended area field has a
        // slot: 5 source attributes and 6 result attributes give a null at index 5, which is then
        // filled.
        val values = feature.getAttributes.asScala.toArray[Any].padTo(sft.getAttributeCount, null)
        if (fieldIndex >= 0) values(fieldIndex) = area(feature.getDefaultGeometry.asInstanceOf[Geometry])
        values
      }
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, result)
  }

  /**
   * Returns -1 for every target other than project area. "EPSG:4547" or " epsg:4547 " both give
   * 4547, and zone 30 gives 4513 + 5 = 4518. Non-numeric text fails with NumberFormatException.
   */
  private def getProjectCode: Int = {
    if (CalculateTarget.PROJECT_AREA != calculateType) -1
    else if (StringUtils.isNotBlank(calculateParams)) StringUtils.removeStartIgnoreCase(calculateParams.trim, "EPSG:").toInt
    else if (calculateZone >= 25 && calculateZone <= 45) VectorSparkCalculateProcess.CGCS2000_3_DEGREE_ZONE_25 + calculateZone - 25
    else throw ParamException("投影面积计算必须设置投影坐标系(EPSG编号)或3度带带号(25-45)!")
  }
}

object VectorSparkCalculateProcess extends Serializable {
  /**
   * EPSG:4513 CGCS2000 / 3-degree Gauss-Kruger zone 25; zones 25-45 follow one by one up to EPSG:4533
   */
  val CGCS2000_3_DEGREE_ZONE_25 = 4513

  /**
   * Returns a per-geometry function for the target; an unknown target throws NotSupportException
   * as soon as the function is requested.
   */
  def areaFunction(target: String, crs: CoordinateReferenceSystem, projectCode: Int): Geometry => Double = target match {
    case CalculateTarget.ST_AREA =>
      // Planar area in the units of the source CRS; a null geometry counts as 0.0.
      geometry => if (geometry == null) 0.0 else geometry.getArea
    case CalculateTarget.GEODESIC_AREA =>
      // Null handling is left to GeodesicAreaCalculator.
      geometry => GeodesicAreaCalculator.calculate(geometry, crs)
    case CalculateTarget.PROJECT_AREA =>
      // The transform to the projected CRS is created once per function, before any geometry is
      // seen.
      val transform = GET_THRANSFORM(crs, GET_CRS_EPSG(projectCode))
      geometry => if (geometry == null) 0.0 else JTS.transform(geometry, transform).getArea
    case other =>
      throw NotSupportException(s"不支持的面积计算类型:$other")
  }
}
