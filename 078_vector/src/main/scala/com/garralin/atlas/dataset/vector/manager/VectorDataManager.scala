package com.garralin.atlas.dataset.vector.manager

import com.garralin.atlas.dataset.common.manager.FieldInfo
import com.garralin.atlas.data.vector.common.crs.{RichCRS, FIND_SRID}
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature
import org.opengis.referencing.crs.CoordinateReferenceSystem
import scala.collection.JavaConverters.asScalaBufferConverter
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureSpec._

/**
  * 矢量数据的部分状态读取
  */
object VectorDataManager {

  /**
   * 元数据描述选项
   */
  object DataDesc {
    //外包矩形
    val BOUNDARY = "atlas.data.boundary"
    //坐标系
    val CRS = "atlas.data.crs"
    //字段信息
    val FIELDS = "atlas.data.fields"
    //默认几何字段信息
    val DEFAULT_GEOMETRY = "atlas.data.default.geometry.field"
    //用户标识字段
    val OID_FIELDS = "atlas.data.oid.fields"

    /**
     * 判断是否为元数据描述选项
     * @param key 选项名
     * @return
     */
    def contains(key: String): Boolean = Array(BOUNDARY, CRS, FIELDS, DEFAULT_GEOMETRY, OID_FIELDS).contains(key)
  }

  /**
    * 读取Crs字符串描述
    *
    * @param vectorDataSet 目标数据集
    */
  def getVectorCrsString(vectorDataSet: AtlasVectorDataSet[Envelope, String, SimpleFeature]): String = {
    // The cast throws if the dataset's schema is not an AtlasVectorSchema.
    val crs = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getGeometryDescriptor.getCoordinateReferenceSystem
    getCrsString(crs)
  }

  /**
    * 获取矢量字段信息
    *
    * @param vectorDataSet 目标矢量数据集
    * @return
    */
  def getDataFields(vectorDataSet: AtlasVectorDataSet[Envelope, String, SimpleFeature]): Array[FieldInfo] = {
    val avs = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    getFieldInfo(avs)
  }

  /**
    * 默认几何字段
    *
    * @param vectorDataSet 目标数据集
    */
  def getDefaultVectorGeomField(vectorDataSet: AtlasVectorDataSet[Envelope, String, SimpleFeature]): String = {
    val avs = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    avs.getGeomField
  }

  /**
    * 从目标avs中读取字段信息
    *
    * @param avs avs
    * @return
    */
  def getFieldInfo(avs: AtlasVectorSchema): Array[FieldInfo] = {
    val javaList = avs.getAttributeDescriptors
    javaList.asScala.map(ad => {
      val fieldType = typeEncode(ad.getType.getBinding)
      new FieldInfo(ad.getLocalName, fieldType)
    }).toArray
  }

  /**
    * srid或wkt描述字符串
    *
    * @param crs coordinate reference system
    */
  def getCrsString(crs: CoordinateReferenceSystem): String = {
    // FIND_SRID returns -1 when it finds no SRID. The CRS is then given as single-line WKT,
    // otherwise as the SRID number in decimal.
    val srid = FIND_SRID(crs)
    if (srid == -1) {
      crs.toLineWKT
    } else srid.toString
  }

}
