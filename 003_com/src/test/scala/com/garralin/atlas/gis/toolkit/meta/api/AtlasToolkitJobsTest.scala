/*
 * Checks the toolkit entry points against a real PostGIS server and a temporary shapefile folder.
 * freshDatabase recreates a named database with PostGIS enabled. writeShapefile writes a
 * three-feature layer through the shapefile data store. runMain captures what
 * AtlasGisToolkitApi.main prints. The listing test compares printed text and the metadata calls
 * against tables created with plain SQL. The data-line test waits for the executor to finish
 * before reading the tracker and the copied rows.
 */
package com.garralin.atlas.gis.toolkit.meta.api

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.nio.file.Files
import java.sql.DriverManager
import java.util.concurrent.{Executors, TimeUnit}

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.gis.toolkit.meta.bean.ProgressTracker
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Point
import org.locationtech.jts.io.WKTReader

/**
 * The toolkit jobs on PostGIS (localhost:5432, atlas/atlas; each test makes its own database) and on
 * a shapefile folder: AtlasGisToolkitApi.main lists the layers and their metadata,
 * AtlasDataLineApi copies a shapefile layer into PostGIS with progress.
 */
class AtlasToolkitJobsTest {

  /**
   * The toolkit connection string. The database name is passed separately, or appended as a path
   * together with the target table.
   */
  private val postgis = "postgresql://atlas/atlas@localhost:5432"

  /**
   * Drops with FORCE so that open sessions from an earlier run do not block the drop. The name is
   * put into the SQL unquoted, so it must be a plain identifier.
   */
  private def freshDatabase(name: String): Unit = {
    val admin = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas")
    try {
      admin.createStatement().execute(s"DROP DATABASE IF EXISTS $name WITH (FORCE)")
      admin.createStatement().execute(s"CREATE DATABASE $name")
    } finally admin.close()
    val cx = DriverManager.getConnection(s"jdbc:postgresql://localhost:5432/$name", "atlas", "atlas")
    // Extensions are per database, so PostGIS is enabled through a connection to the new database
    // itself.
    try cx.createStatement().execute("CREATE EXTENSION IF NOT EXISTS postgis") finally cx.close()
  }

  private def runMain(args: String*): String = {
    val out = new ByteArrayOutputStream()
    val saved = System.out
    // System.out is swapped for a UTF-8 buffer and restored in finally, even if main throws. The
    // Chinese layer text therefore decodes intact.
    System.setOut(new PrintStream(out, true, "UTF-8"))
    try AtlasGisToolkitApi.main(args.toArray) finally System.setOut(saved)
    out.toString("UTF-8")
  }

  /** Writes the point layer `roads/stations` (3 features) into a shapefile folder under dir. */
  private def writeShapefile(dir: File): Unit = {
    val params = Map(AtlasDataStore.DATA_STORE_FORMAT -> "shapefile",
      AtlasStorageInfo.STORAGE_FORMAT -> "fs", AtlasStorageInfo.STORAGE_PATH -> dir.getPath)
    val store = AtlasDataHub.getAtlasDataStore(params)
    store.connection(params)
    val builder = new SimpleFeatureTypeBuilder()
    builder.setName("stations")
    builder.setCRS(CRS.decode("EPSG:4326", true))
    builder.add("the_geom", classOf[Point])
    // The builder's length applies to the next added attribute only, so name alone gets 20.
    builder.length(20).add("name", classOf[String])
    builder.add("code", classOf[java.lang.Integer])
    val sft = builder.buildFeatureType()
    // The namespace "roads" becomes a subfolder. That is why the data-line test reads the path
    // roads/stations.
    val dataName = AtlasDataName("roads", "stations")
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(sft)
    store.createSchema(schema, dataName, Map())
    val wkt = new WKTReader()
    val data = Seq(("POINT (116.5 39.25)", "北京站", 1), ("POINT (121.47 31.23)", "Shanghai", 2), ("POINT (113.26 23.13)", "广州", 3))
      .zipWithIndex.map { case ((g, n, c), i) =>
        SimpleFeatureBuilder.build(sft, Array[AnyRef](wkt.read(g), n, Int.box(c)), s"stations.$i")
      }
    store.getAtlasDataModelWriteDao(dataName, schema, schema)
      .writeCreate(data.iterator, Map("atlas.data.write.name.prefix" -> "", "atlas.data.write.name.suffix" -> ""))
    store.close()
  }

