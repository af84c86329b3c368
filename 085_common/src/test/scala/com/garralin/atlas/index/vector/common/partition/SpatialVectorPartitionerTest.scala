/*
 * Tests the quadtree and grid partitioners that ServiceLoader finds by partition mode, over a 100
 * by 100 boundary. Each test checks which partitions points and polygons fall in. It also checks
 * that partitionSplit cuts a polygon into pieces that match those partitions, and that copy gives
 * a partitioner that behaves the same way, its isSplit flag included. The quadtree is built from
 * the 40 sample points; the grid gets no sample.
 */
package com.garralin.atlas.index.vector.common.partition

import java.util.ServiceLoader

import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import com.garralin.atlas.index.vector.common.VectorTestData.{feature, featureType}
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitioner
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree.SpatialQuadTreeVectorPartitioner
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

class SpatialVectorPartitionerTest {

  private val sft = featureType("points", "name")
  private val splitSft = featureType("pieces", "name", "split_id")
  private val boundary = new Envelope(0, 100, 0, 100)
  /**
   * Forty points, 12.5 apart in x from 3 to 90.5 and 20 apart in y from 7 to 87, so no point lies
   * on a multiple of 25.
   */
  private val points = for (x <- 0 until 8; y <- 0 until 5)
    yield feature(sft, s"p$x$y", s"POINT (${x * 12.5 + 3} ${y * 20 + 7})")
  /**
   * An 80 by 80 square, so its pieces must add up to an area of 6400.
   */
  private val square = feature(sft, "square", "POLYGON ((10 10, 10 90, 90 90, 90 10, 10 10))")
  /**
   * Points on a circle of radius 10 around (37.5, 62.5), spanning x 27.5 to 47.5 and y 52.5 to
   * 72.5. Repeating the first point closes the ring.
   */
  private val ring = (0 until 200).map(i => s"${37.5 + 10 * Math.cos(i * Math.PI / 100)} ${62.5 + 10 * Math.sin(i * Math.PI / 100)}")
  private val circle = feature(sft, "circle", s"POLYGON ((${(ring :+ ring.head).mkString(", ")}))")

  /**
   * Takes the first registered factory that accepts the mode; get throws if none does.
   */
  private def factory(mode: String): SpatialVectorPartitionerFactory =
    ServiceLoader.load(classOf[SpatialVectorPartitionerFactory]).iterator().asScala
      .find(_.canProcess(Map(SpatialVectorPartitionerFactory.PARTITION_MODE -> mode))).get

  /**
   * The square is split into pieces that stay inside their partition and add up to the square.
   */
  private def assertSplitCoversSquare(partitioner: SpatialVectorPartitioner): Unit = {
    val transform = Transform.getTransform(sft, splitSft)
    val pieces = partitioner.partitionSplit[SimpleFeature](square, transform, splitSft.indexOf("shape"),
      new PrecisionModel(1000), splitSft.indexOf("split_id")).toSeq
    // The square must cross at least two partitions, or the checks below would cover only a single
    // piece.
    assertTrue(pieces.map(_._1).distinct.size > 1)
    assertEquals(6400.0, pieces.map(_._2.getDefaultGeometry.asInstanceOf[Geometry].getArea).sum, 1e-6)
    pieces.foreach { case (id, piece) =>
      assertEquals("square", piece.getAttribute("name"))
      // Each piece keeps the source's name and records its own id in split_id.
      assertEquals(piece.getID, piece.getAttribute("split_id"))
      // An interior point of a clipped piece cannot lie on its zone's edge, so the partition
      // lookup for that point must include the piece's id.
      val inside = piece.getDefaultGeometry.asInstanceOf[Geometry].getInteriorPoint
      assertTrue(partitioner.findPartitionIndex(inside.getEnvelopeInternal).contains(id))
    }
  }

  @Test
  def quadTreePartitionerOverAFewFeatures(): Unit = {
    val quadFactory = factory("QuadTree")
    // The quadtree partitioner asks for a sample, which here is the 40 points.
    assertTrue(quadFactory.needSample())
    val partitioner = quadFactory.createPartitioner[Any, Any, SimpleFeature](Map.empty, GET_CRS_EPSG(4326), boundary,
      points.size, points, ExpectPartitionInfo(8, 25)).asInstanceOf[SpatialQuadTreeVectorPartitioner]

    val grids = SpatialQuadTreeVectorPartitioner.getLeafGrids(partitioner.getQuadTree)
    assertTrue(partitioner.getNumPartitions > 4)
    assertEquals(grids.size, partitioner.getNumPartitions)
    points.foreach { p =>
      val ids = partitioner.partition(p).map(_._1).toSeq
      assertEquals(1, ids.size)
      assertTrue(grids(ids.head).contains(p.getDefaultGeometry.asInstanceOf[Geometry].getCoordinate))
    }
    assertEquals(partitioner.getNumPartitions, partitioner.partition(square).size)
    assertSplitCoversSquare(partitioner)

    val copy = partitioner.copy()
    assertTrue(copy.isEqualsTo(partitioner))
    assertEquals(partitioner.findPartitionIndex(new Envelope(60, 61, 60, 61)).toSeq,
      copy.findPartitionIndex(new Envelope(60, 61, 60, 61)).toSeq)
  }

