/*
 * Drives the vector catalogue and dataset jobs on a local Spark runtime that is started once for
 * the class; the PER_CLASS lifecycle is what lets @BeforeAll be an instance method. Each test
 * builds a layer of three points over two RDD slices. The tests cover register, lookup, rename,
 * persist, relations and removal by task label, then turning a layer into a SQL view and back.
 * They also cover number partitioning with auto-persist, envelopes that skip null geometry, and
 * cancelling a running job by atlas task id. Each test uses a distinct task id, so the tests'
 * registrations stay apart.
 */
package com.garralin.atlas.dataset.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.dataset.vector.spark.utils.SimpleFeatureRDDUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.framework.spark.common.listener.AtlasSparkListener
import com.garralin.atlas.common.utils.InheritableThreadLocalUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.atlas.UnionN
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{BeforeAll, Test, TestInstance}
import org.locationtech.jts.geom.{Coordinate, Envelope, GeometryFactory, Point}
import org.opengis.feature.simple.SimpleFeature

@TestInstance(Lifecycle.PER_CLASS)
class VectorSparkDataSetJobsTest {

  @BeforeAll
  def startSpark(): Unit = {
    // spark.master has to be set before the runtime starts so that the context runs locally on two
    // threads.
    System.setProperty("spark.master", "local[2]")
    SparkRuntime.start(SparkRuntime.StartMode.CLUSTER, "atlas-dataset-test", -1, 1, 2)
  }

