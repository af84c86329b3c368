// Stand-in for GeoTools gt-geojson-core (not served by Maven Central): reads a GeoJSON FeatureCollection
// text into a feature collection, taking the CRS from the document's "crs" member (EPSG:4326 lon/lat
// when absent). Only the member the project calls (parseFeatureCollection) is provided.
package org.geotools.data.geojson

import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import org.geotools.data.collection.ListFeatureCollection
import org.geotools.data.simple.SimpleFeatureCollection
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.geojson.GeoJsonReader
import org.opengis.feature.simple.SimpleFeature
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable

object GeoJSONReaderWithCrs {
  val GEOMETRY_NAME = "geometry"
  val TYPE_NAME = "features"

  def parseFeatureCollection(json: String): SimpleFeatureCollection = {
    val root = new ObjectMapper().readTree(json)
    val features: Seq[JsonNode] =
      if ("Feature" == root.path("type").asText()) Seq(root)
      else root.path("features").elements().asScala.toSeq
    val crs = getCrs(root)

    // 属性类型按首个非空值推断
    val bindings = mutable.LinkedHashMap[String, Class[_]]()
    features.foreach(f => f.path("properties").fields().asScala.foreach(e => {
      if (!bindings.contains(e.getKey) || (bindings(e.getKey) == null && !e.getValue.isNull))
        bindings.put(e.getKey, if (e.getValue.isNull) null else getBinding(e.getValue))
    }))

    val typeBuilder = new SimpleFeatureTypeBuilder()
    typeBuilder.setName(TYPE_NAME)
    typeBuilder.setCRS(crs)
    typeBuilder.add(GEOMETRY_NAME, classOf[Geometry])
    bindings.foreach { case (name, binding) => typeBuilder.add(name, if (binding == null) classOf[String] else binding) }
    val sft = typeBuilder.buildFeatureType()

    val geometryReader = new GeoJsonReader()
    val builder = new SimpleFeatureBuilder(sft)
    val result = new java.util.ArrayList[SimpleFeature]()
    features.zipWithIndex.foreach { case (f, i) =>
      val geometryNode = f.path(GEOMETRY_NAME)
      builder.set(GEOMETRY_NAME, if (geometryNode.isMissingNode || geometryNode.isNull) null else geometryReader.read(geometryNode.toString))
      bindings.foreach { case (name, binding) =>
        val value = f.path("properties").path(name)
        builder.set(name, if (value.isMissingNode || value.isNull) null else getValue(value, binding))
      }
      val id = f.path("id")
      result.add(builder.buildFeature(if (id.isMissingNode || id.isNull) s"$TYPE_NAME.${i + 1}" else id.asText()))
    }
    new ListFeatureCollection(sft, result)
  }

  private def getCrs(root: JsonNode): CoordinateReferenceSystem = {
    val name = root.path("crs").path("properties").path("name").asText("")
    val code = "(?i)EPSG:+(\\d+)$".r.findFirstMatchIn(name).map(_.group(1))
    CRS.decode("EPSG:" + code.getOrElse("4326"), true)
  }

  private def getBinding(value: JsonNode): Class[_] = {
    if (value.isBoolean) classOf[java.lang.Boolean]
    else if (value.isInt) classOf[java.lang.Integer]
    else if (value.isIntegralNumber) classOf[java.lang.Long]
    else if (value.isNumber) classOf[java.lang.Double]
    else classOf[String]
  }

  private def getValue(value: JsonNode, binding: Class[_]): AnyRef = {
    if (binding == classOf[java.lang.Boolean]) Boolean.box(value.asBoolean())
    else if (binding == classOf[java.lang.Integer]) Int.box(value.asInt())
    else if (binding == classOf[java.lang.Long]) Long.box(value.asLong())
    else if (binding == classOf[java.lang.Double]) Double.box(value.asDouble())
    else if (value.isTextual) value.asText()
    else value.toString
  }
}
