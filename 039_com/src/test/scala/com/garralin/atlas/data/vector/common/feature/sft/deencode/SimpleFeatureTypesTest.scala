/*
 * Round-trips feature types through the string spec of SimpleFeatureTypes. The first test encodes
 * a type with a MultiPolygon geometry carrying a CRS and bbox, and attributes with an awkward
 * name, a length, nillable and min-occurs settings, a decimal, a list typed by user data and a
 * date. It decodes the spec, compares every descriptor and the type's user data, and checks that
 * re-encoding gives the same spec. The second test shows a CRS without an EPSG code surviving the
 * spec as WKT.
 */
package com.garralin.atlas.data.vector.common.feature.sft.deencode

import java.util

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.{FIND_SRID, GET_CRS_EPSG, GET_CRS_WKT}
import com.garralin.atlas.data.vector.common.feature.sft.{ObjectType, RichSimpleFeatureType, SimpleFeatureTypeUtils, spatialOpt}
import org.geotools.feature.{AttributeTypeBuilder, FeatureTypes}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry, MultiPolygon}

import scala.collection.JavaConverters._

class SimpleFeatureTypesTest {

  @Test
  def encodeAFeatureTypeAndDecodeItBackEqual(): Unit = {
    val shape = SimpleFeatureTypeUtils.createGeometryDescriptor("shape", new util.HashMap[AnyRef, AnyRef](),
      GET_CRS_EPSG(4490), new Envelope(110, 120, 30, 40), classOf[MultiPolygon], false)
    val tagsUserData = new util.HashMap[AnyRef, AnyRef]()
    tagsUserData.put(ObjectType.UserDataListType, "java.lang.String")
    val ads = Seq(
      SimpleFeatureTypeUtils.createAttributeDescriptor("name, cn:=;%", classOf[String], null, null, 20),
      SimpleFeatureTypeUtils.createAttributeDescriptor("count", classOf[java.lang.Integer], null, null, 0, 0, 1, false),
      SimpleFeatureTypeUtils.createAttributeDescriptor("price", classOf[java.math.BigDecimal], null, null, 0),
      SimpleFeatureTypeUtils.createAttributeDescriptor("tags", classOf[java.util.List[_]], tagsUserData, null, 0),
      SimpleFeatureTypeUtils.createAttributeDescriptor("created", classOf[java.util.Date], null, null, 0),
      shape)
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("atlas", "roads"), ads, "shape")
    // With includeUserData the count set here comes back, so decoded.getCount is Some(12).
    sft.setCount(12)

    val spec = SimpleFeatureTypes.encodeType(sft, includeUserData = true)
    val decoded = SimpleFeatureTypes.createType(sft.getName.toString, spec)

    assertEquals(sft.getName, decoded.getName)
    assertEquals(sft.getAttributeDescriptors.asScala.map(_.getLocalName), decoded.getAttributeDescriptors.asScala.map(_.getLocalName))
    sft.getAttributeDescriptors.asScala.zip(decoded.getAttributeDescriptors.asScala).foreach { case (o, d) =>
      assertEquals(o.getType.getBinding, d.getType.getBinding, o.getLocalName)
      assertEquals(FeatureTypes.getFieldLength(o), FeatureTypes.getFieldLength(d), o.getLocalName)
      assertEquals(o.isNillable, d.isNillable, o.getLocalName)
      assertEquals(o.getMinOccurs, d.getMinOccurs, o.getLocalName)
      assertEquals(o.getUserData, d.getUserData, o.getLocalName)
    }
    assertEquals("shape", decoded.getGeomField)
    assertEquals(4490, FIND_SRID(decoded.getCRS))
    assertEquals(sft.getBBox, decoded.getBBox)
    assertEquals(Some(12L), decoded.getCount)
    // The list's element type lives only in descriptor user data, so selectType giving LIST then
    // STRING shows that user data survived.
    assertEquals(Seq(ObjectType.LIST, ObjectType.STRING), ObjectType.selectType(decoded.getDescriptor("tags")))
    // Encoding the decoded type must give back the identical spec, so one round trip neither loses
    // nor adds anything.
    assertEquals(spec, SimpleFeatureTypes.encodeType(decoded, includeUserData = true))

    // Without user data the decoded type has no user data at all, yet the geometry's CRS still
    // comes back as 4490.
    val withoutUserData = SimpleFeatureTypes.createType("roads", SimpleFeatureTypes.encodeType(sft, includeUserData = false))
    assertTrue(withoutUserData.getUserData.isEmpty)
    assertEquals(4490, FIND_SRID(withoutUserData.getCRS))
  }

  @Test
  def aCrsWithoutEpsgCodeTravelsAsWkt(): Unit = {
    val wkt = "PROJCS[\"local TM, 117E\", GEOGCS[\"WGS 84\", DATUM[\"WGS_1984\", SPHEROID[\"WGS 84\", 6378137.0, 298.257223563]], " +
      "PRIMEM[\"Greenwich\", 0.0], UNIT[\"degree\", 0.017453292519943295], AXIS[\"Lon\", EAST], AXIS[\"Lat\", NORTH]], " +
      "PROJECTION[\"Transverse_Mercator\"], PARAMETER[\"central_meridian\", 117.0], PARAMETER[\"latitude_of_origin\", 0.0], " +
      "PARAMETER[\"scale_factor\", 0.9996], PARAMETER[\"false_easting\", 250000.0], PARAMETER[\"false_northing\", 0.0], " +
      "UNIT[\"m\", 1.0], AXIS[\"x\", EAST], AXIS[\"y\", NORTH]]"
    val crs = GET_CRS_WKT(wkt)
    // marked as a WKT CRS the way SimpleFeatureTypeUtils.setCRS(userdata, crs_wkt) does, so no EPSG scan runs
    val builder = new AttributeTypeBuilder
    builder.setBinding(classOf[Geometry])
    builder.setCRS(crs)
    builder.addUserData(spatialOpt.CRS_WKT, wkt)
    val shape = builder.buildDescriptor("shape", builder.buildGeometryType())
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("", "local"), Seq(shape), "shape")

    val decoded = SimpleFeatureTypes.createType("local", SimpleFeatureTypes.encodeType(sft, includeUserData = false))
    // equalsIgnoreMetadata compares the projection, datum and parameters rather than names, so a
    // CRS rebuilt from reformatted WKT still matches.
    assertTrue(CRS.equalsIgnoreMetadata(crs, decoded.getCRS))
    // The CRS_WKT marker added above is not carried when user data is excluded; the CRS travels on
    // its own.
    assertTrue(decoded.getGeometryDescriptor.getUserData.isEmpty)
  }
}