  private def layer(name: AtlasDataName): VectorSparkDataSet[Envelope, String, SimpleFeature] = {
    val schema = new AtlasVectorSchema(name)
    // The type lists name first and the default geometry shape second, and the builder's value
    // arrays follow that order.
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType(name.localName, "name:String,*shape:Point:srid=4326"))
    val gf = new GeometryFactory()
    val features = (1 to 3).map(i =>
      SimpleFeatureBuilder.build(schema.getSimpleFeatureType, Array[AnyRef](s"road$i", gf.createPoint(new Coordinate(i, i))), s"f$i"))
    val rdd: RDD[SimpleFeature] = SparkRuntime.getSparkContext.parallelize(features, 2)
    new VectorSparkDataSet[Envelope, String, SimpleFeature](null, schema, rdd)
  }

  // register, get, rename, persist/unpersist, relation, unregister by task label
  @Test
  def catalogueKeepsVectorLayersOnSpark(): Unit = {
    val roads = AtlasDataName("test", "roads")
    val task = Map("atlas.task.id" -> "task-1")
    // The layers are registered with the data-type label added, but the lookup below passes only
    // the task label. It still finds roads and returns the stored labels, data type included.
    val labels = Some(task + (DataManager.DATA_TYPE -> DataType.VECTOR))
    DataManager.register(layer(roads), labels)
    DataManager.register(layer(AtlasDataName("test", "points")), labels)

    val (found, foundLabels) = DataManager.get[Envelope, String, SimpleFeature](roads, Some(task))
    assertEquals(3L, found.getAtlasData.asInstanceOf[RDD[SimpleFeature]].count())
    assertEquals(DataType.VECTOR, foundLabels.get(DataManager.DATA_TYPE))

    val streets = AtlasDataName("test", "streets")
    // After the rename the old name resolves to null. A second rename of that name finds nothing
    // and must not throw.
    DataManager.rename(roads, Some(task), streets)
    assertNull(DataManager.get(roads, Some(task))._1)
    DataManager.rename(roads, Some(task), AtlasDataName("test", "lanes")) // no longer registered: nothing to do
    val renamed = DataManager.get[Envelope, String, SimpleFeature](streets, Some(task))._1
    assertEquals(streets, renamed.getDataName)

    // The RDD is taken before persisting so that its storage level can be checked after
    // persistData and after unPersistData.
    val rdd = renamed.getAtlasData.asInstanceOf[RDD[SimpleFeature]]
    DataManager.persistData(streets, Some(task))
    assertTrue(rdd.getStorageLevel.isValid)
    // the features went through the Kryo registrator into the cache and come back whole
    assertEquals(Set("road1", "road2", "road3"), rdd.map(_.getAttribute("name").toString).collect().toSet)
    DataManager.unPersistData(streets, Some(task))
    assertFalse(rdd.getStorageLevel.isValid)

    DataManager.addRelation(streets, Some(task), AtlasDataName("test", "points"), Some(task), Some(Map("kind" -> "clip")))
    assertEquals(Some(Map("kind" -> "clip")), DataManager.getDataRelation(streets, Some(task), AtlasDataName("test", "points"), Some(task)))
    assertNotNull(DataManager.getAllDataInfo(DataManager.getDataTag(streets, Some(task))).get(DataManager.DataDesc.FIELDS))
    // two layers under one name: a lookup without labels picks neither
    DataManager.register(layer(streets), labels)
    assertNull(DataManager.get(streets, None)._1)

    // Removing by the task label drops every registration under task-1, including the duplicate
    // streets and points.
    DataManager.unregister(Some(task))
    assertNull(DataManager.get(streets, None)._1)
    assertNull(DataManager.get(AtlasDataName("test", "points"), None)._1)
  }

  // vector layer -> table (a SQL view) -> vector layer
  @Test
  def vectorLayerTurnsIntoTableAndBack(): Unit = {
    val parcels = AtlasDataName("test", "parcels")
    val labels = Some(Map("atlas.task.id" -> "task-2"))
    // addVectorLabel adds the vector data-type label, which getOrTransToTable relies on below.
    DataManager.register(layer(parcels), Some(VectorSparkDataManager.addVectorLabel(labels)))

    // The conversion replaces the vector entry with a table entry: the returned labels say TABLE,
    // and the vector tag is then gone.
    val (table, tableLabels) = VectorSparkDataManager.getOrTransToTable(parcels, labels)
    assertEquals(DataType.TABLE, tableLabels.get(DataManager.DATA_TYPE))
    assertFalse(VectorSparkDataManager.hasVectorDataTag(parcels, labels))
    // The view name comes from the tag built with the table labels, not the original ones.
    val view = DataManager.getViewName(DataManager.getDataTag(parcels, tableLabels))
    // Excluding road2 leaves road1 and road3.
    val names = SparkRuntime.sql(s"select name from $view where name <> 'road2'").collect().map(_.getString(0)).toSet
    assertEquals(Set("road1", "road3"), names)
    // the session carries the framework's extensions: unions are analysed into UnionN
    val union = SparkRuntime.sql(s"select name from $view union all select name from $view")
    // union all keeps duplicates, so 3 + 3 rows gives 6.
    assertEquals(6L, union.count())
    assertTrue(union.queryExecution.analyzed.collectFirst { case u: UnionN => u }.isDefined)

    // Converting back must restore the geometry: road2 was built at (2, 2), so x is 2.0.
    val (vector, vectorLabels) = VectorSparkDataManager.getOrTransToVector(parcels, labels)
    assertEquals(DataType.VECTOR, vectorLabels.get(DataManager.DATA_TYPE))
    val features = vector.getAtlasData.asInstanceOf[RDD[SimpleFeature]].collect()
    assertEquals(3, features.length)
    val point = features.find(_.getAttribute("name") == "road2").get.getDefaultGeometry.asInstanceOf[Point]
    assertEquals(2.0, point.getX, 0.0)
    DataManager.unregister(Some(Map("atlas.task.id" -> "task-2")))
  }

  // number partitioning keeps the stored count on later calls and the cache it made on clearing
  @Test
  def numberPartitionKeepsCountAndCache(): Unit = {
    val data = layer(AtlasDataName("test", "lots"))
    // The params select number partitioning with a number param of 1 and auto-persist turned on.
    val params = Map(AtlasVectorDataSet.DATASET_PARTITION_MODE -> AtlasVectorDataSet.PARTITION_MODE_NUMBER,
      AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM -> "1", AtlasVectorDataSet.DATASET_PARTITION_AUTO_PERSIST -> "true")
    assertEquals(3, data.partition(params, -1).size)
    // The second call has to return the same size as the first, which is the count the first call
    // stored.
    assertEquals(3, data.partition(params, -1).size)
    data.clearTempData()
    // clearTempData must leave the layer's own RDD cached, so it is unpersisted by hand afterwards
    // to free the shared context.
    assertTrue(data.rdd.getStorageLevel.isValid)
    data.rdd.unpersist()
  }

  // a feature without geometry is left out of the layer's envelope
  @Test
  def envelopeSkipsFeatureWithoutGeometry(): Unit = {
    val data = layer(AtlasDataName("test", "holes"))
    // A null in the shape slot gives a feature without geometry.
    val hole = SimpleFeatureBuilder.build(data.schema.getSimpleFeatureType, Array[AnyRef]("hole", null), "f0")
    val rdd = data.rdd.union(SparkRuntime.getSparkContext.parallelize(Seq(hole), 1))
    // Only the three points (1,1), (2,2) and (3,3) count, so the envelope is 1..3 on both axes.
    assertEquals(new Envelope(1, 3, 1, 3), SimpleFeatureRDDUtils.getEnvelope(rdd))
  }

  // a running job started for an atlas task is cancelled by the task id
  @Test
  def runningTaskJobIsCancelledByTaskId(): Unit = {
    val sc = SparkRuntime.getSparkContext
    val failure = new java.util.concurrent.atomic.AtomicReference[Throwable]()
    // Spark local properties belong to the thread that sets them, so the task id and
    // interruptOnCancel are set inside the job's own thread.
    val runner = new Thread(() => {
      SparkRuntime.setLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID, "task-3")
      sc.setLocalProperty("spark.job.interruptOnCancel", "true")
      // Each of the two tasks sleeps 15 s, long enough to still be running when the cancel comes.
      // The failure is kept so the main thread can inspect it.
      try sc.parallelize(1 to 2, 2).map { i => Thread.sleep(15000); i }.count()
      catch { case e: Throwable => failure.set(e) }
    })
    runner.start()
    // The loop polls until the listener records a running job started for an atlas task, so the
    // cancel can't come before the job starts.
    while (AtlasSparkListener.runningTaskJobs.isEmpty) Thread.sleep(50)
    AtlasSparkListener.cancelAtlasTask("task-3")
    // The join gives up after 30 s, and the next assertion then fails if the job is still running.
    runner.join(30000)
    assertFalse(runner.isAlive)
    assertTrue(failure.get.getMessage.contains("cancelled"))
  }
}
