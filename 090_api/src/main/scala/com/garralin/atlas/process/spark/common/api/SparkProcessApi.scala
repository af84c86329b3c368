/*
 * Runs named Spark processes (unitary on one input, binary on two, list on many, nil on none) over
 * datasets held by the data managers and registers each non-null result. Each name-based overload
 * resolves its inputs, using getDataSetArrayByRule or the list rule branches, and then calls the
 * typed overload of the same name. Each typed overload builds the process from its factory,
 * normalizes the raw parameters through AtlasProcessParams, runs it under the result name and
 * registers the output. Every call is built from a single-entry map keyed by
 * AtlasProcess.PROCESS_NAME, which picks the factory, the process class and the parameter schema.
 */
package com.garralin.atlas.process.spark.common.api

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.process.common.binary.AtlasBinaryProcessFactory
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcessFactory
import com.garralin.atlas.dataset.common.manager.AtlasDataTag
import com.garralin.atlas.process.common.list.AtlasListProcessFactory
import com.garralin.atlas.process.common.nil.AtlasNilProcessFactory
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessFactory, AtlasProcessParams}
import org.apache.spark.sql.Row
import org.graphframes.GraphFrame
import org.opengis.feature.simple.SimpleFeature

import scala.reflect.ClassTag

/**
 * Every kind of process has a pair of overloads: the one taking AtlasDataName looks data up by
 * name and labels, and the generic one takes datasets that are already loaded.
 */
object SparkProcessApi {

  //通过自带规则运行
  def unitaryProcess(atlasDataName:AtlasDataName,
                     atlasDataLabel:Option[Map[String,String]],
                     processName:String,
                     params:Map[String,String],
                     resultName:AtlasDataName,
                     resultLabelOpt:Option[Map[String,String]]): Unit  = {
    // This same single-entry map is handed to the factory and later to AtlasProcessParams, so one
    // process name drives both the process lookup and the parameter check.
    val processNameMap = Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )
    //规则获取输入数据层级
    val atlasUnitaryProcess = AtlasUnitaryProcessFactory(processNameMap)
    //提取数据
    val (dataSet,dataSetLabel) = SparkProcessApi.getDataSetArrayByRule(
      atlasUnitaryProcess,Seq(AtlasDataTag(atlasDataName,atlasDataLabel))
    ).head

