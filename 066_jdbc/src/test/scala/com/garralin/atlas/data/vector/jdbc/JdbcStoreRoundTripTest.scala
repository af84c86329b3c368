/*
 * Integration tests against a PostGIS database reachable with the connection settings in the code,
 * with tables in schema jdbc_toolkit_test. openStore builds a connected jdbc store and its data
 * name from a URL naming a table there. The tests create tables through the store and write
 * features with the write DAO. They then read the features back through getSchema and the read
 * DAO, or check the stored rows over a separate plain JDBC connection. The last test needs no
 * database and only parses a GeoPackage URL.
 */
package com.garralin.atlas.data.vector.jdbc

import java.sql.DriverManager

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcParams
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.jdbc.storage.common.JdbcStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.DATASET_PARTITION_ID
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Geometry, MultiPolygon, Point}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

/**
 * Saves a layer into PostGIS through the jdbc store (localhost:5432, atlas/atlas) and loads it back.
 */
class JdbcStoreRoundTripTest {

  /**
   * Three multipolygons, one with a hole; the third has a null name and a negative area, to check
   * that nulls and signs survive the round trip.
   */
  private val rows = Seq(
    ("MULTIPOLYGON (((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2)))", "带洞", 3, 96.0),
    ("MULTIPOLYGON (((20 20, 30 20, 25 30, 20 20)))", "tri", 4, 50.0),
    ("MULTIPOLYGON (((40 40, 41 40, 41 41, 40 40)))", null, 5, -0.5))

  // the jdbc store connected to a table of jdbc_toolkit_test, with the params and data name of its url
  private def openStore(table: String) = {
    val format = Map(AtlasDataStore.DATA_STORE_FORMAT -> "jdbc")
    val dataParams = AtlasDataParams(format)
    // extractUrlParams splits the URL into the data name of the table and the params used to
    // connect.
    val (dataName, urlParams) = dataParams.extractUrlParams(
      Map(AtlasDataParams.ATLAS_DATA_URL -> s"postgresql://atlas/atlas@localhost:5432/atlas/jdbc_toolkit_test.$table"))
    val store = AtlasDataHub.getAtlasDataStore(format)
    store.connection(dataParams.extractConnectParams(urlParams))
    (dataParams, dataName, store)
  }

  @Test
  def saveLayerIntoPostgisAndLoadItBack(): Unit = {
    // The target schema is created with plain JDBC first, since the store writes its tables into
    // it.
    val cx = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas")
    try cx.createStatement().execute("CREATE SCHEMA IF NOT EXISTS jdbc_toolkit_test") finally cx.close()

    val (dataParams, dataName, store) = openStore("Parcels")
    // The mixed-case table name in the URL comes back as a lower-case local name.
    assertEquals("parcels", dataName.localName)

    val builder = new SimpleFeatureTypeBuilder()
    builder.setName("parcels")
    // True forces longitude-first axis order for EPSG:4490.
    builder.setCRS(CRS.decode("EPSG:4490", true))
    builder.add("geom", classOf[MultiPolygon])
    builder.length(20).add("name", classOf[String])
    builder.add("code", classOf[java.lang.Integer])
    builder.add("area", classOf[java.lang.Double])
    val sft = builder.buildFeatureType()
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(sft)
    // Creates the table from this feature type through the store's create-schema params.
    store.createSchema(schema, dataName, dataParams.extractCreateSchemaParams(Map()))

    val wkt = new WKTReader()
    val data = rows.zipWithIndex.map { case ((g, n, c, a), i) =>
      // Values are boxed to fit Array[AnyRef]; feature ids run from parcels.0 to parcels.2.
      SimpleFeatureBuilder.build(sft, Array[AnyRef](wkt.read(g), n, Int.box(c), Double.box(a)), s"parcels.$i")
    }
    val writer = store.getAtlasDataModelWriteDao(dataName, schema, schema)
    val result = writer.writeCreate(data.iterator, Map(DATASET_PARTITION_ID -> "0"))
    assertNotNull(result)

    val loaded = store.getSchema(dataName, dataName, Map()).asInstanceOf[AtlasVectorSchema]
    // Column names and order must come back exactly as built.
    assertEquals(Seq("geom", "name", "code", "area"), (0 until loaded.getAttributeCount).map(loaded.getDescriptor(_).getLocalName))
    assertEquals(4490, org.geotools.referencing.CRS.lookupEpsgCode(loaded.getCoordinateReferenceSystem, true).intValue())
    // The same partition param 2 goes to the reader and to partition; three rows must yield two
    // partitions, which are read in order below.
    val reader = store.getAtlasDataModelReadDao(loaded, dataParams.extractReadParams(Map(AtlasDataParams.ATLAS_PARTITION_PARAMS -> "2")))
    val partitions = reader.partition(null, dataParams.extractReadParams(Map(AtlasDataParams.ATLAS_PARTITION_PARAMS -> "2")))
    assertEquals(2, partitions.length)
    val read: Seq[SimpleFeature] = partitions.toSeq.flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
    assertEquals(rows.size, read.size)
    rows.zip(read).foreach { case ((g, n, c, a), sf) =>
      // equalsExact, not equalsTopo, so vertex order and ring structure must come back unchanged.
      assertTrue(wkt.read(g).equalsExact(sf.getDefaultGeometry.asInstanceOf[Geometry]), s"$g vs ${sf.getDefaultGeometry}")
      assertEquals(n, sf.getAttribute("name"))
      assertEquals(c, sf.getAttribute("code"))
      assertEquals(a, sf.getAttribute("area").asInstanceOf[Double], 1e-9)
    }
    // The listing for the atlas database must include the new table.
    assertTrue(store.getAllDataSetNames("atlas").contains("parcels"))
    store.close()
  }

