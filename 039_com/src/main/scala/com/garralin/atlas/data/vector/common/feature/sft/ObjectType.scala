package com.garralin.atlas.data.vector.common.feature.sft

import java.util.{Date, UUID}

import com.garralin.atlas.common.error.NotSupportException
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.`type`.AttributeDescriptor

/**
 * 属性值的对象类型，以及描述列表/映射/JSON属性的userdata键
 */
object ObjectType extends Enumeration {

  type ObjectType = Value

  val STRING, INT, SHORT, LONG, FLOAT, DOUBLE, BIGDECIMAL, BOOLEAN, DATE, UUID, GEOMETRY, BYTES, LIST, MAP, JSON = Value

  /**
   * Attribute user-data keys: "json" = "true" marks a String attribute holding JSON; "subtype" is
   * the class name of a List's elements; "keyclass"/"valueclass" those of a Map's keys and values.
   */
  val OptJson = "json"
  val UserDataListType = "subtype"
  val UserDataMapKeyType = "keyclass"
  val UserDataMapValueType = "valueclass"

  /**
   * The head is the attribute's own type. A LIST is followed by its element type, a MAP by its key
   * and value types, and a JSON String by JSON.
   */
  def selectType(descriptor: AttributeDescriptor): Seq[ObjectType] = {
    val binding = descriptor.getType.getBinding
    val userData = descriptor.getUserData
    if (classOf[java.util.List[_]].isAssignableFrom(binding)) {
      Seq(LIST, selectType(loadClass(userData.get(UserDataListType))))
    } else if (classOf[java.util.Map[_, _]].isAssignableFrom(binding)) {
      Seq(MAP, selectType(loadClass(userData.get(UserDataMapKeyType))),
        selectType(loadClass(userData.get(UserDataMapValueType))))
    } else if (binding == classOf[String] && userData.containsKey(OptJson)
      && "TRUE".equalsIgnoreCase(String.valueOf(userData.get(OptJson)))) {
      Seq(STRING, JSON)
    } else {
      Seq(selectType(binding))
    }
  }

  def selectType(binding: Class[_]): ObjectType = {
    binding match {
      case c if c == classOf[String] => STRING
      case c if c == classOf[java.lang.Integer] || c == classOf[Int] => INT
      case c if c == classOf[java.lang.Short] || c == classOf[Short] => SHORT
      case c if c == classOf[java.lang.Long] || c == classOf[Long] => LONG
      case c if c == classOf[java.lang.Float] || c == classOf[Float] => FLOAT
      case c if c == classOf[java.lang.Double] || c == classOf[Double] => DOUBLE
      case c if c == classOf[java.math.BigDecimal] => BIGDECIMAL
      case c if c == classOf[java.lang.Boolean] || c == classOf[Boolean] => BOOLEAN
      case c if classOf[Date].isAssignableFrom(c) => DATE
      case c if c == classOf[UUID] => UUID
      case c if classOf[Geometry].isAssignableFrom(c) => GEOMETRY
      case c if c == classOf[Array[Byte]] => BYTES
      case c if classOf[java.util.List[_]].isAssignableFrom(c) => LIST
      case c if classOf[java.util.Map[_, _]].isAssignableFrom(c) => MAP
      case c => throw NotSupportException(s"不支持的属性类型:${c.getName}")
    }
  }

  private def loadClass(className: AnyRef): Class[_] = {
    if (className == null) throw NotSupportException("列表/映射属性缺少元素类型!")
    Class.forName(className.toString)
  }
}
