/*
 * Runs the field processes end to end through SparkProcessSimpleApi on small point layers
 * registered at construction. Each case writes a named result layer, then reads it back through
 * the fixture's features and rows helpers or through VectorSparkDataManager. It then checks field
 * names, values, the label on the result and the oid kept in the index metadata. The parcels layer
 * holds three rows and owners holds two, so one parcel never finds a match in the join.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.vector.common.AtlasVectorIndex
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi
import com.garralin.atlas.process.vector.common.crs.TransformCrsProcess
import com.garralin.atlas.process.vector.common.field._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{Test, TestInstance}

/**
 * One test instance serves every test, so the layers registered in the class body are created once
 * and shared. Results need distinct names to avoid overwriting each other.
 */
@TestInstance(Lifecycle.PER_CLASS)
class FieldProcessTest extends SparkProcessFixture {

  /**
   * The same label map is used for every source and result, so later lookups find them.
   */
  private val labels = Map("atlas.task.id" -> "fields")
  private val parcels = AtlasDataName("test", "field_parcels")
  private val owners = AtlasDataName("test", "field_owners")
  // The areas are 10, 20 and 5, which sum to 35; p2 and p3 share the kind wood.
  registerLayer(parcels, labels, "code:String,kind:String,area:Double", 4326, Seq(
    Seq("p1", "farm", Double.box(10.0), "POINT (1 1)"),
    Seq("p2", "wood", Double.box(20.0), "POINT (2 2)"),
    Seq("p3", "wood", Double.box(5.0), "POINT (3 3)")))
  // There is no row for p2, so a join on code leaves p2 without an owner.
  registerLayer(owners, labels, "code:String,owner:String", 4326, Seq(
    Seq("p1", "ann", "POINT (1 1)"),
    Seq("p3", "bob", "POINT (3 3)")))

  /**
   * The source is always parcels; only the process, its parameters and the result name vary.
   */
  private def run(process: String, params: Map[String, String], result: String): AtlasDataName = {
    val resultName = AtlasDataName("test", result)
    SparkProcessSimpleApi.unitaryProcess(parcels, Some(labels), process, params, resultName, Some(labels))
    resultName
  }

  @Test
  def createOidAddsUniqueLongFirstField(): Unit = {
    val result = run(CreateOidProcess.NAME,
      Map(AtlasProcessCreateOidParams.FIELD_NAME -> "code", AtlasProcessCreateOidParams.LONG_FIELD -> "true"), "with_oid")
    val (dataSet, resultLabels) = VectorSparkDataManager.getOrCreateVectorOrNormal(result, Some(labels))
    val found = features(result, labels)
    // "code" exists already, so the new field gets a unique name in the first position
    val oidName = found.head.getFeatureType.getDescriptor(0).getLocalName
    assertNotEquals("code", oidName)
    // Three features with three distinct Long values show the generated oid is unique per row.
    assertEquals(3, found.map(_.getAttribute(0).asInstanceOf[java.lang.Long]).toSet.size)
    assertEquals(Set("p1", "p2", "p3"), found.map(_.getAttribute("code")).toSet)
    // The new oid field is recorded as the raw oid in the result's index metadata.
    assertEquals(oidName, dataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2.head)
    // Even though the result is read back as vector or normal data, it is labelled VECTOR.
    assertEquals(DataManager.DataType.VECTOR, resultLabels.get(DataManager.DATA_TYPE))
  }

  @Test
  def removeAndRenameFields(): Unit = {
    val removed = run(FieldRemoveProcess.NAME, Map(AtlasProcessFieldRemoveParams.REMOVE_FIELDS -> "kind"), "removed")
    val removedFeature = features(removed, labels).head
    // After kind is dropped, its descriptor is gone and the geometry is still present.
    assertNull(removedFeature.getFeatureType.getDescriptor("kind"))
    assertNotNull(removedFeature.getDefaultGeometry)

    // The lists pair up by position: kind becomes landuse and area becomes size.
    val renamed = run(FieldRenameProcess.NAME,
      Map(AtlasProcessFieldRenameParams.OLD_FIELDS -> "kind,area", AtlasProcessFieldRenameParams.NEW_FIELDS -> "landuse,size"), "renamed")
    val renamedFeatures = features(renamed, labels)
    assertEquals(Set("farm", "wood"), renamedFeatures.map(_.getAttribute("landuse")).toSet)
    // The size values are the old areas, 10 + 20 + 5 = 35.
    assertEquals(35.0, renamedFeatures.map(_.getAttribute("size").asInstanceOf[Double]).sum, 1e-9)
    assertNull(renamedFeatures.head.getFeatureType.getDescriptor("kind"))

    // Renaming kind to area would clash with the area field that already exists, so a
    // ParamException is expected.
    assertThrows(classOf[com.garralin.atlas.common.error.ParamException], () =>
      run(FieldRenameProcess.NAME,
        Map(AtlasProcessFieldRenameParams.OLD_FIELDS -> "kind", AtlasProcessFieldRenameParams.NEW_FIELDS -> "area"), "clash"))
  }

