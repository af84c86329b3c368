/*
 * Reads descriptive metadata of vector and table datasets as strings, keyed by the five DataDesc
 * names. The object holds helpers that read the CRS, fields and geometry field from a dataset's
 * AtlasVectorSchema. The trait uses these helpers in getSpecifyDataInfo for vector datasets. Other
 * datasets go to four abstract table lookups, found by the tag under which each dataset is
 * registered. getAllDataInfo asks getSpecifyDataInfo for each key in turn.
 */
package com.garralin.atlas.dataset.vector.manager

import com.garralin.atlas.dataset.common.manager.FieldInfo
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import scala.collection.JavaConverters.mapAsScalaConcurrentMapConverter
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
  def getVectorCrsString(vectorDataSet: AtlasVectorDataSet[_, _, _]): String = {
    // The cast throws if the dataset's schema is not an AtlasVectorSchema. A schema without a
    // geometry descriptor (a layer of fields only) has no CRS and gives null.
    val gd = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getGeometryDescriptor
    if (gd == null) null else getCrsString(gd.getCoordinateReferenceSystem)
  }

  /**
    * 获取矢量字段信息
    *
    * @param vectorDataSet 目标矢量数据集
    * @return
    */
  def getDataFields(vectorDataSet: AtlasVectorDataSet[_, _, _]): Array[FieldInfo] = {
    // Throws ClassCastException when the schema is not an AtlasVectorSchema, like the other
    // helpers here.
    val avs = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    getFieldInfo(avs)
  }

  /**
    * 默认几何字段
    *
    * @param vectorDataSet 目标数据集
    */
  def getDefaultVectorGeomField(vectorDataSet: AtlasVectorDataSet[_, _, _]): String = {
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
    // Fields come back in descriptor order, each with its local name and the spec type name of its
    // Java binding class.
    val javaList = avs.getAttributeDescriptors
    javaList.asScala.map(ad => {
      val fieldType = typeName(ad.getType.getBinding)
      new FieldInfo(ad.getLocalName, fieldType)
    }).toArray
  }

  /**
    * srid或wkt描述字符串
    *
    * @param crs coordinate reference system
    */
  def getCrsString(crs: CoordinateReferenceSystem): String = {
    // FIND_SRID gives -1 when no SRID is found, and the CRS is then described by its one-line WKT.
    // Otherwise it is described by the SRID digits, such as 4326 giving "4326".
    val srid = FIND_SRID(crs)
    if (srid == -1) {
      crs.toLineWKT
    } else srid.toString
  }

}

/**
 * A data manager of vector and table layers: vector layers answer their descriptions from their
 * schema and statistics, tables through the framework's table lookups.
 */
trait VectorDataManager extends DataManager {
  import VectorDataManager.DataDesc

  /**
   * Table lookups for datasets that are not vector datasets. getSpecifyDataInfo passes them a null
   * tag when the dataset is not registered.
   */
  protected def getTableCrsString(atlasDataTag: AtlasDataTag): String

  protected def getTableFields(atlasDataTag: AtlasDataTag): Array[FieldInfo]

  protected def getDefaultTableGeomField(atlasDataTag: AtlasDataTag): String

  protected def getFinalOidFields(atlasDataTag: AtlasDataTag): String

  def getCrsString(crs: CoordinateReferenceSystem): String = VectorDataManager.getCrsString(crs)

  def getFieldInfo(avs: AtlasVectorSchema): Array[FieldInfo] = VectorDataManager.getFieldInfo(avs)

  override protected def getSpecifyDataInfo(atlasDataSet: AtlasDataSet[_, _, _], key: String): String = {
    // Looks up the tag by reference identity among the registered datasets, so an equal but
    // distinct dataset instance gets null.
    val atlasDataTag = dataSet.asScala.collectFirst { case (tag, ds) if ds eq atlasDataSet => tag }.orNull
    (key, atlasDataSet) match {
      // DataDesc constants are stable identifiers, so each case compares the key by equality
      // before testing the dataset type. A key outside the five throws a MatchError.
      case (DataDesc.CRS, vectorDataSet: AtlasVectorDataSet[_, _, _]) =>
        val gd = vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getGeometryDescriptor
        if (gd == null) null else getCrsString(gd.getCoordinateReferenceSystem)
      case (DataDesc.CRS, _) => getTableCrsString(atlasDataTag)
      case (DataDesc.FIELDS, vectorDataSet: AtlasVectorDataSet[_, _, _]) =>
        // Fields are written as a JSON array with json4s default formats.
        Serialization.write(getFieldInfo(vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]))(DefaultFormats)
      case (DataDesc.FIELDS, _) => Serialization.write(getTableFields(atlasDataTag))(DefaultFormats)
      case (DataDesc.DEFAULT_GEOMETRY, vectorDataSet: AtlasVectorDataSet[_, _, _]) =>
        vectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getGeomField
      case (DataDesc.DEFAULT_GEOMETRY, _) => getDefaultTableGeomField(atlasDataTag)
      // OID fields come from the tag lookup for every dataset type.
      case (DataDesc.OID_FIELDS, _) => getFinalOidFields(atlasDataTag)
      // Vector datasets give the text of their range statistic, or null when there is none. Tables
      // have no boundary.
      case (DataDesc.BOUNDARY, vectorDataSet: AtlasVectorDataSet[_, _, _]) => vectorDataSet.getRangeStat.map(_.toText).orNull
      case (DataDesc.BOUNDARY, _) => null
    }
  }

  /**
   * Values may be null, such as a missing CRS or boundary, and each key triggers its own schema
   * read and lookup.
   */
  override protected def getAllDataInfo(atlasDataSet: AtlasDataSet[_, _, _]): Map[String, String] = {
    Seq(DataDesc.CRS, DataDesc.FIELDS, DataDesc.BOUNDARY, DataDesc.OID_FIELDS, DataDesc.DEFAULT_GEOMETRY)
      .map(key => key -> getSpecifyDataInfo(atlasDataSet, key)).toMap
  }
}
