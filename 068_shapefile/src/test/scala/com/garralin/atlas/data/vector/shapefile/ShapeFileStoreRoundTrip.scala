/*
 * Shared helpers for shapefile store tests that work with any root URL. open builds and connects a
 * data store. write defines a four-attribute layer in EPSG:4326 and writes rows into it. read
 * collects a layer from every partition the read DAO reports. writeAndRead runs the full check: it
 * writes the fixture layers, confirms that each layer's .shp, .shx, .dbf, .prj and .cpg files
 * exist, then reads each layer back and compares geometry and attributes row by row. The caller
 * closes the store returned by open.
 */
package com.garralin.atlas.data.vector.shapefile

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataModelDaoFactory, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.locationtech.jts.geom.{Geometry, Point, Polygon}
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

/**
 * Writes a point layer and a polygon layer through the shapefile store and reads them back.
 */
object ShapeFileStoreRoundTrip {

  /**
   * Rows are (wkt, name, code, area). They include a non-ASCII name, a negative area, a polygon
   * with a hole and a triangle.
   */
  val features: Map[String, Seq[(String, String, Int, Double)]] = Map(
    "pts" -> Seq(("POINT (116.5 39.25)", "北京站", 1, 1.5), ("POINT (121.47 31.23)", "Shanghai", 2, -2.25)),
    "polys" -> Seq(
      ("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))", "带洞", 3, 96.0),
      ("POLYGON ((20 20, 30 20, 25 30, 20 20))", "tri", 4, 50.0)))

  /**
   * @param rootUrl storage root: a local directory or an hdfs:// url
   */
  def open(rootUrl: String): AtlasDataStore = {
    val formatParams = Map(AtlasDataStore.DATA_STORE_FORMAT -> "shapefile")
    val dataParams = AtlasDataParams(formatParams)
    // The name taken from the URL is discarded. Only the storage format and path derived from it
    // are used to connect.
    val (_, urlParams) = dataParams.extractUrlParams(Map(AtlasDataParams.ATLAS_DATA_URL -> s"$rootUrl/roads/pts"))
    val store = AtlasDataHub.getAtlasDataStore(formatParams)
    // Connection parameters must come from the URL-derived map, because extractConnectParams
    // copies only the format, path and configuration directory keys.
    store.connection(dataParams.extractConnectParams(urlParams))
    store
  }

  /** Writes rows of (wkt or null, name, code, area) as a layer of the given shape class. */
  def write(store: AtlasDataStore, dataName: AtlasDataName, binding: Class[_],
            rows: Seq[(String, String, Int, Double)]): Unit = {
    val builder = new SimpleFeatureTypeBuilder()
    builder.setName(dataName.localName)
    // The true argument asks GeoTools for longitude-first axis order for EPSG:4326.
    builder.setCRS(CRS.decode("EPSG:4326", true))
    builder.add("the_geom", binding)
    builder.add("name", classOf[String])
    // length(20) applies only to the next attribute, so only "code" gets an explicit length.
    builder.length(20).add("code", classOf[java.lang.Integer])
    builder.add("area", classOf[java.lang.Double])
    val sft = builder.buildFeatureType()
    val schema = AtlasVectorSchema(dataName)
    schema.setSimpleFeatureType(sft)
    store.createSchema(schema, dataName, Map())
    val data = rows.zipWithIndex.map { case ((g, n, c, a), i) =>
      // A null WKT gives a feature with a null geometry. Feature ids are the layer name plus the
      // row index, for example pts.0 and pts.1.
      SimpleFeatureBuilder.build(sft, Array[AnyRef](Option(g).map(new WKTReader().read).orNull, n, Int.box(c), Double.box(a)), s"${dataName.localName}.$i")
    }
    val writer = store.getAtlasDataModelWriteDao(dataName, schema, schema)
    // The empty name prefix and suffix match the file checks in writeAndRead, which expect files
    // named exactly pts.shp, polys.dbf and so on.
    val result = writer.writeCreate(data.iterator, Map("atlas.data.write.name.prefix" -> "", "atlas.data.write.name.suffix" -> ""))
    assertNotNull(result)
  }

  /** Reads a layer back, optionally limited to a query range. */
  def read(store: AtlasDataStore, dataName: AtlasDataName, range: Option[Geometry] = None): Seq[SimpleFeature] = {
    val schema = store.getSchema(dataName, dataName, Map()).asInstanceOf[AtlasVectorSchema]
    // The range is set on the schema before the read DAO is built from that schema.
    range.foreach(RichSimpleFeatureType(schema).setQueryRange)
    val reader = store.getAtlasDataModelReadDao(schema, Map())
    // Every partition is queried with a null query, and the results are joined in partition order.
    reader.partition(null, Map()).toSeq.flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
  }

  def writeAndRead(rootUrl: String, listFiles: String => Seq[String]): Unit = {
    val store = open(rootUrl)
    val wkt = new WKTReader()
    for ((layer, rows) <- features)
      // The layer name picks the geometry binding: "pts" uses Point and any other layer uses
      // Polygon.
      write(store, AtlasDataName("roads", layer), if (layer == "pts") classOf[Point] else classOf[Polygon], rows)
    val written = listFiles("roads")
    // All five sidecar files must exist for each layer. On failure, the message shows what was
    // found.
    for (layer <- features.keys; suffix <- Seq("shp", "shx", "dbf", "prj", "cpg"))
      assertTrue(written.contains(s"$layer.$suffix"), s"$layer.$suffix in $written")
    // The store must report exactly the written layers under "roads".
    assertEquals(features.keySet, store.getAllDataSetNames("roads").toSet)

    for ((layer, rows) <- features) {
      val dataName = AtlasDataName("roads", layer)
      val schema = store.getSchema(dataName, dataName, Map())
      // Checks that a DAO factory can be found from the schema's user data merged with the storage
      // info's factory parameters. Only entries whose key and value are both strings are kept, and
      // the storage parameters win when keys clash.
      val daoFactory = AtlasDataModelDaoFactory.getDao(schema.asInstanceOf[AtlasVectorSchema].getUserData.asScala
        .collect { case (k: String, v: String) => k -> v }.toMap ++ store.getStorageInfo().getDaoFactoryParams())
      assertNotNull(daoFactory)
      val reader = store.getAtlasDataModelReadDao(schema, Map())
      val read: Seq[SimpleFeature] = reader.partition(null, Map()).toSeq
        .flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
      assertEquals(rows.size, read.size)
      // Rows are paired by position, so the reader must return features in the order they were
      // written.
      rows.zip(read).foreach { case ((g, n, c, a), sf) =>
        // equalsTopo compares shapes by topology, so a ring reversed or a start point moved during
        // the write does not fail the check.
        assertTrue(wkt.read(g).equalsTopo(sf.getDefaultGeometry.asInstanceOf[Geometry]), s"$g vs ${sf.getDefaultGeometry}")
        assertEquals(n, sf.getAttribute("name"))
        assertEquals(c, sf.getAttribute("code").asInstanceOf[Number].intValue())
        // Numbers come back as Number and are widened before comparing. The area is allowed a
        // tolerance of 1e-9.
        assertEquals(a, sf.getAttribute("area").asInstanceOf[Number].doubleValue(), 1e-9)
      }
    }
    store.close()
  }
}
