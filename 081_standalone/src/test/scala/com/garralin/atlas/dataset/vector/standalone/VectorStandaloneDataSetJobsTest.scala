/*
 * Runs the catalogue operations on the standalone framework, where DataManager is backed by an
 * in-memory manager. Two three-point layers are registered, one of them split into two and one
 * features. Then comes a relation, a rename, a look at the stored descriptions, a refused persist,
 * and removal by task label. The framework property is set in the class body, before any
 * DataManager call.
 */
package com.garralin.atlas.dataset.vector.standalone

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Coordinate, Envelope, GeometryFactory}
import org.opengis.feature.simple.SimpleFeature

class VectorStandaloneDataSetJobsTest {
  // the catalogue is chosen once per JVM, from the framework setting
  System.setProperty("atlas.framework", "standalone")

  private def layer(name: AtlasDataName): VectorStandaloneDataSet[Envelope, String, SimpleFeature] = {
    val schema = new AtlasVectorSchema(name)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType(name.localName, "name:String,*shape:Point:srid=4326"))
    val gf = new GeometryFactory()
    val features = (1 to 3).map(i =>
      SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef](s"road$i", gf.createPoint(new Coordinate(i, i))), s"f$i"))
    // Two iterators make two partitions, which the lookup below checks through getPartitionNum.
    VectorStandaloneDataSet[Envelope, String, SimpleFeature](null, schema, Array(features.take(2).iterator, features.drop(2).iterator))
  }

  // register, get, rename, describe, persist (refused), relation, unregister by task label
  @Test
  def catalogueKeepsVectorLayersStandalone(): Unit = {
    val roads = AtlasDataName("test", "roads")
    val points = AtlasDataName("test", "points")
    val task = Map("atlas.task.id" -> "task-1")
    val labels = Some(task + (DataManager.DATA_TYPE -> DataType.VECTOR))
    DataManager.register(layer(roads), labels)
    DataManager.register(layer(points), labels)
    // The manager's class name shows that the standalone setting actually took effect.
    assertEquals("StandaloneMemoryDataManager", DataManager.dataManager.getClass.getSimpleName)

    val found = DataManager.get[Envelope, String, SimpleFeature](roads, Some(task))._1
    assertEquals(2, found.getPartitionNum)

    // The relation is added before the rename, so the later checks show that it follows roads to
    // its new name.
    DataManager.addRelation(roads, Some(task), points, Some(task), Some(Map("kind" -> "clip")))
    val streets = AtlasDataName("test", "streets")
    DataManager.rename(roads, Some(task), streets)
    assertNull(DataManager.get(roads, Some(task))._1)
    assertEquals(streets, DataManager.get(streets, Some(task))._1.getDataName)

    val streetsTag = DataManager.getDataTag(streets, Some(task))
    // The * marker makes shape the default geometry, and srid=4326 gives the CRS "4326".
    assertEquals("shape", DataManager.getSpecifyDataInfo(streetsTag, DataManager.DataDesc.DEFAULT_GEOMETRY))
    assertEquals("4326", DataManager.getSpecifyDataInfo(streetsTag, DataManager.DataDesc.CRS))
    // The FIELDS description is JSON text, so the test looks for the name field's entry as a
    // substring.
    assertTrue(DataManager.getAllDataInfo(streetsTag)(DataManager.DataDesc.FIELDS).contains("\"fieldName\":\"name\""))
    // Persisting isn't implemented standalone and throws.
    assertThrows(classOf[NotImplementedException], () => DataManager.persistData(streets, Some(task)))

    // the relation added before the rename holds under the new name
    assertEquals(Some(Map("kind" -> "clip")), DataManager.getDataRelation(streets, Some(task), points, Some(task)))
    // Streets is the only predecessor of points, and points is the only successor of streets.
    assertEquals(Seq(streets), DataManager.getPreDataTag(points, Some(task)).map(_.atlasDataName))
    assertEquals(Seq(points), DataManager.getBehDataTag(streets, Some(task)).map(_.atlasDataName))

    // Removing by the task label clears both layers.
    DataManager.unregister(Some(task))
    assertNull(DataManager.get(streets, None)._1)
    assertNull(DataManager.get(points, None)._1)
  }
}
