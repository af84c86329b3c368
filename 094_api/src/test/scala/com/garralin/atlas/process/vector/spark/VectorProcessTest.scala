/*
 * Registers a layer of three squares in the constructor and runs area calculation, grid split,
 * balance difference, merge with partition and index, and overlay distinct on it or on small extra
 * layers. The unitary helper runs a single-input process with the same labels for source and
 * result and returns the result name so the fixture helpers can read it back. Most checks are
 * worked sums: piece areas must add up to source areas and recomputed fields to source values.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.index.vector.common.AtlasVectorSparkIndex
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitionerFactory
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.common.area.{AtlasProcessCalculateParams, CalculateProcess}
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams.CalculateTarget
import com.garralin.atlas.process.vector.common.data.MergeDataProcess
import com.garralin.atlas.process.vector.common.overlay.distinct.DistinctProcess
import com.garralin.atlas.process.vector.common.index.VectorDataSetIndexProcess
import com.garralin.atlas.process.vector.common.partition.{VectorDataSetGridSplitProcess, VectorDataSetPartitionProcess}
import com.garralin.atlas.process.vector.common.statistic.{AtlasProcessBalanceDiffParams, BalanceDiffProcess}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}
import org.locationtech.jts.geom.Geometry

import scala.collection.JavaConverters._

@TestInstance(Lifecycle.PER_CLASS)
class VectorProcessTest extends SparkProcessFixture {

  private val labels = Map("atlas.task.id" -> "vector")
  // two 0.01 degree squares near 117.5E 30N (CGCS2000), one 2x2 degree square across grid cells
  private val squares = AtlasDataName("test", "squares")
  // Group a has two parts, 30 and 60, against a standard of 100; group b has one 2 by 2 square
  // with part 3 against a standard of 9.
  registerLayer(squares, labels, "code:String,standard:Double,part:Double", 4490, Seq(
    Seq("a", Double.box(100.0), Double.box(30.0), "POLYGON ((117.5 30, 117.51 30, 117.51 30.01, 117.5 30.01, 117.5 30))"),
    Seq("a", Double.box(100.0), Double.box(60.0), "POLYGON ((117.52 30, 117.53 30, 117.53 30.01, 117.52 30.01, 117.52 30))"),
    Seq("b", Double.box(9.0), Double.box(3.0), "POLYGON ((0.5 0.5, 2.5 0.5, 2.5 2.5, 0.5 2.5, 0.5 0.5))")))

  private def unitary(source: AtlasDataName, process: String, params: Map[String, String], result: String): AtlasDataName = {
    val resultName = AtlasDataName("test", result)
    SparkProcessSimpleApi.unitaryProcess(source, Some(labels), process, params, resultName, Some(labels))
    resultName
  }

  @Test
  def areaPlanarGeodesicAndProjected(): Unit = {
    val near = AtlasDataName("test", "near")
    registerLayer(near, labels, "code:String", 4490, Seq(
      Seq("a", "POLYGON ((117.5 30, 117.51 30, 117.51 30.01, 117.5 30.01, 117.5 30))")))
    // Builds the result name from the target and the joined keys of extra, so a call with no extra
    // ends in a bare underscore; returns the area attribute of the single output feature.
    def area(target: String, extra: Map[String, String]): Double = {
      val result = unitary(near, CalculateProcess.NAME, Map(AtlasProcessCalculateParams.FIELD_NAME -> "area",
        AtlasProcessCalculateParams.CALCULATE_TARGET -> target) ++ extra, s"area_${target}_${extra.keys.mkString}")
      features(result, labels).head.getAttribute("area").asInstanceOf[Double]
    }
    // ST_AREA works in the layer's own units, square degrees: 0.01 × 0.01 = 1e-4.
    assertEquals(1e-4, area(CalculateTarget.ST_AREA, Map()), 1e-9)
    // 963 m × 1109 m ≈ 1.068e6 m², checked below to within 10,000 m².
    val geodesic = area(CalculateTarget.GEODESIC_AREA, Map())
    // 0.01 degree of longitude at 30N is about 963 m and of latitude about 1109 m
    assertEquals(1.068e6, geodesic, 0.01e6)
    // CGCS2000 3-degree zone 39 (central meridian 117E)
    val projected = area(CalculateTarget.PROJECT_AREA, Map(AtlasProcessCalculateParams.CALCULATE_ZONE -> "39"))
    // The zone 39 projection may differ from the geodesic value by at most 0.2%, about 2,100 m²
    // here.
    assertEquals(geodesic, projected, geodesic * 0.002)
    // Naming EPSG:4527 directly must give the zone 39 area to within 1e-6, so the test expects
    // both parameters to select the same projection.
    assertEquals(projected, area(CalculateTarget.PROJECT_AREA, Map(AtlasProcessCalculateParams.CALCULATE_PARAMS -> "EPSG:4527")), 1e-6)
  }

  @Test
  def gridSplitInBothModes(): Unit = {
    // plain grid of 1 degree: the 2x2 square over 0.5..2.5 falls into 9 cells, its "part" shared by area
    val plain = unitary(squares, VectorDataSetGridSplitProcess.NAME, Map(
      VectorDataSetGridSplitProcess.ATLAS_GRID_SPLIT_MODE -> VectorDataSetGridSplitProcess.SplitMode.DISTINCT_GRID.toString,
      VectorDataSetGridSplitProcess.ATLAS_CODE_PARAM -> "1",
      VectorDataSetGridSplitProcess.ATLAS_CODE_FIELD -> "cell",
      VectorDataSetGridSplitProcess.ATLAS_RECOMPUTE_FIELDS -> "part"), "grid_plain")
    val pieces = features(plain, labels).filter(_.getAttribute("code") == "b")
    // 0.5..2.5 touches cells 0, 1 and 2 on each axis, 3 × 3 = 9 pieces, each with its own cell
    // code.
    assertEquals(9, pieces.length)
    assertEquals(9, pieces.map(_.getAttribute("cell")).toSet.size)
    // Four corner pieces of 0.25, four edge pieces of 0.5 and one whole centre cell of 1 add up to
    // the square's 4.
    assertEquals(4.0, pieces.map(_.getDefaultGeometry.asInstanceOf[Geometry].getArea).sum, 1e-6)
    // part is shared in proportion to area, 3 × piece area / 4, so the pieces sum back to 3.
    assertEquals(3.0, pieces.map(_.getAttribute("part").asInstanceOf[Double]).sum, 1e-6)
    // The centre piece has area 1, so its part is 3 × 1 / 4 = 0.75.
    assertEquals(0.75, pieces.find(p => Math.abs(p.getDefaultGeometry.asInstanceOf[Geometry].getArea - 1.0) < 1e-6).get.getAttribute("part").asInstanceOf[Double], 1e-6)

    // GeoSOT level 9 cells are 1 degree, level 8 cells 2 degrees
    val geosot = unitary(squares, VectorDataSetGridSplitProcess.NAME, Map(
      VectorDataSetGridSplitProcess.ATLAS_GRID_SPLIT_MODE -> VectorDataSetGridSplitProcess.SplitMode.GEOSOT.toString,
      VectorDataSetGridSplitProcess.ATLAS_CODE_PARAM -> "8"), "grid_geosot")
    // A 2-degree-wide square under 2-degree cells crosses one cell line on each axis, giving 2 × 2
    // = 4 pieces.
    assertEquals(4, features(geosot, labels).count(_.getAttribute("code") == "b"))
    assertThrows(classOf[com.garralin.atlas.common.error.NotSupportException], () =>
      unitary(squares, VectorDataSetGridSplitProcess.NAME, Map(
        VectorDataSetGridSplitProcess.ATLAS_GRID_SPLIT_MODE -> VectorDataSetGridSplitProcess.SplitMode.GEOSOT.toString,
        VectorDataSetGridSplitProcess.ATLAS_CODE_PARAM -> "10"), "grid_bad"))
  }

  @Test
  def balanceDifferenceMatchesStandardArea(): Unit = {
    // Within each code group the part values are scaled to add up to the group's standard and
    // rounded to 2 digits: 30/90 × 100 = 33.333 and 60/90 × 100 = 66.667.
    val result = unitary(squares, BalanceDiffProcess.NAME, Map(
      AtlasProcessBalanceDiffParams.OID_FIELD -> "code",
      AtlasProcessBalanceDiffParams.STANDARD_AREA -> "standard",
      AtlasProcessBalanceDiffParams.RECOMPUTE_AREA -> "part",
      AtlasProcessBalanceDiffParams.ROUND_DIGITS -> "2"), "balanced")
    val balanced = table(result, labels).collect()
    val groupA = balanced.filter(_.getAs[String]("code") == "a").map(_.getAs[Double]("part")).sorted
    // 30 and 60 scaled to 100: 33.33 and 66.67 (the rounding rest goes to the larger part)
    assertArrayEquals(Array(33.33, 66.67), groupA, 1e-9)
    // b's single part of 3 is scaled up to its standard of 9.
    assertEquals(9.0, balanced.find(_.getAs[String]("code") == "b").get.getAs[Double]("part"), 1e-9)
  }

  @Test
  def mergePartitionAndIndex(): Unit = {
    val extra = AtlasDataName("test", "extra")
    registerLayer(extra, labels, "code:String,note:String", 4490, Seq(
      Seq("c", "new", "POLYGON ((3 3, 4 3, 4 4, 3 4, 3 3))")))
    val merged = AtlasDataName("test", "merged")
    // Three squares plus one extra feature give 4; the merged schema holds both layers' fields, so
    // note is null on features that came from squares.
    SparkProcessSimpleApi.listProcess(Array(AtlasDataTag(squares, Some(labels)), AtlasDataTag(extra, Some(labels))),
      MergeDataProcess.NAME, Map(), merged, Some(labels))
    val mergedFeatures = features(merged, labels)
    assertEquals(4, mergedFeatures.length)
    assertEquals("new", mergedFeatures.find(_.getAttribute("code") == "c").get.getAttribute("note"))
    assertNull(mergedFeatures.find(_.getAttribute("code") == "b").get.getAttribute("note"))

    val partitioned = unitary(merged, VectorDataSetPartitionProcess.NAME, Map(
      VectorDataSetPartitionProcess.RAW_OID -> "code",
      VectorDataSetPartitionProcess.IS_SPLIT -> "true",
      SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE), "partitioned")
    // the index process hands back its input, registered again under the caller's result labels
    val indexedLabels = labels + ("index" -> "strtree")
    SparkProcessSimpleApi.unitaryProcess(partitioned, Some(labels), VectorDataSetIndexProcess.NAME,
      Map(VectorDataSetIndexProcess.IS_CREATE_INDEX -> "true"), AtlasDataName("test", "indexed"), Some(indexedLabels))

    // The partitioned layer is looked up again under the index labels, where the index process
    // registered it.
    val (dataSet, _) = VectorSparkDataManager.getOrCreateVectorOrNormal(partitioned, Some(indexedLabels))
    val index = dataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]]
    assertNotNull(index.getIndexMetadata.partitioner)
    assertTrue(index.getIndexMetadata.isSplit)
    // The partition index holds one entry per partition of the partitioner.
    assertEquals(index.getIndexMetadata.partitioner.getNumPartitions, index.getPartitionIndex.count())
    val pieces = features(partitioned, indexedLabels)
    // every piece keeps its source's code and carries the split field; areas add up to the source areas
    assertEquals(Set("a", "b", "c"), pieces.map(_.getAttribute("code")).toSet)
    // Two group-a squares of 1e-4 each, square b of 4 and square c of 1 make 5.0002, so splitting
    // neither loses nor duplicates area.
    assertEquals(5.0002, pieces.map(_.getDefaultGeometry.asInstanceOf[Geometry].getArea).sum, 1e-6)
    assertNotNull(pieces.head.getFeatureType.getDescriptor(VectorDataSetPartitionProcess.DEFAULT_SPLIT_NAME))
  }

  // overlay-distinct runs its simple API: create-oid, partition, distinct, restore, field-remove
  @Test
  def distinctRemovesOverlaps(): Unit = {
    // Squares x and y have area 4 each and overlap in the unit square from 1 to 2, so together
    // they cover 4 + 4 - 1 = 7.
    val overlapping = AtlasDataName("test", "overlapping")
    registerLayer(overlapping, labels, "code:String", 4490, Seq(
      Seq("x", "POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))"),
      Seq("y", "POLYGON ((1 1, 3 1, 3 3, 1 3, 1 1))")))
    val result = unitary(overlapping, DistinctProcess.NAME, Map(), "distinct")
    // distinctRun registers its result with the temporary vector label only, not the caller's labels
    val faces = features(result, Map())
    assertEquals(Set("x", "y"), faces.map(_.getAttribute("code")).toSet)
    // A total of 7 rather than 8 means the shared unit square is kept only once.
    assertEquals(7.0, faces.map(_.getDefaultGeometry.asInstanceOf[Geometry].getArea).sum, 1e-6)
    // Only code and shape remain, so no field added along the pipeline survives into the result.
    assertEquals(Seq("code", "shape"), faces.head.getFeatureType.getAttributeDescriptors.asScala.map(_.getLocalName))
  }
}
