/*
 * Builds a quadtree partition index from its factory over 30 diagonal unit squares. It then checks
 * a box query, checks that queryAll returns each item once, and checks that an item inserted after
 * build still shows up.
 */
package com.garralin.atlas.index.vector.common.partitionIndex

import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndexFactory, PartitionIndexType}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Envelope

class QuadtreePartitionVectorIndexTest {

  @Test
  def quadtreeIndexQueriesAndVisitsEveryItem(): Unit = {
    val index = AtlasPartitionIndexFactory[Envelope, String](PartitionIndexType("quadtree")).createIndex
    assertTrue(index.isEmpty)
    (0 until 30).foreach(i => index.insert(new Envelope(i, i + 1, i, i + 1), s"item$i"))
    index.build()

    // The box from 10.2 to 10.4 lies inside item10's square, 10 to 11, and inside no other square.
    assertTrue(index.query(new Envelope(10.2, 10.4, 10.2, 10.4)).contains("item10"))
    val all = index.queryAll().toSeq
    assertEquals((0 until 30).map(i => s"item$i").toSet, all.map(_._2).toSet)
    assertEquals(30, all.size)

    // an item across the axes through the origin stays in the root's own list
    index.insert(new Envelope(-1, 1, -1, 1), "root")
    assertEquals(31, index.queryAll().count(_ => true))
    assertTrue(index.queryAll().exists(_._2 == "root"))
  }
}
