/*
 * Lets Spark executors read and write a key-value cache kept on the driver, through a Spark RPC
 * endpoint. On the driver, init registers an endpoint that answers each incoming AtlasRpcMessage
 * by running its reply there. On an executor, init fetches every cache already known locally from
 * the driver into AtlasDistributedCache. Executors get ExecutorRpcClient, whose methods build a
 * message and block in ask until the driver answers; elsewhere a do-nothing client is used.
 * SparkEnv must be set before init or Client is first touched.
 */
package org.apache.spark.util

import java.util

import com.garralin.atlas.common.cache.AtlasDistributedCache
import com.garralin.atlas.common.log.LazyLogging
import org.apache.spark.{SparkContext, SparkEnv}
import org.apache.spark.rpc.{RpcCallContext, RpcEndpoint, RpcEnv, RpcTimeout}

import scala.collection.JavaConverters._
import scala.reflect.ClassTag
import scala.util.{Failure, Success, Try}

object AtlasRpcEndpoint extends LazyLogging {

  private lazy val EndpointName = "atlas-rpc"
  /**
   * Timeout and EndpointRef are lazy, so SparkEnv.get is read at first use, once Spark is running;
   * the reference points to the driver's endpoint registered under EndpointName.
   */
  private lazy val Timeout = RpcUtils.askRpcTimeout(SparkEnv.get.conf)
  private lazy val EndpointRef = RpcUtils.makeDriverRef(EndpointName, SparkEnv.get.conf, SparkEnv.get.rpcEnv)

  /**
   * Chosen once at first access: no SparkEnv or the driver id gives NoOpRpcClient, any other
   * executor id gives ExecutorRpcClient.
   */
  lazy val Client: AtlasRpcClient = {
    Option(SparkEnv.get)
      .filterNot(_.executorId == SparkContext.DRIVER_IDENTIFIER)
      .map(_ => ExecutorRpcClient)
      .getOrElse(NoOpRpcClient)
  }

  def init(): Unit = {
    Option(SparkEnv.get).foreach { sparkEnv =>
      if (sparkEnv.executorId == SparkContext.DRIVER_IDENTIFIER) {
        //driver端注册rpc endpoint
        val rpcEnv = sparkEnv.rpcEnv
        // IllegalArgumentException is logged only at debug, since a repeated init on the driver
        // can fail because the name is already taken; other exceptions are logged as warnings.
        Try(rpcEnv.setupEndpoint(EndpointName, new AtlasRpcEndpoint(rpcEnv))) match {
          case Success(ref) =>
            logger.info(s"$EndpointName rpc endpoint registered on driver ${ref.address}")
          case Failure(ex: IllegalArgumentException) =>
            logger.debug(s"$EndpointName rpc endpoint registration failed, may have been already registered", ex)
          case Failure(ex: Exception) =>
            logger.warn(s"$EndpointName rpc endpoint registration failed", ex)
        }
      }
      else {
        //初始化cache
        val keyArray = AtlasDistributedCache.distributedCacheMap.keySet().asScala.toArray
        // For each cache name in the local map, the whole cache is fetched from the driver and
        // stored locally; an empty local map fetches nothing.
        for(i <- 0 until  keyArray.length)
          AtlasDistributedCache.setCache(keyArray(i),Client.getCache(keyArray(i)))
      }
    }
  }
  /**
   * Message can be sent and received using [[AtlasRpcEndpoint.AtlasRpcClient]].
   *
   * @tparam R response type
   * @note Implementations are serialized in Spark messages, so all constructor arguments must be serializable.
   */
  trait AtlasRpcMessage[R] {
    /**
     * Process this message and provide response that will be sent back to sender.
     *
     * @note This method is invoked on driver.
     */
    def reply: R

