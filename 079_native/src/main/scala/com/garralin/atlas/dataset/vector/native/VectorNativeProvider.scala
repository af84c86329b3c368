/*
 * Reads and writes vector datasets through a data DAO, one partition at a time. provideData turns
 * each partition's query parameters into a lazily queried iterator and attaches count and range
 * statistics, taken from the schema, as filters. saveData runs one WriteRunnable per partition on
 * a thread pool, waits on a latch and merges the per-partition metadata. afterSave runs the
 * writer's hook, shuts down any pool that saveData created itself, and writes the envelope and
 * count back as statistics. saveData and afterSave share the pool fields, so afterSave must follow
 * saveData for a self-created pool to be released.
 */
package com.garralin.atlas.dataset.vector.native

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{CountDownLatch, ExecutorService, Executors}

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.IoException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelDao, AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasDataSetProvider, AtlasResultMetadata, AtlasStatistic}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.vector.native.runnable.{RunningTaskInfo, WriteRunnable}
import com.garralin.atlas.dataset.vector.statistic.{AtlasVectorResultMetadata, AtlasVectorStatistic}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import org.geotools.filter.LiteralExpressionImpl
import org.geotools.filter.spatial.ContainsImpl
import org.locationtech.geomesa.filter.expression.FastPropertyName.FastPropertyNameAttribute
import org.locationtech.geomesa.filter.expression.{FastComparisonOperator, FastPropertyName}

import scala.reflect.ClassTag

