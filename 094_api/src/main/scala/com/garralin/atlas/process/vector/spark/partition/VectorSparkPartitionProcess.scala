/*
 * Repartitions a vector dataset on Spark with the partitioner from the result index metadata. The
 * parallelism, sample, count and boundary methods expose the input's statistics to the shared
 * partition logic. partition keys every feature by partition number, first cutting it along
 * partition ranges when splitting is on. It then shuffles by that key and drops it.
 */
package com.garralin.atlas.process.vector.spark.partition

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.spark.utils.SimpleFeatureRDDUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.framework.spark.common.partition.SparkPartitioner.KeyPartitioner
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex, SparkPartitionerUtils}
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.rdd.RDD
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess.RichVectorSparkPartitionParams
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.filter.expression.Literal
import org.opengis.filter.spatial.BinarySpatialOperator
import org.opengis.feature.simple.SimpleFeature

import scala.reflect.ClassTag

/**
 * Spark 数据分区: 按分区器给出的分区号重分区; 切分时要素按分区范围切开, 切分字段记录原要素
 */
class VectorSparkPartitionProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                     dataLabel: Option[Map[String, String]])
  extends VectorDataSetPartitionProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  /**
   * This is a def, so each call fetches the RDD from the dataset again and nothing is cached here.
   */
  private def rdd: RDD[SimpleFeature] = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)

  override def getRuntimeParallel: Int = SparkRuntime.getSparkContext.defaultParallelism

  override def getSampleData(fraction: Double): Seq[T] =
    // The fraction is capped at 1.0 because sampling without replacement takes a probability.
    // collect brings the whole sample to the driver.
    rdd.sample(withReplacement = false, Math.min(fraction, 1.0)).collect().toSeq.asInstanceOf[Seq[T]]

  /**
   * This runs a full Spark count job on each call.
   */
  override def getCount(params: Map[String, String]): Long = rdd.count()

  /**
   * 参数给出分区数据范围(空间过滤条件中的图形)时取其外包矩形, 否则取数据的外包矩形
   */
  override def getBoundary(params: Map[String, String]): Envelope =
    // Only a BinarySpatialOperator counts, and its first Literal operand is read as a Geometry. A
    // missing boundary parameter, another filter kind, or an operator with no literal all fall
    // back to the full data envelope.
    params.getPartitionDataBoundary(atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).collect {
      case operator: BinarySpatialOperator => Seq(operator.getExpression1, operator.getExpression2).collectFirst {
        case literal: Literal => literal.evaluate(null, classOf[Geometry]).getEnvelopeInternal
      }
    }.flatten.getOrElse(SimpleFeatureRDDUtils.getEnvelope(rdd))

  override def partition[RQ, RR, RT: ClassTag](dataSet: AtlasDataSet[Q, R, T],
                                               resultSchema: AtlasVectorSchema,
                                               vectorIndexMetadata: AtlasVectorIndexMetadata): AtlasDataSet[RQ, RR, RT] = {
    val partitioner = vectorIndexMetadata.partitioner
    val source = VectorSparkProcessUtils.getRDD(dataSet)
    // Schemas cross into the Spark job as encoded strings, together with the decoder from the
    // companion object, rather than as schema objects. The geometry index and split field index
    // refer to the result schema.
    val keyed: RDD[(Int, SimpleFeature)] = if (isSplit) {
      val originSchema = dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
      val geoIndex = resultSchema.indexOf(RichSimpleFeatureType(resultSchema).getGeomField)
      SparkPartitionerUtils.partitionSplit(source, partitioner,
        AtlasVectorSchemas.encode(originSchema), AtlasVectorSchemas.encode(resultSchema),
        VectorSparkPartitionProcess.decodeSft, geoIndex,
        CrsUtils.getResultPrecisionModel(originSchema.getCRS), resultSchema.indexOf(indexFieldOpt.get))
    } else {
      SparkPartitionerUtils.partition(source, partitioner)
    }
    // The key is the partition number. KeyPartitioner is sized by the partitioner's partition
    // count, and values drops the key after the shuffle.
    val partitioned = keyed.partitionBy(KeyPartitioner(partitioner.getNumPartitions)).values
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](vectorIndexMetadata), resultSchema, partitioned)
  }
}

/**
 * This is Serializable, so decodeSft can travel with the split job as a plain function value.
 */
object VectorSparkPartitionProcess extends Serializable {
  /**
   * This rebuilds the SimpleFeatureType from a string made by AtlasVectorSchemas.encode.
   */
  val decodeSft: String => org.opengis.feature.simple.SimpleFeatureType =
    schemaString => AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType
}
