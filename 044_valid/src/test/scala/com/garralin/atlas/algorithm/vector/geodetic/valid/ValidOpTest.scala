/*
 * Checks ValidOp on a bow-tie polygon whose edges cross at (1,1). It is invalid, and repairing it
 * gives two triangles of area 1 each, total 2, that pass validation.
 */
package com.garralin.atlas.algorithm.vector.geodetic.valid

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.io.WKTReader

class ValidOpTest {

  @Test
  def selfIntersectingPolygonIsInvalidAndMadeValid(): Unit = {
    val reader = new WKTReader()
    val bowTie = reader.read("POLYGON ((0 0, 2 2, 2 0, 0 2, 0 0))")
    val square = reader.read("POLYGON ((0 0, 0 1, 1 1, 1 0, 0 0))")

    assertEquals(Seq(false, true), ValidOp.isValids(Seq(bowTie, square)))
    val fixed = ValidOp.makeValid(bowTie)
    assertTrue(ValidOp.isValid(fixed))
    assertEquals(2, fixed.getNumGeometries)
    assertEquals(2.0, fixed.getArea, 1e-9)
  }
}
