/*
 * Merges several vector datasets into one new vector dataset with a combined schema, index and
 * statistics. checkParams reads the field selection, geometry field and target CRS into mutable
 * fields. getResultAtlasSchema, getResultStatisticMeta and getTargetBoundary then read those
 * fields, so checkParams must run first. getResultAtlasDataSet builds the index metadata, asks the
 * concrete subclass for an index, delegates the row merge to the abstract merge, and attaches the
 * combined statistics. The geometry and CRS merging happens only when the first input's label
 * marks it as vector data.
 */
package com.garralin.atlas.process.vector.common.data

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.common.manager.DataManager.{DATA_TYPE, DataType}
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.data.AtlasProcessMergeDataParams.RichMergeDataParams
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, GET_CRS_EPSG, GET_CRS_WKT}
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.process.common.list.AbstractAtlasListProcess
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import org.opengis.referencing.crs.CoordinateReferenceSystem
import org.slf4j.LoggerFactory

import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * 矢量数据合并处理
 *
 */
object MergeDataProcess {
  val NAME = "merge"
}
abstract class MergeDataProcess[Q, R, T: ClassTag](atlasDataSets: Array[AtlasVectorDataSet[Q, R, T]], dataLabels: Array[Option[Map[String, String]]])
  extends AbstractAtlasListProcess[Q, R, T](atlasDataSets.asInstanceOf[Array[AtlasDataSet[Q, R, T]]], dataLabels)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  private val logger = LoggerFactory.getLogger(getClass)
  /**
   * Filled by checkParams; None keeps every distinct attribute from all inputs.
   */
  var selectFields:Option[Array[String]] = None
  /**
   * Filled by checkParams; None means the first schema's geometry field is used for statistics and
   * no geometry name is fixed.
   */
  var geometryField:Option[String] = None

  /**
   * Target CRS from the parameters; when set, it overrides the unified or first input CRS.
   */
  var proj: Option[CoordinateReferenceSystem] = None

  /**
   * The count is the sum of the input counts, with a missing count taken as 0. For example, counts
   * 10, none and 5 give 15. The range is set only for vector-labelled input.
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    val emptyGeometry = new org.locationtech.jts.geom.GeometryFactory().createEmpty(2)
    val atlasVectorStatistic = new AtlasVectorStatistic()
    atlasVectorStatistic.setCountStat(atlasDataSets.map(_.getCountStat.getOrElse(0L)).sum)

    if (dataLabels.head.exists(_.get(DATA_TYPE).exists(_ == DataType.VECTOR))){
      val geoField = if(geometryField.isEmpty) {
        atlasDataSets.head.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getGeomField
      } else geometryField.get

      //合并后的范围
      val geometry = getTargetBoundary(
        atlasDataSets.map(_.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCoordinateReferenceSystem).toSeq,
        atlasDataSets.map(_.getRangeStat.getOrElse(emptyGeometry).getEnvelopeInternal).toSeq
      )
      logger.info(s"合并后数据集范围为:${geometry.toText}")
      atlasVectorStatistic.setRangeStat(geoField, geometry)
    }
    atlasVectorStatistic.getStatisticMetadata

  }

  /**
   * The result is a union multipolygon of realEnvelopes, not of the merged envelope variable.
   */
  def getTargetBoundary(crsSeq: Seq[CoordinateReferenceSystem], envelopes: Seq[Envelope]): Geometry = {
    //坐标系可以通用化
    val unifiedCRSOpt = CrsUtils.getUnifiedCRS(crsSeq)
    var crs : CoordinateReferenceSystem = null
    var envelope: Envelope = null
    val realEnvelopes = ArrayBuffer[Envelope]()
    if (unifiedCRSOpt.isDefined){
      //统一后投影坐标系
      if(proj.isDefined){
        //如果指定了投影坐标系，以指定的计算范围
        crs = proj.get
        // An explicit proj takes priority, so envelopes are reprojected even when the inputs share
        // a unifiable CRS.
        envelope = SimpleFeatureTypeUtils.getUnionEnvelope(realEnvelopes,envelopes.zip(crsSeq).toArray,crs,true)
      }else{
        crs = unifiedCRSOpt.get
        envelope = new Envelope()
        // The inputs already share a CRS, so each envelope is kept as is.
        for(i <- envelopes.indices){
          envelope.expandToInclude(envelopes(i))
          realEnvelopes.append(envelopes(i))
        }
      }
    }else{
      //坐标系不可统一
      val crs1 = if(proj.isDefined) proj.get else crsSeq.head
      // If the CRSs cannot be unified, the first input's CRS is the target unless proj is given.
      envelope = SimpleFeatureTypeUtils.getUnionEnvelope(realEnvelopes,envelopes.zip(crsSeq).toArray,crs1,false)
    }
    // Whatever realEnvelopes holds after the branch above becomes the boundary geometry.
    JTSUtils.toUnionMultiPolygon(realEnvelopes)
  }

  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    //合并后 不数据不裁剪
    AtlasVectorIndexMetadata(isSplit = false, Map[String, (Int, Array[String])]())
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //指定进行字段选择
    selectFields = params.getSelectFields
    //几何字段 针对多个几何字段 选择一个
    geometryField = params.getUnityGeometryField
    //参数设置的坐标系
    proj = params.getUnityProj.map(wktProj=>{
      // A purely numeric value is read as an EPSG code, so "4326" gives EPSG 4326. Any other value
      // is parsed as WKT.
      if(org.apache.commons.lang3.StringUtils.isNumeric(wktProj))
        GET_CRS_EPSG(wktProj.toInt)
      else
        GET_CRS_WKT(wktProj)
    })
  }

  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // Only the first dataset decides the schema kind. A table input gets a bare schema that
    // carries only the result name.
    atlasDataSets.head match {
      case _: TableDS =>
        new AtlasVectorSchema(resultName)
      case _: AtlasVectorDataSet[Q, R, T] =>
        val atlasVectorSchemas = atlasDataSets.map(_.getAtlasSchema.asInstanceOf[AtlasVectorSchema])
        getMergeAvs(atlasVectorSchemas, resultName)
    }
  }

  /**
   * Builds the merged schema from the de-duplicated attribute descriptors of all inputs.
   */
  protected def getMergeAvs(atlasVectorSchemas: Seq[AtlasVectorSchema], resultName: AtlasDataName) ={
    var attributeMerges = AtlasVectorSchemaUtils.distinctAttrDescriptor(atlasVectorSchemas)
    var fieldNames = attributeMerges.map(_.getLocalName)

    val geomFields:Array[String] = if(geometryField.isEmpty) {
      //todo:几何字段是否同名
      new Array[String](1)
    }else {
      Array(geometryField.get)
    }

    //指定保留字段
    if(selectFields.isDefined){
      // 几何字段不在属性列表中, 从选择字段里去掉
      val unCheckFields = selectFields.get.diff(atlasVectorSchemas.flatMap(avs => Option(avs.getGeometryDescriptor).map(_.getLocalName)))
      attributeMerges = SimpleFeatureTypeUtils.selectFields(unCheckFields, attributeMerges)
      //最终字段结果
      fieldNames = unCheckFields
    }

    //几何信息---只有在是矢量数据集情况下，才进行几何字段合并
    val avs = dataLabels.head match {
      case Some(label) if label.get(DATA_TYPE).exists(_.equals(DataType.VECTOR)) =>
        var crsOpt = proj
        val aCrs = atlasVectorSchemas.map(oAvs=>oAvs.getCoordinateReferenceSystem)

        //可统一
        val unifiedCRSOpt = CrsUtils.getUnifiedCRS(aCrs)
        // When neither proj nor a unified CRS exists, the first schema's CRS becomes the
        // reference. If the inputs can be unified, crsOpt stays None.
        if(crsOpt.isEmpty && unifiedCRSOpt.isEmpty){
          //默认第一个作为主要坐标参考
          crsOpt = Some(aCrs.head)
        }

        //矢量融合,需要考虑坐标系问题
        val (geometryDescriptors, _) = SimpleFeatureTypeUtils.distinctGeoDescriptorByCrs(
          if(geometryField.isEmpty)null else geometryField.get,
          atlasVectorSchemas, crsOpt, geomFields, None)

        val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("", resultName.localName),
          geometryDescriptors  ++ attributeMerges, geomFields.head)
        val avs = AtlasVectorSchema(resultName)
        avs.setSimpleFeatureType(sft)
        avs
      case _ =>
        // Non-vector input gets an attribute-only feature type with no default geometry.
        val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("", resultName.localName), attributeMerges, null)
        val avs = AtlasVectorSchema(resultName)
        avs.setSimpleFeatureType(sft)
        avs
    }
    avs
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    //创建AtlasVectorDataSet
    val resultIndexMetadata = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = getResultIndex[RQ, RR](resultIndexMetadata)
    //合并
    val atlasDataSet = merge[RQ, RR, RT](resultVectorSchema, resultIndex)
    // The returned dataset must also be an AtlasVectorStatistic for this cast to succeed.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  protected def merge[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * The merge always writes a new dataset and never modifies an input.
   */
  override def isCreateNewDataSet: Boolean = true

  override def generalLabels: Option[Map[String, String]] = Some(Map[String, String](DATA_TYPE -> DataType.VECTOR))

}
