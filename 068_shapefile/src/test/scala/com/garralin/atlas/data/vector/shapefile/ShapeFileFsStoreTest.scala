/*
 * Checks the shapefile store on the local disk, and each test uses a fresh temporary directory.
 * One test runs the full write and read of the point and polygon layers. One reads a point layer
 * that has a null geometry, with and without a query range. One reads a layer from a folder with
 * upper-case letters after a .cpg file naming a charset has been written beside it.
 */
package com.garralin.atlas.data.vector.shapefile

import java.io.File
import java.nio.file.Files

import com.garralin.atlas.data.common.data.AtlasDataName
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Point
import org.locationtech.jts.io.WKTReader

class ShapeFileFsStoreTest {

  @Test
  def writeAndReadShapefilesOnLocalDisk(): Unit = {
    val dir = Files.createTempDirectory("shp").toFile
    // The files are listed straight from disk, so the round trip checks the sidecar files that
    // were actually written.
    ShapeFileStoreRoundTrip.writeAndRead(dir.getPath, sub => new File(dir, sub).list().toSeq)
  }

  @Test
  def readsNullShapesAndPointsInsideQueryRange(): Unit = {
    val store = ShapeFileStoreRoundTrip.open(Files.createTempDirectory("shp").toFile.getPath)
    val name = AtlasDataName("roads", "pts")
    ShapeFileStoreRoundTrip.write(store, name, classOf[Point],
      Seq(("POINT (1 1)", "a", 1, 1.0), (null, "b", 2, 2.0), ("POINT (5 5)", "c", 3, 3.0)))
    assertEquals(Seq("a", "b", "c"), ShapeFileStoreRoundTrip.read(store, name).map(_.getAttribute("name")))
    val range = new WKTReader().read("POLYGON ((0.5 0.5, 2 0.5, 2 2, 0.5 2, 0.5 0.5))")
    // The range covers only (1 1). The feature with no geometry was kept by the unfiltered read
    // but is dropped by the range.
    assertEquals(Seq("a"), ShapeFileStoreRoundTrip.read(store, name, Some(range)).map(_.getAttribute("name")))
    store.close()
  }

  @Test
  def readsMixedCaseFolderAndCpgNamingACharset(): Unit = {
    val dir = Files.createTempDirectory("shp").toFile
    val store = ShapeFileStoreRoundTrip.open(dir.getPath)
    val name = AtlasDataName("Roads", "pts")
    ShapeFileStoreRoundTrip.write(store, name, classOf[Point], Seq(("POINT (1 1)", "a", 1, 1.0)))
    Files.write(new File(dir, "Roads/pts.cpg").toPath, "GBK".getBytes)
    assertEquals(Seq("a"), ShapeFileStoreRoundTrip.read(store, name).map(_.getAttribute("name")))
    // An empty local name asks for the folder itself. The test only requires that a schema is
    // returned.
    assertNotNull(store.getSchema(AtlasDataName("Roads", ""), AtlasDataName("Roads", ""), Map()))
    store.close()
  }
}
