/*
 * Runs a named process over zero, one, two or a list of data sets and registers what it produces.
 * Each name-based entry point looks up its inputs according to the process factory's input rule,
 * then calls the overload that takes data sets. That overload builds the process from its factory
 * and normalises the parameters. It runs the process typed as SimpleFeature or Row, chosen by the
 * process's data type label, and registers any non-null result in DataManager with merged labels.
 * The object keeps no state of its own; data sets are looked up, created and registered through
 * DataManager and VectorSparkDataManager.
 */
package com.garralin.atlas.process.vector.spark.common.api

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.process.common.binary.{AtlasBinaryProcess, AtlasBinaryProcessFactory}
import com.garralin.atlas.process.common.list.{AtlasListProcess, AtlasListProcessFactory}
import com.garralin.atlas.process.common.nil.{AtlasNilProcess, AtlasNilProcessFactory}
import com.garralin.atlas.process.common.unitary.{AtlasUnitaryProcess, AtlasUnitaryProcessFactory}
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessFactory, AtlasProcessParams}
import org.apache.spark.sql.Row
import org.opengis.feature.simple.SimpleFeature

import scala.reflect.ClassTag

/**
 * 矢量Spark算子api，完成一些先验检查
 */
object VectorSparkProcessApi {

  /**
   * Looks up one input through getDataSetArrayByRule, so the process's input rule decides whether
   * an existing layer is reused, a preferred type is chosen or a layer is created. It then takes
   * the single pair returned and delegates to the data-set overload.
   */
  def unitaryProcess(atlasDataName: AtlasDataName,
                     atlasDataLabel: Option[Map[String, String]],
                     processName: String,
                     params: Map[String, String],
                     resultName: AtlasDataName,
                     resultLabelOpt: Option[Map[String, String]]): Unit = {

    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)
    val atlasUnitaryProcess: AtlasUnitaryProcessFactory = AtlasUnitaryProcessFactory.apply(processNameMap)

    //检查
    val (dataSet, dataSetLabel) = getDataSetArrayByRule(
      atlasUnitaryProcess,
      Seq(new AtlasDataTag(atlasDataName, atlasDataLabel))
    ).head

