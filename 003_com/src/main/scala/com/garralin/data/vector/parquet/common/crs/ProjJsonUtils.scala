/*
 * Turns an EPSG code into a PROJJSON object for GeoParquet column metadata. getProjJson decodes
 * the code with GeoTools and picks a builder by CRS kind: projected, geographic, or any other
 * kind. The projected builder nests the geographic one for its base CRS, and both use the shared
 * datum and coordinate-system builders. The result is wrapped with the schema link and an EPSG id.
 * The objects are assembled with the json4s DSL, where each ~ appends fields in order.
 */
package com.garralin.data.vector.parquet.common.crs

import org.geotools.referencing.CRS
import org.json4s.JsonAST.{JObject, JValue}
import org.json4s.JsonDSL._
import org.opengis.parameter.ParameterValue
import org.opengis.referencing.crs.{CoordinateReferenceSystem, GeographicCRS, ProjectedCRS}
import org.opengis.referencing.cs.CoordinateSystem
import org.opengis.referencing.datum.GeodeticDatum

import scala.collection.JavaConverters._

/**
 * EPSG坐标系的PROJJSON描述(GeoParquet列元数据中的crs)
 */
object ProjJsonUtils {

  val PROJJSON_SCHEMA = "https://proj.org/schemas/v0.7/projjson.schema.json"

  /**
   * PROJJSON of EPSG:srid (geographic or projected), with the EPSG id.
   */
  def getProjJson(srid: String): JValue = {
    val crs = CRS.decode("EPSG:" + srid)
    // Projected is matched before geographic, so each kind gets its own layout. Any other kind
    // becomes a bare "CRS" with a Cartesian coordinate system. For example, "4326" yields a
    // GeographicCRS body, and the id below then reads authority EPSG, code 4326.
    val body: JObject = crs match {
      case projected: ProjectedCRS => projectedJson(projected)
      case geographic: GeographicCRS => geographicJson(geographic)
      case other => ("type" -> "CRS") ~ ("name" -> other.getName.getCode) ~ ("coordinate_system" -> csJson(other.getCoordinateSystem, "Cartesian"))
    }
    (("$schema" -> PROJJSON_SCHEMA): JObject) ~ body ~ ("id" -> (("authority" -> "EPSG") ~ ("code" -> srid.toInt)))
  }

  private def geographicJson(crs: GeographicCRS): JObject = {
    ("type" -> "GeographicCRS") ~ ("name" -> crs.getName.getCode) ~ ("datum" -> datumJson(crs.getDatum)) ~
      ("coordinate_system" -> csJson(crs.getCoordinateSystem, "ellipsoidal"))
  }

  private def projectedJson(crs: ProjectedCRS): JObject = {
    val conversion = crs.getConversionFromBase
    // Only parameters whose value is a Number are kept, written as doubles with their unit. Other
    // parameters are left out of the conversion.
    val parameters = conversion.getParameterValues.values().asScala.collect {
      case p: ParameterValue[_] if p.getValue.isInstanceOf[Number] =>
        ("name" -> p.getDescriptor.getName.getCode) ~ ("value" -> p.doubleValue()) ~ ("unit" -> unitName(p.getUnit))
    }.toList
    ("type" -> "ProjectedCRS") ~ ("name" -> crs.getName.getCode) ~ ("base_crs" -> geographicJson(crs.getBaseCRS)) ~
      ("conversion" -> (("name" -> conversion.getName.getCode) ~ ("method" -> ("name" -> conversion.getMethod.getName.getCode)) ~
        ("parameters" -> parameters))) ~
      ("coordinate_system" -> csJson(crs.getCoordinateSystem, "Cartesian"))
  }

  /**
   * The ellipsoid is written by semi-major axis and inverse flattening, the two values PROJJSON
   * needs to define it.
   */
  private def datumJson(datum: GeodeticDatum): JObject = {
    val ellipsoid = datum.getEllipsoid
    ("type" -> "GeodeticReferenceFrame") ~ ("name" -> datum.getName.getCode) ~
      ("ellipsoid" -> (("name" -> ellipsoid.getName.getCode) ~ ("semi_major_axis" -> ellipsoid.getSemiMajorAxis) ~
        ("inverse_flattening" -> ellipsoid.getInverseFlattening)))
  }

  private def csJson(cs: CoordinateSystem, subtype: String): JObject = {
    // Axes are written in the coordinate system's own index order. The direction enum name is
    // lowercased, so EAST becomes "east".
    val axes = (0 until cs.getDimension).map { i =>
      val axis = cs.getAxis(i)
      ("name" -> axis.getName.getCode) ~ ("abbreviation" -> axis.getAbbreviation) ~
        ("direction" -> axis.getDirection.name().toLowerCase) ~ ("unit" -> unitName(axis.getUnit))
    }.toList
    ("subtype" -> subtype) ~ ("axis" -> axes)
  }

  private def unitName(unit: javax.measure.Unit[_]): String = {
    if (unit == null) null
    else {
      val symbol = String.valueOf(unit)
      // GeoTools unit symbols are mapped to PROJJSON unit names: "°" or anything containing "deg"
      // becomes "degree", "m" becomes "metre", and "one" or a blank symbol becomes "unity". Any
      // other symbol is passed through as it is.
      if (symbol == "°" || symbol.contains("deg")) "degree" else if (symbol == "m") "metre" else if (symbol == "one" || symbol.isEmpty) "unity" else symbol
    }
  }
}
