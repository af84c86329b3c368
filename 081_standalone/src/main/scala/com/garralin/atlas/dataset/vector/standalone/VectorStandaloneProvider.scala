/*
 * Reads and writes vector data in a single process. For a read, the query parameters are split
 * into partitions, each behind a lazy iterator, and count and range filters from the schema are
 * attached. For a save, the write parameters are split into partitions and one WriteRunnable per
 * partition is submitted to a thread pool. The save waits on a latch, then merges the
 * per-partition metadata or throws. saveData and afterSave share the pool fields, so afterSave
 * must run after saveData to shut down a pool that saveData created locally.
 */
package com.garralin.atlas.dataset.vector.standalone

import com.garralin.atlas.common.config.AtlasSystemProperties._
import com.garralin.atlas.common.error.{CancelOpException, IoException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelDao, AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasDataSetProvider, AtlasResultMetadata, AtlasStatistic}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.standalone.runnable.{WriteRunnable, WriteRunningTaskInfo}
import com.garralin.atlas.dataset.vector.statistic.{AtlasVectorResultMetadata, AtlasVectorStatistic}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.data.vector.common.feature.sft._
import org.geotools.filter.LiteralExpressionImpl
import org.geotools.filter.spatial.ContainsImpl
import org.locationtech.geomesa.filter.expression.{FastComparisonOperator, FastPropertyName}

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{CountDownLatch, Executors}
import scala.reflect.ClassTag

/**
 * A null threadPoolExecutor makes saveData create its own pool. A null runningTaskInfo turns off
 * manual-cancellation tracking.
 */
