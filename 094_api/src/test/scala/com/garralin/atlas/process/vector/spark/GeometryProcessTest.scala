/*
 * Runs one-layer vector processes end to end through SparkProcessSimpleApi. Each call writes a
 * result named after its source and process, which is read back with the fixture's features
 * helper. The plots layer is shared by the dissolve, relate, graph and component cases. The
 * sector, buffer, reprojection and generator cases use a one-point layer registered inside their
 * own test. Checks compare areas, coordinates, attributes and graph contents against values worked
 * out from the input geometries.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.FIND_SRID
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.common.buffer.{AtlasProcessBufferParams, BufferProcess}
import com.garralin.atlas.process.vector.common.crs.{AtlasProcessTransformCrsParams, TransformCrsProcess}
import com.garralin.atlas.process.vector.common.data.{AtlasProcessGenerateSectorParams, GenerateSectorProcess}
import com.garralin.atlas.process.vector.common.field.{AtlasProcessGeometryGeneratorParams, GeometryGeneratorProcess}
import com.garralin.atlas.process.vector.common.graphx.{AtlasProcessConnectedComponentsParams, AtlasProcessToGraphParams, VectorDataSetConnectedComponentsProcess, VectorDataToGraphProcess}
import com.garralin.atlas.process.vector.common.overlay.dissolve.{AtlasProcessDissolveParams, DissolveProcess}
import com.garralin.atlas.process.vector.common.relate.{AtlasProcessOverlayRelateParams, VectorDataSetOverlayRelateProcess}
import org.graphframes.GraphFrame
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}
import org.locationtech.jts.geom.{Geometry, Point, Polygon}

/**
 * One-layer overlays (dissolve, overlay-relate), geometry processes (buffer, project, geometry generator,
 * sector) and graph building (graph_production, connected-components) through SparkProcessSimpleApi.
 */
@TestInstance(Lifecycle.PER_CLASS)
class GeometryProcessTest extends SparkProcessFixture {

  /**
   * A single label map is shared by every source and result layer here.
   */
  private val labels = Map("atlas.task.id" -> "geometry")
  // p1 and p2 share an edge, p3 overlaps both; p4 stands apart
  private val plots = AtlasDataName("test", "plots")
  // The squares p1, p2 and p3 each have area 4, and p4 has area 1. Each neighbour value later
  // becomes an edge target, and p5 appears only there.
  registerLayer(plots, labels, "name:String,code:String,value:Double,neighbour:String", 4490, Seq(
    Seq("p1", "x", Double.box(1.0), "p2", "POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))"),
    Seq("p2", "x", Double.box(2.0), "p3", "POLYGON ((2 0, 4 0, 4 2, 2 2, 2 0))"),
    Seq("p3", "y", Double.box(4.0), "p1", "POLYGON ((1 1, 3 1, 3 3, 1 3, 1 1))"),
    Seq("p4", "y", Double.box(8.0), "p5", "POLYGON ((10 10, 11 10, 11 11, 10 11, 10 10))")))

  private def unitary(source: AtlasDataName, process: String, params: Map[String, String]): AtlasDataName = {
    // A process name such as a-b would give plots_a_b, so each source and process pair writes its
    // own layer.
    val resultName = AtlasDataName("test", s"${source.localName}_${process.replace('-', '_')}")
    SparkProcessSimpleApi.unitaryProcess(source, Some(labels), process, params, resultName, Some(labels))
    resultName
  }

  /**
   * Keyed by the name attribute; if two features shared a name, toMap would keep only the last.
   */
  private def byName(result: AtlasDataName) = features(result, labels).map(f => f.getAttribute("name") -> f).toMap

