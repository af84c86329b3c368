/*
 * Rearranges one feature's attribute values from an origin SimpleFeatureType into the attribute
 * order of a target type. Transform.getTransform returns NoTransform, which hands the row back
 * unchanged, when the two types are equal, and a FeatureValueTransform otherwise. At construction
 * that class matches attribute names without regard to case to work out which origin slot feeds
 * each target slot, along with default values, a CRS reprojection and BigDecimal narrowing. Its
 * eval then fills each target slot from an override map, from the mapped origin value or from a
 * default.
 */
package com.garralin.atlas.data.vector.common.feature.sf

import java.math.BigDecimal

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.vector.common.crs._
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import org.geotools.geometry.jts.JTS
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.referencing.operation.MathTransform

import scala.collection.JavaConverters._
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils

/**
 * 转换
 */
trait Transform {
  /**
   * 计算
   *
   * @param map 0 based
   */
  def eval(array: Seq[Any], map: Map[Int, Any]): Array[Any]

  /**
   * A null map means no overrides, and both implementations accept it.
   */
  def eval(array: Seq[Any]): Array[Any] = eval(array, null)

  def getTargetSft: SimpleFeatureType

  def getOriginSft: SimpleFeatureType
}

class NoTransform() extends Transform {
  override def eval(array: Seq[Any], map: Map[Int, Any]): Array[Any] = {
    array.toArray
  }

  override def getOriginSft: SimpleFeatureType = null

  override def getTargetSft: SimpleFeatureType = null
}

class FeatureValueTransform(originSft: SimpleFeatureType, targetSft: SimpleFeatureType) extends Transform {
  var originGeometryIndex: Int = -1
  var targetGeometryIndex: Int = -1
  var lowerOriginFieldMap: Map[String, String] = originSft.getAttributeDescriptors.asScala
    .map(ad => (ad.getLocalName.toLowerCase, ad.getLocalName)).toMap
  var lowerTargetFieldMap: Map[String, String] = targetSft.getAttributeDescriptors.asScala
    .map(ad => (ad.getLocalName.toLowerCase, ad.getLocalName)).toMap

  /**
   * These run in declaration order. getMathTransform overwrites the two geometry indexes, so it
   * must come after their -1 initializers, and getValueIndex and initDecimalMap need the
   * lower-case name maps built above.
   */
  val transform: MathTransform = getMathTransform
  val valueIndexs: Seq[Int] = getValueIndex
  val defaultValues: Seq[Any] = initDefaultValues
  // 目标sft：源sft
  val decimalTransform: Map[Int, Int] = initDecimalMap

  private def initDefaultValues: Seq[Any] = {
    val tdValues = targetSft.getAttributeDescriptors.asScala.map(_.getDefaultValue)
    // If any target attribute declares a default, the declared defaults are used as they are,
    // nulls included. Only when none does is a default derived from each attribute's binding
    // class.
    if (tdValues.exists(_ != null)) {
      tdValues
    } else {
      targetSft.getAttributeDescriptors.asScala.map(ad => SimpleFeatureTypeUtils.getDefaultValue(ad.getType.getBinding))
    }
  }

  private def initDecimalMap: Map[Int, Int] = {
    val ads = originSft.getAttributeDescriptors
    val decimalMap = new scala.collection.mutable.HashMap[Int, Int]()
    for (index <- 0 until originSft.getAttributeCount) {
      val ad = ads.get(index)
      if (ad.getType.getBinding.isAssignableFrom(classOf[java.math.BigDecimal])) {
        // Keys are target indexes and values are origin indexes. The test admits any binding that
        // can hold a BigDecimal, which includes Number and Object.
        lowerTargetFieldMap.get(ad.getLocalName.toLowerCase).foreach(name => decimalMap.put(targetSft.indexOf(name), index))
      }
    }
    decimalMap.toMap
  }

  private def getMathTransform: MathTransform = {
    if (originSft.getGeometryDescriptor != null && targetSft.getGeometryDescriptor != null) {
      val originCrs = originSft.getCRS
      val targetCrs = targetSft.getCRS
      originGeometryIndex = originSft.indexOf(originSft.getGeomField)
      targetGeometryIndex = targetSft.indexOf(targetSft.getGeomField)
      // When both sides have the same CRS the transform stays null, so geometries are copied
      // without reprojection.
      if (!CrsUtils.compareCrs(originCrs, targetCrs))
        GET_THRANSFORM(originCrs, targetCrs)
      else
        null
    } else {
      //任一图层没有几何字段
      null
    }
  }

