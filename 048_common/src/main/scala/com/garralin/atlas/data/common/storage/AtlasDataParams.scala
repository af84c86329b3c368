package com.garralin.atlas.data.common.storage

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.data.AtlasDataName

/**
  * 矢量数据存储参数基类
  * 用于与spark dataSource类对接
  */
trait AtlasDataParams extends AtlasParams{

  /**
    * 从spark中传过来的参数信息获取连接相关的参数信息，用于连接数据库
    * @param params spark传过来的参数
    * @return 连接参数
    */
  def extractConnectParams(params: Map[String, String]): Map[String, String]

  /**
    * 从spark传过来的参数信息中获取到schema相关的参数信息，用于获取schema
    * @param params spark传过来的参数
    * @return 获取到schema相关的参数
    */
  def extractGetSchemaParams(params: Map[String, String]): Map[String, String]

  /**
    * 从sparks传过来的参数中获取到数据读取的参数信息
    * @param params sparkContext传过来的参数
    * @return
    */
  def extractReadParams(params: Map[String, String]): Map[String, String]

  /**
    * 从spark传过来的参数中获取到数据创建的schema信息，用于初次创建数据时
    * @param params spark传过来的参数
    * @return
    */
  def extractCreateSchemaParams(params: Map[String, String]): Map[String, String]

  /**
    * 从spark传过来的参数中获取数据写出信息
    * @param params spark传过来的参数
    * @return
    */
  def extractWriteParams(params: Map[String, String]): Map[String, String]

  /**
    * 提取数据名称
    * @param params
    * @return
    */
  def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String])

  /**
    * 根据spark传过来的参数判断当前处理类是否能处理该数据源的操作
    * @param dataStoreFormat spark传过来的参数
    * @return 能否处理
    */
  def canProcess(dataStoreFormat: Map[String, String]): Boolean

  /**
   * 是否追加模式
   * @param params
   * @return
   */
  def isAppend(params: Map[String, String]):Boolean
}

object AtlasDataParams {
  val ATLAS_DATA_URL = "atlas.data.url"
  val DATA_PATTERN = "*"

  //数据分区参数
  val ATLAS_PARTITION_MODE = "atlas.data.read.partition.mode"
  val ATLAS_PARTITION_PARAMS = "atlas.data.read.partition.params"
  val ATLAS_PARTITION_COLUMN = "atlas.data.read.partition.column"

  /**
    * 从spark context传过来的参数获取参数信息
    * @param dataStoreFormat spark传过来的参数
    * @return atlas矢量数据存储参数类
    */
  def apply(dataStoreFormat: Map[String, String]): AtlasDataParams = {
    // Providers are listed in META-INF/services; each call builds a fresh ServiceLoader, so
    // instances are not shared between calls.
    val atlasParamsIterator = ServiceLoader.load(classOf[AtlasDataParams]).iterator()
    var find = false
    var atlasParams:AtlasDataParams = null
    // Stops at the first provider whose canProcess is true, so when several match, the one found
    // first on the classpath wins.
    while (atlasParamsIterator.hasNext && !find){
      atlasParams = atlasParamsIterator.next()
      if(atlasParams.canProcess(dataStoreFormat))
        find = true
    }
    if(find)
      atlasParams
    else
      // Thrown both when no provider is registered and when none accepts the parameters.
      throw NotFoundException("无法找到参数解析器!")
  }

  implicit class RichDataParams(params:Map[String, String]) {
    /**
     * The throw is evaluated only when the url key is absent; surrounding whitespace is trimmed
     * from a present value.
     */
    def getDataUrl(): String = params.getOrElse(ATLAS_DATA_URL, throw NotFoundException(s"未找到url参数:${ATLAS_DATA_URL}")).trim
  }
}