  @Test
  def gridPartitionerOverAFewFeatures(): Unit = {
    val partitioner = factory("grid").createPartitioner[Any, Any, SimpleFeature](Map.empty, GET_CRS_EPSG(4326), boundary,
      0, Seq.empty, ExpectPartitionInfo(16, 25))

    // Cells are 25 wide from the origin; the boundary's far edges (x, y = 100) open a fifth row and column.
    assertEquals(25, partitioner.getNumPartitions)
    // x values 3 and 15.5 share column 0, 28 and 40.5 share column 1, and so on. y values 27 and
    // 47 share row 1. So the 40 points land in 4 by 4 = 16 cells.
    val ids = points.map(p => partitioner.partition(p).map(_._1).toSeq)
    assertTrue(ids.forall(_.size == 1))
    assertEquals(16, ids.flatten.distinct.size)
    // The square, from 10 to 90, touches only columns and rows 0 to 3, which is again 16 cells.
    assertEquals(16, partitioner.partition(square).size)
    assertSplitCoversSquare(partitioner)
    assertTrue(partitioner.copy().isEqualsTo(partitioner))
  }

  @Test
  def quadTreePartitionerCopyKeepsPiecesWhole(): Unit = {
    val partitioner = factory("QuadTree").createPartitioner[Any, Any, SimpleFeature](Map.empty, GET_CRS_EPSG(4326), boundary,
      points.size, points, ExpectPartitionInfo(8, 25)).asInstanceOf[SpatialQuadTreeVectorPartitioner]
    // Turning split off must carry over to the copy; the equal piece counts below check this.
    partitioner.isSplit = false
    // A ring of 200 points is cut further inside its grids only when split.
    val pieces = (p: SpatialVectorPartitioner) => p.partitionSplit[SimpleFeature](circle, Transform.getTransform(sft, splitSft),
      splitSft.indexOf("shape"), new PrecisionModel(1000), splitSft.indexOf("split_id")).size
    assertEquals(pieces(partitioner), pieces(partitioner.copy()))
  }

  @Test
  def gridPartitionerCopyPartitionsAsTheOriginal(): Unit = {
    val grid = factory("grid")
    // With a buffer of 2, a point within 2 of a cell edge also counts for the neighbouring cell.
    val buffered = grid.createPartitioner[Any, Any, SimpleFeature](Map(SpatialVectorPartitionerFactory.PARTITION_BUFFER -> "2"),
      GET_CRS_EPSG(4326), boundary, 0, Seq.empty, ExpectPartitionInfo(16, 25))
    // 1 from the cell edge x = 25, so the buffer reaches the cell on its right as well.
    val nearEdge = feature(sft, "nearEdge", "POINT (24 60)")
    assertEquals(2, buffered.partition(nearEdge).size)
    // The copy keeps the buffer and gives the same two ids in the same order.
    assertEquals(buffered.partition(nearEdge).map(_._1).toList, buffered.copy().partition(nearEdge).map(_._1).toList)

    val unsplit = grid.createPartitioner[Any, Any, SimpleFeature](Map.empty, GET_CRS_EPSG(4326), boundary,
      0, Seq.empty, ExpectPartitionInfo(16, 25)).asInstanceOf[SpatialGridTreeVectorPartitioner]
    unsplit.isSplit = false
    // The ring of 200 points lies inside one cell and is cut into quarters only when split.
    val pieces = (p: SpatialVectorPartitioner) => p.partitionSplit[SimpleFeature](circle, Transform.getTransform(sft, splitSft),
      splitSft.indexOf("shape"), new PrecisionModel(1000), splitSft.indexOf("split_id")).size
    // The circle stays within the cell from x 25 to 50 and y 50 to 75, so when unsplit it yields
    // one piece.
    assertEquals(1, pieces(unsplit))
    assertEquals(1, pieces(unsplit.copy()))
  }
}