  @Test
  def listLayersAndMetadataOfPostgisAndShapefileFolder(): Unit = {
    freshDatabase("atlas_toolkit_list")
    val cx = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas_toolkit_list", "atlas", "atlas")
    try {
      // The two lines span x 100..117 and y 20..40. That is where the expected envelope minX 100
      // and maxY 40 come from.
      cx.createStatement().execute("CREATE TABLE roads (fid serial PRIMARY KEY, geom geometry(LineString,4326), name varchar(30), lanes integer)")
      cx.createStatement().execute("INSERT INTO roads (geom, name, lanes) VALUES " +
        "(ST_GeomFromText('LINESTRING(116 39, 117 40)', 4326), 'G1', 4), (ST_GeomFromText('LINESTRING(100 20, 101 22)', 4326), 'G2', 2)")
      // An empty table with another SRID, so the name listing sees two layers of different kinds.
      cx.createStatement().execute("CREATE TABLE towns (fid serial PRIMARY KEY, geom geometry(Point,4490), title text)")
    } finally cx.close()

    val printed = runMain("jdbc", postgis, "atlas_toolkit_list")
    assertTrue(printed.contains("FeatureClassNames:roads,towns"), printed)
    assertTrue(printed.contains("FeatureClassType:") && printed.contains("name:String") && printed.contains("lanes:Integer")
      && printed.contains("*geom:") && printed.contains("srid=4326"), printed)

    val sft = AtlasGisToolkitApi.getSimpleFeatureType("jdbc", postgis, "atlas_toolkit_list", "roads")
    assertEquals(4326, AtlasGisToolkitApi.getCoordinateReferenceSystem(sft).getSrid)
    val envelope = AtlasGisToolkitApi.getEnvelope(sft)
    assertEquals(100.0, envelope.getMinX, 1e-9)
    assertEquals(40.0, envelope.getMaxY, 1e-9)
    // The serial primary key fid is not reported as a field; only geom, name and lanes come back,
    // in table order.
    assertEquals(Seq("geom", "name", "lanes"), AtlasGisToolkitApi.getFeatureFields(sft).map(_.getName).toSeq)
    // Page 1 of size 10 filtered by "TOW" matches the lowercase towns table, and page 2 of two
    // tables is empty.
    assertEquals(Seq("towns"), AtlasGisToolkitApi.getFeatureClassNames("jdbc", postgis, "atlas_toolkit_list", 1, 10, "TOW").toSeq)
    assertEquals(Seq(), AtlasGisToolkitApi.getFeatureClassNames("jdbc", postgis, "atlas_toolkit_list", 2, 10, null).toSeq)
    // a kingbase8 url reaches the same (PostgreSQL-compatible) database through the Kingbase driver
    assertEquals(Seq("roads", "towns"), AtlasGisToolkitApi.getFeatureClassNames("jdbc", "kingbase8://atlas/atlas@localhost:5432", "atlas_toolkit_list").toSeq)

    val dir = Files.createTempDirectory("toolkit").toFile
    writeShapefile(dir)
    val shp = runMain("shapefile", dir.getPath, "roads")
    assertTrue(shp.contains("FeatureClassNames:stations"), shp)
    assertTrue(shp.contains("name:String") && shp.contains("code:Integer"), shp)
    // A query suffix on the folder path is accepted and leaves the listing unchanged.
    assertEquals(Seq("stations"), AtlasGisToolkitApi.getFeatureClassNames("shapefile", dir.getPath + "?config.path=f:\\conf", "roads").toSeq)
  }

  @Test
  def dataLineCopiesShapefileLayerIntoPostgisWithProgress(): Unit = {
    freshDatabase("atlas_toolkit_line")
    val dir = Files.createTempDirectory("dataline").toFile
    writeShapefile(dir)
    // A single-thread executor runs the copy. It is shut down and awaited for up to a minute
    // before the tracker is read, so the counts are final.
    val executor = Executors.newSingleThreadExecutor()
    val tracker = new ProgressTracker()
    try {
      AtlasDataLineApi.runDataLineTask("shapefile", new File(dir, "roads/stations").getPath, null,
        "jdbc", postgis + "/atlas_toolkit_line/public.stations", null, executor, tracker)
    } finally {
      executor.shutdown()
      executor.awaitTermination(1, TimeUnit.MINUTES)
    }
    // All tasks must have finished, with none failed.
    val progress = tracker.getProcessInfo
    assertTrue(progress.getTotalTask > 0)
    assertEquals(progress.getTotalTask, progress.getFinishTask, progress.toString)
    assertEquals(0, progress.getFaildTask)

    val cx = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas_toolkit_line", "atlas", "atlas")
    try {
      // The copied geometry lands in a column named shape. The centroid of each point is the point
      // itself, so its WKT and SRID show that the coordinates and EPSG 4326 survived the copy.
      val rs = cx.createStatement().executeQuery("SELECT name, code, ST_AsText(ST_Centroid(shape)), ST_SRID(shape) FROM stations ORDER BY code")
      val rows = Iterator.continually(rs).takeWhile(_.next()).map(r => (r.getString(1), r.getInt(2), r.getString(3), r.getInt(4))).toList
      assertEquals(List(("北京站", 1, "POINT(116.5 39.25)", 4326), ("Shanghai", 2, "POINT(121.47 31.23)", 4326),
        ("广州", 3, "POINT(113.26 23.13)", 4326)), rows)
    } finally cx.close()
  }
}
