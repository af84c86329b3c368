/*
 * Runs layer intersection, erase and union on one square in layer A against an overlapping square
 * and a distant square in layer B, at 0.001 precision. Sides are indexed in a quadtree partition
 * index, and results are read back through feature visitors and reduced to (left name, right name,
 * rounded area) triples. A second test feeds mixed geometries to PolygonVisitor and checks which
 * polygons it keeps.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer

import java.util

import com.garralin.atlas.algorithm.vector.common.feature.visitor.{CombineWithIdFeatureVisitor, SideSaveFeatureVisitor}
import com.garralin.atlas.algorithm.vector.overlay.geom.visitor.PolygonVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.erase.LayerErase
import com.garralin.atlas.algorithm.vector.overlay.layer.intersection.LayerIntersection
import com.garralin.atlas.algorithm.vector.overlay.layer.union.LayerUnion
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndex, AtlasPartitionIndexFactory, PartitionIndexType}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

class LayerOverlayTest {

  /**
   * Scale 1000 rounds coordinates to the nearest 0.001.
   */
  private val pm = new PrecisionModel(1000)
  private val layerType = featureType("layer", "name")
  private val resultType = featureType("result", "lname", "rname")
  private val layerA = Seq(feature("a1", "POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0))"))
  private val layerB = Seq(feature("b1", "POLYGON ((1 1, 1 3, 3 3, 3 1, 1 1))"),
    feature("b2", "POLYGON ((5 5, 5 6, 6 6, 6 5, 5 5))"))

  private def featureType(name: String, fields: String*): SimpleFeatureType = {
    val shape = SimpleFeatureTypeUtils.createGeometryDescriptor("shape",
      new util.HashMap[AnyRef, AnyRef](), GET_CRS_EPSG(4326), null, classOf[Geometry], true)
    val attributes = fields.map(f => SimpleFeatureTypeUtils.createAttributeDescriptor(f, classOf[String], null, null, 0))
    SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("test", name), shape +: attributes, "shape")
  }

  private def feature(id: String, wkt: String): SimpleFeature = {
    val builder = new SimpleFeatureBuilder(layerType)
    builder.set("shape", WktUtils.read(wkt))
    builder.set("name", id)
    builder.buildFeature(id)
  }

  /**
   * Entries are keyed by each feature's envelope, and build runs once all are inserted, before the
   * index is handed out.
   */
  private def index(layer: Seq[SimpleFeature]): AtlasPartitionIndex[Envelope, SimpleFeature] = {
    val index = AtlasPartitionIndexFactory[Envelope, SimpleFeature](PartitionIndexType("quadtree")).createIndex
    layer.foreach(f => index.insert(f.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal, f))
    index.build()
    index
  }

  /** name of the left feature to lname, of the right one to rname; a missing side gets "-1" */
  private def combineVisitor = new CombineWithIdFeatureVisitor(resultType, Array(-1, 1), Array(-1, 2), Array(1, 2))

  /**
   * Areas are rounded to three decimals so small precision-reduction noise does not split
   * otherwise equal triples.
   */
  private def summary(features: Iterator[SimpleFeature]): Set[(String, String, Double)] = features.map(f =>
    (f.getAttribute("lname").toString, f.getAttribute("rname").toString,
      Math.round(f.getDefaultGeometry.asInstanceOf[Geometry].getArea * 1000) / 1000.0)).toSet

  @Test
  def layerIntersectionEraseAndUnion(): Unit = {
    val intersection = combineVisitor
    LayerIntersection.intersection(index(layerB), layerA.iterator, pm, intersection, null, None)
    // Intersection takes the indexed layer B as the first side, so b1 lands in lname and a1 in
    // rname. Only b1 overlaps a1, giving area 1.
    assertEquals(Set(("b1", "a1", 1.0)), summary(intersection.getIterator))

    val erase = new SideSaveFeatureVisitor(layerType)
    LayerErase.erase(layerA.iterator, index(layerB), pm, erase, null)
    val erased = erase.getIterator.toSeq
    assertEquals(Seq("a1"), erased.map(_.getID))
    // Erasing B from a1 keeps a1's id and leaves 4 − 1 = 3; b2 is too far away to touch it.
    assertEquals(3.0, erased.head.getDefaultGeometry.asInstanceOf[Geometry].getArea, 1e-9)

    val union = combineVisitor
    LayerUnion.union(index(layerA), layerA.iterator, index(layerB), layerB.iterator, pm, union, null, null)
    // Union yields the shared square (1), a1 alone (3), b1 alone (3) and b2 alone (1). The side
    // with no feature gets "-1".
    assertEquals(Set(("a1", "b1", 1.0), ("a1", "-1", 3.0), ("-1", "b1", 3.0), ("-1", "b2", 1.0)), summary(union.getIterator))
  }

  @Test
  def polygonVisitorCollectsThePolygonsOfOverlayResults(): Unit = {
    val visitor = PolygonVisitor(pm)
    visitor.visitor(WktUtils.read("MULTIPOLYGON (((0 0, 0 1, 1 1, 1 0, 0 0)), ((5 5, 5 6, 6 6, 6 5, 5 5)))"))
    visitor.visitor(WktUtils.read("POLYGON ((10 10, 10 10.0004, 11 10.0004, 11 10, 10 10))"))
    // A line string is not polygonal and adds nothing. The strip above is 0.0004 high, below the
    // 0.001 step.
    visitor.visitor(WktUtils.read("LINESTRING (0 0, 1 1)"))
    val polygonal = visitor.getPolygonal
    // the thin polygon collapses at 0.001 precision and adds nothing
    assertEquals(2, polygonal.getNumGeometries)
    // Only the two unit squares of the multipolygon remain, so the area is 2.
    assertEquals(2.0, polygonal.getArea, 1e-9)
  }
}
