/*
 * Builds the features that the index tests share. featureType gives a type whose geometry column,
 * shape, is in EPSG:4326 and is followed by one String column per field name. feature fills shape
 * from WKT.
 */
package com.garralin.atlas.index.vector.common

import java.util

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

object VectorTestData {

  def featureType(name: String, fields: String*): SimpleFeatureType = {
    val shape = SimpleFeatureTypeUtils.createGeometryDescriptor("shape",
      new util.HashMap[AnyRef, AnyRef](), GET_CRS_EPSG(4326), null, classOf[Geometry], true)
    val attributes = fields.map(f => SimpleFeatureTypeUtils.createAttributeDescriptor(f, classOf[String], null, null, 0))
    SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("test", name), shape +: attributes, "shape")
  }

  def feature(sft: SimpleFeatureType, id: String, wkt: String): SimpleFeature = {
    val builder = new SimpleFeatureBuilder(sft)
    builder.set("shape", WktUtils.read(wkt))
    // The feature id is also written as its name attribute, so the type must have a name column.
    builder.set("name", id)
    builder.buildFeature(id)
  }
}
