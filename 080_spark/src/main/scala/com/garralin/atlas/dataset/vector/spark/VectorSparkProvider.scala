/*
 * Loads vector data into a Spark dataset and writes such datasets back to storage. provideData has
 * the read DAO split the query into per-partition parameter maps, tags them with one shared task
 * id, builds a VectorRDD, may persist it, and attaches count and range statistics taken from the
 * schema. saveData rebuilds a write DAO inside every Spark partition, writes that partition and
 * tree-reduces the per-partition result metadata. afterRead and afterSave then hand control to the
 * DAOs and copy the written count and envelope into the dataset's statistics.
 */
package com.garralin.atlas.dataset.vector.spark

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NotEqualException, NotFoundException}
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelDao, AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasDataSetProvider, AtlasResultMetadata, AtlasStatistic}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.vector.common._
import com.garralin.atlas.dataset.vector.statistic.{AtlasVectorResultMetadata, AtlasVectorStatistic}
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.geotools.filter.LiteralExpressionImpl
import org.geotools.filter.spatial.ContainsImpl
import org.locationtech.geomesa.filter.expression.FastPropertyName
import org.locationtech.geomesa.filter.expression.FastPropertyName.FastPropertyNameAttribute
import org.slf4j.LoggerFactory

import scala.reflect.ClassTag

