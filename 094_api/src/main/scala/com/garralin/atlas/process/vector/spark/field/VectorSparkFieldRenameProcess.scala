/*
 * Renames fields of a vector data set on Spark by rebuilding only the schema. getResultAtlasSchema
 * copies every attribute descriptor under its mapped name and maps the geometry field the same
 * way. renameFields copies each feature's values by position into the new type, which works
 * because the descriptors keep their order. The result index reuses the source partitioning
 * through VectorSparkFieldIndexes.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.vector.common.field.FieldRenameProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.geotools.feature.AttributeTypeBuilder

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 字段重命名: 结果结构中的字段按映射改名, 属性顺序与取值不变
 */
class VectorSparkFieldRenameProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends FieldRenameProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    val sft = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getSimpleFeatureType
    // No mapping means every name is kept.
    val renameMap = renameFieldsOpt.getOrElse(Map[String, String]())
    val descriptors = sft.getAttributeDescriptors.asScala.map(ad => {
      val builder = new AttributeTypeBuilder()
      // init copies the original descriptor's type and settings, so only the name changes. For
      // example, pop -> population turns (id, pop, geom) into (id, population, geom).
      builder.init(ad)
      builder.buildDescriptor(renameMap.getOrElse(ad.getLocalName, ad.getLocalName))
    })
    // The geometry field goes through the same map, so a renamed geometry stays the default
    // geometry.
    val geomField = getGeomField.map(g => renameMap.getOrElse(g, g)).orNull
    val resultSchema = AtlasVectorSchema(resultName)
    resultSchema.setSimpleFeatureType(SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, descriptors, geomField))
    resultSchema
  }

  override protected def getCurrentFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  override protected def renameFields[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                            atlasIndex: AtlasIndex[RQ, RR],
                                                            fieldNamesOpt: Option[Map[String, String]]): AtlasVectorDataSet[RQ, RR, RT] = {
    // Values are copied by position, not by name, because the old names may no longer exist in the
    // result type.
    val result = VectorSparkProcessUtils.mapFeatures(VectorSparkProcessUtils.getRDD(atlasVectorDataSet), schema)(_ =>
      feature => feature.getAttributes.asScala.toArray[Any])
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](atlasIndex, schema, result)
  }

  override protected def getAtlasIndex[RQ, RR](params: Map[String, String], avim: AtlasVectorIndexMetadata): AtlasIndex[RQ, RR] =
    // The source's partition index is kept because renaming moves no feature.
    VectorSparkFieldIndexes.getAtlasIndex[RQ, RR](atlasVectorDataSet, avim)

  override protected def getGeomField: Option[String] =
    // Option maps a null geometry field name to None.
    Option(RichSimpleFeatureType(atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField)
}
