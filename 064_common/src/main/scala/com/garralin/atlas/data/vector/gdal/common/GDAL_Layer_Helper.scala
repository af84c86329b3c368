/*
 * Sets up OGR layers from Atlas schemas and fills them. createLayer deletes, reuses or creates the
 * named layer and builds the map from schema attribute positions to OGR field positions. saveLayer
 * then writes every feature through GDAL_Feature_Helper with that map, in batched transactions,
 * and gathers the envelope, count, dimension and geometry type for the result. The type helpers
 * translate JTS geometry classes and attribute bindings into OGR constants.
 */
package com.garralin.atlas.data.vector.gdal.common

import com.garralin.atlas.common.error.{ExistException, IoException, NotSupportException}
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.gdal.common.bean.WriteParams
import org.gdal.ogr.{DataSource, Feature, FieldDefn, Layer, ogrConstants}
import org.gdal.osr.SpatialReference
import org.locationtech.jts.geom.{Envelope, Geometry, LineString, MultiLineString, MultiPoint, MultiPolygon, Point, Polygon}
import org.opengis.feature.`type`.GeometryDescriptor
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.JavaConverters._

object GDAL_Layer_Helper {

  def getLayer(ds: DataSource, name: String): Layer = ds.GetLayerByName(name)

  def getLayerByIndex(ds: DataSource, index: Int): Layer = ds.GetLayer(index)

  def deleteLayerIfExist(ds: DataSource, name: String, force: Boolean): Unit = {
    // Names are compared exactly across all layers; the first match is deleted, and with no match
    // nothing happens.
    val index = (0 until ds.GetLayerCount()).find(i => ds.GetLayer(i).GetName().equals(name))
    if (index.isDefined) {
      if (!force) throw ExistException(s"图层已存在:$name")
      if (ds.DeleteLayer(index.get) != ogrConstants.OGRERR_NONE) throw IoException(s"无法删除图层:$name")
    }
  }

  def testCreateLayer(ds: DataSource): Unit = {
    if (!ds.TestCapability(ogrConstants.ODsCCreateLayer))
      throw NotSupportException(s"数据源${ds.GetName()}不支持创建图层")
  }

  /**
   * 获取或创建图层, 返回图层与(结构属性序号 -> OGR 字段序号, 几何为 -1)
   */
  def createLayer(schema: AtlasSchema,
                  ds: DataSource,
                  name: String,
                  deleteIfExisted: Boolean,
                  approxOK: Boolean,
                  geometryLimitClass: Class[_]): (Layer, Array[Int]) = {
    val sft = schema.asInstanceOf[SimpleFeatureType]
    if (deleteIfExisted) deleteLayerIfExist(ds, name, force = true)
    var layer = ds.GetLayerByName(name)
    if (layer == null) {
      // Without a CRS on the feature type, the layer is created with a null spatial reference.
      val srs = if (sft.getCoordinateReferenceSystem != null) {
        val spatialReference = new SpatialReference()
        spatialReference.ImportFromWkt(sft.getCoordinateReferenceSystem.toWKT)
        spatialReference
      } else null
      layer = ds.CreateLayer(name, srs, getOgrGeometryType(geometryLimitClass))
      // A driver that cannot create the layer yields (null, null) rather than an exception.
      if (layer == null) return (null, null)
    }
    val fieldIndexMap = sft.getAttributeDescriptors.asScala.map {
      case _: GeometryDescriptor => -1
      case ad =>
        // Existing fields are reused; the second argument asks for an exact name match.
        var index = layer.FindFieldIndex(ad.getLocalName, 1)
        if (index < 0) {
          val fieldDefn = new FieldDefn(ad.getLocalName, getOgrFieldType(ad.getType.getBinding))
          layer.CreateField(fieldDefn, if (approxOK) 1 else 0)
          // The index is looked up again after creation. If the field is still not found, the
          // index stays negative and createGFeature skips that attribute.
          index = layer.FindFieldIndex(ad.getLocalName, 1)
        }
        index
    }.toArray
    (layer, fieldIndexMap)
  }

