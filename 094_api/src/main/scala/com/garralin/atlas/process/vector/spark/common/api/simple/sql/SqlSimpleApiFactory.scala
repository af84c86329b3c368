/*
 * Runs a user SQL statement over several vector layers. It first loads every input table to find
 * the largest partition count. It then maps short view names to full view names, rewrites #n
 * placeholders and table names in the SQL expression, and runs the SQL process with that partition
 * count. Afterwards it can copy statistic metadata from a chosen input layer onto the result.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.sql

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.framework.spark.common.sql.SqlTreeParser
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.SparkProcessApi
import com.garralin.atlas.process.spark.common.api.simple.SparkListProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.sql.{AtlasProcessRunSqlParams, RunSqlProcess}
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.Dataset

import scala.collection.mutable

class SqlSimpleApiFactory extends SparkListProcessSimpleApiFactory {

  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasProcess.PROCESS_NAME).exists(RunSqlProcess.NAME.equals(_))

  override def run(atlasDataTags: Array[AtlasDataTag], params: Map[String, String], resultDataName: AtlasDataName, resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // largest partition count among the input tables
    var maxPartitions = 0
    // maxPartitions stays 0 when no tags are given.
    for(i <- atlasDataTags.indices){
      val atlasDataTag = atlasDataTags(i)
      val (data, _) = VectorSparkDataManager.getOrCreateTable(
        atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
      if (data.getAtlasData.asInstanceOf[Dataset[_]].rdd.getNumPartitions > maxPartitions) {
        maxPartitions = data.getAtlasData.asInstanceOf[Dataset[_]].rdd.getNumPartitions
      }
    }

    val tableOrderTupleArray = if(params.contains(SqlSimpleApiFactory.TABLE_EXTENT_SUFFIX)){
      // The suffix list is comma-separated, and zip pairs only as many tags as there are suffixes.
      val extraTableSuffix = params(SqlSimpleApiFactory.TABLE_EXTENT_SUFFIX).split(",").take(atlasDataTags.length)
      atlasDataTags.zip(extraTableSuffix).map(tp=>{
        val viewName = DataManager.getViewName(tp._1, false)
        // The last occurrence of the suffix is cut off, so view "roads_v1" with suffix "_v1" gives
        // "roads"; if the suffix is absent, the name is kept whole.
        val index = viewName.lastIndexOf(tp._2)
        if(index == -1){
          (viewName, DataManager.getViewName(tp._1))
        }else{
          (viewName.substring(0, index), DataManager.getViewName(tp._1))
        }
      })
    }else{
      atlasDataTags.map(adt=>(DataManager.getViewName(adt, false), DataManager.getViewName(adt)))
    }
    // Maps each short name to its full view name for SqlTreeParser; if two tags share a short
    // name, the later one wins.
    val replaceTableMap = tableOrderTupleArray.toMap
    val tableOrderArray = tableOrderTupleArray.map(_._1)

    var nParams = new mutable.HashMap[String, String]()
    params.foreach(param => {
      if(AtlasProcessRunSqlParams.SQL_EXPRESSION.equals(param._1)){
        var sqlException = param._2
        if(sqlException.contains("#")){
          // placeholders #n, highest index first
          val replaceArray = tableOrderArray.indices.reverse.map(a=>"#"+(a+1)).toArray

          sqlException = StringUtils.replaceEach(
            sqlException,
            replaceArray,
            tableOrderArray.reverse)
        }

        // After the placeholders become short names, the parser replaces them with full view
        // names.
        nParams.put(param._1,
          SqlTreeParser.replaceTableName(sqlException, replaceTableMap)
        )
      }else{
        nParams.put(param._1, param._2)
      }
    })

    // The largest input partition count is passed on as the result's partition limit.
    nParams.put(AtlasProcessRunSqlParams.SQL_RESULT_MAX_PARTITION_NUM, maxPartitions.toString)
    SparkProcessApi.nilProcess(RunSqlProcess.NAME, nParams.toMap, resultDataName, resultMatchLabelOpt)

    // The value is a zero-based index into atlasDataTags, and the copy runs after the process so
    // that the result layer exists.
    if(nParams.contains(SqlSimpleApiFactory.SAVE_STATISTIC_LAYER_ORDER)){
      val statisticLayerTag = atlasDataTags(nParams(SqlSimpleApiFactory.SAVE_STATISTIC_LAYER_ORDER).toInt)
      val statisticMetadata = VectorSparkDataManager.getAnyLayerPreferVector(statisticLayerTag.atlasDataName,statisticLayerTag.labelOptions)
        ._1.asInstanceOf[AtlasVectorStatistic].getStatisticMetadata
      DataManager.get(resultDataName, resultMatchLabelOpt)._1.asInstanceOf[AtlasVectorStatistic]
        .setStaticMetadata(statisticMetadata)
    }
  }
}

object SqlSimpleApiFactory {
  val SAVE_STATISTIC_LAYER_ORDER = "atlas.process.run.sql.save.statistic.layer.order"
  val TABLE_EXTENT_SUFFIX = "atlas.process.run.sql.table.extent.suffix"
}
