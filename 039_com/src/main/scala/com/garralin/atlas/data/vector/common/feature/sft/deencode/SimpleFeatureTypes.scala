/*
 * Converts between a SimpleFeatureType and its spec text in both directions. encodeType turns each
 * descriptor into an AttributeSpec, with options taken from length, nillability, occurrences and
 * geometry CRS, and hands them to SimpleFeatureSpec.encode. createType parses the text back and
 * rebuilds each descriptor. It then marks the default geometry and copies the type's user data.
 * Options equal to their defaults are omitted on write, and the read side assumes those same
 * defaults.
 */
package com.garralin.atlas.data.vector.common.feature.sft.deencode

import com.garralin.atlas.data.vector.common.crs.{FIND_SRID, GET_CRS_EPSG, GET_CRS_WKT, RichCRS}
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureSpec._
import com.garralin.atlas.data.vector.common.feature.sft.spatialOpt.{CRS_CORD, CRS_WKT}
import org.geotools.feature.{AttributeTypeBuilder, FeatureTypes, NameImpl}
import org.geotools.feature.simple.SimpleFeatureTypeBuilder
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._

/**
 * 要素类型与其文本描述(spec, 见 SimpleFeatureSpec)之间的编码与解码
 */
object SimpleFeatureTypes {

  /**
   * Writes the attributes in order with their bindings, lengths, nillability, occurrences and the
   * CRS of each geometry (as srid, or as WKT when it has no EPSG code). With includeUserData the
   * user data of the type and of each attribute follow, keys and values written as text; entries
   * whose value is not a String, a number, a boolean or a character are left out.
   */
  def encodeType(sft: SimpleFeatureType, includeUserData: Boolean): String = {
    val defaultGeometry = Option(sft.getGeometryDescriptor).map(_.getLocalName).orNull
    val attributes = sft.getAttributeDescriptors.asScala.map { ad =>
      // The default geometry is matched by name. A type without one marks no attribute.
      AttributeSpec(ad.getLocalName, ad.getType.getBinding, ad.getLocalName == defaultGeometry,
        attributeOptions(ad), if (includeUserData) textEntries(ad.getUserData) else Seq.empty)
    }
    encode(FeatureSpec(attributes, if (includeUserData) textEntries(sft.getUserData) else Seq.empty))
  }

  def encodeType(sft: SimpleFeatureType): String = encodeType(sft, includeUserData = false)

  /**
   * Builds the feature type named typeName ("namespace:local" or "local") from a spec written by
   * encodeType. User-data values come back as Strings.
   */
  def createType(typeName: String, spec: String): SimpleFeatureType = {
    val featureSpec = parse(spec)
    val builder = new SimpleFeatureTypeBuilder()
    // The last ':' splits namespace from local name, so "atlas:roads" gives namespace atlas and
    // local name roads.
    val nsIndex = typeName.lastIndexOf(':')
    if (nsIndex < 0) builder.setName(new NameImpl(typeName))
    else builder.setName(new NameImpl(typeName.substring(0, nsIndex), typeName.substring(nsIndex + 1)))

    featureSpec.attributes.foreach(attribute => builder.add(createDescriptor(attribute)))
    // The default geometry is set by name after all attributes are added, so it can refer to any
    // of them.
    featureSpec.attributes.find(_.isDefault).foreach(attribute => builder.setDefaultGeometry(attribute.name))
    val sft = builder.buildFeatureType()
    // User data are added to the built type, so each value is the String read from the text.
    featureSpec.userData.foreach { case (k, v) => sft.getUserData.put(k, v) }
    sft
  }

  private def attributeOptions(ad: AttributeDescriptor): Seq[(String, String)] = {
    val options = Seq.newBuilder[(String, String)]
    // Only positive field lengths are written.
    val length = FeatureTypes.getFieldLength(ad)
    if (length > 0) options += OptLength -> length.toString
    // The written options are only those that differ from the defaults: nillable true and min/max
    // occurs 1. createDescriptor falls back to the same defaults when an option is absent.
    if (!ad.isNillable) options += OptNillable -> "false"
    if (ad.getMinOccurs != 1) options += OptMinOccurs -> ad.getMinOccurs.toString
    if (ad.getMaxOccurs != 1) options += OptMaxOccurs -> ad.getMaxOccurs.toString
    ad match {
      case gd: GeometryDescriptor if gd.getCoordinateReferenceSystem != null =>
        val userData = gd.getUserData
        // A CRS_CORD entry in the user data gives the srid directly. A CRS_WKT entry forces -1 so
        // that the WKT is written instead. Without either, the srid is looked up from the CRS.
        val srid = Option(userData.get(CRS_CORD)).map(_.toString.toInt)
          .getOrElse(if (userData.containsKey(CRS_WKT)) -1 else FIND_SRID(gd.getCoordinateReferenceSystem))
        // Any srid of 0 or below falls through to the crs option. Its value is the user-data WKT,
        // or else the CRS's one-line WKT.
        if (srid > 0) options += OptSrid -> srid.toString
        else options += OptCrs -> Option(userData.get(CRS_WKT)).map(_.toString)
          .getOrElse(gd.getCoordinateReferenceSystem.toLineWKT)
      case _ =>
    }
    options.result()
  }

  private def createDescriptor(attribute: AttributeSpec): AttributeDescriptor = {
    val options = attribute.options.toMap
    val builder = new AttributeTypeBuilder
    builder.setBinding(attribute.binding)
    // A missing nillable option means true.
    builder.setNillable(options.get(OptNillable).forall(_.toBoolean))
    options.get(OptMinOccurs).foreach(v => builder.setMinOccurs(v.toInt))
    options.get(OptMaxOccurs).foreach(v => builder.setMaxOccurs(v.toInt))
    options.get(OptLength).foreach(v => builder.setLength(v.toInt))
    attribute.userData.foreach { case (k, v) => builder.addUserData(k, v) }
    if (classOf[Geometry].isAssignableFrom(attribute.binding)) {
      // srid wins over crs when both are present. A geometry with neither gets no CRS.
      options.get(OptSrid).map(v => GET_CRS_EPSG(v.toInt))
        .orElse(options.get(OptCrs).map(GET_CRS_WKT))
        .foreach(crs => builder.setCRS(crs))
      builder.buildDescriptor(attribute.name, builder.buildGeometryType())
    } else {
      builder.buildDescriptor(attribute.name, builder.buildType())
    }
  }

  private def textEntries(userData: java.util.Map[AnyRef, AnyRef]): Seq[(String, String)] = {
    // Only entries whose key and value are both non-null, and whose value is text-like, survive. A
    // user-data value such as a CRS object is silently dropped.
    userData.asScala.toSeq.collect {
      case (k, v) if k != null && v != null && (v.isInstanceOf[String] || v.isInstanceOf[Number]
        || v.isInstanceOf[java.lang.Boolean] || v.isInstanceOf[java.lang.Character]) => (k.toString, v.toString)
    }
  }
}
