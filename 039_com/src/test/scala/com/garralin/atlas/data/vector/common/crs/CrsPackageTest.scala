/*
 * Exercises the crs helpers and the feature-type utilities built on them. It builds CRSs from EPSG
 * codes and single-line WKT and reads their SRID back, and takes the encode boundary of a
 * projection. It also reprojects a feature's values between two point types, converts a decimal
 * attribute to a double field named in another case, and merges layer extents with
 * distinctGeoDescriptor. The pointType helper builds the shared type of a shape geometry and a
 * name string that most tests use.
 */
package com.garralin.atlas.data.vector.common.crs

import java.util

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, RichUserData, SimpleFeatureTypeUtils, spatialOpt}
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry, Point}
import org.opengis.feature.simple.SimpleFeatureType

class CrsPackageTest {

  @Test
  def sridOfAWktAndCrsOfAnEpsgCode(): Unit = {
    val crs4490 = GET_CRS_EPSG(4490)
    val wkt = crs4490.toLineWKT
    // toLineWKT must put the whole WKT on one line, and both WKT_TO_SRID and FIND_SRID still read
    // 4490 back from it.
    assertFalse(wkt.contains("\n"))
    assertEquals(4490, WKT_TO_SRID(wkt))
    assertEquals(4490, FIND_SRID(GET_CRS_WKT(wkt)))
    assertEquals(3857, FIND_SRID(GET_CRS_EPSG(3857)))
  }

  @Test
  def encodeBoundaryOfAProjectionWithoutScaleFactor(): Unit = {
    // Albers equal-area has no scale factor parameter.
    assertEquals(new Envelope(-20037509, 20037509, -20037509, 20037509), CrsUtils.getEncodeBoundary(GET_CRS_EPSG(5070)))
  }

  @Test
  def transformAGeometryBetweenTwoCodes(): Unit = {
    val origin = pointType("origin", 4326)
    val target = pointType("target", 3857)
    assertEquals("4326", origin.getGeometryDescriptor.getUserData.get(spatialOpt.CRS_CORD))

    // The transform takes the origin's values in field order, geometry then name, and returns the
    // target's values, which are read here by the target's field index.
    val values = Transform.getTransform(origin, target).eval(Seq(WktUtils.read("POINT (116 40)"), "beijing"))
    val point = values(target.indexOf("shape")).asInstanceOf[Point]
    // 116°E, 40°N projected to EPSG 3857 gives about x 12913060.93 and y 4865942.28, checked to
    // within 0.01.
    assertEquals(12913060.93, point.getX, 0.01)
    assertEquals(4865942.28, point.getY, 0.01)
    assertEquals("beijing", values(target.indexOf("name")))
  }

  @Test
  def decimalFieldIsConvertedForATargetFieldOfAnotherLetterCase(): Unit = {
    def sft(name: String, field: String, clz: Class[_]) = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("test", name),
      Seq(SimpleFeatureTypeUtils.createAttributeDescriptor(field, clz, null, null, 0)), null)
    // The origin field AREA and the target field area differ only in letter case. The transform
    // still pairs them and turns BigDecimal 1.5 into Double 1.5.
    val values = Transform.getTransform(sft("origin", "AREA", classOf[java.math.BigDecimal]), sft("target", "area", classOf[java.lang.Double]))
      .eval(Seq(new java.math.BigDecimal("1.5")))
    assertEquals(1.5, values(0))
  }

  @Test
  def unionExtentOfLayersWhereOneHasNoBBox(): Unit = {
    val withBBox = pointType("b", 4326)
    RichUserData(withBBox.getGeometryDescriptor.getUserData).setBBox(new Envelope(116, 117, 39, 40))
    // Mixed CRS: the bbox of the second layer stays in its own CRS.
    val (_, range) = SimpleFeatureTypeUtils.distinctGeoDescriptor("shape", Seq(pointType("a", 3857), withBBox), Some("4326"), Array(""), None)
    // The 3857 layer has no bbox, so the merged extent is exactly the 116–117, 39–40 box set on
    // the 4326 layer.
    assertEquals(new Envelope(116, 117, 39, 40), range.getEnvelopeInternal)
    // One CRS and no bbox at all gives an empty extent.
    val (_, none) = SimpleFeatureTypeUtils.distinctGeoDescriptor("shape", Seq(pointType("c", 4326)), Some("3857"), Array(""), None)
    assertTrue(none.isEmpty)
  }

  private def pointType(name: String, srid: Int): SimpleFeatureType = {
    val shape = SimpleFeatureTypeUtils.createGeometryDescriptor("shape",
      new util.HashMap[AnyRef, AnyRef](), GET_CRS_EPSG(srid), null, classOf[Geometry], true)
    val label = SimpleFeatureTypeUtils.createAttributeDescriptor("name", classOf[String], null, null, 0)
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("test", name), Seq(shape, label), "shape")
    // Each built type must report the SRID it was built from, so every test starts from a known
    // CRS.
    assertEquals(srid, FIND_SRID(sft.getCRS))
    sft
  }
}
