/*
 * Builds the run-SQL operator's parameter map and recognises requests addressed to that operator.
 * getParams copies two entries, the SQL expression and the maximum result partition number,
 * through AtlasParams.putIfExist under their own keys into a fresh map. canProcess matches the
 * process name against RunSqlProcess.NAME and is false when the name is absent.
 */
package com.garralin.atlas.process.vector.common.sql

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessRunSqlParams extends AtlasProcessParams {
  /**
    * sql处理参数
    *
    * @param params 输入参数
    * @return 算子参数
    */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasProcessRunSqlParams.SQL_EXPRESSION,
      map, AtlasProcessRunSqlParams.SQL_EXPRESSION)
    // The partition number is passed on as the raw string; nothing here parses it or checks its
    // range.
    AtlasParams.putIfExist(params, AtlasProcessRunSqlParams.SQL_RESULT_MAX_PARTITION_NUM,
      map, AtlasProcessRunSqlParams.SQL_RESULT_MAX_PARTITION_NUM)
    map.toMap
  }

  /**
    * 判断是否能进行算子任务处理
    *
    * @param processParams 输入算子配置
    * @return true - 可以处理/ false - 不能处理
    */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(RunSqlProcess.NAME == _)
  }
}

object AtlasProcessRunSqlParams {
  val SQL_EXPRESSION = "atlas.process.run.sql.expression"
  val SQL_RESULT_MAX_PARTITION_NUM = "atlas.process.run.sql.result.max.partition.num"
}