    // The label handed on is the one returned by the lookup, not the caller's atlasDataLabel, so
    // the process sees the labels of the layer that was actually chosen.
    unitaryProcess(dataSet,dataSetLabel,processName,params,resultName,resultLabelOpt)
  }

  /**
   * The typed entry point needs a ClassTag for T so the factory can build a process for that
   * element type; it returns nothing and only records its outcome in DataManager.
   */
  def unitaryProcess[Q,R,T:ClassTag](atlasVectorDataSet:AtlasDataSet[Q, R, T],
                                     atlasDataLabel:Option[Map[String,String]],
                                     processName:String,
                                     params:Map[String,String],
                                     resultName:AtlasDataName,
                                     resultLabelOpt:Option[Map[String,String]]): Unit ={
    val processNameMap = Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )
    //获取运行时类
    val atlasUnitaryProcess = AtlasUnitaryProcessFactory(processNameMap)
      .createUnitaryProcess[Q, R, T](
        atlasVectorDataSet,
        atlasDataLabel
      )
    //检查参数
    val standardParams = AtlasProcessParams(processNameMap).getParams(params)
    // A null result means the process produced nothing to keep, and nothing is registered.
    val resultDataSet = atlasUnitaryProcess.runProcess(standardParams,resultName)
    if(null != resultDataSet) {
      var labels = Map[String,String]()
      // Labels are merged with the process's own labels first and the caller's labels last, so a
      // clashing key takes the caller's value: general Map(a->1) plus result Map(a->2, b->3) gives
      // Map(a->2, b->3).
      atlasUnitaryProcess.generalLabels.foreach(m=>{
        labels ++= m
      })
      resultLabelOpt.foreach(m=>{
        labels ++= m
      })
      // An empty merge is registered as None instead of Some(empty map).
      DataManager.register(resultDataSet, if(labels.isEmpty) None else Some(labels))
    }
  }

  /**
   * Name-based binary entry point: the left and right tags are resolved together under the same
   * input rule before the typed overload runs.
   */
  def binaryProcess(leftDataName:AtlasDataName,
                    leftDataLabel:Option[Map[String,String]],
                    rightDataName:AtlasDataName,
                    rightDataLabel:Option[Map[String,String]],
                    processName:String,
                    params:Map[String,String],
                    resultName:AtlasDataName,
                    resultLabelOpt:Option[Map[String,String]]): Unit = {
    val processNameMap = Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )

    val atlasBinaryProcess = AtlasBinaryProcessFactory(processNameMap)
    //规则获取输入数据层级
    val dataSetList = SparkProcessApi.getDataSetArrayByRule(
      atlasBinaryProcess,
      Seq(
        AtlasDataTag(leftDataName,leftDataLabel),
        AtlasDataTag(rightDataName,rightDataLabel)
      )
    )

    // getDataSetArrayByRule maps each tag in order, so for two tags it returns exactly two pairs:
    // index 0 is the left input and index 1 is the right.
    binaryProcess(
      dataSetList.head._1,dataSetList.head._2,
      dataSetList(1)._1,dataSetList(1)._2,
      processName,params,resultName,resultLabelOpt
    )
  }

  /**
   * Each side keeps its own type parameters and ClassTag, so the left and right datasets may hold
   * different element types.
   */
  def binaryProcess[Q1,R1,T1:ClassTag,Q2,R2,T2:ClassTag](
     leftVectorDataSet: AtlasDataSet[Q1, R1, T1],
     leftDataLabel:Option[Map[String,String]],
     rightVectorDataSet: AtlasDataSet[Q2, R2, T2],
     rightDataLabel:Option[Map[String,String]],
     processName:String,
     params:Map[String,String],
     resultName:AtlasDataName,
     resultLabelOpt:Option[Map[String,String]]): Unit ={
    val processNameMap= Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )

    //获取运行时类
    val atlasBinaryProcess = AtlasBinaryProcessFactory(processNameMap)
      .createBinaryProcess(
        leftVectorDataSet,
        leftDataLabel,
        rightVectorDataSet,
        rightDataLabel
      )
    //检查参数
    val standardParams = AtlasProcessParams(processNameMap).getParams(params)
    val resultDataSet = atlasBinaryProcess.runProcess(standardParams,resultName)
    // Same null check and label merge as the unitary path, with the binary process's general
    // labels applied first.
    if(null != resultDataSet) {
      var labels = Map[String,String]()
      atlasBinaryProcess.generalLabels.foreach(m=>{
        labels ++= m
      })
      resultLabelOpt.foreach(m=>{
        labels ++= m
      })
      DataManager.register(resultDataSet, if(labels.isEmpty) None else Some(labels))
    }
  }

  /**
   * A nil process has no input datasets and builds its result only from the normalized parameters,
   * then registers it as the other kinds do.
   */
  def nilProcess(processName:String,
                 params:Map[String,String],
                 resultName:AtlasDataName,
                 resultLabelOpt:Option[Map[String,String]]): Unit ={
    val processNameMap = Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )
    // The factory gets no datasets or labels here, only the process name map.
    val atlasNilProcess = AtlasNilProcessFactory(processNameMap).createNilProcess()

    //检查参数
    val standardParams = AtlasProcessParams(processNameMap).getParams(params)
    val resultDataSet = atlasNilProcess.runProcess(standardParams,resultName)
    if(null != resultDataSet) {
      var labels = Map[String,String]()
      atlasNilProcess.generalLabels.foreach(m=>{
        labels ++= m
      })
      resultLabelOpt.foreach(m=>{
        labels ++= m
      })
      DataManager.register(resultDataSet, if(labels.isEmpty) None else Some(labels))
    }
  }

  /**
   * The data type for every input comes from the list factory's rule labels, so all inputs are
   * loaded the same way and cast to one element type.
   */
  def listProcess(atlasDataNames:Array[AtlasDataName],
                  atlasDataLabels:Array[Option[Map[String,String]]],
                  processName:String,
                  params:Map[String,String],
                  resultName:AtlasDataName,
                  resultLabelOpt:Option[Map[String,String]]): Unit ={
    val processNameMap= Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )
    val atlasListProcess = AtlasListProcessFactory(processNameMap)
    // zip stops at the shorter array, so names without a matching label entry (or labels without a
    // name) are dropped from the inputs.
    val atlasDataTags = atlasDataNames.zip(atlasDataLabels).map(t=>AtlasDataTag(t._1,t._2))
    // The branch is chosen from the factory's rule labels, not the caller's labels. A factory
    // without rule labels is rejected rather than silently starting no process.
    if (atlasListProcess.getInputRule()._2.isEmpty) {
      throw NotFoundException("必须设置规则标签!")
    }
    // getInputRule()._2 is an Option, so this body runs at most once and was checked above to be
    // present.
    atlasListProcess.getInputRule()._2.foreach(m=>{
      m.get(DataManager.DATA_TYPE) match {
        case Some(s) if(s == DataType.VECTOR || s == DataType.NORMAL) =>
          val dataSetList = atlasDataTags.map(t=> VectorSparkDataManager.getOrCreateVectorOrNormal(t.atlasDataName,t.labelOptions))
          // The cast only fixes the static element type (SimpleFeature here) so the typed overload
          // gets a concrete ClassTag; erasure means the contents are not checked at runtime.
          val dataSets = dataSetList.map(_._1.asInstanceOf[AtlasDataSet[Any, Any, SimpleFeature]])
          val labelOpts = dataSetList.map(_._2)
          listProcess(
            dataSets,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        case Some(s) if(s == DataType.TABLE) =>
          val dataSetList = atlasDataTags.map(t=> VectorSparkDataManager.getOrCreateTable(t.atlasDataName,t.labelOptions))
          // Table inputs are fetched or created as Row datasets through the vector manager.
          val dataSets = dataSetList.map(_._1.asInstanceOf[AtlasDataSet[Any, Any, Row]])
          val labelOpts = dataSetList.map(_._2)
          listProcess(
            dataSets,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        case Some(s) if(s == DataType.RASTER) =>
          // Raster and graph inputs are read straight from DataManager with no create step, then
          // cast to pair or GraphFrame element types.
          val dataSetList = atlasDataTags.map(t=> DataManager.get(t.atlasDataName,t.labelOptions))
          val dataSets = dataSetList.map(_._1.asInstanceOf[AtlasDataSet[Any, Any, (Any, Any)]])
          val labelOpts = dataSetList.map(_._2)
          listProcess(
            dataSets,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        case Some(s) if(s == DataType.GRAPH) =>
          val dataSetList = atlasDataTags.map(t=> DataManager.get(t.atlasDataName,t.labelOptions))
          val dataSets = dataSetList.map(_._1.asInstanceOf[AtlasDataSet[Any, Any, GraphFrame]])
          val labelOpts = dataSetList.map(_._2)
          listProcess(
            dataSets,
            labelOpts,
            processName,
            params,
            resultName,
            resultLabelOpt
          )
        // Rule labels that have no DATA_TYPE entry, or a value not listed above, are rejected
        // before any process is created.
        case _ =>
          throw NotFoundException("未发现图层标签!")
      }
    })
  }
  /**
   * Typed list entry point: every input shares one Q, R, T, and dataLabel is passed to the factory
   * next to the datasets.
   */
  def listProcess[Q,R,T:ClassTag](atlasDataSets: Array[AtlasDataSet[Q, R, T]],
                                  dataLabel:Array[Option[Map[String,String]]],
                                  processName:String,
                                  params:Map[String,String],
                                  resultName:AtlasDataName,
                                  resultLabelOpt:Option[Map[String,String]]): Unit ={
    val processNameMap = Map[String,String](
      AtlasProcess.PROCESS_NAME->processName
    )

    //获取运行时类
    val atlasListProcess = AtlasListProcessFactory(processNameMap)
      .createListProcess[Q, R, T](
        atlasDataSets,
        dataLabel
      )
    //检查参数
    val standardParams = AtlasProcessParams(processNameMap).getParams(params)
    val resultDataSet = atlasListProcess.runProcess(standardParams,resultName)
    if(null != resultDataSet) {
      var labels = Map[String,String]()
      atlasListProcess.generalLabels.foreach(m=>{
        labels ++= m
      })
      resultLabelOpt.foreach(m=>{
        labels ++= m
      })
      // As in the other kinds, the caller's result labels override the process's general labels on
      // clashing keys.
      DataManager.register(resultDataSet, if(labels.isEmpty) None else Some(labels))
    }
  }

  //根据factory来规则查找数据
  def getDataSetArrayByRule(factory: AtlasProcessFactory, atlasDataTags:Seq[AtlasDataTag])
  :Seq[(AtlasDataSet[_, _, _],Option[Map[String,String]])] = {

    // The factory's rule is read once: _1 is the InputLabelRule mode and _2 the optional rule
    // labels that every tag in the loop is resolved against.
    val tp = factory.getInputRule()
    atlasDataTags.map(atlasDataTag=>{
      // Both vars are set by every branch below that does not throw; the dataset may still be null
      // if a manager returns null, and the check after the match catches that.
      var resultDataSet:AtlasDataSet[_, _, _] = null
      var resultDataLabel:Option[Map[String,String]] = null
      tp._1 match {
        // NONE mode: the caller's own labels decide the lookup, since the factory sets no rule.
        case AtlasProcessFactory.InputLabelRule.NONE =>
          //如果未设置规则，但是输入了匹配标签，则按照输入的匹配标签进行匹配
          var hasDataLabelOpt = false
          // Only a caller label map that contains DATA_TYPE triggers the vector-preferring lookup;
          // labels without it fall through to getDataSet.
          if(atlasDataTag.labelOptions.isDefined){
            val atlasDataMap = atlasDataTag.labelOptions.get
            if(atlasDataMap.contains(DataManager.DATA_TYPE)){
              hasDataLabelOpt = true
              val resultLayer = VectorSparkDataManager.getAnyLayerPreferVector(
                atlasDataTag.atlasDataName,
                atlasDataTag.labelOptions
              )
              resultDataSet = resultLayer._1
              resultDataLabel = resultLayer._2
            }
          }

          if (!hasDataLabelOpt) {
            val resultLayer = getDataSet(
              atlasDataTag.atlasDataName,
              atlasDataTag.labelOptions
            )
            resultDataSet = resultLayer._1
            resultDataLabel = resultLayer._2
          }

        // PREFER mode: the rule's DATA_TYPE picks a lookup that prefers that kind of layer, and it
        // needs the factory to have rule labels.
        case AtlasProcessFactory.InputLabelRule.PREFER =>
          if (!tp._2.isDefined)
            throw NotFoundException("必须设置规则标签!")
          else {
            val dataRuleOpt = tp._2.get.get(DataManager.DATA_TYPE)
            dataRuleOpt match {
              // Vector and normal both map to the vector-preferring lookup; table maps to the
              // table-preferring one.
              case Some(s) if(s == DataType.VECTOR || s == DataType.NORMAL) =>
                val resultLayer = VectorSparkDataManager.getAnyLayerPreferVector(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              case Some(s) if(s == DataType.TABLE) =>
                val resultLayer = VectorSparkDataManager.getAnyLayerPreferTable(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              // Graph, raster and a rule without DATA_TYPE all go through getDataSet, which reads
              // the type from the stored tag.
              case Some(s) if(s == DataType.GRAPH || s == DataType.RASTER) =>
                val resultLayer = getDataSet(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              case None =>
                val resultLayer = getDataSet(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
            }
          }
        // REQUIRE mode: a vector, normal or table rule uses the getOrCreate lookups instead of the
        // prefer lookups of PREFER mode.
        case AtlasProcessFactory.InputLabelRule.REQUIRE =>
          if (!tp._2.isDefined)
            throw NotFoundException("必须设置规则标签!")
          else {
            val dataRuleOpt = tp._2.get.get(DataManager.DATA_TYPE)
            dataRuleOpt match {
              case Some(s) if(s == DataType.VECTOR || s == DataType.NORMAL) =>
                val resultLayer = VectorSparkDataManager.getOrCreateVectorOrNormal(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              case Some(s) if(s == DataType.TABLE) =>
                val resultLayer = VectorSparkDataManager.getOrCreateTable(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              // Graph and raster go straight to DataManager.get, without the type check that
              // getDataSet performs.
              case Some(s) if(s == DataType.GRAPH || s == DataType.RASTER) =>
                val resultLayer = DataManager.get(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
              case None =>
                val resultLayer = getDataSet(
                  atlasDataTag.atlasDataName,
                  atlasDataTag.labelOptions
                )
                resultDataSet = resultLayer._1
                resultDataLabel = resultLayer._2
            }
          }
      }
      // Any lookup that came back with a null dataset stops the whole resolution, naming the
      // layer's localName in the error.
      if(null == resultDataSet){
        throw NotFoundException(s"未能找到数据:${atlasDataTag.atlasDataName.localName}")
      }
      (resultDataSet,resultDataLabel)
    })

  }

  /**
   * Returns the dataset and labels for a name, but only when the stored tag's DATA_TYPE is one of
   * the values listed in the match below.
   */
  def getDataSet(atlasDataName:AtlasDataName,
                 labelOptions:Option[Map[String,String]]): (AtlasDataSet[_,_,_],Option[Map[String,String]]) = {

    // labelOptions is an Option, so .get unwraps it and (DATA_TYPE) is a Map.apply; a tag with no
    // labels or no DATA_TYPE key throws NoSuchElementException.
    DataManager.getDataTag(atlasDataName,labelOptions)
      .labelOptions
      .get(DataManager.DATA_TYPE) match {
      // The match only gates the data type; each listed value, "grid" included, gets the same
      // DataManager.get call with the caller's original labels.
      case DataManager.DataType.VECTOR| DataManager.DataType.NORMAL | DataManager.DataType.TABLE|
           DataManager.DataType.GRAPH|DataManager.DataType.RASTER | "grid" =>
        DataManager.get(atlasDataName,labelOptions)
    }
  }
}
