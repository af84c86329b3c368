/*
 * Checks AtlasOverlayOp on two 2-by-2 squares that overlap in a 1-by-1 square. It covers
 * intersection, union and difference areas with a fixed and a floating precision model, plus an
 * edge-only touch, disjoint parts and an empty input.
 */
package com.garralin.atlas.algorithm.vector.overlay.geom

import com.garralin.atlas.data.vector.common.wkt.WktUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Polygon, PrecisionModel}

class AtlasOverlayOpTest {

  private val a = WktUtils.read("POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0))")
  private val b = WktUtils.read("POLYGON ((1 1, 1 3, 3 3, 3 1, 1 1))")

  @Test
  def intersectionUnionAndDifferenceOfTwoPolygons(): Unit = {
    val pm = new PrecisionModel(1000)
    val intersection = AtlasOverlayOp.intersection(a, b, pm)
    assertTrue(intersection.isInstanceOf[Polygon])
    // The overlap runs from (1,1) to (2,2), so its area is 1.
    assertEquals(1.0, intersection.getArea, 1e-9)

    val union = AtlasOverlayOp.union(Seq(a, b), pm)
    // The union is 4 + 4 − 1 = 7, joined into a single polygon.
    assertEquals(7.0, union.getArea, 1e-9)
    assertEquals(1, union.getNumGeometries)

    val difference = AtlasOverlayOp.difference(a, b)
    // a minus b leaves an L shape of area 4 − 1 = 3. It still holds (0.5, 0.5) but not (1.5, 1.5),
    // which lies inside b.
    assertEquals(3.0, difference.getArea, 1e-9)
    assertTrue(difference.covers(WktUtils.read("POINT (0.5 0.5)")))
    assertFalse(difference.intersects(WktUtils.read("POINT (1.5 1.5)")))
  }

  @Test
  def polygonsTouchingAlongAnEdgeGiveAnEmptyPolygonalResult(): Unit = {
    // The shared edge is a line; overlay of two areas keeps only areal parts.
    val c = WktUtils.read("POLYGON ((2 0, 2 2, 4 2, 4 0, 2 0))")
    val result = AtlasOverlayOp.intersection(a, c, new PrecisionModel())
    assertTrue(result.isEmpty)
    assertEquals(2, result.getDimension)
  }

  @Test
  def unionOfDisjointPolygonsInFloatingPrecisionKeepsBothParts(): Unit = {
    val far = WktUtils.read("POLYGON ((10 10, 10 11, 11 11, 11 10, 10 10))")
    val union = AtlasOverlayOp.union(Seq(a, far))
    // far lies apart from a, so the union stays two polygons of area 4 + 1 = 5.
    assertEquals(2, union.getNumGeometries)
    assertEquals(5.0, union.getArea, 1e-9)
  }

  @Test
  def unionOfNoGeometriesIsEmpty(): Unit = {
    assertTrue(AtlasOverlayOp.union(Seq()).isEmpty)
    assertTrue(AtlasOverlayOp.union(Seq(), new PrecisionModel(1000)).isEmpty)
  }
}