class VectorStandaloneProvider(var schema: AtlasVectorSchema,
                               threadPoolExecutor: java.util.concurrent.ExecutorService = null,
                               runningTaskInfo: WriteRunningTaskInfo = null) extends AtlasDataSetProvider with LazyLogging {
  /**
   * 本地提交时的线程池
   */
  var saveThreadPoolExecutor: java.util.concurrent.ExecutorService = null
  /**
   * Set to true only when saveData built the pool itself; afterSave shuts the pool down only in
   * that case.
   */
  var isNewExecutor: Boolean = false

  /**
   * 读取数据
   *
   * @param params     参数
   * @param atlasIndex 索引
   * @tparam T 返回数据类型
   * @return 结果数据集
   */
  override def provideData[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                                              atlasDataModelRDao: AtlasDataModelRDao,
                                              params: Map[String, String]): VectorStandaloneDataSet[Q, R, T] = {
    //1、将读取参数分区为多个
    var queryParams = atlasDataModelRDao.partition[Q, R](atlasIndex, params)
    //2、给定一个数据任务id，用于读取结束时清理临时数据
    val taskInfoMap = Map(AtlasDataModelDao.DATA_TASK_ID -> UUIDUtils.getUUID())
    //3、设置读取参数
    queryParams = queryParams.map(queryParam => {
      // Map ++ lets the right side win, so a partition that already carries DATA_TASK_ID keeps its
      // own value instead of the shared one.
      taskInfoMap ++ queryParam
    })
    //4、根据查询参数查询返回结果
    var results = queryParams.map[Iterator[T], Array[Iterator[T]]](queryParam => {
      //获取内部迭代器
      new Iterator[T]() {
        var innerIterator: Iterator[T] = null

        // The partition's query runs on the first hasNext, not when the data set is built, so
        // building the data set does no I/O.
        override def hasNext: Boolean = {
          if (innerIterator == null) {
            innerIterator = atlasDataModelRDao.query(null, queryParam).asInstanceOf[Iterator[T]]
          }
          innerIterator.hasNext
        }

        override def next(): T = innerIterator.next()
      }
    })
    val standaloneDataSet = VectorStandaloneDataSet[Q, R, T](atlasIndex, schema, results)
    // The count filter reads COUNT_KEY with attribute index -1 and holds when the value is at most
    // the schema count.
    if (schema.getCount.isDefined) {
      //设置count过滤条件
      standaloneDataSet.putStatistic(AtlasStatistic.COUNT,
        FastComparisonOperator.lessThanOrEqual(
          new FastPropertyName.FastPropertyNameAttribute(AtlasStatistic.COUNT_KEY, -1),
          new LiteralExpressionImpl(schema.getCount.get)))
    }
    if (schema.getRange.isDefined) {
      //设置range过滤条件
      val geomField = schema.getGeomField
      val geomIndex = schema.indexOf(geomField)
      // The range filter holds when the schema range contains the geometry attribute, looked up by
      // its schema position.
      standaloneDataSet.putStatistic(AtlasVectorStatistic.RANGE,
        new ContainsImpl(new LiteralExpressionImpl(schema.getRange.get),
          new FastPropertyName.FastPropertyNameAttribute(geomField, geomIndex)))
    }
    standaloneDataSet
  }

  /**
   * 具体保存数据方法
   *
   * @param dataSet         要保存的数据
   * @param params          参数
   * @param atlasDataModelWDao 数据存储平台实例
   * @tparam T 写出数据类型
   * @return 写出结果元数据
   */
  override def saveData[Q, R, T: ClassTag](dataSet: AtlasDataSet[Q, R, T],
                                           atlasDataModelWDao: AtlasDataModelWDao,
                                           params: Map[String, String]): AtlasResultMetadata = {
    // A pool passed to the constructor replaces any pool left from an earlier call.
    if (threadPoolExecutor != null) {
      saveThreadPoolExecutor = threadPoolExecutor
    }
    //未配置线程池，默认本地提交，本地启动线程池
    if (saveThreadPoolExecutor == null) {
      isNewExecutor = true
      // If atlas.standalone.executors is unset, the pool gets one thread per available processor,
      // for example 8 threads on an 8-core host.
      saveThreadPoolExecutor = Executors.newFixedThreadPool(
        SystemProperty(VectorStandaloneProvider.EXECUTORS).toInt.getOrElse(Runtime.getRuntime.availableProcessors()))
    }
    WithTargetClass[VectorStandaloneDataSet[Q, R, T]]()(dataSet) {
      (standaloneDataSet: VectorStandaloneDataSet[Q, R, T]) => {
        //1、给定一个数据任务id，用于读取结束时清理临时数据
        val taskInfoMap = Map(AtlasDataModelDao.DATA_TASK_ID -> UUIDUtils.getUUID())
        //是否覆盖数据
        val isOverwrite = !params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
        //2、将写出参数分区为多个
        var partitionParams = atlasDataModelWDao.partition(dataSet, params)
        partitionParams = partitionParams.map(partitionParam => {
          taskInfoMap ++ partitionParam
        })
        // One count per partition; the await below blocks until each has been counted down.
        val countDownLatch = new CountDownLatch(partitionParams.length)
        var errorCount = new AtomicInteger(0)
        //获取迭代器
        val tempData = if (dataSet.getTempData != null) {
          dataSet.getTempData
        } else {
          dataSet.getAtlasData
        }

        //每个分区的写出结果
        val resultMetadata = new Array[AtlasResultMetadata](partitionParams.length)
        // Runnables and futures are kept by partition index so the cancellation registry can reach
        // each task.
        val runnables = new Array[WriteRunnable[_]](partitionParams.length)
        val futures = new Array[java.util.concurrent.Future[_]](partitionParams.length)
        var partitionIndex: Int = 0
        while (partitionIndex < partitionParams.length) {
          val partitionParam = partitionParams(partitionIndex)
          //多线程写出数据
          val writeRunnable = WriteRunnable[T](isOverwrite,
            partitionIndex,
            resultMetadata,
            atlasDataModelWDao,
            partitionParam,
            tempData.asInstanceOf[Array[Iterator[T]]].toSeq,
            countDownLatch,
            errorCount)

          val future = saveThreadPoolExecutor.submit(writeRunnable)
          runnables(partitionIndex) = writeRunnable
          futures(partitionIndex) = future

          partitionIndex += 1
        }
        //处理手动取消任务
        if (runningTaskInfo != null) {
          // Registers the tasks, the error counter and the latch before waiting, so a manual stop
          // can act on running writes.
          WriteRunningTaskInfo.setTaskInfo(runningTaskInfo, futures, runnables, errorCount, countDownLatch)
        }
        countDownLatch.await()

        // Errors are checked before cancellation, so a stopped job that also failed reports an
        // IoException; a non-zero waitTask means the job was stopped by hand.
        if (errorCount.get() > 0) {
          throw IoException(s"写入数据时发生一个或多个错误!")
        } else if (runningTaskInfo != null && runningTaskInfo.getProcessInfo.waitTask != 0) {
          throw CancelOpException(s"任务被手动停止!")
        } else {
          // With zero partitions the latch opens at once, and reduce on the empty array throws.
          resultMetadata.reduce((a, b) => a.merge(b))
        }
      }
    }
  }

  override def afterSave[Q, R, T: ClassTag](atlasDataModelWDao: AtlasDataModelWDao,
                                            dataSet: AtlasDataSet[Q, R, T],
                                            resultMetadata: AtlasResultMetadata): Unit = {
    // A null DAO skips the store's post-write step.
    if (atlasDataModelWDao != null) {
      atlasDataModelWDao.afterWrite(dataSet, resultMetadata)
    }
    //如果线程池是本地启动的，则shutdown线程池
    if (isNewExecutor) {
      if (saveThreadPoolExecutor != null) {
        if (!saveThreadPoolExecutor.isShutdown)
          // shutdownNow interrupts any tasks still running; clearing both fields makes the next
          // saveData build a new pool.
          saveThreadPoolExecutor.shutdownNow()
        saveThreadPoolExecutor = null
        isNewExecutor = false
      }
    }
    // Only data sets that are also AtlasVectorStatistic get statistics, and the metadata is cast
    // to AtlasVectorResultMetadata without a check.
    dataSet match {
      case statistic: AtlasVectorStatistic =>
        val envelope = resultMetadata.asInstanceOf[AtlasVectorResultMetadata].envelope
        // A null or empty envelope leaves no range statistic; otherwise its geometry is stored
        // under "shape".
        if(envelope != null && !envelope.isNull) {
          val geometry = JTSUtils.toGeometry(envelope)
          statistic.setRangeStat("shape", geometry)
        }
        statistic.setCountStat(resultMetadata.asInstanceOf[AtlasVectorResultMetadata].count)
      case _ =>
    }
  }

  /**
   * 读取数据后置方法，不同存储库资源释放
   *
   */
  override def afterRead(atlasDataModelRDao: AtlasDataModelRDao): Unit = {
    // Lets the store release its read resources; a null DAO is skipped.
    if (atlasDataModelRDao != null) {
      atlasDataModelRDao.afterRead()
    }
  }

}

object VectorStandaloneProvider {
  /**
   * System property key for the size of the locally created write pool.
   */
  val EXECUTORS: String = "atlas.standalone.executors"

  def apply(schema: AtlasVectorSchema): VectorStandaloneProvider = {
    // No pool and no task info, so saves use a local pool and cannot be cancelled by hand.
    new VectorStandaloneProvider(schema)
  }

  def apply(schema: AtlasVectorSchema,
            executorService: java.util.concurrent.ExecutorService,
            runningTaskInfo: WriteRunningTaskInfo): VectorStandaloneProvider = {
    new VectorStandaloneProvider(schema, executorService, runningTaskInfo)
  }
}
