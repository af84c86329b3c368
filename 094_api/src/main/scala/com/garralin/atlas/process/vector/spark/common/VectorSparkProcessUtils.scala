package com.garralin.atlas.process.vector.spark.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkSqlDataSet}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.JavaConverters._

/**
 * Spark 矢量处理的公共方法: 取数据、按结果结构重建要素、生成结果数据集
 */
object VectorSparkProcessUtils extends Serializable {

  def getRDD(dataSet: AtlasDataSet[_, _, _]): RDD[SimpleFeature] =
    dataSet.getAtlasData.asInstanceOf[RDD[SimpleFeature]]

  def getDataFrame(dataSet: AtlasDataSet[_, _, _]): DataFrame =
    dataSet.getAtlasData.asInstanceOf[DataFrame]

  /**
   * 字段名称: 表格取列名, 矢量取要素类型的属性名
   */
  def getFieldNames(dataSet: AtlasDataSet[_, _, _]): Array[String] = dataSet match {
    case _: TableDS => getDataFrame(dataSet).columns
    case _ => dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName).toArray
  }

  /**
   * 按结果结构重建要素: 结构在各分区解码一次, fn 由结果要素类型得到每个要素的属性值(按结果属性顺序)
   */
  def mapFeatures(rdd: RDD[SimpleFeature], resultSchema: AtlasVectorSchema)
                 (fn: SimpleFeatureType => SimpleFeature => Array[Any]): RDD[SimpleFeature] =
    flatMapFeatures(rdd, resultSchema)(sft => {
      val valuesOf = fn(sft)
      feature => Iterator((valuesOf(feature), feature.getID))
    })

  /**
   * 按结果结构重建要素, 一个要素可生成多个 (属性值, 要素id)
   */
  def flatMapFeatures(rdd: RDD[SimpleFeature], resultSchema: AtlasVectorSchema)
                     (fn: SimpleFeatureType => SimpleFeature => Iterator[(Array[Any], String)]): RDD[SimpleFeature] = {
    val schemaString = AtlasVectorSchemas.encode(resultSchema)
    rdd.mapPartitions(iterator => {
      val sft = AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType
      val builder = new SimpleFeatureBuilder(sft)
      val valuesOf = fn(sft)
      iterator.flatMap(feature => valuesOf(feature).map(v => SimpleFeatureBuilderUtils.createSimpleFeature(builder, v._1, v._2)))
    })
  }

  def vectorDataSet[RQ, RR, RT](atlasIndex: AtlasIndex[RQ, RR], schema: AtlasVectorSchema,
                                rdd: RDD[SimpleFeature]): AtlasVectorDataSet[RQ, RR, RT] =
    new VectorSparkDataSet[RQ, RR, SimpleFeature](atlasIndex, schema, rdd).asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]]

  def tableDataSet[RQ, RR, RT](atlasIndex: AtlasIndex[RQ, RR], dataName: AtlasDataName,
                               dataFrame: DataFrame): AtlasVectorDataSet[RQ, RR, RT] =
    new VectorSparkSqlDataSet[RQ, RR, Row](atlasIndex, dataName, dataFrame).asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]]
}
