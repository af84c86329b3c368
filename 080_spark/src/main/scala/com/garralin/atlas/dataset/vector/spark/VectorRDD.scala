/*
 * Builds a Spark RDD that reads vector data through a DAO, with one partition for each
 * query-parameter map. The schema is encoded to a string so it travels with the RDD, and it is
 * decoded lazily where it is used. Each task creates its own DAO from the factory parameters and
 * queries with its partition's parameters.
 */
package com.garralin.atlas.dataset.vector.spark

import com.garralin.atlas.dataset.vector.common.AtlasVectorSchemas
import com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.framework.spark.vector.registrator.AtlasSparkKryoRegistrator
import org.apache.spark.rdd.RDD
import org.apache.spark.{Partition, SparkContext, TaskContext}

import scala.reflect.ClassTag

/**
  * 分区：分区序号及该分区的查询参数
  */
case class VectorPartition(var index: Int, params: Map[String, String]) extends Partition

/**
  *
  * @param atlasVectorSchema    矢量表结构
  * @param storageParams        数据连接相关参数
  * @param daoFactoryParams     创建DAO的参数
  * @param partitionParams      分区参数rdd 需要查询的数据参数多个分区
  */
class VectorRDD[T: ClassTag]
(
  sc: SparkContext,
  atlasVectorSchema: AtlasVectorSchema,
  storageParams: Map[String, String],
  daoFactoryParams: Map[String, String],
  partitionParams: Array[Map[String, String]]
)
  extends RDD[T](sc, Nil) {

  private val serializableSchemaString = AtlasVectorSchemas.encode(atlasVectorSchema)
  /**
   * Being transient, this is not serialized; each deserialized copy decodes it again from the
   * string on first access.
   */
  @transient lazy val serializableSchema: AtlasVectorSchema = AtlasVectorSchemas.decode(serializableSchemaString)

  /**
    * compute 方法中 将字符串状态的 AtlasVectorSchema 转化为对象，并查询分区数据
    *
    * @param split   分区
    * @param context 上下文，可以获取任务的状态信息
    */
  override def compute(split: Partition, context: TaskContext): Iterator[T] = {
    // The DAO is built inside the task, so no DAO instance is shipped from the driver.
    val daoFactory = AtlasDataModelDaoFactory.getDao(daoFactoryParams)
    val dataModelReadDao = daoFactory.createDMRDao(serializableSchema,
      storageParams)
    // The cast to Iterator[T] is unchecked under erasure, so a mismatched T only fails when
    // elements are consumed.
    dataModelReadDao.query(null,
      split.asInstanceOf[VectorPartition].params).asInstanceOf[Iterator[T]]
  }

  /**
    * getPartitions 方法中 构造分区 核心函数
    */
  override protected def getPartitions: Array[Partition] = {
    // There is one partition per map, so three maps give partitions 0, 1 and 2, and an empty array
    // gives no tasks.
    val array = new Array[Partition](partitionParams.length)
    for (i <- partitionParams.indices) {
      //每一个partition对应一组查询参数
      array(i) = VectorPartition(i, partitionParams(i))
    }
    array
  }
}

object VectorRDD extends Serializable {
  def apply[T: ClassTag]
  (
    sc: SparkContext,
    atlasVectorSchema: AtlasVectorSchema,
    storageParams: Map[String, String],
    daoFactoryParams: Map[String, String],
    partitionParams: Array[Map[String, String]]
  ): VectorRDD[T] = {
    // Registration runs on the driver before the RDD is constructed.
    AtlasSparkKryoRegistrator.register(atlasVectorSchema);
    new VectorRDD[T](sc, atlasVectorSchema, storageParams, daoFactoryParams, partitionParams)
  }

}
