/*
 * Drops named fields from a vector or table data set on Spark, picking the path by whether the
 * input is a TableDS. For tables, the result schema carries only the name and the DataFrame
 * columns are dropped. For vector data, getResultAtlasSchema builds a feature type without the
 * removed descriptors, and removeFields refills each feature by the remaining names. getGeomField
 * reads the geometry field from whichever form the input has, and the result index reuses the
 * source partitioning through VectorSparkFieldIndexes.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils.RichStructType
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.vector.common.field.FieldRemoveProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 字段删除: 结果结构去掉指定字段, 要素按结果字段名取值
 */
class VectorSparkFieldRemoveProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends FieldRemoveProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema =
    // A table result schema holds only the name, because its columns come from the DataFrame.
    if (atlasVectorDataSet.isInstanceOf[TableDS]) AtlasVectorSchema(resultName) else {
    val sft = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getSimpleFeatureType
    val removeFields = removeFieldsOpt.getOrElse(Array[String]())
    // Matching is exact and case-sensitive, and names that do not exist are ignored. For example,
    // fields (id, name, geom) with name removed leave (id, geom).
    val descriptors = sft.getAttributeDescriptors.asScala.filterNot(ad => removeFields.contains(ad.getLocalName))
    // Removing the geometry field itself passes null as the geometry field name.
    val geomField = getGeomField.filterNot(removeFields.contains).orNull
    val resultSchema = AtlasVectorSchema(resultName)
    resultSchema.setSimpleFeatureType(SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, descriptors, geomField))
    resultSchema
  }

  /**
   * 表格输入(如字段计算的结果)直接删列
   */
  private def removeColumns[RQ, RR, RT](schema: AtlasVectorSchema, atlasIndex: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] =
    // drop ignores names that are not columns, so removing an absent field changes nothing.
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](atlasIndex, schema.getDataName,
      VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet).drop(removeFieldsOpt.getOrElse(Array[String]()): _*))

  override protected def removeFields[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                            atlasIndex: AtlasIndex[RQ, RR],
                                                            fieldNamesOpt: Option[Array[String]]): AtlasVectorDataSet[RQ, RR, RT] =
    // Table inputs are handled entirely as DataFrames, and no feature is read.
    if (atlasVectorDataSet.isInstanceOf[TableDS]) removeColumns[RQ, RR, RT](schema, atlasIndex) else {
    val result = VectorSparkProcessUtils.mapFeatures(VectorSparkProcessUtils.getRDD(atlasVectorDataSet), schema)(sft => {
      // Names come from the result type, so a removed field is never read. For example, a result
      // type (id, geom) copies just those two values from each source feature.
      val names = sft.getAttributeDescriptors.asScala.map(_.getLocalName).toArray
      feature => names.map(name => feature.getAttribute(name): Any)
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](atlasIndex, schema, result)
  }

  override protected def getAtlasIndex[RQ, RR](params: Map[String, String], avim: AtlasVectorIndexMetadata): AtlasIndex[RQ, RR] =
    // The source's partition index is kept because each feature stays where it was.
    VectorSparkFieldIndexes.getAtlasIndex[RQ, RR](atlasVectorDataSet, avim)

  override protected def getGeomField: Option[String] =
    // Option turns a null geometry field name into None for vector data.
    if (atlasVectorDataSet.isInstanceOf[TableDS]) VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet).schema.getGeomField
    else Option(RichSimpleFeatureType(atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField)
}
