/*
 * Runs a named process through a simple-API factory, with one method per input shape: one input,
 * two inputs, no input, or a list of tagged inputs. Each method puts the process name in a
 * one-entry map under AtlasProcess.PROCESS_NAME, gets a runner from the factory and passes every
 * other argument through unchanged. When that raises NotFoundException, it calls the method of the
 * same name on SparkProcessApi instead. Any other exception is not caught and reaches the caller.
 */
package com.garralin.atlas.process.spark.common.api

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.dataset.common.manager.AtlasDataTag
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.process.vector.commo.api.{AtlasBinaryProcessSimpleApiFactory, AtlasListProcessSimpleApiFactory, AtlasNilProcessSimpleApiFactory, AtlasUnitaryProcessSimpleApiFactory}
import com.garralin.atlas.process.common.AtlasProcess

object SparkProcessSimpleApi extends LazyLogging {

  /**
   * 一进一出
   */
  def unitaryProcess(baseDataName: AtlasDataName,
                     baseMatchLabelOpt: Option[Map[String,String]],
                     process: String,
                     params:Map[String,String],
                     resultDataName: AtlasDataName,
                     resultMatchLabelOpt: Option[Map[String,String]]): Unit = {
    // The factory receives only this map, so the process name is the only key used to choose the
    // simple implementation.
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)

    // The try covers both the factory lookup and run, so a NotFoundException raised while running
    // also triggers the fallback.
    try {
      AtlasUnitaryProcessSimpleApiFactory(processMap).run(baseDataName,baseMatchLabelOpt,
        params,resultDataName,resultMatchLabelOpt)
    } catch {
      case e: NotFoundException =>
        // The fallback receives the plain process name rather than the map, with the other
        // arguments in the same order.
        SparkProcessApi.unitaryProcess(baseDataName,baseMatchLabelOpt,
          process,params,resultDataName,resultMatchLabelOpt)
    }
  }

  /**
   * 二进一出
   */
  def binaryProcess(baseDataName: AtlasDataName,
                    baseMatchLabelOpt: Option[Map[String,String]],
                    otherDataName: AtlasDataName,
                    otherMatchLabelOpt: Option[Map[String,String]],
                    process: String,
                    params:Map[String,String],
                    resultDataName: AtlasDataName,
                    resultMatchLabelOpt: Option[Map[String,String]]): Unit = {
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)

    try {
      // Base and other inputs keep their positions, so swapping them would swap the operands the
      // process sees.
      AtlasBinaryProcessSimpleApiFactory(processMap).run(baseDataName,baseMatchLabelOpt,otherDataName,otherMatchLabelOpt,
        params,resultDataName,resultMatchLabelOpt)
    } catch {
      case e: NotFoundException =>
        SparkProcessApi.binaryProcess(baseDataName,baseMatchLabelOpt,otherDataName,otherMatchLabelOpt,
          process,params,resultDataName,resultMatchLabelOpt)
    }
  }

  /**
   * 无输入（凭空生产数据）
   */
  def nilProcess(process: String,
                 params:Map[String,String],
                 resultDataName: AtlasDataName,
                 resultMatchLabelOpt: Option[Map[String,String]]): Unit = {
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)

    try {
      // With no input data, only params and the result target are passed.
      AtlasNilProcessSimpleApiFactory(processMap).run(
        params,resultDataName,resultMatchLabelOpt)
    } catch {
      case e: NotFoundException =>
        SparkProcessApi.nilProcess(process,params,resultDataName,resultMatchLabelOpt)
    }
  }

  /**
   * 多进一出
   */
  def listProcess(atlasDataTags: Array[AtlasDataTag],
                  process: String,
                  params:Map[String,String],
                  resultDataName: AtlasDataName,
                  resultMatchLabelOpt: Option[Map[String,String]]): Unit = {
    //首先尝试从注册表中加载处理器
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)

    try {
      AtlasListProcessSimpleApiFactory(processMap).run(atlasDataTags,
        params,resultDataName,resultMatchLabelOpt)
    } catch {
      // Only this method logs a warning before falling back; the other three fall back silently.
      case e: NotFoundException =>
        logger.warn(s"未找到处理器${process}对应的低级API")
        //转换为高级API
        val dataNames = atlasDataTags.map(_.atlasDataName)
        val dataLabels = atlasDataTags.map(_.labelOptions)

        SparkProcessApi.listProcess(dataNames,dataLabels,process,params,resultDataName,resultMatchLabelOpt)
    }
  }
}