class VectorNativeProvider(var schema:AtlasVectorSchema,
                           threadPoolExecutor: ExecutorService = null,
                           runningTaskInfo: RunningTaskInfo = null) extends AtlasDataSetProvider with LazyLogging{
  /**
   * Shared by saveData and afterSave; isNewExecutor marks a pool that this provider created and
   * must shut down.
   */
  var saveThreadPoolExecutor:ExecutorService = null
  var isNewExecutor = false

  override def provideData[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                                              atlasDataModelRDao: AtlasDataModelRDao,
                                              params: Map[String, String]): VectorNativeDataSet[Q, R, T] = {

    // One task id per call, appended to every partition's parameters, so all partitions of a read
    // carry the same id.
    val taskInfoMap = Map(AtlasDataModelDao.DATA_TASK_ID -> UUIDUtils.getUUID)
    val queryParams = atlasDataModelRDao.partition(atlasIndex, params).map(_ ++ taskInfoMap)

    // 每个分区的查询延迟到首次读取时执行
    val results = queryParams.map(queryParam =>
      new Iterator[T] {
        // Null until the first hasNext, which runs the partition query once; next assumes hasNext
        // has already run.
        private var innerIterator: Iterator[T] = null

        override def hasNext: Boolean = {
          if (innerIterator == null) innerIterator = atlasDataModelRDao.query(null, queryParam)
          innerIterator.hasNext
        }

        override def next(): T = innerIterator.next()
      })

    //构造数据集
    val nativeDataSet = VectorNativeDataSet[Q, R, T](atlasIndex, schema, results)

    //查询下推，用于更新统计信息
    //1.count
    if (RichSimpleFeatureType(schema).getCount.isDefined){
      // Count is stored as the filter COUNT_KEY <= schema count, with attribute index -1.
      nativeDataSet.putStatistic(AtlasStatistic.COUNT,
        FastComparisonOperator.lessThanOrEqual(
          new FastPropertyNameAttribute(AtlasStatistic.COUNT_KEY, -1),
          new LiteralExpressionImpl(RichSimpleFeatureType(schema).getCount.get)))
    }
    //2.range
    if (RichSimpleFeatureType(schema).getRange.isDefined){
      // Range is stored as "schema range contains the geometry attribute", found by its index in
      // the schema.
      val geomField = RichSimpleFeatureType(schema).getGeomField
      val geomIndex = schema.indexOf(geomField)

      nativeDataSet.putStatistic(AtlasVectorStatistic.RANGE,
        new ContainsImpl(new LiteralExpressionImpl(RichSimpleFeatureType(schema).getRange.get),
          new FastPropertyName.FastPropertyNameAttribute(geomField, geomIndex)))
    }

    nativeDataSet
  }

  /**
   * 保存数据
   */
  override def saveData[Q, R, T: ClassTag](dataSet: AtlasDataSet[Q, R, T],
                                           atlasDataModelWDao: AtlasDataModelWDao,
                                           params: Map[String, String]): AtlasResultMetadata = {
    // A pool passed to the constructor wins and belongs to the caller, so isNewExecutor stays
    // false for it.
    if (threadPoolExecutor != null) {
      saveThreadPoolExecutor = threadPoolExecutor
    }

    if (saveThreadPoolExecutor == null) {
      isNewExecutor = true
      // Pool size comes from the EXECUTORS property and falls back to the processor count, e.g. 8
      // cores give 8 threads.
      saveThreadPoolExecutor = Executors.newFixedThreadPool(AtlasSystemProperties.SystemProperty(VectorNativeProvider.EXECUTORS).toInt.getOrElse(Runtime.getRuntime.availableProcessors()))
    }

    WithTargetClass[VectorNativeDataSet[Q, R, T], AtlasResultMetadata](dataSet) {
      vectorNativeDataSet => {
        val taskInfoMap = Map(AtlasDataModelDao.DATA_TASK_ID -> UUIDUtils.getUUID)
        // A missing append flag means overwrite; only "true" gives append, with isOverwrite false.
        val isOverwrite = !params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
        var partitionParams = atlasDataModelWDao.partition(dataSet, params)
        partitionParams = partitionParams.map(_ ++ taskInfoMap)

        // One count per partition; the latch and error counter are handed to every runnable.
        val countDownLatch = new CountDownLatch(partitionParams.length)
        val errorCount = new AtomicInteger(0)

        // Temporary data takes precedence over the dataset's own data when it is present.
        val tempData = (if (dataSet.getTempData != null) dataSet.getTempData else dataSet.getAtlasData).asInstanceOf[Array[Iterator[T]]]

        // Passed whole to every runnable together with its partition index.
        val resultMetadata = new Array[AtlasResultMetadata](partitionParams.length)
        //保存任务信息
        val runnables = new Array[WriteRunnable[_]](partitionParams.length)
        val futures = new Array[java.util.concurrent.Future[_]](partitionParams.length)
        partitionParams.indices.foreach(partitionIndex => {
          val partitionParam = partitionParams(partitionIndex)

          val writeRunnable = WriteRunnable[T](isOverwrite, partitionIndex, resultMetadata,
            atlasDataModelWDao, partitionParam, tempData, countDownLatch, errorCount)
          val future = saveThreadPoolExecutor.submit(writeRunnable)

          runnables(partitionIndex) = writeRunnable
          futures(partitionIndex) = future
        })

        //若需要更新执行信息
        if (runningTaskInfo != null) {
          // Publishes futures, runnables and the error counter so running tasks can be tracked.
          RunningTaskInfo.setTaskInfo(runningTaskInfo, futures, runnables, errorCount)
        }

        // Blocks until the latch reaches zero, i.e. after as many countdowns as there are
        // partitions.
        countDownLatch.await()

        // Any partition error fails the whole save, even if other partitions were written.
        if (errorCount.get() > 0) {
          throw IoException(s"写入数据时发生一个或多个错误!")
        }

        // reduce throws on an empty array, so zero partitions end in an exception rather than
        // empty metadata.
        resultMetadata.reduce(_.merge(_))
      }
    }
  }

  /**
   * 保存数据之后执行
   */
  override def afterSave[Q, R, T: ClassTag](atlasDataModelWDao: AtlasDataModelWDao,
                                            dataSet: AtlasDataSet[Q, R, T],
                                            resultMetadata: AtlasResultMetadata): Unit = {
    if (atlasDataModelWDao != null)
      atlasDataModelWDao.afterWrite(dataSet, resultMetadata)
    // Only a pool created in saveData is shut down; shutdownNow interrupts running tasks, and
    // resetting lets the next save build a fresh pool.
    if (isNewExecutor && saveThreadPoolExecutor != null) {
      if (!saveThreadPoolExecutor.isShutdown) {
        saveThreadPoolExecutor.shutdownNow()
      }
      saveThreadPoolExecutor = null
      isNewExecutor = false
    }

    //导出之后的控制，空间范围，数量统计等属性需要更新
    dataSet match {
      case set: AtlasVectorStatistic =>
        //范围
        val envelope = resultMetadata.asInstanceOf[AtlasVectorResultMetadata].envelope
        // An absent or null envelope leaves the range statistic unchanged; otherwise it is stored
        // under "shape".
        if (envelope != null && !envelope.isNull) {
          val geometry = JTSUtils.toGeometry(envelope)
          set.setRangeStat("shape", geometry)
        }

        //数量
        set.setCountStat(resultMetadata.asInstanceOf[AtlasVectorResultMetadata].count)

        //todo:属性范围
      case _ =>
    }
  }

  /**
   * 读取数据后执行
   */
  override def afterRead(atlasDataModelRDao: AtlasDataModelRDao): Unit = {
    // A null reader is skipped.
    if (atlasDataModelRDao != null)
      atlasDataModelRDao.afterRead()
  }
}

object VectorNativeProvider{
  /**
   * System property key that sets the save pool size.
   */
  val EXECUTORS:String = "atlas.native.executors"

  /**
   * Without an executor, saveData creates its own pool and afterSave shuts it down.
   */
  def apply(schema:AtlasVectorSchema): VectorNativeProvider = new VectorNativeProvider(schema)

  def apply(schema: AtlasVectorSchema,
            executorService: ExecutorService,
            runningTaskInfo: RunningTaskInfo): VectorNativeProvider
  = new VectorNativeProvider(schema, executorService, runningTaskInfo)
}