  /**
   * 写入全部要素, 每 commitLimit 个提交一次事务
   */
  def saveLayer[T](layer: Layer,
                   createSchema: AtlasSchema,
                   storageSchema: AtlasSchema,
                   fieldIndexMap: Array[Int],
                   data: Iterator[T],
                   commitLimit: Int,
                   geometryLimitClass: Class[_]): AtlasResultMetadata = {
    val writeParams = WriteParams(geometryLimitClass, createSchema, storageSchema)
    val envelope = new Envelope()
    var n = 0L
    var dimension = -1
    var geoType: Byte = 0
    // With commitLimit 1000 and 2500 features, commits happen after 1000 and after 2000, and the
    // last 500 go in the final commit. A commitLimit of 0 or less keeps everything in one
    // transaction.
    startTransaction(layer)
    try {
      data.foreach(t => {
        val sf = t.asInstanceOf[SimpleFeature]
        val feature = new Feature(layer.GetLayerDefn())
        try {
          if (!GDAL_Feature_Helper.createGFeature(feature, sf, fieldIndexMap, writeParams.clz, writeParams.transform,
            writeParams.geomIndex, writeParams.bForceToPolygon, writeParams.bForceToMultiPolygon, writeParams.bForceToMultiLineString))
            throw IoException(s"无法写入要素${sf.getID}到输出图层${layer.GetName}")
          if (layer.CreateFeature(feature) != ogrConstants.OGRERR_NONE)
            throw IoException(s"无法写入要素:${sf.getID}")
        } finally {
          // The native feature is released whether or not the write succeeded.
          feature.delete()
        }
        n += 1
        // Statistics come from the source feature's own geometry and only for features that have
        // one, so -1 and 0 remain when no feature does.
        val geometry = sf.getDefaultGeometry.asInstanceOf[Geometry]
        if (geometry != null) {
          envelope.expandToInclude(geometry.getEnvelopeInternal)
          geoType = com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata.mergeGeometryClass(
            com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata.getGeoType(geometry), geoType)
          dimension = Math.max(dimension, geometry.getDimension)
        }
        if (commitLimit > 0 && n % commitLimit == 0) {
          commitTransactionOrFail(layer)
          startTransaction(layer)
        }
      })
      commitTransactionOrFail(layer)
    } catch {
      // Only the open transaction is rolled back, so batches already committed stay in the layer;
      // the error is then rethrown.
      case e: Throwable =>
        rollbackTransaction(layer)
        throw e
    }
    com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata(true, envelope, n, dimension, geoType)
  }

  def startTransaction(layer: Layer): Int = layer.StartTransaction()

  def commitTransaction(layer: Layer): Int = layer.CommitTransaction()

  // A commit that GDAL refuses fails the write, so its rows are not dropped without an error.
  def commitTransactionOrFail(layer: Layer): Unit =
    if (commitTransaction(layer) != ogrConstants.OGRERR_NONE)
      throw IoException(s"无法提交事务:${layer.GetName}")

  def rollbackTransaction(layer: Layer): Int = layer.RollbackTransaction()

  /**
   * Classes are matched exactly, so Geometry itself or any other class gives wkbUnknown.
   */
  def getOgrGeometryType(geometryClass: Class[_]): Int = geometryClass match {
    case c if c == classOf[Point] => ogrConstants.wkbPoint
    case c if c == classOf[MultiPoint] => ogrConstants.wkbMultiPoint
    case c if c == classOf[LineString] => ogrConstants.wkbLineString
    case c if c == classOf[MultiLineString] => ogrConstants.wkbMultiLineString
    case c if c == classOf[Polygon] => ogrConstants.wkbPolygon
    case c if c == classOf[MultiPolygon] => ogrConstants.wkbMultiPolygon
    case _ => ogrConstants.wkbUnknown
  }

  def getOgrFieldType(binding: Class[_]): Int = binding match {
    // Boolean maps to an integer field, which matches the 1 or 0 written by createGFeature.
    case c if c == classOf[java.lang.Integer] || c == classOf[java.lang.Short] || c == classOf[java.lang.Byte] ||
      c == classOf[java.lang.Boolean] => ogrConstants.OFTInteger
    // Long must be tested before the general Number case, which would otherwise make it a real
    // field.
    case c if c == classOf[java.lang.Long] => ogrConstants.OFTInteger64
    case c if classOf[java.lang.Number].isAssignableFrom(c) => ogrConstants.OFTReal
    // java.sql.Date is a subclass of java.util.Date, so it is tested first to get a date-only
    // field.
    case c if c == classOf[java.sql.Date] => ogrConstants.OFTDate
    case c if classOf[java.util.Date].isAssignableFrom(c) => ogrConstants.OFTDateTime
    case c if c == classOf[Array[Byte]] => ogrConstants.OFTBinary
    case _ => ogrConstants.OFTString
  }
}
