/*
 * Builds the process-wide SparkSession and offers helpers around it. The SparkRuntime class
 * derives shuffle partition counts from executor sizing, then configures a builder with adaptive
 * execution, Kryo and the framework's session extensions before creating the session. The
 * companion's start stores that session in a private var and then registers SQL types and
 * functions. Most helpers read that stored session, so start, startLocal or startCluster must run
 * first. The helpers cover caching of RDDs, views and graphs, broadcasts, the storage level lookup
 * and logged SQL execution.
 */
package com.garralin.atlas.framework.spark.common

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{CancelOpException, NotFoundException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.RuntimeUtils
import com.garralin.atlas.framework.spark.common.listener.AtlasSparkListener
import com.garralin.atlas.framework.spark.common.register.SqlRegister
import org.apache.commons.lang3.StringUtils
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.storage.StorageLevel
import org.apache.spark.util.{AtlasRpcEndpoint, LongAccumulator}
import org.apache.spark.sql.SparkSessionExtensions
import com.garralin.atlas.framework.spark.common.register.AtlasOptimization
import com.garralin.atlas.framework.spark.common.sql.extend.{AtlasAnalyzer, AtlasParser, AtlasPostAnalyzer}
import org.graphframes.GraphFrame
import java.util.ServiceLoader
import scala.collection.JavaConverters._
import org.apache.spark.{SparkContext, SparkEnv}

import scala.reflect.ClassTag

class SparkRuntime(startMode: String, appName: String, memoryFunc: Double, numExecutors: Int, executorCores: Int){

  import SparkRuntime._

  /**
   * A value of -1 in either sizing argument means unknown, which falls back to 2000; otherwise
   * this is twice the total cores, e.g. 4 cores × 10 executors gives 80.
   */
  val sparkSqlShufflePartitions = {
    if(executorCores == -1 || numExecutors == -1){
      2000
    } else {
      executorCores * numExecutors * 2
    }
  }

  /**
   * This is the floor for adaptive post-shuffle partitions: total cores (40 in the example above),
   * or 1 when sizing is unknown.
   */
  val minSqlShufflePartitions = {
    if (executorCores == -1 || numExecutors == -1) 1 else executorCores * numExecutors
  }

  def start(): SparkSession = {
    val sparkBuilder = SparkSession.builder()
      .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")

      .config("spark.sql.adaptive.join.enabled", "true")
      .config("spark.sql.adaptive.minNumPostShufflePartitions", minSqlShufflePartitions.toString)
      .config("spark.sql.adaptive.advisoryPartitionSizeInBytes", "134217728")//128M
      .config("spark.sql.adaptive.enabled", "true")
      .config("spark.sql.shuffle.partitions", sparkSqlShufflePartitions.toString)

      .config("spark.driver.maxResultSize", "0")
      .config("spark.debug.maxToStringFields", "10000")
      .config("spark.port.maxRetries", "1280")
      .appName(appName)

    // The stored value is cores times executors, not the executor count. getTotalExecutorNums
    // reads it back, so it is present only when both sizes were given.
    if(executorCores != -1 && numExecutors != -1){
      val totalNumExecutors = executorCores * numExecutors
      sparkBuilder.config(ATLAS_TOTAL_EXECUTOR_NUM, totalNumExecutors.toString)
    }

    // Only LOCAL sets a master here; other modes take the master from the launcher's
    // configuration.
    startMode match {
      case StartMode.LOCAL =>
        sparkBuilder.master("local[*]")
        if(RuntimeUtils.isWindows){
          sparkBuilder.config("spark.local.dir", LOCAL_DIR)
        }
      case _ =>
    }

    // -1 keeps Spark's own default for spark.memory.fraction.
    if(memoryFunc != -1) {
      //memoryFunc=memoryFraction
      sparkBuilder.config("spark.memory.fraction", memoryFunc.toString)
    }

    addConfig(sparkBuilder)
    sparkBuilder.withExtensions(injectExtensions)

    val sparkSession = sparkBuilder.getOrCreate()
    // The listener is added after getOrCreate because it needs the live SparkContext.
    sparkSession.sparkContext.addSparkListener(new AtlasSparkListener())
    AtlasRpcEndpoint.init()
    sparkSession
  }

  /**
   * This pairs with the KryoSerializer set in start, naming the class that registers the
   * framework's types.
   */
  def addConfig(sparkBuilder: SparkSession.Builder): Unit = {
    sparkBuilder.config("spark.kryo.registrator",
      "com.garralin.atlas.framework.spark.vector.registrator.AtlasSparkKryoRegistrator")
  }
}

object SparkRuntime extends LazyLogging {

  val ATLAS_TOTAL_EXECUTOR_NUM = "atlas.spark.total.executor.num"
  val LOCAL_DIR = s"D:\\workspace\\sparkTemp"
  val APP_NAME = s"Atlas-GSpark"
  val DEFAULT_STORAGE_LEVEL = "atlas.spark.default.storage.level"

  object StartMode {
    val LOCAL = "local"
    val CLUSTER = "cluster"
  }

  /**
   * Stays null until start runs and is replaced on every later start; getSparkSession guards
   * against both the null and the stopped cases.
   */
  private var sparkSession: SparkSession = _

  def startLocal(): Unit = {
    // One executor with all physical cores, so the stored total equals the physical core count.
    start(StartMode.LOCAL, APP_NAME, -1, 1, RuntimeUtils.getPhysicsCores)
  }

  def startCluster(appName: String, memoryFunc: Double, numExecutors: Int, executorCores: Int): Unit = {
    start(StartMode.CLUSTER, appName,  memoryFunc, numExecutors, executorCores)
  }

  /**
   * SQL registration runs after the session is assigned, so it sees the new session.
   */
  def start(startMode: String, appName: String, memoryFunc: Double, numExecutors: Int, executorCores: Int): Unit = {
    val sparkRuntime = new SparkRuntime(startMode, appName, memoryFunc, numExecutors, executorCores)
    sparkSession = sparkRuntime.start()
    sqlRegister()
  }

  def sqlRegister(): Unit = {
    SqlRegister.registerUDT()
    SqlRegister.registerFunction()
  }

  /**
   * Throws NotFoundException before any start and CancelOpException once the context has been
   * stopped.
   */
  def getSparkSession: SparkSession = {
    if(sparkSession == null){
      throw NotFoundException("未发现SparkSession!")
    }

    if(sparkSession.sparkContext.isStopped){
      throw CancelOpException("当前Spark运行时已停止!")
    }
    sparkSession
  }

  def getSparkContext: SparkContext = getSparkSession.sparkContext

  def broadcast[T: ClassTag](value: T): Broadcast[T] = {
    getSparkContext.broadcast(value)
  }

  def persist[T](rdd: RDD[T]): Option[Long] = persist(rdd, null, isTempData = false)

  def persist[T](rdd: RDD[T], isTempData: Boolean): Option[Long] = persist(rdd, null, isTempData)

  def persist(viewName: String): Unit = {
    getSparkSession.sql(s"cache table $viewName")
  }

  /**
   * An RDD gets cached only when it has no valid storage level yet. count() then forces
   * materialization and is returned as Some(count), while an RDD that is already persisted yields
   * None without a job. A blank rddName keeps the RDD's current name.
   */
  def persist[T](rdd: RDD[T], rddName: String, isTempData: Boolean): Option[Long] = {
    if(!rdd.getStorageLevel.isValid){
      if(StringUtils.isNotBlank(rddName)){
        rdd.setName(rddName)
        rdd.persist(getDefaultStorageLevel)
        logger.info(s"持久化数据集: $rddName")

        val count = rdd.count()
        logger.info(s"数据集数量为:$count")
        return Some(count)
      } else {
        rdd.persist(getDefaultStorageLevel)
        logger.info(s"持久化数据集: ${rdd.name}")

        val count = rdd.count()
        logger.info(s"数据集数量为:$count")
        return Some(count)
      }
    }
    None
  }

  /**
   * Persists the vertices and edges of the graph with the default storage level.
   */
  def persist(graphFrame: GraphFrame): Unit = {
    graphFrame.vertices.persist(getDefaultStorageLevel)
    graphFrame.edges.persist(getDefaultStorageLevel)
  }

  /**
   * Session extensions of the framework: the parser, the metadata analyzer, the union post-analyzer
   * and every AtlasOptimization registered through ServiceLoader, by priority.
   */
  def injectExtensions(extensions: SparkSessionExtensions): Unit = {
    extensions.injectParser((session, parser) => AtlasParser(session, parser))
    extensions.injectResolutionRule(session => AtlasAnalyzer(session))
    extensions.injectPostHocResolutionRule(session => AtlasPostAnalyzer(session))
    // Optimizations are sorted ascending by getPriority, so lower values are injected first.
    ServiceLoader.load(classOf[AtlasOptimization]).iterator().asScala.toSeq.sortBy(_.getPriority)
      .foreach(optimization => extensions.injectOptimizerRule(_ => optimization))
  }

  /**
   * Copies a case class instance with the given leading constructor arguments, keeping the defaults
   * of its copy method for the others: copy[LogicalRelation](lr)(relation, output).
   */
  def copy[T](obj: T): CaseClassCopy[T] = new CaseClassCopy[T](obj)

  class CaseClassCopy[T](obj: T) {
    /**
     * The first copy method found is used. Each parameter index i takes args(i) when given, else
     * copy$default$(i+1), e.g. three parameters and two args take the third from copy$default$3.
     * Extra args are ignored, and a missing copy method throws NotFoundException.
     */
    def apply(args: Any*): T = {
      val copyMethod = obj.getClass.getMethods.find(_.getName == "copy").getOrElse(throw NotFoundException(s"${obj.getClass}没有copy方法!"))
      val values = (0 until copyMethod.getParameterCount).map(i =>
        if (i < args.length) args(i) else obj.getClass.getMethod(s"copy$$default$$${i + 1}").invoke(obj))
      copyMethod.invoke(obj, values.map(_.asInstanceOf[AnyRef]): _*).asInstanceOf[T]
    }
  }

  def setLocalProperty(key: String, value: String): Unit = getSparkContext.setLocalProperty(key, value)

  /**
   * Skips RDDs that were never cached.
   */
  def unPersist[T](rdd: RDD[T]): Unit = {
    if(rdd.getStorageLevel.isValid){
      rdd.unpersist()
    }
  }

  /**
   * IF EXISTS lets an unknown view pass without an error.
   */
  def unPersist(viewName: String): Unit = {
    getSparkSession.sql(s"uncache table if exists $viewName")
  }

  /**
   * Reads the SparkEnv of the current JVM, so it also works inside executor tasks.
   */
  def getExecutorId: String = SparkEnv.get.executorId

  def getTotalExecutorNums: Int = {
    // This uses the field directly, without the null and stopped checks. SparkConf.get throws
    // NoSuchElementException when the sizes were -1 at start.
    sparkSession.sparkContext.getConf.get(ATLAS_TOTAL_EXECUTOR_NUM).toInt
  }

  def getDefaultStorageLevel: StorageLevel = {
    // A property such as MEMORY_ONLY is parsed by StorageLevel.fromString, which throws on unknown
    // names. An empty or missing property gives MEMORY_AND_DISK_SER.
    val defaultStorageLevel = AtlasSystemProperties.getProperty(DEFAULT_STORAGE_LEVEL)
    if(StringUtils.isNotEmpty(defaultStorageLevel)){
      StorageLevel.fromString(defaultStorageLevel)
    } else {
      StorageLevel.MEMORY_AND_DISK_SER
    }
  }

  /**
   * One element per partition, e.g. a total of 40 gives partitions holding 0 to 39, so
   * per-partition work runs once per slot.
   */
  def getAllExecutorRDD: RDD[Int] = {
    val totalExecutorNums = getTotalExecutorNums
    getSparkSession.sparkContext
      .parallelize(0 until totalExecutorNums, totalExecutorNums)
  }

  /**
   * Uses the stored field directly, so calling this before start fails.
   */
  def getLongAccumulator(name: String): LongAccumulator = {
    sparkSession.sparkContext.longAccumulator(name)
  }

  /* df ddl函数 ***********多数据源处理时，请使用Catalog结合以下操作替代*************/
  def renameTable(rawName: String, newName: String): Unit = {
    // Goes through sql so the rename is logged.
    sql(s"ALTER VIEW $rawName RENAME TO $newName")
  }
  /*** ********多数据源处理时，请使用Catalog结合以上操作替代************* */

  def sql(sqlString: String): DataFrame = {
    // Runs on the stored field without getSparkSession's stopped-context check.
    logger.info(s"执行SparkSql : $sqlString")
    sparkSession.sql(sqlString)
  }

}