  @Test
  def dissolveAndOverlayRelate(): Unit = {
    val dissolved = features(unitary(plots, DissolveProcess.NAME, Map(
      AtlasProcessDissolveParams.GROUP_FIELDS -> "code",
      AtlasProcessDissolveParams.SUM_FIELDS -> "value",
      AtlasProcessDissolveParams.DISTINCT_FIELDS -> "name")), labels)
      .map(f => f.getAttribute("code") -> f).toMap
    // p1 and p2 merge into the 4 × 2 rectangle [0,4]x[0,2], which has area 8.
    assertEquals(8.0, dissolved("x").getDefaultGeometry.asInstanceOf[Geometry].getArea, 1e-9)
    // The value sum for code x is 1 + 2 = 3.
    assertEquals(3.0, dissolved("x").getAttribute("value").asInstanceOf[Double], 1e-9)
    assertEquals(Set("p1", "p2"), dissolved("x").getAttribute("name").toString.split(",").toSet)
    // p3 (area 4) and p4 (area 1) do not meet, so group y covers 4 + 1 = 5.
    assertEquals(5.0, dissolved("y").getDefaultGeometry.asInstanceOf[Geometry].getArea, 1e-9)

    // relate: oids of the other features whose interiors overlap; a shared edge does not count
    val related = byName(unitary(plots, VectorDataSetOverlayRelateProcess.NAME, Map(
      AtlasProcessOverlayRelateParams.OID_FIELD -> "oid",
      AtlasProcessOverlayRelateParams.RELATE_FIELD -> "related")))
    // Maps each feature's oid text back to its name, so the related lists can be compared by name.
    val nameOf = related.map(e => e._2.getAttribute("oid").toString -> e._1)
    def relatedNames(name: String): Set[Any] =
      // Empty pieces are dropped, so a feature with nothing related gives an empty set instead of
      // a set holding the empty string.
      related(name).getAttribute("related").toString.split(",").filter(_.nonEmpty).map(nameOf).toSet
    // p1 and p3 overlap in [1,2]x[1,2], while p1 and p2 only share the edge x = 2.
    assertEquals(Set("p3"), relatedNames("p1"))
    assertEquals(Set("p3"), relatedNames("p2"))
    assertEquals(Set("p1", "p2"), relatedNames("p3"))
    assertEquals(Set(), relatedNames("p4"))
  }

  @Test
  def bufferProjectGeneratorAndSector(): Unit = {
    // CGCS2000 3-degree zone 39 (central meridian 117E, false easting 39500000)
    val sites = AtlasDataName("test", "sites")
    registerLayer(sites, labels, "name:String,lon:Double,lat:Double,azimuth:Double", 4527, Seq(
      Seq("s1", Double.box(117.0), Double.box(30.0), Double.box(90.0), "POINT (39500000 3320000)")))

    // A 10 m buffer around a point in a metric CRS gives a polygon of area close to π × 10², about
    // 314.16.
    val buffered = features(unitary(sites, BufferProcess.NAME, Map(AtlasProcessBufferParams.DISTANCE -> "10m")), labels).head
    // The tolerance of 3 square metres allows for the circle being drawn as a polygon.
    assertEquals(Math.PI * 100, buffered.getDefaultGeometry.asInstanceOf[Polygon].getArea, 3.0)

    val projected = features(unitary(sites, TransformCrsProcess.NAME, Map(AtlasProcessTransformCrsParams.TARGET_CRS -> "4490")), labels).head
    val point = projected.getDefaultGeometry.asInstanceOf[Point]
    assertEquals(4490, FIND_SRID(projected.getFeatureType.getCoordinateReferenceSystem))
    // The point lies on the zone's central meridian, so its longitude comes out as 117 exactly.
    assertEquals(117.0, point.getX, 1e-6)
    // A northing of 3320000 m lands near 29.98°N, and the 0.02 tolerance keeps it close to the 30
    // stored in lat.
    assertEquals(29.98, point.getY, 0.02)

    // geometry from an SQL expression over the table: the point written in WKT from the lon/lat fields
    val generated = features(unitary(sites, GeometryGeneratorProcess.NAME, Map(
      AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION -> "concat('POINT (', lon, ' ', lat, ')')",
      AtlasProcessGeometryGeneratorParams.GEOMETRY_NAME -> "position",
      AtlasProcessGeometryGeneratorParams.GEOMETRY_SRID -> "4490")), labels).head
    // The new geometry column takes the name given in GEOMETRY_NAME.
    assertEquals("position", generated.getFeatureType.getGeometryDescriptor.getLocalName)
    // concat builds the text POINT (117.0 30.0) from the lon and lat fields.
    assertEquals(117.0, generated.getDefaultGeometry.asInstanceOf[Point].getX, 1e-9)
    assertEquals(30.0, generated.getDefaultGeometry.asInstanceOf[Point].getY, 1e-9)
    // an expression with no value gives a feature without geometry
    val nullName = AtlasDataName("test", "null_geometry")
    SparkProcessSimpleApi.unitaryProcess(sites, Some(labels), GeometryGeneratorProcess.NAME, Map(
      AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION -> "cast(null as string)"), nullName, Some(labels))
    val nullGenerated = features(nullName, labels).head
    assertEquals("s1", nullGenerated.getAttribute("name"))
    // The attributes are still copied when the expression yields null; only the geometry is
    // missing.
    assertNull(nullGenerated.getDefaultGeometry)

    // a 60 degree sector facing east with 1 km radius on the ellipsoid: apex, 3 arc points, apex
    val sector = features(unitary(sites, GenerateSectorProcess.NAME, Map(
      AtlasProcessGenerateSectorParams.LON_FIELD -> "lon",
      AtlasProcessGenerateSectorParams.LAT_FIELD -> "lat",
      AtlasProcessGenerateSectorParams.SRID -> "4490",
      AtlasProcessGenerateSectorParams.VISIBILE_DEGREE -> "60",
      AtlasProcessGenerateSectorParams.VISIBILE_DISTANCE -> "1km",
      AtlasProcessGenerateSectorParams.POINT_NUMBER -> "3",
      AtlasProcessGenerateSectorParams.ALGORITHM -> "1",
      AtlasProcessGenerateSectorParams.SAVE_FIELDS -> "name")), labels).head
    val ring = sector.getDefaultGeometry.asInstanceOf[Polygon].getCoordinates
    // The ring is closed, so the apex appears at both ends, with the three arc points in between.
    assertEquals(5, ring.length)
    // The ring starts at the apex, the site itself at longitude 117.
    assertEquals(117.0, ring(0).x, 1e-9)
    // 1 km east at 30N is about 0.01037 degrees of longitude
    assertEquals(117.01037, ring(2).x, 1e-4)
    // The middle arc point lies on the facing azimuth, due east, so its latitude stays at 30.
    assertEquals(30.0, ring(2).y, 1e-6)
    // The name attribute is carried over because it is listed in SAVE_FIELDS.
    assertEquals("s1", sector.getAttribute("name"))
  }