class VectorSparkProvider(sc: SparkContext,
                          var schema: AtlasVectorSchema,
                          rddName:String) extends AtlasDataSetProvider {

  override def provideData[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                                 atlasDataModelRDao: AtlasDataModelRDao,
                                 params: Map[String, String]): AtlasDataSet[Q, R, T] = {

    // Preferred partition count is ceil(rate × executors), with the rate defaulting to 5.0; for
    // example 4 executors give ceil(20.0) = 20. It overrides any caller value with the same key,
    // and only the read DAO's partition call sees it, since VectorRDD receives the original
    // params.
    val nParams = params ++
      Map(AtlasDataSetProvider.PREFER_PARTITION_NUM ->
        (AtlasSystemProperties.SystemProperty(AtlasDataSetProvider.PREFER_PARTITION_RATE).toDouble.getOrElse(5.0) * SparkRuntime.getTotalExecutorNums).ceil.toInt.toString)

    // Each element is the parameter map for one partition to load.
    val queryParams = atlasDataModelRDao.partition(atlasIndex, nParams)

    // 在这里生成唯一id，作为该读取任务的id
    val taskInfoMap: Map[String, String] = Map[String, String](
      (AtlasDataModelDao.DATA_TASK_ID, UUIDUtils.getUUID)
    )

    //2.分区加载
    val vectorRDD = VectorRDD(sc, schema, params, params, queryParams.map(p => taskInfoMap.++(p)))
    // Naming the RDD is optional and is skipped for null, empty or whitespace names.
    if(StringUtils.isNotBlank(rddName))
      vectorRDD.setName(rddName)

    val sparkDataSet = new VectorSparkDataSet(atlasIndex, schema, vectorRDD)

    // Only the exact values "true" or "false", in any case, parse here; any other non-null value
    // makes toBoolean throw.
    val isPersist = AtlasSystemProperties.getProperty(AtlasDataSetProvider.IS_PERSIST_LOAD)
    if(isPersist != null && isPersist.toBoolean){
      //这里是加载原始数据，不进行序列化
      SparkRuntime.persist(sparkDataSet.rdd, "input_" + sparkDataSet.getAtlasSchema.getDataName.localName + "_" + UUIDUtils.getUUID(), isTempData = false)
    }


    // 根据schema中记录的数量和范围设置结果集的统计值
    if(RichSimpleFeatureType(schema).getCount.isDefined) {
      // The count statistic is a filter of the form COUNT_KEY <= schema count, with attribute
      // index -1.
      sparkDataSet.putStatistic(AtlasStatistic.COUNT,
        org.locationtech.geomesa.filter.expression.FastComparisonOperator.lessThanOrEqual(
          new FastPropertyName.FastPropertyNameAttribute(AtlasStatistic.COUNT_KEY, -1),
          new LiteralExpressionImpl(RichSimpleFeatureType(schema).getCount.get)))
    }

    // A range statistic is added only when the schema range exists and is non-empty; it says the
    // range literal contains the geometry attribute at its schema index.
    if(RichSimpleFeatureType(schema).getRange.isDefined && !RichSimpleFeatureType(schema).getRange.get.isEmpty){
      val geomField = RichSimpleFeatureType(schema).getGeomField
      val geomIndex = schema.indexOf(geomField)
      sparkDataSet.putStatistic(AtlasVectorStatistic.RANGE, new ContainsImpl(
        new LiteralExpressionImpl(RichSimpleFeatureType(schema).getRange.get.asInstanceOf[Object]),
        new FastPropertyNameAttribute(geomField, geomIndex)))
    }

    sparkDataSet
  }

  override def saveData[Q, R, T: ClassTag](atlasDataSet: AtlasDataSet[Q, R, T],
                           atlasDataModelWDao: AtlasDataModelWDao,
                           params: Map[String, String]): AtlasResultMetadata = {
    WithTargetClass[VectorSparkDataSet[Q, R, T], AtlasResultMetadata](atlasDataSet) {
      vectorSparkDataSet => {

        lazy val logger = LoggerFactory.getLogger(classOf[VectorSparkProvider])

        var partitionParamSeq = atlasDataModelWDao.partition(vectorSparkDataSet, params)
        // A value other than true or false in the append flag makes toBoolean throw.
        val isOverwrite = !params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean //默认为覆盖
        // 在这里生成唯一id，作为该写入任务的id
        val taskInfoMap: Map[String, String] = Map[String, String](
          (AtlasDataModelDao.DATA_TASK_ID, UUIDUtils.getUUID)
        )
        // Every partition map carries the same task id, so all partitions of one write share it.
        partitionParamSeq = partitionParamSeq.map(taskInfoMap.++(_))

        val resultName = atlasDataSet.getAtlasSchema.getDataName.localName
        // Storage name and both schemas are turned into strings here and decoded again inside each
        // partition, so the closure carries only strings.
        val serializableStorageDN = atlasDataModelWDao.storageDataName.toString
        val serializableSStorageSS = AtlasVectorSchemas.encode(atlasDataModelWDao.storageSchema.asInstanceOf[AtlasVectorSchema])
        val serializableSStorageCS = AtlasVectorSchemas.encode(atlasDataModelWDao.createSchema.asInstanceOf[AtlasVectorSchema])

        // After coalescing, a Spark partition index is used directly as a position in
        // partitionParamSeq, so the sequence needs at least as many entries as there are
        // partitions.
        val partitionWriteRDD = vectorSparkDataSet.getTempData.asInstanceOf[RDD[Any]]
          .coalesce(SparkRuntime.getTotalExecutorNums)
          .mapPartitions(iterator => {
            val taskPartitionId = org.apache.spark.TaskContext.get().partitionId()
            val partitionParams = partitionParamSeq(taskPartitionId)
            // A missing partition id throws NotFoundException, and a non-numeric one fails in
            // toInt.
            val partitionId = AtlasVectorDataSet.RichAtlasVectorDataSetParams(partitionParams).getPartitionId.getOrElse{
              val message = s"未找到${AtlasVectorDataSet.DATASET_PARTITION_ID}变量"
              throw NotFoundException(message)
            }.toInt

            // The parameter map at position i has to declare partition id i, or the task fails.
            if (partitionId != taskPartitionId){
              val message = "当前数据分区id与设置的数据分区id不符!"
              throw NotEqualException(message)
            }

            // A fresh DAO is created in every partition task from the decoded storage name and
            // schemas.
            val daoFactory = com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory.getDao(params)
            val wDao = daoFactory.createDMWDao(
              com.garralin.atlas.data.common.data.AtlasDataName.deserializable(serializableStorageDN),
              AtlasVectorSchemas.decode(serializableSStorageSS),
              AtlasVectorSchemas.decode(serializableSStorageCS), params)

            val startTime = System.currentTimeMillis()
            // Overwrite mode calls writeCreate and append mode calls writeAppend, each with this
            // partition's parameters.
            val arm = if(isOverwrite) wDao.writeCreate(iterator.asInstanceOf[Iterator[T]], partitionParams)
            else wDao.writeAppend(iterator.asInstanceOf[Iterator[T]], partitionParams)

            // Only vector result metadata supplies a row count; for any other type the log shows
            // 0.
            var count = 0L
            arm match {
              case vrm: AtlasVectorResultMetadata => {
                count = vrm.count
              }
              case _ =>
            }
            // Elapsed time is whole seconds by integer division, so 2500 ms logs as 2s.
            logger.info(s"数据${resultName} 写入行数：${count}, 耗时为：${(System.currentTimeMillis() - startTime)/1000}s")

            // Each partition yields exactly one metadata element, which may be null.
            Iterator(arm)
          })

        if(StringUtils.isNotBlank(rddName))
          partitionWriteRDD.setName(rddName)

        // 合并各分区的写入结果，跳过为null的结果；无结果时返回空的元数据
        try{
          val avrm = partitionWriteRDD
            .treeReduce((a, b) => {
              if (a == null) b
              else if (b == null) a
              else a.merge(b)
            })
          if(avrm == null) AtlasVectorResultMetadata(false, new org.locationtech.jts.geom.Envelope(), 0, 2, 3) else avrm
        }
        catch {
          // treeReduce on an RDD with no elements throws UnsupportedOperationException("empty
          // collection"); only that message is turned into empty metadata, and anything else is
          // rethrown.
          case emptyCollection: UnsupportedOperationException => {
            if("empty collection".equals(emptyCollection.getMessage)) {
              AtlasVectorResultMetadata(false, new org.locationtech.jts.geom.Envelope(), 0, 2, 3)
            }
            else {
              throw emptyCollection
            }
          }
        }
      }
    }
  }

  /**
   * A null DAO is skipped.
   */
  override def afterRead(atlasDataModelRDao: AtlasDataModelRDao): Unit = {
    if(atlasDataModelRDao != null)
      atlasDataModelRDao.afterRead()
  }

  override def afterSave[Q, R, T: ClassTag](atlasDataModelWDao: AtlasDataModelWDao,
                            atlasDataSet: AtlasDataSet[Q, R, T],
                            arm: AtlasResultMetadata): Unit = {
    if(atlasDataModelWDao != null)
      atlasDataModelWDao.afterWrite(atlasDataSet, arm)

    // Statistics are updated only for datasets that implement AtlasVectorStatistic, and the
    // metadata has to be AtlasVectorResultMetadata or the casts throw.
    atlasDataSet match {
      case vsd: AtlasVectorStatistic => {
        val envelope = arm.asInstanceOf[AtlasVectorResultMetadata].envelope
        // A null or empty envelope leaves the range statistic untouched, while the count is set in
        // every case.
        if(envelope != null && !envelope.isNull){
          val geometry = JTSUtils.toGeometry(envelope)
          vsd.setRangeStat("shape", geometry)
        }
        vsd.setCountStat(arm.asInstanceOf[AtlasVectorResultMetadata].count)
      }
      case _ =>
    }
  }
}

object VectorSparkProvider {
  def apply(sc: SparkContext,
            schema: AtlasVectorSchema,
            rddName:String): VectorSparkProvider = new VectorSparkProvider(sc, schema, rddName)
}
