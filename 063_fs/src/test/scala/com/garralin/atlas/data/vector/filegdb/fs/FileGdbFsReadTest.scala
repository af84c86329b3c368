/*
 * Reads the bundled tiny.gdb directory end to end through the filegdb store on the local file
 * system. The first test walks both layers through URL parsing, connection, schema and partitioned
 * query, and compares each feature's geometry and attributes with the expected rows in order. The
 * second test drives the table reader directly to check that repeated hasNext calls keep every
 * row. The third test checks that a BBOX filter passed as a schema parameter returns only the
 * matching point.
 */
package com.garralin.atlas.data.vector.filegdb.fs

import java.io.File

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.storage.filesystem.fs.FsStorage
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.FileGdb
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index.{GDBIndex, GDBIndexHeader}
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table.{GDBTable, GDBTableHeader}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.algorithm.distance.DiscreteHausdorffDistance
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

/**
 * Reads the layers of a small FileGDB (made with GDAL's OpenFileGDB driver) through the filegdb store,
 * i.e. the project's pure-Scala table reader, on the local file system.
 */
class FileGdbFsReadTest {

  /**
   * Each layer maps to rows of (WKT, name, code, area) in the order the reader should return them.
   * For polys the area equals the geometry's own area, e.g. 100 - 4 = 96 for the square with a 2
   * by 2 hole.
   */
  private val expected = Map(
    "polys" -> Seq(("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))", "带洞", 3, 96.0),
      ("POLYGON ((20 20, 30 20, 25 30, 20 20))", "tri", 4, 50.0)),
    "pts" -> Seq(("POINT (116.5 39.25)", "北京站", 1, 1.5), ("POINT (121.47 31.23)", "Shanghai", 2, -2.25)))

  @Test
  def readFileGdbLayers(): Unit = {
    val gdbDir = new File(getClass.getResource("/gdb/tiny.gdb").toURI).getPath
    val formatParams = Map(AtlasDataStore.DATA_STORE_FORMAT -> "filegdb")
    val dataParams = AtlasDataParams(formatParams)
    val wkt = new WKTReader()
    for ((layer, rows) <- expected) {
      // The URL is the gdb directory plus the layer name, and the directory name becomes the
      // namespace checked next.
      val (dataName, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> s"$gdbDir/$layer"))
      assertEquals("tiny.gdb", dataName.nameSpace)
      // A fresh store is created and then closed for each layer.
      val store = AtlasDataHub.getAtlasDataStore(formatParams)
      store.connection(dataParams.extractConnectParams(urlParams))
      assertEquals(Set("polys", "pts"), store.getAllDataSetNames("tiny.gdb").toSet)
      val schema = store.getSchema(dataName, dataName, dataParams.extractGetSchemaParams(urlParams))
      val reader = store.getAtlasDataModelReadDao(schema, Map())
      val readParams = dataParams.extractReadParams(urlParams)
      // Features from every partition are joined in partition order, because the comparison below
      // pairs them with the rows by position.
      val features: Seq[SimpleFeature] = reader.partition(null, readParams).toSeq
        .flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
      assertEquals(rows.size, features.size)
      rows.zip(features).foreach { case ((g, n, c, a), sf) =>
        // coordinates are stored quantized (origin + integer / scale)
        val geometry = sf.getDefaultGeometry.asInstanceOf[Geometry]
        // Comparing area and discrete Hausdorff distance within 1e-6 allows for rescaling, where
        // an exact WKT match could fail.
        assertEquals(wkt.read(g).getArea, geometry.getArea, 1e-6)
        assertTrue(DiscreteHausdorffDistance.distance(wkt.read(g), geometry) < 1e-6, s"$g vs $geometry")
        assertEquals(n, sf.getAttribute("name"))
        assertEquals(c, sf.getAttribute("code").asInstanceOf[Number].intValue())
        assertEquals(a, sf.getAttribute("area").asInstanceOf[Number].doubleValue(), 1e-9)
      }
      store.close()
    }
  }

  // asking hasNext twice before next (as isEmpty checks do) must not skip a row
  @Test
  def repeatedHasNextSkipsNoRow(): Unit = {
    val gdbDir = new File(getClass.getResource("/gdb/tiny.gdb").toURI).getPath
    val open = (name: String) => FsStorage.getStandardInput(s"$gdbDir/$name")
    val (a1Table, a1Tablx) = (open(FileGdb.A1_TABLE), open(FileGdb.A1_TABLX))
    // getFileName takes the a1 table and index streams and the layer name, and returns the base
    // name that both suffixes are appended to.
    val file = FileGdb.getFileName(a1Table, a1Tablx, "pts")
    val (table, tablx) = (open(s"$file.${FileGdb.TABLE_SUFFIX}"), open(s"$file.${FileGdb.TABLX_SUFFIX}"))
    val rows = new GDBTable(table, GDBTableHeader.readHeader(table)).rows(new GDBIndex(tablx, GDBIndexHeader.readHeader(tablx)))
    assertTrue(rows.hasNext && rows.hasNext)
    // size drains the iterator, so a result of 2 shows that the two hasNext calls above did not
    // consume the first point.
    assertEquals(2, rows.size)
    Seq(a1Table, a1Tablx, table, tablx).foreach(_.close())
  }

  // a bbox around the Shanghai point: the point inside the queried range comes back
  @Test
  def readsThePointInsideAQueryRange(): Unit = {
    val gdbDir = new File(getClass.getResource("/gdb/tiny.gdb").toURI).getPath
    val formatParams = Map(AtlasDataStore.DATA_STORE_FORMAT -> "filegdb")
    val dataParams = AtlasDataParams(formatParams)
    val (dataName, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> s"$gdbDir/pts"))
    val store = AtlasDataHub.getAtlasDataStore(formatParams)
    store.connection(dataParams.extractConnectParams(urlParams))
    // The box spanning 121 to 122 by 31 to 32 holds (121.47, 31.23) but not (116.5, 39.25).
    val schema = store.getSchema(dataName, dataName, Map(AtlasVectorSchema.SCHEMA_FILTER_CQL -> "BBOX(SHAPE, 121, 31, 122, 32)"))
    val reader = store.getAtlasDataModelReadDao(schema, Map())
    val features = reader.partition(null, dataParams.extractReadParams(urlParams)).toSeq
      .flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
    // Closing the store before the assertion means a failed assertion cannot leave it open.
    store.close()
    assertEquals(Seq("Shanghai"), features.map(_.getAttribute("name")))
  }
}
