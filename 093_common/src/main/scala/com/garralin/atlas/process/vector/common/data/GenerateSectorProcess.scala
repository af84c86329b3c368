/*
 * Defines an abstract unitary process that turns each input feature's longitude, latitude and
 * azimuth fields into a sector polygon, and a companion that builds the sector geometry function.
 * checkParams copies the parameters into mutable fields and validates field names.
 * getResultAtlasSchema reads saveFieldsOpt and srid from those fields, so it relies on checkParams
 * having run first. The result schema puts a new geometry descriptor ahead of the kept attributes,
 * and subclasses build the dataset in generateSector. GenerateSectorProcess.sector precomputes
 * step, distances and a calculator once, then returns a closure mapping (lon, lat, azimuth) to a
 * polygon.
 */
package com.garralin.atlas.process.vector.common.data

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.utils.{StringUtils, UnitsUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.data.AtlasProcessGenerateSectorParams.RichGeneralSectorParams
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.dataset.common.manager.DataManager
import org.geotools.referencing.GeodeticCalculator
import org.locationtech.jts.geom.{Coordinate, Geometry, GeometryFactory}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import java.util
import scala.collection.JavaConverters._
import scala.reflect._

abstract class GenerateSectorProcess[Q, R, T:ClassTag] (atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                               dataLabel: Option[Map[String, String]]) extends
  AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
  with AtlasVectorStatisticProcess with AtlasVectorProcess {


  /**
   * 获取过程数据集元数据的统计信息
   *
   * @param params 控制参数
   * @param sft    数据集元数据信息
   * @return 空的统计元数据
   */
  override def getResultStatisticMeta(params: Map[String, String],
                                      sft: SimpleFeatureType): util.Map[String, Filter] = {
    // The input statistics do not describe the generated sectors, so none are carried over.
    new util.HashMap[String, Filter]()
  }

  /**
   * 结果数据集对应的索引,此处不指定索引
   *
   * @return null
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    null
  }

  //经度字段
  protected var lonField: String = _
  //纬度字段
  protected var latField: String = _
  //方位角字段
  protected var azimuthField: String = _
  //保留字段
  protected var saveFieldsOpt: Option[Array[String]] = None
  //空间参考
  protected var srid: Int = -1
  //可见角度
  protected var visibileDegree: Double = _
  //可见距离
  protected var visibileDistanceValue: Double = _
  //可见距离单位
  protected var visibileDistanceUnit: Int = -1
  //扇形可视域后几个点
  protected var pointNumber: Int = -1
  //扇形可视域生成算法
  protected var algorithm: Int = -1

  /**
   * Fields stay at their defaults until this runs. Each named field is checked against the input
   * schema's attribute names, and NotFoundException is thrown with the missing name and the full
   * list of available names.
   */
  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    lonField = params.getLonField
    latField = params.getLatField
    azimuthField = params.getAzimuthField
    saveFieldsOpt = params.getSaveFields
    srid = params.getSrid
    visibileDegree = params.getVisibileDegree
    pointNumber = params.getPointNumber
    algorithm = params.getAlgorithm

    // 检查设置的字段是否存在
    val attributeDescriptors = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors
    val adNames = attributeDescriptors.asScala.map(_.getLocalName)
    if (!adNames.contains(lonField)) {
      throw NotFoundException(s"设置的经度字段:${lonField},不包含在图层字段中:${adNames.mkString(",")}")
    }
    if (!adNames.contains(latField)) {
      throw NotFoundException(s"设置的维度字段:${latField},不包含在图层字段中:${adNames.mkString(",")}")
    }
    if (!adNames.contains(azimuthField)) {
      throw NotFoundException(s"设置的方位角字段:${azimuthField},不包含在图层字段中:${adNames.mkString(",")}")
    }
    // Without save fields the check passes. With them, any single missing name fails, and the
    // message reports the whole requested list rather than just the missing name.
    if(saveFieldsOpt.nonEmpty && saveFieldsOpt.get.exists(saveField=>{!adNames.contains(saveField)})){
      throw NotFoundException(s"设置的保留字段:${saveFieldsOpt.get.mkString(",")}, 不完全包含在图层字段中:${adNames.mkString(",")}")
    }

    // The first element of the tuple is kept as the distance value. The second is the unit code,
    // which sector later compares against UnitsUtils.Units.M.
    val distanceInfo = UnitsUtils.getDistance(params.getVisibileDistance)
    visibileDistanceValue = distanceInfo._1
    visibileDistanceUnit = distanceInfo._2
  }

  /**
   * Builds the output feature type in the CRS for srid, with the geometry descriptor first,
   * followed by either the selected attributes or all input attributes.
   */
  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    val avs = new AtlasVectorSchema(resultName)
    val ads = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.toSeq
    if (saveFieldsOpt.isDefined) { //如果只选择部分字段生成面要素 根据字段筛选要素图层属性
      // Narrows the input descriptors to the names in saveFieldsOpt.
      val adArray = SimpleFeatureTypeUtils.selectFields(saveFieldsOpt.get, ads).toArray
      // The geometry field name comes from StringUtils.getUniqueStringFromSeq, given SHP_FIELD and
      // only the kept attribute names.
      val realShapeName: String = StringUtils.getUniqueStringFromSeq(
        SimpleFeatureTypeUtils.SHP_FIELD, adArray.map(descriptor => {
          descriptor.getLocalName
        }))
      val geometryField = SimpleFeatureTypeUtils.createGeometryDescriptor(
        realShapeName,
        new util.HashMap[AnyRef, AnyRef](),
        crs.GET_CRS_EPSG(srid))
      val nAds = Array(geometryField) ++ adArray
      val nSft = SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, nAds, realShapeName)
      avs.setSimpleFeatureType(nSft)
      avs.setOriginDataName(atlasVectorDataSet.getDataName)
    } else{ //默认选择全部字段生成面
      // This is the same construction as the branch above, but it considers every input attribute
      // name when choosing the geometry field name.
      val realShapeName: String = StringUtils.getUniqueStringFromSeq(
        SimpleFeatureTypeUtils.SHP_FIELD, ads.map(descriptor => {
          descriptor.getLocalName
        }))
      val geometryField = SimpleFeatureTypeUtils.createGeometryDescriptor(
        realShapeName,
        new util.HashMap[AnyRef, AnyRef](),
        crs.GET_CRS_EPSG(srid))
      val nAds = Array(geometryField) ++ ads
      val nSft = SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, nAds, realShapeName)
      avs.setSimpleFeatureType(nSft)
      avs.setOriginDataName(atlasVectorDataSet.getDataName)
    }
    avs
  }

  /**
   * 每个输入要素按经纬度、方位角生成一个扇形面; 结果不建索引(getAtlasVectorIndexMetadata 为 null),
   * 输入的范围统计不适用于扇形面, 因此不带统计信息
   */
  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] =
    // Casting to AtlasVectorSchema assumes the schema came from getResultAtlasSchema; any other
    // schema type throws ClassCastException.
    generateSector[RQ, RR, RT](resultSchema.asInstanceOf[AtlasVectorSchema])

  /**
   * Implemented by subclasses, which receive the vector schema built above together with the
   * fields set by checkParams.
   */
  protected def generateSector[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))

  override def isCreateNewDataSet: Boolean = true
}