  private def getValueIndex: Seq[Int] = {
    targetSft.getAttributeDescriptors.asScala.map(ad => {
      // The target geometry takes the origin geometry whatever its name. A value of -1 marks a
      // slot with no source, which eval later fills from defaultValues.
      if (ad == targetSft.getGeometryDescriptor) {
        if (originSft.getGeometryDescriptor != null)
          originSft.indexOf(originSft.getGeomField)
        else
          lowerOriginFieldMap.get(ad.getLocalName.toLowerCase).map(originSft.indexOf).getOrElse(-1)
      } else {
        lowerOriginFieldMap.get(ad.getLocalName.toLowerCase).map(originSft.indexOf).getOrElse(-1)
      }
    })
  }

  /**
   * 计算
   *
   * @param array originFeature
   * @param map   0 based
   */
  override def eval(array: Seq[Any], map: Map[Int, Any]): Array[Any] = {
    val targetValues = new Array[Any](targetSft.getAttributeCount)
    // Example: origin (name, GEOM) and target (geom, NAME, extra) give valueIndexs [1, 0, -1], so
    // eval of ("a", g) yields (g, reprojected if needed, then "a", then the default for extra). A
    // map entry for index 2 would replace that default.
    for (i <- valueIndexs.indices) {
      if (map != null && map.contains(i)) {
        targetValues(i) = map(i)
      } else {
        val index = valueIndexs(i)
        if (index == -1) {
          targetValues(i) = defaultValues(i)
        } else {
          assignValues(i, index, array, targetValues)
        }
      }
    }
    targetValues
  }

  private def assignValues(i: Int, index: Int, array: Seq[Any], targetValues: Array[Any]): Unit = {
    // originGeometryIndex stays -1 when either type lacks geometry, and index is never -1 here, so
    // only a real geometry slot is reprojected. A null geometry passes through unchanged.
    if (originGeometryIndex == index && transform != null) {
      val geoObject = array(originGeometryIndex)
      if (geoObject != null)
        targetValues(i) = JTS.transform(geoObject.asInstanceOf[Geometry], transform)
      else
        targetValues(i) = geoObject
    }
    else if (initDecimalMap.nonEmpty && initDecimalMap.contains(i))
      targetValues(i) = transformBigDecimal(i, array(index))
    else
      targetValues(i) = array(index)

  }

  def transformBigDecimal(i: Int, value: Any): Any = {
    if (value == null) {
      return null
    }

    value match {
      // A NaN Double cannot become a BigDecimal, so it is kept as NaN for a Double target. Any
      // other value is cast to BigDecimal.
      case d: Double if d.isNaN && targetSft.getDescriptor(i).getType.getBinding.isAssignableFrom(classOf[java.lang.Double]) =>
        Double.NaN
      case _ =>
        // The cases are tried in order, so a binding that accepts several of these, such as
        // Number, takes the first match and yields a long.
        targetSft.getDescriptor(i).getType.getBinding match {
          case l if l.isAssignableFrom(classOf[java.lang.Long]) =>
            value.asInstanceOf[BigDecimal].longValue
          case i if i.isAssignableFrom(classOf[java.lang.Integer]) =>
            value.asInstanceOf[BigDecimal].intValue
          case d if d.isAssignableFrom(classOf[java.lang.Double]) =>
            value.asInstanceOf[BigDecimal].doubleValue
          case f if f.isAssignableFrom(classOf[java.lang.Float]) =>
            value.asInstanceOf[BigDecimal].floatValue
          case b if b.isAssignableFrom(classOf[BigDecimal]) =>
            value.asInstanceOf[BigDecimal]
          case _ =>
            val message = s"不支持将BigDecimal转化为当前类型"
            throw NotSupportException(message)
        }
    }
  }

  override def getOriginSft: SimpleFeatureType = originSft

  override def getTargetSft: SimpleFeatureType = targetSft
}

object Transform {
  def getTransform(originSft: SimpleFeatureType, targetSft: SimpleFeatureType): Transform = {
    if (originSft == targetSft) {
      new NoTransform()
    } else {
      new FeatureValueTransform(originSft, targetSft)
    }
  }
}
