/*
 * Runs gw-vector end to end against a mini HBase cluster. The first test creates a layer from a
 * parsed URL, writes seven points, and reads them back by a bounding box and through coprocessor
 * partitions. It then deletes the layer. The second test checks listing in the default namespace.
 * Both share one cluster, started once for the class.
 */
package com.garralin.atlas.data.vector.gwvector

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.gwvector.storage.hbase.server.common.PartitionHbaseAggregator
import org.apache.hadoop.hbase.HBaseTestingUtility
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, BeforeAll, Test, TestInstance}
import org.locationtech.jts.geom.{Geometry, Point}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

/**
 * Saves a layer into gw-vector on an in-process HBase (mini cluster on the local file system, with 084's
 * coprocessor loaded on the table), reads it back by an XZ2 range query and through the coprocessor partitions.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GwVectorHbaseStoreTest {

  /**
   * One testing utility serves both tests. That works because PER_CLASS lets the non-static
   * BeforeAll and AfterAll methods run once.
   */
  private val util = new HBaseTestingUtility()

  /**
   * Only a (1,1), b (5,5) and c (9.5,2) fall inside BBOX(0,0,10,10). g (20,5) shares a y-range
   * with them but lies outside in x.
   */
  private val rows = Seq(("POINT (1 1)", "a", 1), ("POINT (5 5)", "b", 2), ("POINT (9.5 2)", "c", 3),
    ("POINT (40 40)", "d", 4), ("POINT (-70 -30)", "e", 5), ("POINT (120 60)", "f", 6), ("POINT (20 5)", "g", 7))

  @BeforeAll
  def startHbase(): Unit = {
    val conf = util.getConfiguration
    // Turns off the stream-capability check that a local file system fails. Port -1 disables the
    // master and region server web UIs.
    conf.setBoolean("hbase.unsafe.stream.capability.enforce", false)
    conf.setInt("hbase.master.info.port", -1)
    conf.setInt("hbase.regionserver.info.port", -1)
    conf.set("hbase.zookeeper.quorum", "127.0.0.1")
    // ZooKeeper starts before HBase so the cluster can register in it.
    util.startMiniZKCluster()
    util.startMiniHBaseCluster()
  }

  @AfterAll
  def stopHbase(): Unit = util.shutdownMiniCluster()

  @Test
  def saveLayerIntoGwVectorAndReadItBackByXz2Range(): Unit = {
    val format = Map(AtlasDataStore.DATA_STORE_FORMAT -> "gw-vector")
    val dataParams = AtlasDataParams(format)
    // The mini ZooKeeper picks its own client port, so the quorum is built at run time.
    val quorum = s"127.0.0.1:${util.getZkCluster.getClientPort}"
    // Parses to dataName atlas_test/pois and adds the quorum to urlParams.
    val (dataName, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> s"hbase://$quorum/atlas_test/pois"))
    val store = AtlasDataHub.getAtlasDataStore(format)
    store.connection(dataParams.extractConnectParams(urlParams))

    val builder = new SimpleFeatureTypeBuilder()
    builder.setName("pois")
    // true forces longitude-first axis order, so the points' x is longitude.
    builder.setCRS(CRS.decode("EPSG:4326", true))
    builder.add("geom", classOf[Point])
    builder.add("name", classOf[String])
    builder.add("code", classOf[java.lang.Integer])
    val sft = builder.buildFeatureType()
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(sft)
    // Empty params leave XZ2 level and shard to the system properties.
    store.createSchema(schema, dataName, Map())

    val wkt = new WKTReader()
    val data = rows.zipWithIndex.map { case ((g, n, c), i) =>
      // Ids "pois.0" to "pois.6" are written. Reads return hex row keys as ids instead, so the
      // test matches rows by name.
      SimpleFeatureBuilder.build(sft, Array[AnyRef](wkt.read(g), n, Int.box(c)), s"pois.$i")
    }
    store.getAtlasDataModelWriteDao(dataName, schema, schema).writeCreate(data.iterator, Map())
    assertTrue(store.getAllDataSetNames("atlas_test").contains("pois"))

    // The reader must be built from the loaded schema, which carries the stored type and row-key
    // bounds.
    val loaded = store.getSchema(dataName, dataName, Map()).asInstanceOf[AtlasVectorSchema]
    assertEquals(Seq("geom", "name", "code"), (0 until loaded.getAttributeCount).map(loaded.getDescriptor(_).getLocalName))
    val reader = store.getAtlasDataModelReadDao(loaded, Map())

    // XZ2 range query: the bbox becomes key ranges on every shard, then the exact filter trims them
    val hits = reader.query[AnyRef, AnyRef, SimpleFeature](null,
      Map(AtlasVectorSchema.SCHEMA_FILTER_CQL -> "BBOX(geom, 0, 0, 10, 10)")).toSeq
    assertEquals(Set("a", "b", "c"), hits.map(_.getAttribute("name")).toSet)
    // The point geometries survive the Kryo round trip exactly.
    hits.foreach(sf => assertTrue(wkt.read(rows.find(_._2 == sf.getAttribute("name")).get._1)
      .equalsExact(sf.getDefaultGeometry.asInstanceOf[Geometry])))

    // coprocessor partitions (2 rows each per region) cover every row once
    val partitions = reader.partition(null, Map(PartitionHbaseAggregator.PARTITION_NUM -> "2"))
    assertTrue(partitions.length >= 4, s"partitions: ${partitions.length}")
    // Each partition's params carry only a shard range and no CQL, so each query reads its whole
    // range.
    val all = partitions.toSeq.flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
    // Comparing sorted lists, not sets, also catches a row read by two partitions.
    assertEquals(rows.map(_._2).sorted, all.map(_.getAttribute("name").toString).sorted)

    assertTrue(store.getStorageInfo().deleteSchema(dataName))
    // After deletion, both existence and listing must report the layer gone.
    assertFalse(store.getStorageInfo().existSchema(dataName))
    assertFalse(store.getAllDataSetNames("atlas_test").contains("pois"))
    store.close()
  }

  // meta row keys of the default namespace carry no "default:" prefix
  @Test
  def listsLayersOfTheDefaultNamespace(): Unit = {
    val format = Map(AtlasDataStore.DATA_STORE_FORMAT -> "gw-vector")
    val dataParams = AtlasDataParams(format)
    val (dataName, urlParams) = dataParams.extractUrlParams(
      Map(AtlasDataParams.ATLAS_DATA_URL -> s"hbase://127.0.0.1:${util.getZkCluster.getClientPort}/default/parks"))
    val store = AtlasDataHub.getAtlasDataStore(format)
    store.connection(dataParams.extractConnectParams(urlParams))
    val builder = new SimpleFeatureTypeBuilder()
    builder.setName("parks")
    builder.setCRS(CRS.decode("EPSG:4326", true))
    builder.add("geom", classOf[Point])
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(builder.buildFeatureType())
    store.createSchema(schema, dataName, Map())
    assertEquals(Seq("parks"), store.getAllDataSetNames("").toSeq)
    assertTrue(store.getStorageInfo().deleteSchema(dataName))
    store.close()
  }
}
