/*
 * Checks a round trip through the native API. A one-feature polygon dataset is registered with
 * DataManager and saved to a shapefile path under a fresh temporary directory. It is then loaded
 * under a new name and read back from the registry.
 */
package com.garralin.atlas.data.vector.native.common.api

import java.nio.file.Files

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.native.VectorNativeDataSet
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

class VectorNativeDataApiTest {
  // Set in the constructor, so it is in place before each test method runs.
  System.setProperty("atlas.framework", "native")

  // a polygon layer in memory written to a shapefile, then loaded as a new layer
  @Test
  def savesAndLoadsALayerThroughTheShapefileStore(): Unit = {
    val blocks = AtlasDataName("test", "blocks")
    val schema = new AtlasVectorSchema(blocks)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType("blocks", "*the_geom:Polygon:srid=4326,code:Integer"))
    val square = new WKTReader().read("POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))")
    val feature = SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef](square, Int.box(7)), "b1")
    // Registered with a single partition iterator holding the one feature.
    DataManager.register(VectorNativeDataSet[Envelope, String, SimpleFeature](null, schema, Array(Iterator(feature))), None)

    // A fresh temporary directory per run, so output from an earlier run cannot be read back.
    val url = Map(AtlasDataParams.ATLAS_DATA_URL -> Files.createTempDirectory("shp").resolve("city").resolve("blocks").toString)
    VectorNativeDataApi.saveVectorData(blocks, None, "shapefile", url)
    VectorNativeDataApi.loadVectorData(AtlasDataName("test", "copy"), None, "shapefile", url)

    val copy = DataManager.get[Envelope, String, SimpleFeature](AtlasDataName("test", "copy"), None)._1
    // Flattens every partition's iterator into one list.
    val read = copy.getAtlasData.asInstanceOf[Array[Iterator[SimpleFeature]]].toSeq.flatMap(_.toList)
    assertEquals(1, read.size)
    assertEquals(7, read.head.getAttribute("code").asInstanceOf[Number].intValue())
    // The 4 by 4 square must keep its area of 16.
    assertEquals(16.0, read.head.getDefaultGeometry.asInstanceOf[Geometry].getArea, 1e-9)
  }
}
