/*
 * Round-trips each of the seven JTS geometry types through WktUtils text and through WkbUtils
 * bytes, both as an array and as a stream. It also checks that a cached polygon area travels in
 * WKB when the user-data flag is set.
 */
package com.garralin.atlas.data.vector.common.wkb

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}

import com.garralin.atlas.data.vector.common.wkt.WktUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.GeometryUtils.RichGeometry
import org.locationtech.jts.geom.GeometryUtils.RemainKey

class WkbWktUtilsTest {

  private val wkts = Seq(
    "POINT (1 2)",
    "LINESTRING (0 0, 1 1, 2 0)",
    "POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))",
    "MULTIPOINT ((0 0), (1 1))",
    "MULTILINESTRING ((0 0, 1 1), (2 2, 3 3))",
    "MULTIPOLYGON (((0 0, 0 1, 1 1, 1 0, 0 0)), ((5 5, 5 6, 6 6, 6 5, 5 5)))",
    "GEOMETRYCOLLECTION (POINT (1 1), LINESTRING (0 0, 2 2))")

  @Test
  def wkbAndWktRoundTripOfEachGeometryType(): Unit = {
    wkts.foreach { wkt =>
      val geometry = WktUtils.read(wkt)
      assertEquals(wkt, WktUtils.write(geometry))

      val fromBytes = WkbUtils.read(WkbUtils.write(geometry, false), false)
      assertTrue(geometry.equalsExact(fromBytes), wkt)

      val out = new ByteArrayOutputStream()
      WkbUtils.write(geometry, out, true)
      val fromStream = WkbUtils.read(new ByteArrayInputStream(out.toByteArray), true)
      assertTrue(geometry.equalsExact(fromStream), wkt)
      // The stream copy was written with the flag set, yet a geometry with no cached value comes
      // back with null user data.
      assertNull(fromStream.getUserData)
    }
  }

  @Test
  def cachedAreaTravelsWithTheWkbUserData(): Unit = {
    val polygon = WktUtils.read(wkts(2))
    // The 10-by-10 shell minus the 2-by-2 hole gives 100 − 4 = 96. That is the value the copy is
    // then expected to hold under RemainKey.AREA.
    assertEquals(96.0, polygon.fastGetArea(), 1e-9)

    val copy = WkbUtils.read(WkbUtils.write(polygon, true), true)
    assertEquals(96.0, copy.getUserValue(RemainKey.AREA).asInstanceOf[Double], 1e-9)
  }
}