  @Test
  def layerToGraphAndConnectedComponents(): Unit = {
    // Each row gives one edge from name to neighbour. Edge classes and ids come from the mapped
    // fields, and source vertices also carry the value field as a property.
    val graphName = unitary(plots, VectorDataToGraphProcess.NAME, Map(
      AtlasProcessToGraphParams.SRC_ID -> "name", AtlasProcessToGraphParams.SRC_NAME -> "name", AtlasProcessToGraphParams.SRC_CLASS -> "Plot",
      AtlasProcessToGraphParams.DST_ID -> "neighbour", AtlasProcessToGraphParams.DST_NAME -> "neighbour", AtlasProcessToGraphParams.DST_CLASS -> "Plot",
      AtlasProcessToGraphParams.EDGE_ID -> "name", AtlasProcessToGraphParams.EDGE_NAME -> "code", AtlasProcessToGraphParams.EDGE_CLASS -> "Next",
      AtlasProcessToGraphParams.SRC_PROPS -> "value"))
    // The graph is fetched through DataManager and read as the GraphFrame it holds.
    val graph = DataManager.get[Any, Any, GraphFrame](graphName, Some(labels))._1.getAtlasData.asInstanceOf[GraphFrame]
    // Vertex ids are the lowercased class joined to the id by a colon. p5 has no row of its own
    // and appears only as a neighbour target.
    assertEquals(Set("plot:p1", "plot:p2", "plot:p3", "plot:p4", "plot:p5"),
      graph.vertices.collect().map(_.getAs[String]("id")).toSet)
    val edges = graph.edges.collect().map(r => (r.getAs[String]("src"), r.getAs[String]("dst"), r.getAs[String](AtlasGraphSchema.EDGE.CLASS))).toSet
    // The edges follow the neighbour column one to one, with the class Next lowercased to next.
    assertEquals(Set(("plot:p1", "plot:p2", "next"), ("plot:p2", "plot:p3", "next"), ("plot:p3", "plot:p1", "next"), ("plot:p4", "plot:p5", "next")), edges)
    // The value from SRC_PROPS is stored on the vertex as JSON text: p1's value 1.0 gives
    // {"value":1.0}.
    assertEquals("{\"value\":1.0}", graph.vertices.collect().find(_.getAs[String]("id") == "plot:p1").get.getAs[String](AtlasGraphSchema.NODE.PROPS))

    // p1, p2 and p3 touch or overlap, p4 stands alone
    val components = byName(unitary(plots, VectorDataSetConnectedComponentsProcess.NAME,
      Map(AtlasProcessConnectedComponentsParams.FIELD_NAME -> "component"))).mapValues(_.getAttribute("component"))
    // Only equality of component labels is checked, not their actual values.
    assertEquals(components("p1"), components("p2"))
    assertEquals(components("p1"), components("p3"))
    assertNotEquals(components("p1"), components("p4"))
  }
}
