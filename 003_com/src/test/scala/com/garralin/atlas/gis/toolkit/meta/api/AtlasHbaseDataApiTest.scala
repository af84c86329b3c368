/*
 * Runs an end-to-end check of AtlasHbaseDataApi against a local HBase mini cluster. saveLayer
 * first writes five point features through the gw-vector data store. The test then reads them back
 * through one reader: by envelope plus CQL, by page, and by id. Finally it deletes the table twice
 * through the admin helper. The cluster is shut down in finally, so a failed assertion does not
 * leave it running.
 */
package com.garralin.atlas.gis.toolkit.meta.api

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.apache.hadoop.hbase.HBaseTestingUtility
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Point}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

/**
 * AtlasHbaseDataApi on a gw-vector layer in an in-process HBase (mini cluster on the local file system): query with an
 * envelope and a CQL filter, page through the layer, fetch by ids, then delete the table.
 */
class AtlasHbaseDataApiTest {

  @Test
  def queryPageAndDeleteAGwVectorLayer(): Unit = {
    val util = new HBaseTestingUtility()
    val conf = util.getConfiguration
    // These settings let the mini cluster run on the local file system, which lacks the stream
    // capabilities HBase checks by default. They also turn off the web UI ports and pin ZooKeeper
    // to the loopback address.
    conf.setBoolean("hbase.unsafe.stream.capability.enforce", false)
    conf.setInt("hbase.master.info.port", -1)
    conf.setInt("hbase.regionserver.info.port", -1)
    conf.set("hbase.zookeeper.quorum", "127.0.0.1")
    util.startMiniZKCluster()
    util.startMiniHBaseCluster()
    try {
      // The url carries the mini ZooKeeper's random client port. Appending "/api_test/towns" lets
      // saveLayer take the namespace and table from the path.
      val rawUrl = s"hbase://127.0.0.1:${util.getZkCluster.getClientPort}"
      saveLayer(rawUrl + "/api_test/towns")

      val reader = AtlasHbaseDataApi.getHbaseReader(rawUrl, "api_test", "towns")
      val inBox = new java.util.ArrayList[SimpleFeature]()
      // The box 0..10 covers a(1,1), b(5,5) and c(9,2). The filter code > 1 then drops a, leaving
      // b and c.
      reader.getSimpleFeatures(new Envelope(0, 10, 0, 10), "code > 1", inBox)
      assertEquals(Set("b", "c"), inBox.asScala.map(_.getAttribute("name")).toSet)
      val noBox = new java.util.ArrayList[SimpleFeature]()
      // A null envelope applies no spatial filter, so d at (40,40) and e at (-70,-30) are found
      // through code > 3 alone.
      reader.getSimpleFeatures(null: Envelope, "code > 3", noBox)
      assertEquals(Set("d", "e"), noBox.asScala.map(_.getAttribute("name")).toSet)

      // pages 1..3 of size 2 walk the 5 rows in row-key order; ids are the hex row keys
      val pages = (1 to 3).map { page =>
        val list = new java.util.ArrayList[SimpleFeature]()
        // Pages count from 1. Five rows in pages of 2 give sizes 2, 2 and 1, and together the
        // pages cover every row exactly once.
        reader.getSimpleFeatures(page, 2, list)
        list.asScala.toSeq
      }
      assertEquals(Seq(2, 2, 1), pages.map(_.size))
      val ids = pages.flatten.map(_.getID)
      assertEquals(ids.sorted, ids)
      assertEquals(Set("a", "b", "c", "d", "e"), pages.flatten.map(_.getAttribute("name")).toSet)
      // The next start id after the second row must lie past it but not beyond the third row's id,
      // so paging can resume from there.
      assertTrue(reader.getNextStartId(ids(1)) > ids(1) && reader.getNextStartId(ids(1)) <= ids(2))

      val byIds = new java.util.ArrayList[SimpleFeature]()
      // Results must follow the requested id order: ids(4) is the head of page 3, and ids(0) is
      // the head of page 1.
      reader.getSimpleFeatures(java.util.Arrays.asList(ids(4), ids(0)), byIds)
      assertEquals(Seq(pages(2).head.getAttribute("name"), pages(0).head.getAttribute("name")), byIds.asScala.map(_.getAttribute("name")))
      assertEquals(pages(0)(1).getAttribute("code"), reader.getSimpleFeature(ids(1)).getAttribute("code"))
      // An id with no row returns null rather than throwing.
      assertNull(reader.getSimpleFeature("00"))
      reader.close()

      assertTrue(AtlasHbaseDataApi.getHbaseAdminer(rawUrl, "api_test").deleteTable("towns"))
      // The second delete finds no table and must return false.
      assertFalse(AtlasHbaseDataApi.getHbaseAdminer(rawUrl, "api_test").deleteTable("towns"))
    } finally {
      util.shutdownMiniCluster()
    }
  }

  /**
   * Splits the url into a data name and connection params, creates the gw-vector schema, and
   * writes five features with ids towns.0 to towns.4.
   */
  private def saveLayer(url: String): Unit = {
    val format = Map(AtlasDataStore.DATA_STORE_FORMAT -> "gw-vector")
    val dataParams = AtlasDataParams(format)
    val (dataName, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> url))
    val store = AtlasDataHub.getAtlasDataStore(format)
    store.connection(dataParams.extractConnectParams(urlParams))
    val builder = new SimpleFeatureTypeBuilder()
    builder.setName(dataName.localName)
    // The true flag forces longitude-first order, so the WKT x values are longitudes.
    builder.setCRS(CRS.decode("EPSG:4326", true))
    builder.add("geom", classOf[Point])
    builder.add("name", classOf[String])
    builder.add("code", classOf[java.lang.Integer])
    val sft = builder.buildFeatureType()
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(sft)
    store.createSchema(schema, dataName, Map())
    val wkt = new WKTReader()
    val rows = Seq(("POINT (1 1)", "a", 1), ("POINT (5 5)", "b", 2), ("POINT (9 2)", "c", 3), ("POINT (40 40)", "d", 4), ("POINT (-70 -30)", "e", 5))
    val data = rows.zipWithIndex.map { case ((g, n, c), i) =>
      SimpleFeatureBuilder.build(sft, Array[AnyRef](wkt.read(g), n, Int.box(c)), s"towns.$i")
    }
    store.getAtlasDataModelWriteDao(dataName, schema, schema).writeCreate(data.iterator, Map())
    store.close()
  }
}
