package com.garralin.atlas.data.vector.common.feature.sft.deencode

import org.locationtech.jts.geom._

/**
 * The text form of a feature type ("spec") read and written by SimpleFeatureTypes:
 *
 * {{{ name:String:length=20,age:Integer:nillable=false,*shape:Polygon:srid=4490;atlas.sft.count=12 }}}
 *
 * Attributes are separated by ',', the default geometry is marked with '*', each attribute is
 * name:Type followed by its options (key=value, separated by ':'); the options are the attribute's
 * length, nillable, min/max occurs, the geometry's srid or CRS WKT, and the attribute user data.
 * The feature type's own user data follow the first ';'. Names, keys and values have
 * '%', ',', ':', ';' and '=' percent-escaped.
 */
object SimpleFeatureSpec {

  val AttributeSeparator = ','
  val OptionSeparator = ':'
  val UserDataSeparator = ';'
  val ValueSeparator = '='
  val DefaultGeometryMark = "*"

  val OptLength = "length"
  val OptNillable = "nillable"
  val OptMinOccurs = "min"
  val OptMaxOccurs = "max"
  val OptSrid = "srid"
  val OptCrs = "crs"

  /**
   * One attribute of a spec: its name, binding, whether it is the default geometry, the spec
   * options (length, srid...) and the attribute user data, in order.
   */
  case class AttributeSpec(name: String,
                           binding: Class[_],
                           isDefault: Boolean,
                           options: Seq[(String, String)],
                           userData: Seq[(String, String)])

  case class FeatureSpec(attributes: Seq[AttributeSpec], userData: Seq[(String, String)])

  private val simpleTypes: Seq[(String, Class[_])] = Seq(
    "String" -> classOf[java.lang.String],
    "Integer" -> classOf[java.lang.Integer],
    "Short" -> classOf[java.lang.Short],
    "Long" -> classOf[java.lang.Long],
    "Float" -> classOf[java.lang.Float],
    "Double" -> classOf[java.lang.Double],
    "Boolean" -> classOf[java.lang.Boolean],
    "BigDecimal" -> classOf[java.math.BigDecimal],
    "Date" -> classOf[java.util.Date],
    "Timestamp" -> classOf[java.sql.Timestamp],
    "UUID" -> classOf[java.util.UUID],
    "Bytes" -> classOf[Array[Byte]],
    "List" -> classOf[java.util.List[_]],
    "Map" -> classOf[java.util.Map[_, _]],
    "Point" -> classOf[Point],
    "LineString" -> classOf[LineString],
    "LinearRing" -> classOf[LinearRing],
    "Polygon" -> classOf[Polygon],
    "MultiPoint" -> classOf[MultiPoint],
    "MultiLineString" -> classOf[MultiLineString],
    "MultiPolygon" -> classOf[MultiPolygon],
    "GeometryCollection" -> classOf[GeometryCollection],
    "Geometry" -> classOf[Geometry])

  private val typeByName = simpleTypes.toMap
  private val nameByType: Map[Class[_], String] = simpleTypes.map(_.swap).toMap

  /**
   * A binding without a short name is written with its class name.
   */
  def typeName(binding: Class[_]): String = nameByType.getOrElse(binding, binding.getName)

  def typeBinding(name: String): Class[_] = typeByName.getOrElse(name, Class.forName(name))

  def encode(spec: FeatureSpec): String = {
    val attributes = spec.attributes.map { attribute =>
      val head = (if (attribute.isDefault) DefaultGeometryMark else "") + escape(attribute.name) +
        OptionSeparator + typeName(attribute.binding)
      val options = (attribute.options ++ attribute.userData).map { case (k, v) =>
        OptionSeparator + escape(k) + ValueSeparator + escape(v)
      }
      head + options.mkString
    }.mkString(AttributeSeparator.toString)
    if (spec.userData.isEmpty) attributes
    else attributes + UserDataSeparator + spec.userData
      .map { case (k, v) => escape(k) + ValueSeparator + escape(v) }.mkString(AttributeSeparator.toString)
  }

  def parse(spec: String): FeatureSpec = {
    val userDataIndex = spec.indexOf(UserDataSeparator)
    val attributesText = if (userDataIndex < 0) spec else spec.substring(0, userDataIndex)
    val userDataText = if (userDataIndex < 0) "" else spec.substring(userDataIndex + 1)

    val attributes = split(attributesText, AttributeSeparator).map { attributeText =>
      val parts = split(attributeText, OptionSeparator)
      if (parts.length < 2) throw new IllegalArgumentException(s"Invalid attribute spec: $attributeText")
      val isDefault = parts.head.startsWith(DefaultGeometryMark)
      val name = unescape(if (isDefault) parts.head.substring(1) else parts.head)
      val pairs = parts.drop(2).map(keyValue)
      val (options, userData) = pairs.partition(p => isOption(p._1))
      AttributeSpec(name, typeBinding(parts(1)), isDefault, options, userData)
    }
    FeatureSpec(attributes, split(userDataText, AttributeSeparator).map(keyValue))
  }

  private def isOption(key: String): Boolean =
    Seq(OptLength, OptNillable, OptMinOccurs, OptMaxOccurs, OptSrid, OptCrs).contains(key)

  private def keyValue(text: String): (String, String) = {
    val index = text.indexOf(ValueSeparator)
    if (index < 0) throw new IllegalArgumentException(s"Invalid option: $text")
    (unescape(text.substring(0, index)), unescape(text.substring(index + 1)))
  }

  private def split(text: String, separator: Char): Seq[String] =
    if (text.isEmpty) Seq.empty else text.split(java.util.regex.Pattern.quote(separator.toString), -1).toSeq

  def escape(text: String): String = {
    val sb = new StringBuilder
    text.foreach {
      case c@('%' | ',' | ':' | ';' | '=') => sb.append('%').append(f"${c.toInt}%02X")
      case c => sb.append(c)
    }
    sb.toString
  }

  def unescape(text: String): String = {
    if (text.indexOf('%') < 0) return text
    val sb = new StringBuilder
    var i = 0
    while (i < text.length) {
      if (text.charAt(i) == '%' && i + 2 < text.length) {
        sb.append(Integer.parseInt(text.substring(i + 1, i + 3), 16).toChar)
        i += 3
      } else {
        sb.append(text.charAt(i))
        i += 1
      }
    }
    sb.toString
  }
}
