/*
 * Reads a two-feature GeoJSON collection through the geojson store twice: once with the text
 * itself, and once with its gzip-compressed bytes in Base64. The storage format param, clob or
 * blob, tells the store how to decode the content. In each pass the schema's CRS must resolve to
 * SRID 4490. The features, gathered from all partitions, must match expected in order by id,
 * geometry and attributes.
 */
package com.garralin.atlas.data.vector.geojson

import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream

import com.garralin.atlas.data.common.data.{AtlasDataHub, AtlasDataStore}
import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}
import com.garralin.atlas.data.vector.common.crs.FIND_SRID
import org.apache.commons.codec.binary.Base64
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * A GeoJSON layer written as text is read back through the geojson store, inline as CLOB text and as BLOB
 * (gzip + Base64).
 */
class GeoJsonStoreTest {

  /**
   * Feature a is a polygon with one interior ring, and feature b has a null code, so a null
   * attribute must survive the read.
   */
  private val layer =
    """{"type":"FeatureCollection","crs":{"type":"name","properties":{"name":"urn:ogc:def:crs:EPSG::4490"}},"features":[
      |{"type":"Feature","id":"a","properties":{"Name":"带洞","code":3,"area":96.5},
      | "geometry":{"type":"Polygon","coordinates":[[[0,0],[10,0],[10,10],[0,10],[0,0]],[[2,2],[2,4],[4,4],[4,2],[2,2]]]}},
      |{"type":"Feature","id":"b","properties":{"Name":"pt","code":null,"area":1},
      | "geometry":{"type":"Point","coordinates":[116.5,39.25]}}]}""".stripMargin

  /**
   * Tuples of id, WKT, name, code and area in file order; code is a boxed Integer or null, so
   * assertEquals compares objects.
   */
  private val expected = Seq(
    ("a", "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))", "带洞", Integer.valueOf(3), 96.5),
    ("b", "POINT (116.5 39.25)", "pt", null, 1.0))

  @Test
  def readGeoJsonLayerAsClobAndBlob(): Unit = {
    val bytes = new ByteArrayOutputStream()
    val gzip = new GZIPOutputStream(bytes)
    gzip.write(layer.getBytes(StandardCharsets.UTF_8))
    // Closing finishes the gzip stream and writes its trailer, so toByteArray is read only after
    // this.
    gzip.close()
    for ((coder, content) <- Seq("clob" -> layer, "blob" -> Base64.encodeBase64String(bytes.toByteArray))) {
      val formatParams = Map(AtlasDataStore.DATA_STORE_FORMAT -> "geojson")
      val dataParams = AtlasDataParams(formatParams)
      val (dataName, urlParams) = dataParams.extractUrlParams(
        Map(AtlasDataParams.ATLAS_DATA_URL -> content, AtlasStorageInfo.STORAGE_FORMAT -> coder))
      val store = AtlasDataHub.getAtlasDataStore(formatParams)
      store.connection(dataParams.extractConnectParams(urlParams))
      val schema = store.getSchema(dataName, dataName, Map())
      assertEquals(4490, FIND_SRID(schema.asInstanceOf[SimpleFeatureType].getCoordinateReferenceSystem))
      val reader = store.getAtlasDataModelReadDao(schema, Map())
      // Features from every partition are joined in partition order, which the zip below relies
      // on.
      val features: Seq[SimpleFeature] = reader.partition(null, Map()).toSeq
        .flatMap(p => reader.query[AnyRef, AnyRef, SimpleFeature](null, p).toSeq)
      assertEquals(expected.size, features.size, coder)
      expected.zip(features).foreach { case ((id, g, n, c, a), sf) =>
        assertEquals(id, sf.getID)
        // equalsTopo accepts the same shape even if vertex order or ring orientation changed.
        assertTrue(new WKTReader().read(g).equalsTopo(sf.getDefaultGeometry.asInstanceOf[Geometry]))
        // The file's property is Name, but the lookup is name, so the test expects the store to
        // expose it under that lower-case name.
        assertEquals(n, sf.getAttribute("name"))
        assertEquals(c, sf.getAttribute("code"))
        // Compared through Number, so area 1 passes whether it comes back as an integer or a
        // double.
        assertEquals(a, sf.getAttribute("area").asInstanceOf[Number].doubleValue(), 1e-9)
      }
      store.close()
    }
  }
}
