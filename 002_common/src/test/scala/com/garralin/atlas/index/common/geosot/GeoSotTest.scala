package com.garralin.atlas.index.common.geosot

import com.garralin.atlas.common.error.NotSupportException
import org.junit.jupiter.api.Assertions.{assertArrayEquals, assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class GeoSotTest {

  // 116 = 01110100b, 39 = 00100111b; each digit is x bit + 2 * y bit, highest bit first.
  // Minutes 30 = 011110b and 15 = 001111b give the first three minute digits 0, 1, 3.
  @Test
  def encodesAndDecodesKnownPoint(): Unit = {
    assertEquals("G00131", GeoSot.getCode(116.5, 39.25, 5))
    assertEquals("G001310322-013", GeoSot.getCode(116.5, 39.25, 12))
    assertArrayEquals(Array(112.0, 128.0, 32.0, 48.0), GeoSot.fromCode("G00131"), 1e-12)
    assertArrayEquals(Array(116 + 24 / 60.0, 116 + 32 / 60.0, 39 + 8 / 60.0, 39 + 16 / 60.0),
      GeoSot.fromCode("G001310322-013"), 1e-12)
  }

  @Test
  def refusesNegativeLongitude(): Unit = {
    assertThrows(classOf[NotSupportException], () => GeoSot.getCode(-74.0, 40.7, 12))
  }
}