    /**
     * Blocks the caller until the driver's reply arrives or the timeout expires; elapsed time is
     * logged in whole milliseconds, so a 3,500,000 ns wait logs 3 ms.
     */
    def ask(timeout: RpcTimeout = Timeout)(implicit c: ClassTag[R]): R = {
      logger.debug(s"$this sent via rpc to ${EndpointRef.address}")
      val start = System.nanoTime()
      val result = timeout.awaitResult(EndpointRef.ask[R](this, timeout));
      val delta = (System.nanoTime() - start) / 1000000
      logger.debug(s"$this response via rpc, $delta ms")
      result
    }
  }

  /**
   * Asks the driver for an entire named cache, answered from the driver's own local lookup.
   */
  class AtlasRpcGetMessages(cacheName: String) extends AtlasRpcMessage[Option[util.Map[String, String]]] with Serializable {
    override def reply: Option[util.Map[String, String]] = AtlasDistributedCache.getCache(cacheName)

    override def toString: String = s"Get-Msg-$cacheName"
  }

  class AtlasRpcGetMessage(cacheName: String,key: String) extends AtlasRpcMessage[Option[util.Map[String,String]]] with Serializable {
    override def reply: Option[util.Map[String,String]] = {
      // Returns the full cache instead of one value so the executor can refresh its whole local
      // copy; an absent key gives None.
      val cache = AtlasDistributedCache.getCache(cacheName,key)
      //若缓存中不存在该key，则返回None，否则返回整个缓存
      if(cache.isEmpty)
        return None
      else{
        AtlasDistributedCache.getCache(cacheName)
      }
    }
    override def toString: String = s"Get-Msg-$cacheName-$key"
  }

  class AtlasRpcPutMessage(cacheName: String, key: String, value: Option[String]) extends AtlasRpcMessage[Boolean] with Serializable {
    override def reply: Boolean = {
      // The write happens on the driver, and the reply is always true, so the sender learns only
      // that the put ran.
      AtlasDistributedCache.setCache(cacheName,key,value)
      true
    }
    override def toString: String = s"Put-Msg-$cacheName-$key"
  }

  class AtlasRpcEndpoint(override val rpcEnv: RpcEnv) extends RpcEndpoint {
    override def receiveAndReply(context: RpcCallContext): PartialFunction[Any, Unit] = {
      case msg: AtlasRpcMessage[_] =>
        logger.debug(s"$msg received via rpc from ${context.senderAddress}")
        // The reply is computed on the driver and sent back to the asking executor.
        context.reply(msg.reply)
    }
  }

  /**
   * Base client trait for communicating from Spark executors to Spark driver.
   */
  trait AtlasRpcClient {
    def getCache(cacheName: String):Option[util.Map[String, String]]
    def getCache(cacheName: String, key: String): Option[String]
    def putCache(cacheName: String, key: String, valueOpt: Option[String]):Boolean
  }

  /**
   * Implementation of rpc client used in case we are running on Spark executor node.
   */
  protected object ExecutorRpcClient extends AtlasRpcClient {
    override def getCache(cacheName: String): Option[util.Map[String, String]] = new AtlasRpcGetMessages(cacheName).ask()

    /**
     * When the driver has the key, the local cache is replaced by the returned map and the key's
     * value is returned in Some; otherwise None and the local cache is left as is.
     */
    override def getCache(cacheName: String, key:String): Option[String] = {
      val cacheMap = new AtlasRpcGetMessage(cacheName,key).ask()
      //需要及时更新本地化的缓存值
      if(cacheMap.isDefined){
        AtlasDistributedCache.setCache(cacheName,cacheMap)
        Some(cacheMap.get.get(key))
      }
      else None
    }

    override def putCache(cacheName: String, key: String, valueOpt: Option[String]): Boolean = new AtlasRpcPutMessage(cacheName,key,valueOpt).ask()
  }

  /**
   * Implementation of rpc client used on the Spark driver or when no Spark environment is available.
   * It's a no-op implementation.
   */
  protected object NoOpRpcClient extends AtlasRpcClient {
    override def getCache(cacheName: String): Option[util.Map[String, String]] = None

    override def getCache(cacheName: String,key: String): Option[String] = None

    override def putCache(cacheName: String, key: String, valueOpt: Option[String]): Boolean = true
  }

}