object GenerateSectorProcess extends Serializable {
  val NAME: String = "generate-sector"

  /**
   * 扇形: 顶点为(经度, 纬度), 以方位角(正北起顺时针, 度)为中线, 张角 degree, 半径 distance;
   * 弧上取 pointNumber 个点(至少2个), 张角不小于360度时为整圆.
   * algorithm 为平面算法时在坐标系单位下计算(米与度按粗略比例换算), 椭球算法时按大地正算求弧上各点.
   */
  def sector(srid: Int, degree: Double, distance: Double, distanceUnit: Int,
             pointNumber: Int, algorithm: Int): (Double, Double, Double) => Geometry = {
    // Everything up to the returned closure is computed once per call to sector, so repeated calls
    // of the closure reuse it.
    val sectorCrs = crs.GET_CRS_EPSG(srid)
    val factory = new GeometryFactory()
    // At least two arc points are used. A pointNumber of 1 or -1 therefore yields a two-point arc.
    val arcPoints = Math.max(pointNumber, 2)
    val fullCircle = degree >= 360
    // For a 90 degree sector with 5 points, the step is 22.5 and the angles run from azimuth-45 to
    // azimuth+45. For a full circle with 4 points, the step is 90 and the last point does not
    // repeat the first.
    val step = if (fullCircle) 360.0 / arcPoints else degree / (arcPoints - 1)
    // This value is used only by the ellipsoid algorithm. Any unit other than M is treated as
    // degrees and scaled by CrsUtils.DEGREE_METER.
    val meters = if (distanceUnit == UnitsUtils.Units.M) distance else distance * CrsUtils.DEGREE_METER
    // This radius, in CRS units, is used only by the planar algorithm.
    val planeDistance = if (distanceUnit == UnitsUtils.Units.M) CrsUtils.getCRSRoughDistancebyMeter(distance, sectorCrs)
    else CrsUtils.getCRSRoughDistanceByDegree(distance, sectorCrs)
    // A single calculator is shared by every closure call; its start point and direction are reset
    // for each arc point.
    val calculator = new GeodeticCalculator(sectorCrs)
    (lon, lat, azimuth) => {
      // A partial sector is centred on the azimuth, while a full circle starts at the azimuth
      // itself.
      val start = if (fullCircle) azimuth else azimuth - degree / 2
      val arc = (0 until arcPoints).map(i => {
        val angle = start + step * i
        if (algorithm == AtlasProcessGenerateSectorParams.Default.ELLIPSOID_ALG) {
          calculator.setStartingGeographicPoint(lon, lat)
          // 方位角换到 (-180, 180]
          val direction = ((angle % 360) + 540) % 360 - 180
          calculator.setDirection(direction, meters)
          val point = calculator.getDestinationGeographicPoint
          new Coordinate(point.getX, point.getY)
        } else {
          val radian = Math.toRadians(angle)
          // Sine is applied to x and cosine to y, so 0 points north and angles grow clockwise. An
          // azimuth of 90 shifts only x, by planeDistance.
          new Coordinate(lon + planeDistance * Math.sin(radian), lat + planeDistance * Math.cos(radian))
        }
      })
      // A sector ring is apex, arc, apex, so 5 arc points give 7 coordinates. A circle closes by
      // repeating the first arc point, as createPolygon requires a closed ring.
      val ring = if (fullCircle) arc :+ arc.head else (new Coordinate(lon, lat) +: arc) :+ new Coordinate(lon, lat)
      factory.createPolygon(ring.toArray)
    }
  }
}