  // processes that leave the oid field alone keep it in the result's index metadata
  @Test
  def oidKeptByFieldRemoveRenameAndProject(): Unit = {
    // This source carries an oid field named oid, which each of the following processes gets with
    // empty parameters.
    val withOid = run(CreateOidProcess.NAME, Map(AtlasProcessCreateOidParams.FIELD_NAME -> "oid"), "oid_source")
    def rawOid(process: String): Option[Seq[String]] = {
      val result = AtlasDataName("test", s"oid_$process")
      SparkProcessSimpleApi.unitaryProcess(withOid, Some(labels), process, Map(), result, Some(labels))
      VectorSparkDataManager.getOrCreateVectorOrNormal(result, Some(labels))._1.getAtlasIndex
        .asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.map(_._2.toSeq)
    }
    assertEquals(Some(Seq("oid")), rawOid(FieldRemoveProcess.NAME))
    assertEquals(Some(Seq("oid")), rawOid(FieldRenameProcess.NAME))
    assertEquals(Some(Seq("oid")), rawOid(TransformCrsProcess.NAME))
  }

  @Test
  def fieldCalculatorWritesExpression(): Unit = {
    // The field is asked for as Double_Area but read back as double_area, so the new name is
    // expected in lower case.
    val result = run(FieldCalculatorProcess.NAME,
      Map(AtlasProcessFieldCalculatorParams.SQL_EXPRESSION -> "area * 2",
        AtlasProcessFieldCalculatorParams.FIELD_NAME -> "Double_Area",
        AtlasProcessFieldCalculatorParams.IS_NEW -> "true"), "calculated")
    val byCode = rows(result, labels, "code")
    // p2 has area 20, so 20 × 2 = 40.
    assertEquals(40.0, byCode("p2").getAs[Double]("double_area"), 1e-9)

    val multi = run(FieldCalculatorProcess.NAME,
      Map(AtlasProcessFieldCalculatorParams.SQL_EXPRESSION -> "area + 1 as area, upper(kind) as kind_upper",
        AtlasProcessFieldCalculatorParams.CALCULATOR_MODE -> AtlasProcessFieldCalculatorParams.Calculator.MULTI.toString,
        AtlasProcessFieldCalculatorParams.DIFF_FIELDS -> "area"), "calculated_multi")
    val multiRows = rows(multi, labels, "code")
    // MULTI mode replaces area in place: p3 goes from 5 to 6. The uppercased kind gives WOOD.
    assertEquals(6.0, multiRows("p3").getAs[Double]("area"), 1e-9)
    assertEquals("WOOD", multiRows("p3").getAs[String]("kind_upper"))

    // a selection list naming an unknown field fails, and leaves no temporary view behind
    assertThrows(classOf[Exception], () => run(FieldCalculatorProcess.NAME,
      Map(AtlasProcessFieldCalculatorParams.SQL_EXPRESSION -> "nothing + 1 as x",
        AtlasProcessFieldCalculatorParams.CALCULATOR_MODE -> AtlasProcessFieldCalculatorParams.Calculator.MULTI.toString), "calculated_bad"))
    // listTables also returns temporary views, so this catches any field_calc_ view left by the
    // failed run.
    assertFalse(SparkRuntime.getSparkSession.catalog.listTables().collect().exists(_.name.startsWith("field_calc_")))
  }

  @Test
  def fieldJoinAppendsRightFields(): Unit = {
    def join(option: String, result: String): AtlasDataName = {
      val resultName = AtlasDataName("test", result)
      // The owner field is joined in under the new name owner_name, matching left code to right
      // code.
      SparkProcessSimpleApi.binaryProcess(parcels, Some(labels), owners, Some(labels), FieldJoinProcess.NAME,
        Map(AtlasProcessFieldJoinParams.LEFT_BASE_FIELDS -> "code",
          AtlasProcessFieldJoinParams.RIGHT_BASE_FIELDS -> "code",
          AtlasProcessFieldJoinParams.JOIN_FIELDS -> "owner:owner_name",
          AtlasProcessFieldJoinParams.JOIN_OPTIONS -> option),
        resultName, Some(labels))
      resultName
    }
    val all = rows(join(AtlasProcessFieldJoinParams.JoinOptions.ALL, "joined_all"), labels, "code")
    assertEquals(Set("p1", "p2", "p3"), all.keySet)
    assertEquals("bob", all("p3").getAs[String]("owner_name"))
    // With ALL, p2 is kept even though it has no owner, and its joined field is null.
    assertNull(all("p2").getAs[String]("owner_name"))

    val matched = rows(join(AtlasProcessFieldJoinParams.JoinOptions.ONLY_MATCH, "joined_match"), labels, "code")
    // ONLY_MATCH drops p2, the one parcel with no owner row.
    assertEquals(Set("p1", "p3"), matched.keySet)
  }
}
