/*
 * Registers two point layers in the constructor, parcels with code, kind and area and owners with
 * code and owner, under labels that carry DataManager.IDENTITY_SUFFIX. It then runs SQL,
 * attribute-filter and statistic processes on them and reads each result through the fixture's
 * rows or table helpers keyed by an attribute. The last step checks that an unknown statistic type
 * is refused with ParamException instead of producing a layer.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.spark.common.api.simple.sql.SqlSimpleApiFactory
import com.garralin.atlas.process.vector.common.sql.{AtlasProcessAttributeFilterParams, AtlasProcessRunSqlParams, AttributeFilterProcess, RunSqlProcess}
import com.garralin.atlas.process.vector.common.statistic.{AtlasProcessStatisticByColumnParams, AtlasProcessStatisticParams, StatisticByColumnProcess, StatisticProcess}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}

@TestInstance(Lifecycle.PER_CLASS)
class SqlAndStatisticProcessTest extends SparkProcessFixture {

  private val labels = Map("atlas.task.id" -> "sql", DataManager.IDENTITY_SUFFIX -> "t1")
  private val parcels = AtlasDataName("", "parcels")
  private val owners = AtlasDataName("", "owners")
  // Areas 10 and 20 are farm and 5 and 7 are wood, so farm sums to 30 and wood counts 2.
  registerLayer(parcels, labels, "code:String,kind:String,area:Double", 4326, Seq(
    Seq("p1", "farm", Double.box(10.0), "POINT (1 1)"),
    Seq("p2", "farm", Double.box(20.0), "POINT (2 2)"),
    Seq("p3", "wood", Double.box(5.0), "POINT (3 3)"),
    Seq("p4", "wood", Double.box(7.0), "POINT (4 4)")))
  // Only p1 and p3 have an owner, which limits any inner join on code to those two.
  registerLayer(owners, labels, "code:String,owner:String", 4326, Seq(
    Seq("p1", "ann", "POINT (1 1)"),
    Seq("p3", "bob", "POINT (3 3)")))

  // #1/#2 stand for the listed layers; a layer's own name is rewritten to its view name (with the identity suffix)
  @Test
  def sqlOverTwoLayers(): Unit = {
    val result = AtlasDataName("test", "joined")
    // area > 6 keeps p1, p2 and p4, and the join with owners keeps p1 and p3, so only p1 remains,
    // owned by ann.
    SparkProcessSimpleApi.listProcess(Array(AtlasDataTag(parcels, Some(labels)), AtlasDataTag(owners, Some(labels))),
      RunSqlProcess.NAME,
      Map(AtlasProcessRunSqlParams.SQL_EXPRESSION ->
        "select a.code, a.area, b.owner from #1 a join owners b on a.code = b.code where a.area > 6"),
      result, Some(labels))
    val joined = rows(result, labels, "code")
    assertEquals(Set("p1"), joined.keySet)
    assertEquals("ann", joined("p1").getAs[String]("owner"))

    // one table suffix for the two layers: #1 still stands for the first one
    val suffixed = AtlasDataName("test", "suffixed")
    SparkProcessSimpleApi.listProcess(Array(AtlasDataTag(parcels, Some(labels)), AtlasDataTag(owners, Some(labels))),
      RunSqlProcess.NAME,
      Map(AtlasProcessRunSqlParams.SQL_EXPRESSION -> "select code from #1 where area > 6",
        SqlSimpleApiFactory.TABLE_EXTENT_SUFFIX -> "_v1"),
      suffixed, Some(labels))
    // Without the join, area > 6 keeps p1 (10), p2 (20) and p4 (7) and drops p3 (5).
    assertEquals(Set("p1", "p2", "p4"), rows(suffixed, labels, "code").keySet)
  }

  @Test
  def attributeFilterKeepsSelectedFields(): Unit = {
    val result = AtlasDataName("test", "woods")
    // SELECT_FIELDS says code,AREA yet the expected columns are code and area, so field names must
    // match the schema regardless of case and come out in the schema's spelling; no geometry
    // column is asked for or expected.
    SparkProcessSimpleApi.unitaryProcess(parcels, Some(labels), AttributeFilterProcess.NAME,
      Map(AtlasProcessAttributeFilterParams.SQL_EXPRESSION -> "kind = 'wood'",
        AtlasProcessAttributeFilterParams.SELECT_FIELDS -> "code,AREA"),
      result, Some(labels))
    val woods = table(result, labels)
    assertEquals(Seq("code", "area"), woods.columns.toSeq)
    assertEquals(Set("p3", "p4"), woods.collect().map(_.getString(0)).toSet)
  }

  @Test
  def groupByAndByColumnStatistics(): Unit = {
    val grouped = AtlasDataName("test", "grouped")
    // Each result column is named after the field and the statistic, here area_sum and area_count.
    SparkProcessSimpleApi.unitaryProcess(parcels, Some(labels), StatisticProcess.NAME,
      Map(AtlasProcessStatisticParams.GROUP_FIELDS -> "kind",
        AtlasProcessStatisticParams.STATISTIC_TYPE -> "sum,count",
        AtlasProcessStatisticParams.CALCULATE_FIELDS -> "area"),
      grouped, Some(labels))
    val byKind = rows(grouped, labels, "kind")
    // farm is p1 + p2 = 10 + 20, and the count comes back as a Long.
    assertEquals(30.0, byKind("farm").getAs[Double]("area_sum"), 1e-9)
    assertEquals(2L, byKind("wood").getAs[Long]("area_count"))

    val pivoted = AtlasDataName("test", "pivoted")
    // The result has one row per kind and one column per code holding area; ROW_MAP renames p1's
    // column to first, so the farm row holds first = 10 and p2 = 20, the wood row p3 = 5 and p4 =
    // 7, and a cell with no matching parcel stays null.
    SparkProcessSimpleApi.unitaryProcess(parcels, Some(labels), StatisticByColumnProcess.NAME,
      Map(AtlasProcessStatisticByColumnParams.COL_PROPERTY -> "kind",
        AtlasProcessStatisticByColumnParams.ROW_PROPERTY -> "code",
        AtlasProcessStatisticByColumnParams.VALUE_FIELD -> "area",
        AtlasProcessStatisticByColumnParams.ROW_MAP -> """{"p1":"first"}"""),
      pivoted, Some(labels))
    val byCol = rows(pivoted, labels, "kind")
    assertEquals(10.0, byCol("farm").getAs[Double]("first"), 1e-9)
    assertEquals(7.0, byCol("wood").getAs[Double]("p4"), 1e-9)
    assertTrue(byCol("farm").isNullAt(byCol("farm").fieldIndex("p3")))

    // No GROUP_FIELDS is given here; the failure comes from median alone.
    assertThrows(classOf[com.garralin.atlas.common.error.ParamException], () =>
      SparkProcessSimpleApi.unitaryProcess(parcels, Some(labels), StatisticProcess.NAME,
        Map(AtlasProcessStatisticParams.STATISTIC_TYPE -> "median", AtlasProcessStatisticParams.CALCULATE_FIELDS -> "area"),
        AtlasDataName("test", "bad"), Some(labels)))
  }
}
