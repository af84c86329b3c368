/*
 * Exercises the standalone vector data API against shapefiles in temporary folders. The tests
 * register a layer in DataManager, save it, load it back under another name, copy one shapefile to
 * another with transformData, and check that the save store opened for a copy gets closed. A layer
 * is looked up by its name plus the task-id label. Each test uses its own task id, so
 * registrations in the shared catalogue don't collide. The property set in the class body takes
 * effect before any test touches DataManager.
 */
package com.garralin.atlas.data.vector.standalone.common.api

import java.nio.file.Files

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.standalone.VectorStandaloneDataSet
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Coordinate, Envelope, Geometry, GeometryFactory}
import org.opengis.feature.simple.SimpleFeature

class VectorStandaloneDataApiTest {
  // the catalogue and the data api check the framework setting
  System.setProperty("atlas.framework", "standalone")

  // a registered layer saved to a shapefile and loaded back as another layer
  @Test
  def savesAndLoadsALayerThroughTheShapefileStore(): Unit = {
    val parcels = AtlasDataName("test", "parcels")
    val schema = new AtlasVectorSchema(parcels)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType("parcels", "*the_geom:Point:srid=4326,name:String"))
    val gf = new GeometryFactory()
    // Point i sits at (i, i + 0.5), so feature p2 is at (2, 2.5), which the last assertion checks
    // after the round trip.
    val features = (1 to 3).map(i =>
      SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef](gf.createPoint(new Coordinate(i, i + 0.5)), s"p$i"), s"f$i"))
    val labels = Some(Map("atlas.task.id" -> "task-1"))
    // The features are split into two iterators holding two and one features, so saving has to
    // read across both partitions.
    DataManager.register(VectorStandaloneDataSet[Envelope, String, SimpleFeature](null, schema,
      Array(features.take(2).iterator, features.drop(2).iterator)), labels)

    // The target is out/parcels inside a fresh temp dir, so neither folder exists yet when the
    // save starts.
    val url = Map(AtlasDataParams.ATLAS_DATA_URL -> Files.createTempDirectory("shp").resolve("out").resolve("parcels").toString)
    VectorStandaloneDataApi.saveVectorData(parcels, labels, "shapefile", url)

    val loaded = AtlasDataName("test", "loaded")
    // Loading with the same labels registers the read features under the name "loaded", which is
    // then fetched from DataManager.
    VectorStandaloneDataApi.loadVectorData(loaded, labels, "shapefile", url)
    val dataSet = DataManager.get[Envelope, String, SimpleFeature](loaded, labels)._1
    val read = dataSet.getAtlasData.asInstanceOf[Array[Iterator[SimpleFeature]]].flatMap(_.toSeq)
    // The names are sorted so that the assertion doesn't depend on the order in which the loaded
    // partitions return features.
    assertEquals(Seq("p1", "p2", "p3"), read.map(_.getAttribute("name").toString).toSeq.sorted)
    val p2 = read.find(_.getAttribute("name") == "p2").get.getDefaultGeometry.asInstanceOf[Geometry].getCoordinate
    // A delta of 0.0 requires the y value 2.5 to come through the write and read exactly.
    assertEquals(2.5, p2.y, 0.0)
  }

  // a shapefile copied to another shapefile by format and params alone
  @Test
  def copiesALayerBetweenShapefileStores(): Unit = {
    val labels = Some(Map("atlas.task.id" -> "task-2"))
    // The helper writes features r1 and r2 under in/roads in a fresh temp dir and returns that
    // dir, so the copy can be placed next to them.
    val (dir, source) = savedPointLayer("roads", "r", labels)

    val target = Map(AtlasDataParams.ATLAS_DATA_URL -> dir.resolve("out").resolve("roads").toString)
    // transformData gets only format names and params; no registered layer name is involved in the
    // copy.
    VectorStandaloneDataApi.transformData("shapefile", source, "shapefile", target)

    val copied = AtlasDataName("test", "copied")
    // The copy is only visible after it is loaded into the catalogue under a name of its own.
    VectorStandaloneDataApi.loadVectorData(copied, labels, "shapefile", target)
    val read = DataManager.get[Envelope, String, SimpleFeature](copied, labels)._1
      .getAtlasData.asInstanceOf[Array[Iterator[SimpleFeature]]].flatMap(_.toSeq)
    assertEquals(Seq("r1", "r2"), read.map(_.getAttribute("name").toString).toSeq.sorted)
  }

  // the save store that transformData makes for a copy is closed once the copy is done
  @Test
  def closesTheSaveStoreItMadeForACopy(): Unit = {
    val (_, source) = savedPointLayer("rivers", "v", Some(Map("atlas.task.id" -> "task-3")))

    // The temp dir prefix puts "counted" into the target path, so CountedShapeFileFsStorageInfo
    // handles the save store made for this target.
    val target = Map(AtlasDataParams.ATLAS_DATA_URL -> Files.createTempDirectory("counted").resolve("out").resolve("rivers").toString)
    VectorStandaloneDataApi.transformData("shapefile", source, "shapefile", target)

    // This check rules out a pass where no counted store was ever used and both counters are still
    // zero.
    assertTrue(CountedShapeFileFsStorageInfo.connected.get() > 0)
    // The counters are JVM-wide, so equality means every counted connection made so far has also
    // been closed.
    assertEquals(CountedShapeFileFsStorageInfo.connected.get(), CountedShapeFileFsStorageInfo.closed.get())
  }

  // a layer of two points named <prefix>1 and <prefix>2, saved as a shapefile under a new folder's in/<layer>
  private def savedPointLayer(layer: String, prefix: String, labels: Option[Map[String, String]]) = {
    val name = AtlasDataName("test", layer)
    val schema = new AtlasVectorSchema(name)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType(layer, "*the_geom:Point:srid=4326,name:String"))
    val gf = new GeometryFactory()
    val features = (1 to 2).map(i =>
      SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef](gf.createPoint(new Coordinate(i, i)), s"$prefix$i"), s"f$i"))
    // The layer has to be registered first, because saveVectorData finds it by name and labels.
    DataManager.register(VectorStandaloneDataSet[Envelope, String, SimpleFeature](null, schema, Array(features.iterator)), labels)
    val dir = Files.createTempDirectory("shp")
    val source = Map(AtlasDataParams.ATLAS_DATA_URL -> dir.resolve("in").resolve(layer).toString)
    VectorStandaloneDataApi.saveVectorData(name, labels, "shapefile", source)
    (dir, source)
  }
}
