/*
 * Wraps a Spark RDD, together with its index and vector schema, as a dataset that can regroup
 * itself by attribute values, by a target record count per partition, or by both. `partition`
 * reads the mode from the params map and stores the regrouped data in `tempRDD`. It returns one
 * parameter map per resulting partition. Callers read that data through `getTempData` and release
 * it with `clearTempData`. The record count is kept through `setCountStat`, so the count-based
 * mode only has to count the RDD once.
 */
package com.garralin.atlas.dataset.vector.spark

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException, ParamException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.SparkDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.RichAtlasVectorDataSetParams
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.framework.spark.common.partition.SparkPartitioner
import com.garralin.atlas.framework.spark.common.partition.SparkPartitioner.KeyPartitioner
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.apache.spark.rdd.RDD

import org.json4s.jackson.Serialization.write
import org.opengis.feature.simple.SimpleFeature

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * `rdd` is the source data and is never replaced by partitioning. Every partitioning result goes
 * to `tempRDD`, which stays null until `partition` or `repartitionTo` runs.
 */
class VectorSparkDataSet [Q, R, T](
                                    // 索引
                                    var atlasIndex: AtlasIndex[Q, R],
                                    // 结构
                                    var schema: AtlasVectorSchema,
                                    // 数据
                                    var rdd: RDD[T]) extends AtlasVectorStatistic
  with AtlasVectorDataSet[Q, R, T] with SparkDS with LazyLogging {

  // 临时数据
  private var tempRDD: RDD[T] = _

  override def getAtlasIndex: AtlasIndex[Q, R] = atlasIndex

  override def getAtlasSchema: AtlasSchema = schema

  /**
   * Returns the source `rdd`, not the partitioned `tempRDD`.
   */
  override def getAtlasData: Any = rdd

  /** 数据分区
   */
  override def partition(params: Map[String, String], defaultPartitionNum: Int): Seq[Map[String, String]] = {
    // With no mode given, the data is only repartitioned to `defaultPartitionNum`, and each
    // returned map carries just a partition id.
    params.getPartitionMode match {
      case Some(partitionMode) if partitionMode == AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE => {
        val attributeString = getPartitionFieldParam(params)
        val attributeNames = attributeString.split(",")
        // Names are used exactly as split, with no trimming, and `indexOf` yields -1 for any name
        // the schema lacks. For example, with "a,b" where only "a" exists, the error lists "b".
        val attributeIndexes = attributeNames.map(schema.indexOf(_))
        if (attributeIndexes.contains(-1))
          throw NotFoundException(s"数据集中不包含设置字段:${
            attributeIndexes.zip(attributeNames).filter(_._1 == -1).map(_._2).mkString(",")
          }")
        // Passing 0 as the per-partition count makes `partitionByFieldAndNumber` take its
        // attribute-only path.
        partitionByFieldAndNumber(attributeString,
          attributeIndexes,
          0,
          AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE,
          params.isPersist.getOrElse(false),
          defaultPartitionNum
        )
      }
      case Some(partitionMode) if partitionMode == AtlasVectorDataSet.PARTITION_MODE_NUMBER => {
        // Here the number is records per partition, not a partition total.
        val numOfPartition = getPartitionNumberParam(params)
        if (numOfPartition <= 0)
          throw ParamException("按照数量分区模式参数值必须大于0!")

        // -1 marks a count that is still unknown.
        var count: Long = this.getCountStat.getOrElse(-1L)
        //检查元数据中是否有count
        if (this.getCountStat.isEmpty) {
          if (params.isPersist.getOrElse(false)) {
            // 需要缓存时主动缓存并获取数量
            val countOpt = SparkRuntime.persist(rdd, AtlasDataName.serializable(schema.dataName), isTempData = false)
            if (countOpt.isDefined)
              count = countOpt.get
          }

          if(count == -1)
            count = rdd.count()

          this.setCountStat(count)

          logger.info(s"数据集数量为: $count")
        }

        // Example: 1000 records at 300 per partition gives ceil(3.33) = 4 partitions. An empty
        // dataset still gets 1. The returned ids run from 0 to `partitionNum` - 1 whether or not
        // the data is shuffled.
        val partitionNum = Math.max(Math.ceil(count.asInstanceOf[Double] / numOfPartition).toInt, 1)
        if (defaultPartitionNum > 0) {
          this.tempRDD = rdd.repartition(partitionNum)
        } else
          this.tempRDD = rdd

        (0 until partitionNum).map(key => {
          Map(AtlasVectorDataSet.DATASET_PARTITION_ID -> key.toString,
            AtlasVectorDataSet.DATASET_PARTITION_MODE -> AtlasVectorDataSet.PARTITION_MODE_NUMBER)
        })
      }
      case Some(partitionMode) if partitionMode == AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE_NUMBER => {
        val attributeString = getPartitionFieldParam(params)
        val attributeNames = attributeString.split(",")
        val attributeIndexes = attributeNames.map(schema.indexOf(_))
        // A missing number becomes 0, which makes this mode behave like the attribute-only mode.
        val numOfPartition = params.getPartitionNumberParam.getOrElse(0)
        if (attributeIndexes.contains(-1))
          throw NotFoundException(s"数据集中不包含设置字段:${
            attributeIndexes.zip(attributeNames).filter(_._1 == -1).map(_._2).mkString(",")
          }")
        partitionByFieldAndNumber(attributeString,
          attributeIndexes,
          numOfPartition,
          AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE_NUMBER,
          params.isPersist.getOrElse(false),
          defaultPartitionNum
        )
      }
      case Some(unknownMode) => throw NotSupportException(s"不支持当前的类型:$unknownMode")
      case None => repartitionTo(defaultPartitionNum)
    }
  }

  /**
   * 按照属性+数量分区
   *
   * @param attributeString 分区属性
   * @param attributeIndexes 属性下标
   * @param numOfPartition 每个区数量
   * @param partitionMode 分区模式
   * @param isAutoPersist 是否自动缓存
   * @param defaultPartitionNum > 0, 进行重新分区; <= 0，保持原有分区方式
   * @return
   */
  private def partitionByFieldAndNumber(attributeString: String,
                                        attributeIndexes: Array[Int],
                                        numOfPartition: Int,
                                        partitionMode: String,
                                        isAutoPersist: Boolean,
                                        defaultPartitionNum: Int): Seq[Map[String, String]] = {
    WithTargetClass[RDD[SimpleFeature], Seq[Map[String, String]]](rdd) {
      (sfRDD: RDD[SimpleFeature]) => {
        // The index array is broadcast so that each executor reads one copy while keying records.
        val attributeIndexesBroadcast = SparkRuntime.getSparkContext.broadcast(attributeIndexes)
        if(isAutoPersist) {
          // When persisting reports a count, it refreshes the cached count statistic.
          val countOpt = SparkRuntime.persist(sfRDD, schema.dataName.toString, isTempData = false)
          if(countOpt.isDefined) {
            this.setCountStat(countOpt.get)
          }
        }

        val kvRDD =
          sfRDD.mapPartitions(iterator => {
            // The json4s formats are created inside each partition, so they are built on the
            // executor rather than shipped from the driver.
            implicit val formats = org.json4s.DefaultFormats
            new Iterator[(String, SimpleFeature)]() {

              override def hasNext: Boolean = iterator.hasNext

              override def next(): (String, SimpleFeature) = {
                val sf = iterator.next()
                val values: Array[AnyRef] = attributeIndexesBroadcast.value
                  .map(sf.getAttribute(_))

                // The key is the JSON array of the chosen attribute values, so records with equal
                // values in those fields share a key.
                val key = write(values)
                (key, sf)
              }
            }
          })

        // Counts records per distinct key and collects the (key, count) pairs to the driver, so
        // the driver holds one entry per distinct value combination.
        val kvList = kvRDD.aggregateByKey(0)((temp, _) => temp + 1, _ + _)
          .collect()

        // 指定数量，进行分区
        if(numOfPartition > 0) {
          if(defaultPartitionNum > 0) {
            // The partitioner's result is used as a regrouped RDD of (key, feature), `keyArray`
            // mapping each partition position to its key, and `keySet` mapping each key to its
            // partition positions. `KEY_INDEX` is a partition's position within its key's list.
            val pbngResult = SparkPartitioner.partitionBy(kvRDD, kvList, numOfPartition)
            this.tempRDD = pbngResult.resultRDD.mapPartitions(_.map(_._2)).asInstanceOf[RDD[T]]
            val resultParams = mutable.Buffer[Map[String, String]]()
            for(i <- pbngResult.keyArray.indices) {
              resultParams.append(
                Map[String, String](
                  AtlasVectorDataSet.DATASET_PARTITION_MODE -> partitionMode,
                  AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE -> attributeString,
                  AtlasVectorDataSet.DATASET_PARTITION_KEY -> pbngResult.keyArray(i),
                  AtlasVectorDataSet.DATASET_PARTITION_ID -> i.toString,
                  AtlasVectorDataSet.DATASET_PARTITION_KEY_INDEX -> pbngResult.keySet(pbngResult.keyArray(i)).indexOf(i).toString
                )
              )
            }
            resultParams
          } else { // 不重新分区，仅计算分区参数
            // 计算每个key的分区数
            val keyGroupCount = kvList
              .map(t => (t._1, Math.ceil(t._2.asInstanceOf[Double] / numOfPartition).toInt))

            // 以 key -> [sub1, sub2, sub3]的形式组织分区id
            val keySet: mutable.Map[String, Seq[Int]] = new mutable.HashMap[String, Seq[Int]]()
            val keyIndexes: mutable.Buffer[String] = new ArrayBuffer[String]()
            var kIndex = 0
            for (i <- keyGroupCount.indices) {
              val k = keyGroupCount(i)._1
              val c = keyGroupCount(i)._2

              val intArray = new Array[Int](c)
              for (index <- 0 until c) {
                intArray(index) = kIndex + index
                keyIndexes.append(k)
              }

              keySet.put(k, intArray)
              kIndex = kIndex + c
            }
            val keyArray = keyIndexes.toArray

            val resultParams = mutable.Buffer[Map[String, String]]()
            for(i <- keyArray.indices) {
              resultParams.append(
                Map[String, String](
                  AtlasVectorDataSet.DATASET_PARTITION_MODE -> partitionMode,
                  AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE -> attributeString,
                  AtlasVectorDataSet.DATASET_PARTITION_KEY -> keyArray(i),
                  AtlasVectorDataSet.DATASET_PARTITION_KEY_INDEX -> keySet(keyArray(i)).indexOf(i).toString
                )
              )
            }

            // Leaves `tempRDD` as the unshuffled source data.
            repartitionTo(-1)
            resultParams
          }
        } else {//未指定数量，按照attributeString分区
          if(defaultPartitionNum > 0) {
            // A key's position in `kvList` becomes its partition number, so `KeyPartitioner` gets
            // exactly one partition per distinct key. Each record looks its key up with a linear
            // `indexOf`.
            val keyIndex = SparkRuntime.broadcast(kvList.map(_._1))
            this.tempRDD = kvRDD
              .mapPartitions(iterator => {
                iterator.map(t => (keyIndex.value.indexOf(t._1), t._2))
              })
              .partitionBy(KeyPartitioner(kvList.length))
              .mapPartitions(_.map(_._2)).asInstanceOf[RDD[T]]
          } else {
            repartitionTo(-1)
          }

          // Each key is one whole partition, so `KEY_INDEX` is always "0". A partition id is added
          // only when the data was actually regrouped by key.
          val resultParams = mutable.Buffer[Map[String, String]]()
          for (i <- kvList.indices) {
            resultParams.append(
              Map[String, String](
                AtlasVectorDataSet.DATASET_PARTITION_MODE -> partitionMode,
                AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE -> attributeString,
                AtlasVectorDataSet.DATASET_PARTITION_KEY -> kvList(i)._1,
                AtlasVectorDataSet.DATASET_PARTITION_KEY_INDEX -> "0"
              ) ++ (if(defaultPartitionNum > 0) Map(AtlasVectorDataSet.DATASET_PARTITION_ID -> i.toString) else Map[String, String]())
            )
          }
          resultParams
        }
      }
    }
  }

  /** 获取分区的字段参数
   */
  private def getPartitionFieldParam(params: Map[String, String]): String = {
    val partitionParams = params.getPartitionFieldParam
    if (partitionParams.nonEmpty) {
      val partitionParam = partitionParams.get
      // A present but empty value is treated the same as a missing one.
      if (StringUtils.isNotEmpty(partitionParam)) {
        return partitionParam
      }
    }
    throw NotFoundException(s"不能发现按照字段数据划分参数:${AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM}")
  }

  /** 获取分区的数量参数
   */
  private def getPartitionNumberParam(params: Map[String, String]): Int = {
    // Any value is returned unchecked. The number mode rejects non-positive values itself.
    val partitionParams = params.getPartitionNumberParam
    if (partitionParams.nonEmpty) {
      val partitionParam = partitionParams.get
      return partitionParam
    }
    throw NotFoundException(s"不能发现按照数量划分参数:${AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM}")
  }

  /**
   * 如果存在临时数据集，则清空
   */
  override def clearTempData(): Unit = {
    // Only a distinct, cached `tempRDD` is unpersisted. The reference check keeps the source
    // `rdd`'s own cache when `tempRDD` is the same object.
    if(tempRDD != null && (tempRDD ne rdd) && tempRDD.getStorageLevel.isValid) {
      tempRDD.unpersist()
    }
    tempRDD = null.asInstanceOf[RDD[T]]
  }

  /**
   * 获取当前临时数据集
   */
  override def getTempData: Any = this.tempRDD

  /**
   * 获取当前rdd分区数
   */
  override def getPartitionNum: Int = {
    // Reports the source `rdd`'s partition count, not that of `tempRDD`.
    this.rdd.getNumPartitions
  }

  /**
   * 重新分区为指定分区数, 小于等于0表示保持原有分区
   *
   * @param partitionNum 分区总数
   */
  override def repartitionTo(partitionNum: Int): Seq[Map[String, String]] = {
    if(partitionNum > 0)
      tempRDD = rdd.repartition(partitionNum)
    else
      tempRDD = rdd

    (0 until tempRDD.getNumPartitions).indices.map(key => {
      Map(AtlasVectorDataSet.DATASET_PARTITION_ID -> key.toString)
    })
  }

  override def setAtlasIndex(atlasIndex: AtlasIndex[Q, R]): Unit = {
    this.atlasIndex = atlasIndex
  }

  /**
   * Only an `AtlasVectorSchema` replaces the current schema.
   */
  override def setAtlasSchema(atlasSchema: AtlasSchema): Unit = WithTargetClass[AtlasVectorSchema, Unit](atlasSchema){
    (avSchema: AtlasVectorSchema) => {
      schema = avSchema
    }
  }

  override def getDataName: AtlasDataName = getAtlasSchema.getDataName

  /**
   * Renames the current schema object in place rather than creating a new schema.
   */
  override def setDataName(dn: AtlasDataName): Unit = {
    getAtlasSchema.setDataName(dn)
  }

}
