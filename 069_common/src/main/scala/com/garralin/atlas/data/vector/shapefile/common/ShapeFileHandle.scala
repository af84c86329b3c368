/*
 * Helper for the side files of a shapefile: each reader or writer wraps one stream in WithClose
 * around a single header, prj, or cpg operation. getSchema then combines a dbf header, shp header
 * and WKT text into a feature type. Its geometry attribute comes first, followed by the dbf fields
 * in order. The geometry attribute is tagged with a packed dimension value.
 */
package com.garralin.atlas.data.vector.shapefile.common

import java.nio.charset.{Charset, StandardCharsets}

import com.garralin.atlas.common.io.{StandardInput, StandardOutput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{CollectionUtils, StringUtils}
import com.garralin.atlas.common.`with`.WithClose
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs._
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.data.vector.serialization.common.GeometryType
import com.garralin.atlas.data.vector.shapefile.common.cpg.{CpgReader, CpgWriter}
import com.garralin.atlas.data.vector.shapefile.common.dbf.DbaseFileHeader
import com.garralin.atlas.data.vector.shapefile.common.prj.{PrjReader, PrjWriter}
import com.garralin.atlas.data.vector.shapefile.common.shp.ShpHeader
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.referencing.crs.CoordinateReferenceSystem

/**
 * 读写操作的辅助类
 */
object ShapeFileHandle extends LazyLogging {

  val SHP_FIELD: String = "shape"

  /**
   * 读取DBF文件属性
   */
  def readDbaseFileHeader(dbaseFileHeader: DbaseFileHeader, standardInput: StandardInput): Unit = {
    // The stream goes through WithClose together with the header read, so callers should treat it
    // as used up after this call.
    WithClose(standardInput) { _ => {
      dbaseFileHeader.readHeader(standardInput)
    }}
  }

  /**
   * 读取SHP文件属性
   */
  def readShpFileHeader(shpHeader: ShpHeader, standardInput: StandardInput): Unit = {
    WithClose(standardInput) { _ => {
      shpHeader.read(standardInput)
    }}
  }

  /**
   * 读取prj
   */
  def readPrj(standardInput: StandardInput): String = {

    WithClose(standardInput) { _ =>
      PrjReader.read(standardInput)
    }
  }

  /**
   * 写prj
   */
  def writePrj(crs: CoordinateReferenceSystem, standardOutput: StandardOutput): Unit = {
    WithClose(standardOutput) { _ =>
      PrjWriter.write(crs, standardOutput)
    }
  }

  /**
   * 读编码
   */
  def readCharset(standardInput: StandardInput): Charset = {
    WithClose(standardInput) { _ =>
      CpgReader.read(standardInput)
    }
  }

  /**
   * 写编码
   */
  def writeCharset(standardOutput: StandardOutput): Unit = {
    //写cpg
    WithClose(standardOutput) { _ =>
      // The cpg always declares UTF-8, whatever charset the data was read with.
      CpgWriter.write(standardOutput, StandardCharsets.UTF_8)
    }
  }

  /**
   * 获取属性
   */
  def getSchema(storageName: AtlasDataName, dbaseFileHeader: DbaseFileHeader, shpHeader: ShpHeader, wkt: String): SimpleFeatureType = {
    val fields = dbaseFileHeader.getFields
    val userdata = new java.util.HashMap[Object, Object]()
    val envelope = shpHeader.getEnvelope
    val dimension = GeometryType.getGeometryDimension(shpHeader.getShapeType)
    val zm = GeometryType.getGeometryZM(shpHeader.getShapeType)

    logger.debug(s"start get crs time : ${System.currentTimeMillis()}")
    // The SRID is derived from the WKT first, and the CRS is then built from both the SRID and the
    // WKT.
    val srid = WKT_TO_SRID(wkt)
    val crs = SRID_WKT_TO_CRS(srid, wkt)
    logger.debug(s"end get crs time : ${System.currentTimeMillis()}")

    // The geometry attribute name is made unique against the dbf field names, so a dbf column with
    // the same base name cannot collide with it.
    val geometryDescriptor = SimpleFeatureTypeUtils.createGeometryDescriptor(StringUtils.getUniqueStringFromSeq(SimpleFeatureTypeUtils.SHP_FIELD, fields.map(f => f.fieldName)), userdata, crs, envelope)
    // Slot 0 holds the geometry, and dbf field i goes to slot i+1; for example, 3 dbf fields give
    // 4 descriptors.
    val attributeDescriptors = new Array[org.opengis.feature.`type`.AttributeDescriptor](fields.length + 1)
    attributeDescriptors(0) = geometryDescriptor
    // With no dbf fields, the array holds only the geometry descriptor.
    if (CollectionUtils.nonEmpty(dbaseFileHeader.getFields)) {
      for (index <- 0 until fields.length) {
        val fieldClass = dbaseFileHeader.getFieldClass(index)
        val defaultValue = SimpleFeatureTypeUtils.getDefaultValue(fieldClass)
        val field = fields(index)
        // The dbf field length is passed along with the field's class and its default value.
        attributeDescriptors(index + 1) = SimpleFeatureTypeUtils.createAttributeDescriptor(field.fieldName, fieldClass, null, defaultValue, field.fieldLength)
      }
    }
    val nSft = SimpleFeatureTypeUtils.createSimpleFeatureType(storageName, attributeDescriptors,
      geometryDescriptor.getLocalName)
    // The dimension is shifted left two bits and zm is added, leaving the low two bits for zm;
    // dimension 2 with zm 1 gives 9.
    RichSimpleFeatureType(nSft).setGeometryDimension((dimension << 2) + zm)
    nSft
  }

}
