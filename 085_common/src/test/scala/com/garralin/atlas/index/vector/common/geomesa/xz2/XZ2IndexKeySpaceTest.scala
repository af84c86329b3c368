/*
 * Checks an XZ2 key space that the factory picks from its params: the layout of a feature's row
 * key, and whether the ranges for an envelope reach the feature's curve index.
 */
package com.garralin.atlas.index.vector.common.geomesa.xz2

import java.nio.ByteBuffer

import com.garralin.atlas.index.vector.common.VectorTestData.{feature, featureType}
import com.garralin.atlas.index.vector.common.geomesa.IndexKeySpaceFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Envelope

class XZ2IndexKeySpaceTest {

  @Test
  def xz2KeysAndRanges(): Unit = {
    val sft = featureType("roads", "name")
    val params = Map(IndexKeySpaceFactory.SPATIAL_KEY -> "XZ2",
      XZ2IndexKeySpaceFactory.XZ2_LEVEL -> "12", XZ2IndexKeySpaceFactory.XZ2_SHARD -> "4")
    val keySpace = IndexKeySpaceFactory(params).createKeyIndexSpace(sft, params)

    val road = feature(sft, "a1", "LINESTRING (116.1 39.9, 116.4 40.1)")
    val key = keySpace.getIndexKey(road)
    // One shard byte, then the eight-byte curve index, then the two UTF-8 bytes of "a1": 11 in
    // all.
    assertEquals(1 + 8 + 2, key.length)
    assertTrue(key(0) >= 0 && key(0) < 4)
    assertEquals("a1", new String(key, 9, 2, "UTF-8"))
    // Bytes 1 to 8 hold the curve index that the ranges below are tested against.
    val xz = ByteBuffer.wrap(key, 1, 8).getLong

    val near = keySpace.getRanges(new Envelope(116, 117, 39.5, 40.5), None)
    assertTrue(near.exists(r => r.lower <= xz && xz <= r.upper))
    val far = keySpace.getRanges(new Envelope(-100, -99, -50, -49), None)
    assertFalse(far.exists(r => r.lower <= xz && xz <= r.upper))
    // An envelope wholly outside the CRS coordinate bounds gives no ranges at all.
    assertTrue(keySpace.getRanges(new Envelope(500, 600, 500, 600), None).isEmpty)

    assertEquals(3, keySpace.getSplits.size)
  }
}
