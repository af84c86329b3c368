/*
 * Creates a table for a vector schema on a JDBC data store, first deciding whether an existing
 * table is kept or dropped. Each attribute descriptor is copied into a new feature type named
 * after the table, with selected user data and a primary-key mark. The table is then created, with
 * a spatial index when asked and a geometry exists.
 */
package com.garralin.data.vector.jdbc.common

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.geotools.feature.simple.SimpleFeatureTypeBuilder
import org.geotools.feature.AttributeTypeBuilder
import org.geotools.jdbc.{GeoToolsJdbcProxyUtils, JDBCDataStore}
import org.opengis.feature.`type`.GeometryDescriptor

import scala.collection.JavaConverters._

/**
 * 建表辅助类
 */
object JdbcHelper extends LazyLogging {

  /**
   * 依据矢量数据结构建表
   *
   * @param isOverride         覆盖模式: 表已存在时, 强制写出则删除重建
   * @param writeForce         是否强制创建表(删除已存在的表)
   * @param createSpatialIndex 是否创建空间索引
   * @param pkColumn           用作主键的已有字段
   * @param pkName             自动生成的主键字段名称(默认fid)
   */
  def createSchema(ds: JDBCDataStore, storageName: AtlasDataName, schema: AtlasVectorSchema,
                   isOverride: Boolean, writeForce: Boolean, createSpatialIndex: Boolean,
                   pkColumn: Option[String], pkName: Option[String]): Unit = {
    val tableName = storageName.localName
    // An existing table is left untouched when isOverride or writeForce is false, and is dropped
    // and recreated only when both are true; a missing table is always created.
    if (GeoToolsJdbcProxyUtils.existSchema(ds, tableName, true)) {
      if (!isOverride) {
        // 追加模式写入已有表
        return
      }
      if (!writeForce) {
        logger.warn(s"表${tableName}已存在, 未设置强制写出, 保留原表")
        return
      }
      GeoToolsJdbcProxyUtils.deleteSchema(ds, tableName)
    }

    val builder = new SimpleFeatureTypeBuilder()
    builder.setName(tableName)
    schema.getAttributeDescriptors.asScala.foreach { ad =>
      val attributeBuilder = new AttributeTypeBuilder()
      attributeBuilder.init(ad)
      val copy = ad match {
        // Geometry descriptors are rebuilt with buildGeometryType, so the copy keeps a geometry
        // type instead of a plain attribute type.
        case _: GeometryDescriptor => attributeBuilder.buildDescriptor(ad.getLocalName, attributeBuilder.buildGeometryType())
        case _ => attributeBuilder.buildDescriptor(ad.getLocalName)
      }
      // String keys starting with org.geotools.jdbc are not copied; other string keys and
      // Hints.Key keys are, and keys of any other type are dropped.
      ad.getUserData.asScala.foreach {
        case (k: String, v) if !k.startsWith("org.geotools.jdbc") => copy.getUserData.put(k, v)
        case (k: org.geotools.util.factory.Hints.Key, v) => copy.getUserData.put(k, v)
        case _ =>
      }
      // Matching ignores case, so pkColumn ID marks column id; None marks nothing.
      if (pkColumn.exists(_.equalsIgnoreCase(ad.getLocalName))) {
        copy.getUserData.put(JDBCDataStore.JDBC_PRIMARY_KEY_COLUMN, java.lang.Boolean.TRUE)
      }
      builder.add(copy)
    }
    if (schema.getGeometryDescriptor != null) builder.setDefaultGeometry(schema.getGeometryDescriptor.getLocalName)
    val sft = builder.buildFeatureType()
    // pkName names the generated key column on the type; None sets no name.
    pkName.foreach(name => sft.getUserData.put(JDBCDataStore.JDBC_PRIMARY_KEY_NAME, name))

    logger.info(s"创建表:$tableName")
    ds.createSchema(sft)
    if (createSpatialIndex && sft.getGeometryDescriptor != null) {
      ds.createSpatialIndex(tableName, sft.getGeometryDescriptor.getLocalName)
    }
  }
}