  // a row whose geometry is null is saved like the others
  @Test
  def savesARowWithoutGeometry(): Unit = {
    // This connection stays open through the test so that the stored rows can be checked after the
    // store is closed.
    val cx = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas")
    try {
      cx.createStatement().execute("CREATE SCHEMA IF NOT EXISTS jdbc_toolkit_test")
      val (dataParams, dataName, store) = openStore("stops")
      val builder = new SimpleFeatureTypeBuilder()
      builder.setName("stops")
      builder.setCRS(CRS.decode("EPSG:4490", true))
      builder.add("geom", classOf[Point])
      builder.length(20).add("name", classOf[String])
      val sft = builder.buildFeatureType()
      val schema = AtlasVectorSchema(dataName)
      schema.setSimpleFeatureType(sft)
      store.createSchema(schema, dataName, dataParams.extractCreateSchemaParams(Map()))
      val data = Seq(SimpleFeatureBuilder.build(sft, Array[AnyRef](new WKTReader().read("POINT (1 2)"), "a"), "stops.0"),
        SimpleFeatureBuilder.build(sft, Array[AnyRef](null, "b"), "stops.1"))
      val result = store.getAtlasDataModelWriteDao(dataName, schema, schema).writeCreate(data.iterator, Map(DATASET_PARTITION_ID -> "0"))
      assertEquals(2, result.asInstanceOf[AtlasVectorResultMetadata].count)
      store.close()
      val rs = cx.createStatement().executeQuery("SELECT count(*), count(geom) FROM jdbc_toolkit_test.stops")
      rs.next()
      // count(*) counts both rows, while count(geom) counts only non-null geometries, so (2, 1)
      // shows the null geometry was stored as null.
      assertEquals((2, 1), (rs.getInt(1), rs.getInt(2)))
      cx.createStatement().execute("DROP TABLE jdbc_toolkit_test.stops")
    } finally cx.close()
  }

  // a default geometry chosen by param carries its own coordinate dimension, not the table's first geometry's
  @Test
  def chosenDefaultGeometryKeepsItsDimension(): Unit = {
    val cx = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas")
    try {
      cx.createStatement().execute("CREATE SCHEMA IF NOT EXISTS jdbc_toolkit_test")
      // Dropped first, so a table left by an earlier run cannot block the CREATE.
      cx.createStatement().execute("DROP TABLE IF EXISTS jdbc_toolkit_test.wells")
      // geom is a plain Point column and geomz a PointZ column, both SRID 4490, declared in that
      // order.
      cx.createStatement().execute("CREATE TABLE jdbc_toolkit_test.wells (id int PRIMARY KEY, geom geometry(Point, 4490), geomz geometry(PointZ, 4490))")
      cx.createStatement().execute("INSERT INTO jdbc_toolkit_test.wells VALUES (1, 'SRID=4490;POINT(1 2)', 'SRID=4490;POINT(1 2 3)')")
      val (dataParams, dataName, store) = openStore("wells")
      try {
        val plain = store.getSchema(dataName, dataName, dataParams.extractGetSchemaParams(Map())).asInstanceOf[AtlasVectorSchema]
        // Without the param the first geometry, geom, is the default, and its dimension value must
        // be 2 << 2.
        assertEquals(Some(2 << 2), plain.getSimpleFeatureTypes.head.getGeometryDimension)
        val loaded = store.getSchema(dataName, dataName,
          dataParams.extractGetSchemaParams(Map(JdbcStorageInfo.ATLAS_DEFAULT_GEOMETRY -> "geomz"))).asInstanceOf[AtlasVectorSchema]
        assertEquals("geomz", loaded.getGeometryDescriptor.getLocalName)
        // With geomz chosen, the dimension value follows geomz and must be 3 << 2.
        assertEquals(Some(3 << 2), loaded.getSimpleFeatureTypes.head.getGeometryDimension)
      } finally store.close()
      cx.createStatement().execute("DROP TABLE jdbc_toolkit_test.wells")
    } finally cx.close()
  }

  // a schema that is not a vector schema is refused as not supported
  @Test
  def refusesASchemaThatIsNotAVectorSchema(): Unit = {
    val (dataParams, dataName, store) = openStore("nodes")
    // A minimal anonymous schema whose data type is GRAPH, not a vector schema.
    val schema = new AtlasSchema {
      override def getDataName(): AtlasDataName = dataName
      override def setDataName(dataName: AtlasDataName): Unit = {}
      override def getDataType(): String = "GRAPH"
    }
    // createSchema must throw NotSupportException; the store is closed either way.
    try assertThrows(classOf[NotSupportException], () => store.createSchema(schema, dataName, dataParams.extractCreateSchemaParams(Map())))
    finally store.close()
  }

  // the database path of a GeoPackage keeps its upper-case extension
  @Test
  def readsAnUpperCaseGeoPackagePath(): Unit = {
    val dataParams = AtlasDataParams(Map(AtlasDataStore.DATA_STORE_FORMAT -> "jdbc"))
    val (dataName, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> "geopkg:///data/Roads.GPKG/roads"))
    // The database part keeps its upper-case .GPKG and becomes the data name's first part, with
    // the layer as the second.
    assertEquals(AtlasDataName("Roads.GPKG", "roads"), dataName)
    assertEquals("/data/Roads.GPKG", dataParams.extractConnectParams(urlParams)(ScalaGeoToolsJdbcParams.DATABASE))
  }
}
