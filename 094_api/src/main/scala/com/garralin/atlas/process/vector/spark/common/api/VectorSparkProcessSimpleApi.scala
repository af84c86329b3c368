/*
 * Routes vector operations, grouped by input count (one, two, none or a list), to a simplified
 * implementation chosen by operator name, and falls back to the full VectorSparkProcessApi with
 * the same arguments when that lookup raises NotFoundException. Each method wraps the operator
 * name in a one-entry map under AtlasProcess.PROCESS_NAME, passes it to the matching factory, and
 * runs the result. A warning with the operator name is logged before each fallback, and any other
 * exception reaches the caller.
 */
package com.garralin.atlas.process.vector.spark.common.api

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.AtlasDataTag
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.vector.commo.api.{AtlasBinaryProcessSimpleApiFactory, AtlasListProcessSimpleApiFactory, AtlasNilProcessSimpleApiFactory, AtlasUnitaryProcessSimpleApiFactory}

object VectorSparkProcessSimpleApi extends LazyLogging {
  /**
    * 一元运算
    *
    * @param baseDataName       基础数据集
    * @param baseMatchLabelOpt  基础数据集匹配标签
    * @param process            算子名称
    * @param params             算子参数
    * @param resultDataName     结果数据集
    * @param resultMatchLabelOpt 结果数据集匹配标签
    */
  def unitaryProcess(baseDataName: AtlasDataName,
                     baseMatchLabelOpt: Option[Map[String, String]],
                     process: String,
                     params: Map[String, String],
                     resultDataName: AtlasDataName,
                     resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // The factory receives a map rather than the bare name; this single entry is the only key it
    // is given to choose an implementation.
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)
    // The try covers both the factory lookup and run, so a NotFoundException thrown while running
    // also leads to the fallback path.
    try {
      AtlasUnitaryProcessSimpleApiFactory(processMap)
          .run(baseDataName, baseMatchLabelOpt, params, resultDataName, resultMatchLabelOpt)
    } catch {
      case _: NotFoundException =>
        logger.warn("无法找到简化方法:" + process)
        // The fallback repeats the same work through the general API, so nothing written by the
        // simplified path is undone first.
        VectorSparkProcessApi.unitaryProcess(baseDataName, baseMatchLabelOpt, process, params, resultDataName, resultMatchLabelOpt)
      // Any error other than NotFoundException is rethrown unchanged, with no fallback.
      case e: Throwable => throw e
    }
  }

  /**
    * 二元运算
    *
    * @param baseDataName        基础数据集
    * @param baseMatchLabelOpt   基础数据集匹配标签
    * @param otherDataName       操作数据集
    * @param otherMatchLabelOpt  操作数据集匹配标签
    * @param process             算子名称
    * @param params              算子参数
    * @param resultDataName      结果数据集
    * @param resultMatchLabelOpt 结果数据集匹配标签
    */
  def binaryProcess(baseDataName: AtlasDataName,
                    baseMatchLabelOpt: Option[Map[String, String]],
                    otherDataName: AtlasDataName,
                    otherMatchLabelOpt: Option[Map[String, String]],
                    process: String,
                    params: Map[String, String],
                    resultDataName: AtlasDataName,
                    resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)
    try {
      // Same lookup-then-run pattern as unitaryProcess, with the second dataset and its match
      // labels passed in the same order as the fallback call.
      AtlasBinaryProcessSimpleApiFactory(processMap)
          .run(baseDataName, baseMatchLabelOpt, otherDataName, otherMatchLabelOpt,
            params, resultDataName, resultMatchLabelOpt)
    } catch {
      case _: NotFoundException =>
        logger.warn("无法找到简化方法:" + process)
        VectorSparkProcessApi.binaryProcess(baseDataName, baseMatchLabelOpt, otherDataName, otherMatchLabelOpt,
          process, params, resultDataName, resultMatchLabelOpt)
      case e: Throwable => throw e
    }
  }

  /**
    * 无数据输入操作
    *
    * @param process             算子名称
    * @param params              算子参数
    * @param resultDataName      结果数据名
    * @param resultMatchLabelOpt 结果数据集匹配条件
    */
  def nilProcess(process: String,
                 params: Map[String, String],
                 resultDataName: AtlasDataName,
                 resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)
    try {
      // With no input dataset, only params and the result target reach the simplified
      // implementation.
      AtlasNilProcessSimpleApiFactory(processMap)
          .run(params, resultDataName, resultMatchLabelOpt)
    } catch {
      // Only NotFoundException is caught; other errors reach the caller as in the other methods.
      case _: NotFoundException =>
        logger.warn("无法找到简化方法:" + process)
        VectorSparkProcessApi.nilProcess(process, params, resultDataName, resultMatchLabelOpt)
    }
  }

  /**
    * 多数据输入操作
    *
    * @param atlasDataTags       数据集标识
    * @param process             算子名称
    * @param params              算子参数
    * @param resultDataName      结果数据名
    * @param resultMatchLabelOpt 结果数据集匹配条件
    */
  def listProcess(atlasDataTags: Array[AtlasDataTag],
                  process: String,
                  params: Map[String, String],
                  resultDataName: AtlasDataName,
                  resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    val processMap = Map(AtlasProcess.PROCESS_NAME -> process)
    try {
      // The simplified path takes the tags whole, while the fallback needs names and labels
      // separately.
      AtlasListProcessSimpleApiFactory(processMap)
          .run(atlasDataTags, params, resultDataName, resultMatchLabelOpt)
    } catch {
      case _: NotFoundException =>
        logger.warn("无法找到简化方法:" + process)
        // Names and label options are split into two parallel arrays in tag order, so index i of
        // each refers to the same tag; an empty tag array gives two empty arrays.
        val dataNames = atlasDataTags.map(_.atlasDataName)
        val dataLabels = atlasDataTags.map(_.labelOptions)
        VectorSparkProcessApi.listProcess(dataNames, dataLabels, process, params, resultDataName, resultMatchLabelOpt)
    }
  }
}
