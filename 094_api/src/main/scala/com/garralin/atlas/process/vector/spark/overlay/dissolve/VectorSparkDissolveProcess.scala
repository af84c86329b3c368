/*
 * Dissolves a vector dataset on Spark. Features are keyed by their group field values and gathered
 * with groupByKey. Each group becomes one feature: geometries are unioned, sum fields are added
 * and converted back to their field type, and distinct fields are joined as text. The result is
 * wrapped with the supplied index.
 */
package com.garralin.atlas.process.vector.spark.overlay.dissolve

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.dissolve.DissolveProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.operation.union.UnaryUnionOp

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 融合: 分组字段值相同的要素合并为一个要素, 图形取并集, 累加字段求和(保持字段类型),
 * 合并字段取去重后的非空值按逗号连接
 */
class VectorSparkDissolveProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                    dataLabel: Option[Map[String, String]])
  extends DissolveProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def _getFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  override def getCurrentAtlasVectorSchema: AtlasVectorSchema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]

  override protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](resultIndexMetadata)

  override protected def dissolve[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                        value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    // groupFields must be set, because get on an empty Option throws; absent sum and distinct
    // lists just mean no such fields.
    val groups = groupFields.get
    val sums = sumFields.getOrElse(Array[String]())
    val distincts = distinctFields.getOrElse(Array[String]())
    // The key is a List of group values in groupFields order. Lists compare by value, so features
    // with equal values, nulls included, share a group. groupByKey holds each whole group in
    // memory.
    val grouped = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
      .map(feature => (groups.map(feature.getAttribute(_)).toList, feature))
      .groupByKey()
    val result = VectorSparkProcessUtils.flatMapFeatures(grouped, schema)(sft => {
      // The geometry name is resolved once per partition; a result type with no geometry leaves
      // geoName null and skips the union.
      val geoName = Option(sft.getGeometryDescriptor).map(_.getLocalName).orNull
      group => {
        val features = group._2.toSeq
        val values = new Array[Any](sft.getAttributeCount)
        if (geoName != null) {
          val geometries = features.map(_.getDefaultGeometry.asInstanceOf[Geometry]).filter(_ != null)
          // Null geometries are skipped. A group with none gets a null geometry; otherwise the
          // union merges them, e.g. two touching squares become one polygon.
          values(sft.indexOf(geoName)) = if (geometries.isEmpty) null else UnaryUnionOp.union(geometries.asJava)
        }
        // Group fields take the values from the key, which are the same for every feature in the
        // group.
        groups.zip(group._1).foreach(gv => values(sft.indexOf(gv._1)) = gv._2)
        sums.foreach(field => values(sft.indexOf(field)) = VectorSparkDissolveProcess.sum(
          features.map(_.getAttribute(field)), sft.getDescriptor(field).getType.getBinding))
        // Nulls are dropped and order of first appearance is kept, e.g. "a", null, "b", "a" give
        // "a,b"; a group of only nulls gives an empty string.
        distincts.foreach(field => values(sft.indexOf(field)) =
          features.map(_.getAttribute(field)).filter(_ != null).map(_.toString).distinct.mkString(","))
        // Attributes that are not geometry, group, sum or distinct fields stay null. The merged
        // feature takes the id of the first feature in its group.
        Iterator((values, features.head.getID))
      }
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, result)
  }
}

/**
 * Holds the sum helper outside the process class, so the per-group closure calls it without
 * referring to the process instance.
 */
object VectorSparkDissolveProcess extends Serializable {
  /**
   * 数值求和, 结果换回字段的类型; 空值不计
   */
  def sum(values: Seq[AnyRef], binding: Class[_]): AnyRef = {
    // Each non-null value is parsed from its string form into BigDecimal, so mixed numeric types
    // add exactly; non-numeric text throws NumberFormatException. An empty or all-null list sums
    // to 0.
    val total = values.filter(_ != null).map(v => BigDecimal(v.toString)).sum
    binding match {
      // Int, Long and Short drop the fraction and keep only the low-order bits on overflow, e.g.
      // 2.5 + 1.0 into an Integer field gives 3. Any binding not listed, Double included, gives a
      // Double.
      case c if c == classOf[java.lang.Integer] => Int.box(total.toInt)
      case c if c == classOf[java.lang.Long] => Long.box(total.toLong)
      case c if c == classOf[java.lang.Short] => Short.box(total.toShort)
      case c if c == classOf[java.lang.Float] => Float.box(total.toFloat)
      case c if c == classOf[java.math.BigDecimal] => total.bigDecimal
      case _ => Double.box(total.toDouble)
    }
  }
}
