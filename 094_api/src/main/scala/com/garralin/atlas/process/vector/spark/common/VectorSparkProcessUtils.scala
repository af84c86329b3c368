/*
 * Shared helpers for Spark vector processes. They fetch the underlying RDD or DataFrame, rebuild
 * features into a result schema, find related feature pairs, and wrap results as data sets.
 * mapFeatures is built on flatMapFeatures, which ships the result schema as an encoded string and
 * decodes it once per partition. Processes call getRDD, then one of the map helpers, then
 * vectorDataSet or tableDataSet.
 */
package com.garralin.atlas.process.vector.spark.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkSqlDataSet}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.index.strtree.STRtree
import org.locationtech.jts.io.{WKBReader, WKBWriter}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.JavaConverters._

/**
 * Spark 矢量处理的公共方法: 取数据、按结果结构重建要素、生成结果数据集
 */
object VectorSparkProcessUtils extends Serializable {

  /**
   * The element type is erased, so this cast never checks it; a wrong element type fails only when
   * elements are used.
   */
  def getRDD(dataSet: AtlasDataSet[_, _, _]): RDD[SimpleFeature] =
    dataSet.getAtlasData.asInstanceOf[RDD[SimpleFeature]]

  /**
   * Throws ClassCastException when the data is not a DataFrame.
   */
  def getDataFrame(dataSet: AtlasDataSet[_, _, _]): DataFrame =
    dataSet.getAtlasData.asInstanceOf[DataFrame]

  /**
   * 字段名称: 表格取列名, 矢量取要素类型的属性名
   */
  def getFieldNames(dataSet: AtlasDataSet[_, _, _]): Array[String] = dataSet match {
    // TableDS inputs read names straight from the DataFrame columns.
    case _: TableDS => getDataFrame(dataSet).columns
    case _ => dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName).toArray
  }

  /**
   * 按结果结构重建要素: 结构在各分区解码一次, fn 由结果要素类型得到每个要素的属性值(按结果属性顺序)
   */
  def mapFeatures(rdd: RDD[SimpleFeature], resultSchema: AtlasVectorSchema)
                 (fn: SimpleFeatureType => SimpleFeature => Array[Any]): RDD[SimpleFeature] =
    // Adapts a one-to-one mapping to flatMapFeatures by yielding exactly one (values, id) pair.
    flatMapFeatures(rdd, resultSchema)(sft => {
      val valuesOf = fn(sft)
      // The rebuilt feature keeps the source feature's ID.
      feature => Iterator((valuesOf(feature), feature.getID))
    })

  /**
   * 按结果结构重建要素, 一个要素可生成多个 (属性值, 要素id)
   */
  def flatMapFeatures[A](rdd: RDD[A], resultSchema: AtlasVectorSchema)
                        (fn: SimpleFeatureType => A => Iterator[(Array[Any], String)]): RDD[SimpleFeature] = {
    // Only this string enters the closure; each partition decodes its own feature type and
    // builder.
    val schemaString = AtlasVectorSchemas.encode(resultSchema)
    rdd.mapPartitions(iterator => {
      val sft = AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType
      val builder = new SimpleFeatureBuilder(sft)
      val valuesOf = fn(sft)
      // The one builder is reused for every feature of the partition.
      iterator.flatMap(feature => valuesOf(feature).map(v => SimpleFeatureBuilderUtils.createSimpleFeature(builder, v._1, v._2)))
    })
  }

  /**
   * 要素间的空间关系对: 全部图形(WKB)广播后在各分区建 STRtree, 按外包矩形查询, 再由 related 判断;
   * 得到 (要素号, 相关的其它要素号), 没有图形的要素不参与
   */
  def relatedPairs(numbered: RDD[(Long, SimpleFeature)], related: (Geometry, Geometry) => Boolean): RDD[(Long, Long)] = {
    // Every non-null geometry is collected to the driver as WKB together with its number, then
    // broadcast, so each partition can see the whole set.
    val geometries = numbered.filter(_._2.getDefaultGeometry != null)
      .map(v => (v._1, new WKBWriter().write(v._2.getDefaultGeometry.asInstanceOf[Geometry]))).collect()
    val broadcast = SparkRuntime.getSparkContext.broadcast(geometries)
    // Features without a geometry are dropped on the query side as well.
    numbered.filter(_._2.getDefaultGeometry != null).mapPartitions(iterator => {
      val reader = new WKBReader()
      // The tree is filled from the broadcast and built once per partition.
      val tree = new STRtree()
      broadcast.value.foreach(v => {
        val geometry = reader.read(v._2)
        tree.insert(geometry.getEnvelopeInternal, (v._1, geometry))
      })
      iterator.flatMap(v => {
        val geometry = v._2.getDefaultGeometry.asInstanceOf[Geometry]
        // Envelope query first, then related on the candidates; a feature is never paired with
        // itself. With a symmetric test, intersecting features 1 and 2 give both (1,2) and (2,1).
        tree.query(geometry.getEnvelopeInternal).asScala.map(_.asInstanceOf[(Long, Geometry)])
          .filter(other => other._1 != v._1 && related(geometry, other._2)).map(other => (v._1, other._1))
      })
    })
  }

  /**
   * Wraps a feature RDD as a Spark vector data set and casts it to the caller's type parameters.
   */
  def vectorDataSet[RQ, RR, RT](atlasIndex: AtlasIndex[RQ, RR], schema: AtlasVectorSchema,
                                rdd: RDD[SimpleFeature]): AtlasVectorDataSet[RQ, RR, RT] =
    new VectorSparkDataSet[RQ, RR, SimpleFeature](atlasIndex, schema, rdd).asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]]

  /**
   * Wraps a DataFrame as an SQL-backed data set under the given name.
   */
  def tableDataSet[RQ, RR, RT](atlasIndex: AtlasIndex[RQ, RR], dataName: AtlasDataName,
                               dataFrame: DataFrame): AtlasVectorDataSet[RQ, RR, RT] =
    new VectorSparkSqlDataSet[RQ, RR, Row](atlasIndex, dataName, dataFrame).asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]]
}
