/*
 * Registers a layer of two parcels that share the owner farm1 but lie apart, runs the dissolve
 * process grouped on owner, and reads the result back through the fixture's features helper. Two
 * disjoint polygons cannot merge into one Polygon, so the test expects a single valid MultiPolygon
 * whose area is the sum of the parts. The layer is built inline because the fixture's
 * registerLayer always declares its geometry field as Geometry, while this case needs the field
 * typed Polygon.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.spark.VectorSparkDataSet
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.common.overlay.dissolve.{AtlasProcessDissolveParams, DissolveProcess}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}
import org.locationtech.jts.geom.{Envelope, Geometry, MultiPolygon}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

/**
 * Dissolve on a layer whose geometry field is typed Polygon: one farm's two parcels lie apart.
 */
@TestInstance(Lifecycle.PER_CLASS)
class PolygonDissolveTest extends SparkProcessFixture {

  @Test
  def disjointParcelsOfPolygonLayerDissolveIntoValidMultiPolygon(): Unit = {
    val labels = Map("atlas.task.id" -> "polygon-dissolve")
    val farms = AtlasDataName("test", "farms")
    val schema = new AtlasVectorSchema(farms)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType("farms", "owner:String,*shape:Polygon:srid=4490"))
    val reader = new WKTReader()
    // The square is 2 by 2 (area 4) and the rectangle 3 by 1 (area 3); the gap from x = 2 to x = 5
    // keeps them apart, and their ids become farms.0 and farms.1.
    val parcels = Seq("POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))", "POLYGON ((5 0, 8 0, 8 1, 5 1, 5 0))").zipWithIndex.map {
      case (wkt, i) => SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef]("farm1", reader.read(wkt)), s"farms.$i")
    }
    // Two features in two slices put each parcel in its own Spark partition, so the dissolve has
    // to bring them together across partitions.
    DataManager.register(new VectorSparkDataSet[Envelope, String, SimpleFeature](null, schema,
      SparkRuntime.getSparkContext.parallelize(parcels, 2)), Some(VectorSparkDataManager.addVectorLabel(Some(labels))))

    val result = AtlasDataName("test", "farms_dissolve")
    SparkProcessSimpleApi.unitaryProcess(farms, Some(labels), DissolveProcess.NAME,
      Map(AtlasProcessDissolveParams.GROUP_FIELDS -> "owner"), result, Some(labels))
    val dissolved = features(result, labels)
    // Both parcels carry owner farm1, so grouping on owner leaves one output feature.
    assertEquals(1, dissolved.length)
    val geometry = dissolved.head.getDefaultGeometry.asInstanceOf[Geometry]
    assertTrue(geometry.isInstanceOf[MultiPolygon])
    assertTrue(geometry.isValid)
    // 4 + 3 = 7: the merged geometry keeps both parts whole.
    assertEquals(7.0, geometry.getArea, 1e-9)
  }
}
