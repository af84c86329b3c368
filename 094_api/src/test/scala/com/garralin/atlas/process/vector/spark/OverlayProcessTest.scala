package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.common.error.NotMatchException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitionerFactory
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess
import com.garralin.atlas.process.vector.common.overlay.identity.IdentityProcess
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess
import com.garralin.atlas.process.vector.common.index.VectorDataSetIndexProcess
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.update.UpdateSimpleApiFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

/**
 * The six two-layer overlays through 094's simple APIs (reprojection, oid, partition, overlay, restore,
 * relation flag, clean-up). Left: a1 [0,2]x[0,2] and a2 [2,4]x[0,2]; right: b1 [1,3]x[1,3].
 */
@TestInstance(Lifecycle.PER_CLASS)
class OverlayProcessTest extends SparkProcessFixture {

  private val labels = Map("atlas.task.id" -> "overlay")
  private val left = AtlasDataName("test", "parcels")
  private val right = AtlasDataName("test", "zones")
  registerLayer(left, labels, "name:String", 4490, Seq(
    Seq("a1", "POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))"),
    Seq("a2", "POLYGON ((2 0, 4 0, 4 2, 2 2, 2 0))")))
  registerLayer(right, labels, "kind:String", 4490, Seq(
    Seq("b1", "POLYGON ((1 1, 3 1, 3 3, 1 3, 1 1))")))

  // the right layer again in WGS 84: the overlay reprojects it into the left layer's CGCS2000 first
  private val rightWgs84 = AtlasDataName("test", "zones_wgs84")
  registerLayer(rightWgs84, labels, "kind:String", 4326, Seq(
    Seq("b1", "POLYGON ((1 1, 3 1, 3 3, 1 3, 1 1))")))

  // the left layer with its geometry column named as a PostGIS table's (the jdbc store keeps the column name)
  private val leftGeom = AtlasDataName("test", "parcels_geom")
  registerLayer(leftGeom, labels, "name:String", 4490, Seq(
    Seq("a1", "POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))"),
    Seq("a2", "POLYGON ((2 0, 4 0, 4 2, 2 2, 2 0))")), "geom")

  private def overlay(process: String, params: Map[String, String], other: AtlasDataName = right,
                      base: AtlasDataName = left): Array[SimpleFeature] = {
    val result = AtlasDataName("test", s"overlay_${process}_${base.localName}_${other.localName}")
    SparkProcessSimpleApi.binaryProcess(base, Some(labels), other, Some(labels), process, params, result, Some(labels))
    features(result, labels)
  }

  private def fields(features: Array[SimpleFeature]): Seq[String] =
    features.head.getFeatureType.getAttributeDescriptors.asScala.map(_.getLocalName)

  private def area(feature: SimpleFeature): Double =
    Math.round(feature.getDefaultGeometry.asInstanceOf[Geometry].getArea * 1e6) / 1e6

  /** (value of each field, area) per result feature */
  private def summary(features: Array[SimpleFeature], names: String*): Set[(Seq[Any], Double)] =
    features.map(f => (names.map(n => f.getAttribute(n): Any), area(f))).toSet

