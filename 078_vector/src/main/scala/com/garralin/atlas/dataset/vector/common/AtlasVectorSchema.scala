/*
 * Implements SimpleFeatureType by forwarding each interface call to a wrapped feature type
 * supplied through setSimpleFeatureType. Until that setter runs, the wrapped field is null and
 * every forwarded call throws NullPointerException. Alongside it the schema keeps a data name, a
 * separate list of feature types and an origin data name, each with its own getter and setter. The
 * companion object adds a factory and option keys under the atlas.schema.vector prefix.
 */
package com.garralin.atlas.dataset.vector.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import org.opengis.feature.`type`.Name
import org.opengis.feature.simple.SimpleFeatureType

/**
 * 矢量数据Schema
 */
class AtlasVectorSchema(var dataName: AtlasDataName) extends AtlasSchema with SimpleFeatureType {

  /**
   * Starts as a copy of the constructor argument, and getDataName and setDataName work only on
   * this copy. After setDataName, the public var dataName therefore still holds the old value, so
   * the two can differ.
   */
  private var _dataName: AtlasDataName = dataName

  /**
   * Null until setSimpleFeatureType is called; every SimpleFeatureType override below delegates to
   * it.
   */
  private var sft: SimpleFeatureType = _
  /**
   * Kept apart from sft, and nothing here keeps the two consistent; it is null until
   * setSimpleFeatureTypes is called.
   */
  private var sftSeq: Seq[SimpleFeatureType] = _

  /**
   * Null until setOriginDataName is called; this class never fills it by itself.
   */
  private var originDataName: AtlasDataName = _

  /**
   * 获取sft
   *
   * @return
   */
  def getSimpleFeatureType: SimpleFeatureType = {
    sft
  }

  /**
   * 设置sft
   *
   * @param sft
   */
  def setSimpleFeatureType(sft: SimpleFeatureType): Unit = {
    this.sft = sft
  }

  /**
   * 获取sft
   *
   * @return
   */
  def getSimpleFeatureTypes: Seq[SimpleFeatureType] = {
    sftSeq
  }

  /**
   * 设置sft
   *
   * @param sftSeq
   */
  def setSimpleFeatureTypes(sftSeq: Seq[SimpleFeatureType]): Unit = {
    this.sftSeq = sftSeq
  }

  /**
   * 获取原始数据名称
   *
   * @return
   */
  def getOriginDataName: AtlasDataName = {
    this.originDataName
  }

  /**
   * 设置原始数据名称
   *
   * @param atlasDataName
   */
  def setOriginDataName(atlasDataName: AtlasDataName): Unit = {
    this.originDataName = atlasDataName
  }


  /**
   * Each override reads getSimpleFeatureType at call time, so a later setSimpleFeatureType changes
   * what this schema reports from then on.
   */
  override def getTypeName(): String = getSimpleFeatureType.getTypeName

  override def getAttributeDescriptors(): java.util.List[org.opengis.feature.`type`.AttributeDescriptor] = getSimpleFeatureType.getAttributeDescriptors

  override def getDescriptor(s: String): org.opengis.feature.`type`.AttributeDescriptor = getSimpleFeatureType.getDescriptor(s)

  override def getDescriptor(name: Name): org.opengis.feature.`type`.AttributeDescriptor = getSimpleFeatureType.getDescriptor(name)

  override def getDescriptor(i: Int): org.opengis.feature.`type`.AttributeDescriptor = getSimpleFeatureType.getDescriptor(i)

  override def getAttributeCount(): Int = getSimpleFeatureType.getAttributeCount

  override def getTypes(): java.util.List[org.opengis.feature.`type`.AttributeType] = getSimpleFeatureType.getTypes

  override def getType(s: String): org.opengis.feature.`type`.AttributeType = getSimpleFeatureType.getType(s)

  override def getType(name: Name): org.opengis.feature.`type`.AttributeType = getSimpleFeatureType.getType(name)

  override def getType(i: Int): org.opengis.feature.`type`.AttributeType = getSimpleFeatureType.getType(i)

  override def indexOf(s: String): Int = getSimpleFeatureType.indexOf(s)

  override def indexOf(name: Name): Int = getSimpleFeatureType.indexOf(name)

  override def isIdentified(): Boolean = getSimpleFeatureType.isIdentified

  override def getGeometryDescriptor(): org.opengis.feature.`type`.GeometryDescriptor = getSimpleFeatureType.getGeometryDescriptor

  override def getCoordinateReferenceSystem(): org.opengis.referencing.crs.CoordinateReferenceSystem = getSimpleFeatureType.getCoordinateReferenceSystem

  override def getBinding(): Class[java.util.Collection[org.opengis.feature.Property]] = getSimpleFeatureType.getBinding

  override def getDescriptors(): java.util.Collection[org.opengis.feature.`type`.PropertyDescriptor] = getSimpleFeatureType.getDescriptors

  override def isInline(): Boolean = getSimpleFeatureType.isInline

  override def getSuper(): org.opengis.feature.`type`.AttributeType = getSimpleFeatureType.getSuper

  override def getName(): Name = getSimpleFeatureType.getName

  override def isAbstract(): Boolean = getSimpleFeatureType.isAbstract

  override def getRestrictions(): java.util.List[org.opengis.filter.Filter] = getSimpleFeatureType.getRestrictions

  override def getDescription(): org.opengis.util.InternationalString = getSimpleFeatureType.getDescription

  override def getUserData(): java.util.Map[Object, Object] = getSimpleFeatureType.getUserData

  /**
   * Reads the user-data entry stored under DataManager.DATA_TYPE and calls toString on it. If the
   * entry is missing, get returns null and toString throws NullPointerException.
   */
  override def getDataType: String = getUserData().get(DataManager.DATA_TYPE).toString

  override def getDataName: AtlasDataName = this._dataName

  /**
   * Replaces only _dataName, so getDataName sees the new name but the constructor field dataName
   * does not.
   */
  override def setDataName(dn: AtlasDataName): Unit = this._dataName = dn
}

object AtlasVectorSchema extends Serializable {
  /**
   * Builds a schema holding only a data name; setSimpleFeatureType must still be called before any
   * SimpleFeatureType method is used.
   */
  def apply(dataName: AtlasDataName) = new AtlasVectorSchema(dataName)

  /**
   * Option names under the atlas.schema.vector prefix, kept apart from the atlas.dataset keys in
   * AtlasVectorDataSet.
   */
  val SCHEMA_SELECT_COLUMNS = "atlas.schema.vector.select.columns"

  val SCHEMA_UNITY_EPSG = "atlas.schema.vector.unity.epsg"

  val SCHEMA_SELECT_RANGE = "atlas.schema.vector.select.range"

  val SCHEMA_FILTER_CQL = "atlas.schema.vector.filter.cql"
}
