/*
 * Computes, once per write, what createGFeature needs for each feature: the attribute classes and
 * geometry position of the target structure, the transform from storage to target structure, and
 * which OGR force conversion to apply. Each force flag compares the requested geometry class
 * exactly, so at most one flag is true, and any other class applies none.
 */
package com.garralin.atlas.data.vector.gdal.common.bean

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import org.locationtech.jts.geom.{MultiLineString, MultiPolygon, Polygon}
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._

/**
 * GDAL 写出参数: 由写出几何类型、目标结构与存储结构得到
 */
class WriteParams(geometryClass: Class[_], createSchema: AtlasSchema, storageSchema: AtlasSchema) {
  private val createSft = createSchema.asInstanceOf[SimpleFeatureType]

  //目标结构各属性的类型
  val clz: Array[Class[_]] = createSft.getAttributeDescriptors.asScala.map(_.getType.getBinding.asInstanceOf[Class[_]]).toArray

  //存储结构 -> 目标结构的值转换
  val transform: Transform = Transform.getTransform(storageSchema.asInstanceOf[SimpleFeatureType], createSft)

  /**
   * With no geometry descriptor the index is -1, which matches no value index, so no geometry is
   * written.
   */
  val geomIndex: Int = if (createSft.getGeometryDescriptor == null) -1
    else createSft.indexOf(createSft.getGeometryDescriptor.getLocalName)

  val bForceToPolygon: Boolean = geometryClass == classOf[Polygon]
  val bForceToMultiPolygon: Boolean = geometryClass == classOf[MultiPolygon]
  val bForceToMultiLineString: Boolean = geometryClass == classOf[MultiLineString]
}

object WriteParams {
  def apply(geometryClass: Class[_], createSchema: AtlasSchema, storageSchema: AtlasSchema): WriteParams =
    new WriteParams(geometryClass, createSchema, storageSchema)
}