  @Test
  def intersectionUnionAndIdentity(): Unit = {
    val intersection = overlay(IntersectionProcess.NAME, Map())
    assertEquals(Seq("shape", "name", "kind"), fields(intersection))
    assertEquals(Set((Seq("a1", "b1"), 1.0), (Seq("a2", "b1"), 1.0)), summary(intersection, "name", "kind"))
    assertEquals(Set((Seq("a1", "b1"), 1.0), (Seq("a2", "b1"), 1.0)),
      summary(overlay(IntersectionProcess.NAME, Map(), rightWgs84), "name", "kind"))
    assertEquals(Set((Seq("a1", "b1"), 1.0), (Seq("a2", "b1"), 1.0)),
      summary(overlay(IntersectionProcess.NAME, Map(), right, leftGeom), "name", "kind"))

    val union = overlay(UnionProcess.NAME, Map())
    assertEquals(Set((Seq("a1", "b1"), 1.0), (Seq("a2", "b1"), 1.0), (Seq("a1", ""), 3.0), (Seq("a2", ""), 3.0),
      (Seq("", "b1"), 2.0)), summary(union, "name", "kind"))
    assertEquals(summary(union, "name", "kind"), summary(overlay(UnionProcess.NAME, Map(), right, leftGeom), "name", "kind"))

    // identity keeps every part of the left layer; the relation flag is 1 inside the right layer, 0 outside
    val identity = overlay(IdentityProcess.NAME, Map("atlas.process.vector.common.intersection.relation.name" -> "relation"))
    assertEquals(Set((Seq("a1", "b1", 1), 1.0), (Seq("a2", "b1", 1), 1.0), (Seq("a1", "", 0), 3.0), (Seq("a2", "", 0), 3.0)),
      summary(identity, "name", "kind", "relation"))
    // a relation field named like the oid field the overlay adds ("fid"): the renamed helper oid goes again
    val fidResult = AtlasDataName("test", "identity_fid")
    SparkProcessSimpleApi.binaryProcess(left, Some(labels), right, Some(labels), IdentityProcess.NAME,
      Map("atlas.process.vector.common.intersection.relation.name" -> "fid"), fidResult, Some(labels))
    val fidIdentity = features(fidResult, labels)
    assertEquals(Seq("shape", "name", "kind", "fid"), fields(fidIdentity))
    assertEquals(summary(identity, "name", "kind", "relation"), summary(fidIdentity, "name", "kind", "fid"))
  }

  @Test
  def clipEraseAndUpdate(): Unit = {
    val clip = overlay(ClipProcess.NAME, Map())
    assertEquals(Seq("name", "shape"), fields(clip))
    assertEquals(Set((Seq("a1"), 1.0), (Seq("a2"), 1.0)), summary(clip, "name"))

    val erase = overlay(EraseProcess.NAME, Map())
    assertEquals(Seq("name", "shape"), fields(erase))
    assertEquals(Set((Seq("a1"), 3.0), (Seq("a2"), 3.0)), summary(erase, "name"))

    // update: the left layer erased by the right one, plus the right layer's features under the left fields
    val update = overlay(UpdateSimpleApiFactory.NAME, Map())
    assertEquals(Set((Seq("a1"), 3.0), (Seq("a2"), 3.0), (Seq(null), 4.0)), summary(update, "name"))
  }

  // the right layer already partitioned and indexed: only the left one is partitioned, with the right one's partitioner
  @Test
  def overlayWithPartitionedRightLayer(): Unit = {
    val partitioned = AtlasDataName("test", "zones_partitioned")
    val indexedLabels = labels + ("index" -> "strtree")
    SparkProcessSimpleApi.unitaryProcess(right, Some(labels), VectorDataSetPartitionProcess.NAME, Map(
      VectorDataSetPartitionProcess.RAW_OID -> "kind",
      VectorDataSetPartitionProcess.IS_SPLIT -> "true",
      SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE),
      partitioned, Some(labels))
    SparkProcessSimpleApi.unitaryProcess(partitioned, Some(labels), VectorDataSetIndexProcess.NAME,
      Map(VectorDataSetIndexProcess.IS_CREATE_INDEX -> "true"), AtlasDataName("test", "zones_indexed"), Some(indexedLabels))
    def run(process: String): Array[SimpleFeature] = {
      val result = AtlasDataName("test", s"overlay_${process}_partitioned")
      SparkProcessSimpleApi.binaryProcess(left, Some(labels), partitioned, Some(indexedLabels), process, Map(), result, Some(labels))
      features(result, labels)
    }

    val intersection = run(IntersectionProcess.NAME)
    assertEquals(Seq("shape", "name", "kind", VectorDataSetPartitionProcess.DEFAULT_SPLIT_NAME), fields(intersection))
    assertEquals(Set((Seq("a1", "b1"), 1.0), (Seq("a2", "b1"), 1.0)), summary(intersection, "name", "kind"))

    // a union cannot reuse the right layer's partitioner: it fails, and its temporary layers go as well
    def tempLayers = DataManager.dataManager.getMatchDataTag(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))
      .count(_.atlasDataName.localName.startsWith(AtlasDataName.TEMP_LAYER_PREFIX))
    val before = tempLayers
    assertThrows(classOf[NotMatchException], () => run(UnionProcess.NAME))
    assertEquals(before, tempLayers)
  }
}
