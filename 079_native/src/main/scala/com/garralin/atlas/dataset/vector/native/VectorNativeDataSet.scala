/*
 * Holds vector data as an array of per-partition iterators together with an index and a schema,
 * and regroups that data on request. partition reads the mode from params: attribute modes group
 * SimpleFeatures by the serialized values of named fields, number mode cuts all records into
 * fixed-size chunks, and no mode falls back to repartitionTo. Each path stores the resulting
 * iterators in tempData and returns one parameter map per stored partition, so callers read
 * getTempData after partitioning. The iterators in data are single-pass, and the grouping paths
 * consume them.
 */
package com.garralin.atlas.dataset.vector.native

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException, ParamException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.MapUtils.RichMutableMap
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.NativelyDS
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.RichAtlasVectorDataSetParams
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.opengis.feature.simple.SimpleFeature

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * 基于矢量原生格式的矢量数据集
 */
class VectorNativeDataSet[Q, R, T: ClassTag](var atlasIndex: AtlasIndex[Q, R],
                                             var schema: AtlasVectorSchema,
                                             var data: Array[Iterator[T]])
  extends AtlasVectorStatistic with AtlasVectorDataSet[Q, R, T] with NativelyDS with LazyLogging {
  /**
   * Result of the latest partition or repartitionTo call; null until one of them runs and again
   * after clearTempData.
   */
  private var tempData: Array[Iterator[T]] = _

  def clearTempData(): Unit = {
    tempData = null
  }

  override def getTempData: Any = tempData

  def setAtlasIndex(atlasIndex: AtlasIndex[Q, R]): Unit = {
    this.atlasIndex = atlasIndex
  }

  def setAtlasSchema(atlasVectorSchema: AtlasVectorSchema): Unit = {
    this.schema = atlasVectorSchema
  }

  def setAtlasData(data: Array[Iterator[T]]): Unit = {
    this.data = data
  }

  override def getAtlasIndex: AtlasIndex[Q, R] = this.atlasIndex

  override def getAtlasSchema: AtlasSchema = this.schema

  override def getAtlasData: Any = data

  /**
   * Counts the iterators in data, not in tempData.
   */
  override def getPartitionNum: Int = data.length

  /**
   * Running state for cutting a stream into chunks: elementIndex counts the elements in the open
   * chunk subDataBuffer, and dataBuffer collects the finished chunks.
   */
  case class Accounter(var elementIndex: Int,
                       val dataBuffer: mutable.Buffer[Iterator[T]],
                       var subDataBuffer: mutable.Buffer[T])

  /**
   * 数据分区
   *
   * @param params 分区参数
   * @return 分区结果对应参数
   *         分区之后key值，包含两种：
   *         1. ID值，分区之后数据索引号
   *         2. Attribute值，分区数据对应属性值
   */
  override def partition(params: Map[String, String], defaultPartitionNum: Int): Seq[Map[String, String]] = {
    //若参数中指定按照字段分区
    import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
    params.getPartitionMode match {
      case Some(PARTITION_MODE_ATTRIBUTE) => {
        val attributeString = getPartitionFieldParam(params)

        val attributeNames = attributeString.split(",")
        // An index of -1 is treated as a field the schema lacks.
        val attributeIndexes = attributeNames.map(schema.indexOf)
        //如果不包含字段，则抛出异常
        if (attributeIndexes.contains(-1)) {
          // Pairs each index with its name so the message lists only the missing fields.
          val msg = "数据集中不包含设置字段:" +
            attributeIndexes.zip(attributeNames).filter(_._1 == -1).map(_._2).mkString(",")
          throw NotFoundException(msg)
        }

        //按照字段分区
        partitionByFieldAndNumber(attributeString, attributeIndexes, 0, PARTITION_MODE_ATTRIBUTE, defaultPartitionNum)
      }
      //按照数量分区
      case Some(PARTITION_MODE_NUMBER) => {
        val numOfPartition = getPartitionNumberParam(params)

        if (numOfPartition <= 0) throw ParamException("按照数量分区模式参数值必须大于0!")

        val dataBuffer = mutable.Buffer[Iterator[T]]()
        // One Accounter is shared by every source iterator, so chunks run across the original
        // partition boundaries.
        val accounter = Accounter(0, dataBuffer, mutable.Buffer[T]())

        val rawData = mutable.Buffer[Iterator[T]]()
        //按照数目返回结果
        for (i <- data.indices) {
          val iterator = data(i)
          // An iterator can be walked only once, so it is copied into an array. When
          // defaultPartitionNum is 0 or less, one iterator over the array is kept in rawData and a
          // second one feeds the grouping.
          val dArray = iterator.toArray

          // The sign of defaultPartitionNum decides the result: a value of 0 or less keeps the
          // original partitions in tempData, and a positive value stores the regrouped data.
          if(defaultPartitionNum <= 0) {
            rawData.append(dArray.iterator)
          }

          partitionByNumber(numOfPartition, dArray.iterator, accounter)
        }

        //返回分区结果
        if (defaultPartitionNum > 0) {
          //若最后一组有数据残留
          if (accounter.elementIndex > 0) {
            // The last chunk is flushed only here. For example, 5 records with a chunk size of 2
            // leave chunks of 2 and 2 in dataBuffer and 1 record open, which gives 3 partitions.
            accounter.dataBuffer.append(accounter.subDataBuffer.iterator)
          }
          tempData = dataBuffer.toArray
        } else {
          // rawData holds a second iterator over each copied array, so the original layout
          // survives the grouping pass.
          tempData = rawData.toArray
        }

        // Each partition ID is the position of the iterator in tempData.
        tempData.indices.map { key =>
          Map(
            DATASET_PARTITION_ID -> key.toString,
            DATASET_PARTITION_MODE -> PARTITION_MODE_NUMBER
          )
        }
      }
      case Some(PARTITION_MODE_ATTRIBUTE_NUMBER) => {
        val attributeString = getPartitionFieldParam(params)

        val attributeNames = attributeString.split(",")
        val attributeIndexes = attributeNames.map(schema.indexOf)
        // The number is optional in this mode; when it is missing, 0 means no chunking inside a
        // group.
        val numOfPartition = params.getPartitionNumberParam.getOrElse(0)
        //如果不包含字段，则抛出异常
        if (attributeIndexes.contains(-1)) {
          val msg = "数据集中不包含设置字段:" +
            attributeIndexes.zip(attributeNames).filter(_._1 == -1).map(_._2).mkString(",")
          throw NotFoundException(msg)
        }
        //按照字段分区
        partitionByFieldAndNumber(attributeString, attributeIndexes, numOfPartition
          , PARTITION_MODE_ATTRIBUTE_NUMBER, defaultPartitionNum)
      }
      //按照ID分区 默认分区方式
      case None => {
        //按照分区配置的参数重新分区
        repartitionTo(defaultPartitionNum)
      }
      // Any other mode string is rejected.
      case Some(pm) => throw NotSupportException(s"不支持当前的类型:${pm}")
    }
  }

  /**
   * Groups features by field values, then splits each group with partitionByNumber. Every chunk
   * gets a map with the mode, the field list, the key, the group index as ID and the chunk index
   * within the group. For example, with a chunk size of 2, a key holding 5 features yields three
   * maps with one shared ID and key indexes 0, 1 and 2. Groups follow the iteration order of the
   * map.
   */
  private def partitionByFieldAndNumber(attributeString: String,
                                        attributeIndexes: Array[Int],
                                        numOfPartition: Int,
                                        partitionMode: String,
                                        defaultPartitionNum: Int): Seq[Map[String, String]] = {
    import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
    //按目标类型处理数据
    WithTargetClass(data) { simpleFeatureIterators =>
      implicit val formats = DefaultFormats
      val map = mutable.Map[String, mutable.Buffer[SimpleFeature]]()
      val rData = mutable.ArrayBuffer[Iterator[SimpleFeature]]()
      for (i <- simpleFeatureIterators.indices) {
        var iterator = simpleFeatureIterators(i).asInstanceOf[Iterator[SimpleFeature]]
        // When defaultPartitionNum is 0 or less, the source is copied to an array so the originals
        // can be kept in rData while a fresh iterator is grouped.
        if(defaultPartitionNum <= 0) {
          val rIterator = iterator.toArray
          iterator = rIterator.iterator
          rData.append(rIterator.iterator)
        }
        while (iterator.hasNext) {
          val sf = iterator.next()
          //序列化字段值作为key值
          val values = attributeIndexes.map(sf.getAttribute)
          // json4s writes the attribute values as a JSON array; features whose serialized values
          // match share a group.
          val key = Serialization.write(values)
          // Gets the buffer for this key, creating an empty one the first time the key is seen.
          val buffer = map.computeIfAbsent(key, _ => mutable.Buffer[SimpleFeature]()).get
          buffer.append(sf)
        }
      }

      //返回结果的Map
      val keyIterator = map.keysIterator
      val dataArray = mutable.Buffer[Iterator[T]]()
      val resultParams = mutable.Buffer[Map[String, String]]()
      var dataIndex = 0
      while (keyIterator.hasNext) {
        val keyString = keyIterator.next()
        val dataIterator = map(keyString).toIterator
        val iteratorBuffer = partitionByNumber(numOfPartition, dataIterator.asInstanceOf[Iterator[T]])
        for (iIndex <- iteratorBuffer.indices) {
          dataArray.append(iteratorBuffer(iIndex))
          resultParams.append(
            Map(
              DATASET_PARTITION_MODE -> partitionMode,
              PARTITION_MODE_ATTRIBUTE -> attributeString,
              DATASET_PARTITION_KEY -> keyString,
              DATASET_PARTITION_ID -> dataIndex.toString,
              DATASET_PARTITION_KEY_INDEX -> iIndex.toString
            )
          )
        }
        // dataIndex advances once per key, not per chunk.
        dataIndex += 1
      }
      //分区对应结果数据
      if(defaultPartitionNum > 0) {
        tempData = dataArray.toArray
      } else {
        // rData holds the untouched original partitions, cast back to the element type T.
        tempData = rData.toArray.asInstanceOf[Array[Iterator[T]]]
      }
      resultParams
    }
  }

  /**
   * Returns the input iterator unchanged when numOfPartition is 0 or less. Otherwise it returns
   * chunks of numOfPartition elements with a shorter last chunk, so 5 elements with a size of 2
   * give sizes 2, 2 and 1. Empty input gives an empty buffer because elementIndex stays 0.
   */
  private def partitionByNumber(numOfPartition: Int, iterator: Iterator[T]): mutable.Buffer[Iterator[T]] = {
    //若numOfPartition不大于0 则立刻返回当前结果
    if (numOfPartition <= 0) {
      return mutable.Buffer[Iterator[T]](iterator)
    }

    val dataBuffer = mutable.Buffer[Iterator[T]]()
    val accounter = Accounter(0, dataBuffer, mutable.Buffer[T]())

    partitionByNumber(numOfPartition, iterator, accounter)

    //若最后一组有数据残留
    if (accounter.elementIndex > 0) {
      accounter.dataBuffer.append(accounter.subDataBuffer.iterator)
    }

    dataBuffer
  }

  /**
   * numOfPartition is a chunk size, not a partition count. A full chunk is flushed only when the
   * next element arrives, so the final chunk always stays open for the caller to flush.
   */
  private def partitionByNumber(numOfPartition: Int, iterator: Iterator[T], accounter: Accounter): Unit = {
    while (iterator.hasNext) {
      val sf = iterator.next()
      //若达到数目上限则将划分结果放入总缓存中
      if (accounter.elementIndex == numOfPartition) {
        accounter.elementIndex = 0
        accounter.dataBuffer.append(accounter.subDataBuffer.iterator)
        accounter.subDataBuffer = mutable.Buffer[T]()
      }
      accounter.subDataBuffer.append(sf)
      accounter.elementIndex += 1
    }
  }

  /**
   * Returns the field parameter only when it is present and non-empty; in every other case it
   * throws NotFoundException.
   */
  private def getPartitionFieldParam(params: Map[String, String]): String = {
    import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
    //默认从params当中获取分区字段
    val partitionParams = params.getPartitionFieldParam
    if (partitionParams.nonEmpty) {
      val partitionParam = partitionParams.get
      if (StringUtils.isNotEmpty(partitionParam)) {
        return partitionParam
      }
    }
    throw NotFoundException(s"不能发现按照字段数据划分参数:$DATASET_PARTITION_FIELD_PARAM")
  }

  /**
   * Returns the value without a range check; the number mode rejects values of 0 or less itself.
   */
  private def getPartitionNumberParam(params: Map[String, String]): Int = {
    import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
    //默认从params当中获取分区数量参数
    val partitionParams = params.getPartitionNumberParam
    if (partitionParams.nonEmpty) {
      val partitionParam = partitionParams.get
      return partitionParam
    }
    throw NotFoundException(s"不能发现按照数量划分参数:$DATASET_PARTITION_NUMBER_PARAM")
  }

  /**
   * 重新调整矢量专题数据集的分区数目
   *
   * @param partitionNum 最终分区数目
   * @return
   */
  override def repartitionTo(partitionNum: Int): Seq[Map[String, String]] = {
    import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
    // A value of 1 joins every iterator with ++ into one lazy iterator; reduce throws on an empty
    // data array.
    if (partitionNum == 1) {
      //单个分区情况
      tempData = Array[Iterator[T]](data.reduce((v1, v2) => v1 ++ v2))
    } else if (partitionNum >= 1) {
      // Any value above 1 is rejected, and values of 0 or less keep the existing partitions.
      throw NotSupportException("不支持大于1的分区参数!")
    } else {
      tempData = data
    }

    //返回每个分区的键值
    tempData.indices.map {
      // Maps from this path carry only the partition ID.
      key =>
        Map(
          DATASET_PARTITION_ID -> key.toString
        )
    }
  }

  override def setAtlasSchema(atlasSchema: AtlasSchema): Unit = {
    // Assigns the schema through WithTargetClass typed as AtlasVectorSchema.
    WithTargetClass[AtlasVectorSchema, Unit](atlasSchema) { avSchema =>
      this.schema = avSchema
    }
  }

  /**
   * The data name lives on the schema, so the getter and the setter both go through
   * getAtlasSchema.
   */
  override def getDataName: AtlasDataName = getAtlasSchema.getDataName

  override def setDataName(dn: AtlasDataName): Unit = {
    getAtlasSchema.setDataName(dn)
  }
}

/**
 * Companion factory that passes its arguments straight to the constructor.
 */
object VectorNativeDataSet extends Serializable {
  def apply[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
            atlasSchema: AtlasVectorSchema,
            data: Array[Iterator[T]]): VectorNativeDataSet[Q, R, T] =
    new VectorNativeDataSet[Q, R, T](atlasIndex, atlasSchema, data)
}