    //调用
    unitaryProcess(
      dataSet,
      dataSetLabel,
      processName,
      params,
      resultName,
      resultLabelOpt
    )
  }

  /**
   * Builds the unitary process over an already resolved data set, runs it and registers the result
   * under resultName. It returns nothing, so callers read the result back from DataManager.
   */
  def unitaryProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasDataSet[Q, R, T],
                                        atlasDataLabel: Option[Map[String, String]],
                                        processName: String,
                                        params: Map[String, String],
                                        resultName: AtlasDataName,
                                        resultLabelOpt: Option[Map[String, String]]): Unit = {
    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)

    val atlasUnitaryProcess: AtlasUnitaryProcess[Q, R, T] =
      AtlasUnitaryProcessFactory
        .apply(processNameMap)
        .createUnitaryProcess(atlasVectorDataSet, atlasDataLabel)

    // Normalises the caller's params against the process's own parameter definitions before
    // running, so the process receives the standardised map rather than the raw one.
    val standardParams = AtlasProcessParams(processNameMap).getParams(params);

    // The process's data type label picks the element type: VECTOR and NORMAL both run with
    // SimpleFeature, TABLE runs with Row. Any other value matches no case and throws a MatchError
    // before anything is registered.
    val resultDataSet: AtlasDataSet[_, _, _] = atlasUnitaryProcess.generalLabels.get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.VECTOR | DataManager.DataType.NORMAL =>
        atlasUnitaryProcess.run[SimpleFeature](
          standardParams,
          resultName
        )
      case DataManager.DataType.TABLE =>
        atlasUnitaryProcess.run[Row](
          standardParams,
          resultName
        )
    }

    // A null result means the process produced nothing to register, and registration is skipped.
    if (resultDataSet != null) {
      // General labels are added first and resultLabelOpt second, so on a shared key the caller's
      // label wins; for example, general dataType=vector merged with a caller's dataType=table
      // registers dataType=table.
      var labels: Map[String, String] = Map()
      atlasUnitaryProcess.generalLabels.foreach(m => labels ++= m)
      resultLabelOpt.foreach(m => labels ++= m)

      // An empty merged map is registered as None rather than Some of an empty map.
      DataManager.register(resultDataSet,
        if (labels.isEmpty) {
          None
        } else {
          Some(labels)
        })
    }
  }

  /**
   * Resolves left and right inputs under the same input rule. getDataSetArrayByRule keeps the
   * order of the tags, so index 0 is the left input and index 1 is the right.
   */
  def binaryProcess(leftDataName: AtlasDataName,
                    leftDataLabel: Option[Map[String, String]],
                    rightDataName: AtlasDataName,
                    rightDataLabel: Option[Map[String, String]],
                    processName: String,
                    params: Map[String, String],
                    resultName: AtlasDataName,
                    resultLabelOpt: Option[Map[String, String]]): Unit = {

    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)
    val atlasBinaryProcess: AtlasBinaryProcessFactory =
      AtlasBinaryProcessFactory
        .apply(processNameMap)

    //检查
    val dataSetList = getDataSetArrayByRule(
      atlasBinaryProcess,
      Seq(
        new AtlasDataTag(leftDataName, leftDataLabel),
        new AtlasDataTag(rightDataName, rightDataLabel)
      ))

    //调用
    binaryProcess(
      dataSetList.head._1,
      dataSetList.head._2,
      dataSetList(1)._1,
      dataSetList(1)._2,
      processName,
      params,
      resultName,
      resultLabelOpt
    )
  }

  /**
   * Same run-and-register flow as the unitary overload, with two inputs that may carry different
   * type parameters.
   */
  def binaryProcess[Q1, R1, T1: ClassTag, Q2, R2, T2: ClassTag](leftVectorDataSet: AtlasDataSet[Q1, R1, T1],
                                                                leftDataLabel: Option[Map[String, String]],
                                                                rightVectorDataSet: AtlasDataSet[Q2, R2, T2],
                                                                rightDataLabel: Option[Map[String, String]],
                                                                processName: String,
                                                                params: Map[String, String],
                                                                resultName: AtlasDataName,
                                                                resultLabelOpt: Option[Map[String, String]]): Unit = {
    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)
    val atlasBinaryProcess: AtlasBinaryProcess[_, _, _, _, _, _] =
      AtlasBinaryProcessFactory
        .apply(processNameMap)
        .createBinaryProcess(leftVectorDataSet, leftDataLabel, rightVectorDataSet, rightDataLabel)

    val standardParams = AtlasProcessParams(processNameMap).getParams(params);

    // Dispatch on the data type label is the same as for unitary processes: SimpleFeature for
    // VECTOR and NORMAL, Row for TABLE, and a MatchError for anything else.
    val resultDataSet: AtlasDataSet[_, _, _] = atlasBinaryProcess.generalLabels.get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.VECTOR | DataManager.DataType.NORMAL =>
        atlasBinaryProcess.run[SimpleFeature](
          standardParams,
          resultName
        )
      case DataManager.DataType.TABLE =>
        atlasBinaryProcess.run[Row](
          standardParams,
          resultName
        )
    }

    // Label merging and null handling match the unitary case, with caller labels overriding
    // general ones.
    if (resultDataSet != null) {
      var labels: Map[String, String] = Map()
      atlasBinaryProcess.generalLabels.foreach(m => labels ++= m)
      resultLabelOpt.foreach(m => labels ++= m)

      DataManager.register(resultDataSet,
        if (labels.isEmpty) {
          None
        } else {
          Some(labels)
        })
    }
  }

  /**
   * Runs a process that takes no input data set, so no input rule is consulted; only the
   * parameters and result naming apply.
   */
  def nilProcess(processName: String,
                 params: Map[String, String],
                 resultName: AtlasDataName,
                 resultLabelOpt: Option[Map[String, String]]): Unit = {
    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)

    val atlasNilProcess: AtlasNilProcess =
      AtlasNilProcessFactory
        .apply(processNameMap)
        .createNilProcess()

    val standardParams = AtlasProcessParams(processNameMap).getParams(params)

    val resultDataSet: AtlasDataSet[_, _, _] = atlasNilProcess.generalLabels.get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.VECTOR | DataManager.DataType.NORMAL =>
        atlasNilProcess.run[SimpleFeature](
          standardParams,
          resultName
        )
      case DataManager.DataType.TABLE =>
        atlasNilProcess.run[Row](
          standardParams,
          resultName
        )
    }

    if (resultDataSet != null) {
      var labels: Map[String, String] = Map()
      atlasNilProcess.generalLabels.foreach(m => labels ++= m)
      resultLabelOpt.foreach(m => labels ++= m)

      DataManager.register(resultDataSet,
        if (labels.isEmpty) {
          None
        } else {
          Some(labels)
        })
    }
  }

  /**
   * 列表计算算子的运行接口
   *
   * @param atlasDataNames   输入数据集名称数组
   * @param atlasDataLabels  输入数据集元标签数组
   * @param processName      算子名称
   * @param params           算子特有参数
   * @param resultName       输出数据集名称
   * @param resultLabelOpt   输出元数据标签
   */
  def listProcess(atlasDataNames: Array[AtlasDataName],
                  atlasDataLabels: Array[Option[Map[String, String]]],
                  processName: String,
                  params: Map[String, String],
                  resultName: AtlasDataName,
                  resultLabelOpt: Option[Map[String, String]]): Unit = {
    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)
    val atlasListProcess: AtlasListProcessFactory =
      AtlasListProcessFactory
        .apply(processNameMap)

    // zip pairs names and labels by position and drops any extra elements from the longer array,
    // so three names with two label options yield two tags.
    val atlasDataTags : Array[AtlasDataTag] = atlasDataNames.zip(atlasDataLabels).map(x=> new AtlasDataTag(x._1,x._2))

    // List processes need a rule label, because the data type it holds decides how every input is
    // fetched.
    if (atlasListProcess.getInputRule._2.isEmpty) {
      throw NotFoundException("必须设置规则标签!")
    }

    //按规则标签中的数据类型获取全部输入数据
    atlasListProcess.getInputRule._2.foreach(m => {
      // The rule label's data type decides how all inputs are fetched, whatever the rule type is.
      // Each input is got or created as vector/normal or as table, and the whole list goes to the
      // data-set overload.
      m.get(DataManager.DATA_TYPE) match {
        case Some(DataManager.DataType.VECTOR)|  Some(DataManager.DataType.NORMAL)=>
          //检查
          val dataSetList = atlasDataTags.map(t=>{
            VectorSparkDataManager.getOrCreateVectorOrNormal(t.atlasDataName,t.labelOptions)
          })
          val dataSets = dataSetList.map(_._1)
          val labelOpts = dataSetList.map(_._2)
          //调用
          listProcess(
            dataSets ,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        case Some(DataManager.DataType.TABLE)=>
          //检查
          val dataSetList = atlasDataTags.map(t=>{
            VectorSparkDataManager.getOrCreateTable(t.atlasDataName,t.labelOptions)
          })
          val dataSets = dataSetList.map(_._1)
          val labelOpts = dataSetList.map(_._2)
          //调用
          listProcess(
            dataSets ,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        // A rule label without a data type key cannot pick a fetch method, so the call fails here.
        // A data type outside the three handled values throws a MatchError instead.
        case None=>{
          throw NotFoundException("未发现图层标签!")
        }
      }
    })
  }

  /**
   * Builds the list process over the resolved data sets and their labels, with the two arrays
   * matched by index, then runs and registers the result like the other overloads.
   */
  def listProcess[Q,R,T: ClassTag](atlasDataSets: Array[AtlasDataSet[Q, R, T]],
                  dataLabel: Array[Option[Map[String, String]]],
                  processName: String,
                  params: Map[String, String],
                  resultName: AtlasDataName,
                  resultLabelOpt: Option[Map[String, String]]): Unit = {
    val processNameMap: Map[String, String] = Map(AtlasProcess.PROCESS_NAME -> processName)

    val atlasListProcess: AtlasListProcess[_, _, _]  =
      AtlasListProcessFactory
        .apply(processNameMap)
        .createListProcess(atlasDataSets, dataLabel)

    val standardParams = AtlasProcessParams(processNameMap).getParams(params)

    // Data type dispatch is the same as for the other process kinds: SimpleFeature for VECTOR and
    // NORMAL, Row for TABLE.
    val resultDataSet: AtlasDataSet[_, _, _] = atlasListProcess.generalLabels.get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.VECTOR | DataManager.DataType.NORMAL =>
        atlasListProcess.run[SimpleFeature](
          standardParams,
          resultName
        )
      case DataManager.DataType.TABLE =>
        atlasListProcess.run[Row](
          standardParams,
          resultName
        )
    }

    if (resultDataSet != null) {
      var labels: Map[String, String] = Map()
      atlasListProcess.generalLabels.foreach(m => labels ++= m)
      resultLabelOpt.foreach(m => labels ++= m)

      DataManager.register(resultDataSet,
        if (labels.isEmpty) {
          None
        } else {
          Some(labels)
        })
    }

  }

  /**
   * 通过输入数据要求，获取检查结果
   */
  def getDataSetArrayByRule(factory: AtlasProcessFactory,
                            atlasDataTags: Seq[AtlasDataTag]): Seq[(AtlasDataSet[_, _, _], Option[Map[String, String]])] = {
    // The input rule is read once and applied to every tag. The output keeps the order of the
    // tags, one (data set, label) pair per tag, so an empty tag sequence returns empty without
    // checking the rule label.
    val (ruleType, ruleLabel) = factory.getInputRule
    //检查
    atlasDataTags.map(atlasDataTag => {
      ruleType match {
        case AtlasProcessFactory.InputLabelRule.NONE => {
          //元数据无任何要求,如果标签中有datatype，优先按矢量获取
          val hasDataLabelOpt =  atlasDataTag.labelOptions.exists(_.contains(DataManager.DATA_TYPE))
          // Under NONE, a tag whose labels name a data type is resolved preferring an existing
          // vector layer. A tag without labels, or without that key, goes through getDataSet,
          // which takes the layer as registered.
          if(hasDataLabelOpt){
            VectorSparkDataManager.getAnyLayerPreferVector(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
          } else {
            getDataSet(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
          }
        }
        case AtlasProcessFactory.InputLabelRule.PREFER => {
          //优先寻找满足元数据要求的对象
          if (ruleLabel.isEmpty) {
            // PREFER and REQUIRE both need a rule label. The check runs per tag, so it fails on
            // the first tag.
            throw NotFoundException("必须设置规则标签!")
          }

          // PREFER only biases the lookup toward vector or table among existing layers; a rule
          // label without a data type falls back to a plain lookup.
          ruleLabel.get.get(DataManager.DATA_TYPE) match {
            case Some(DataManager.DataType.VECTOR) | Some(DataManager.DataType.NORMAL) =>
              //优先矢量数据
              VectorSparkDataManager.getAnyLayerPreferVector(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
            case Some(DataManager.DataType.TABLE) =>
              //优先表格数据
              VectorSparkDataManager.getAnyLayerPreferTable(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
            case None =>
              //规则标签中无数据类型，按原样获取
              getDataSet(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
          }
        }
        case AtlasProcessFactory.InputLabelRule.REQUIRE => {
          //强制要求满足元数据的数据类型（优先寻找现有满足的图层，若无，则创建一个）
          if (ruleLabel.isEmpty) {
            throw NotFoundException("必须设置规则标签!")
          }

          // REQUIRE gets an existing layer of the required type or creates one, unlike PREFER,
          // which only chooses among what exists.
          ruleLabel.get.get(DataManager.DATA_TYPE) match {
            case Some(DataManager.DataType.VECTOR) | Some(DataManager.DataType.NORMAL) =>
              VectorSparkDataManager.getOrCreateVectorOrNormal(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
            case Some(DataManager.DataType.TABLE) =>
              VectorSparkDataManager.getOrCreateTable(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
            case None =>
              getDataSet(atlasDataTag.atlasDataName,atlasDataTag.labelOptions)
          }
        }
      }
    })
  }

  /**
   * Returns the registered data set for the name and labels, paired with the labels
   * DataManager.get reports for it.
   */
  def getDataSet(atlasDataName :AtlasDataName,labelOptions: Option[Map[String,String]]) :(AtlasDataSet[_,_,_],Option[Map[String,String]]) ={
    val dataSet = DataManager.getDataTag(atlasDataName,labelOptions)
    // The data type of the registered tag is read before fetching. VECTOR, NORMAL and TABLE
    // proceed, and any other value throws a MatchError, so only these three types are ever
    // returned.
    dataSet.labelOptions.get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.VECTOR
           | DataManager.DataType.NORMAL
           | DataManager.DataType.TABLE
      =>
        // The fetch uses the caller's labelOptions, not the labels found on the tag.
        DataManager.get(atlasDataName,labelOptions)
    }
  }
}
