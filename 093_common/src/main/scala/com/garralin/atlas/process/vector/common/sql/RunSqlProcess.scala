/*
 * Base for a process that runs SQL over already registered layers rather than over one input data
 * set. checkParams stores the SQL and an optional partition cap for subclasses to use. The result
 * has a vector schema named after the result, is reported as a new data set, and is labelled as a
 * table.
 */
package com.garralin.atlas.process.vector.common.sql

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager.{DATA_TYPE, DataType}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.nil.AtlasNilProcess
import com.garralin.atlas.process.vector.common.AtlasVectorProcess

/**
 * SQL处理: 对已注册的图层(视图)执行SQL, 结果为表格
 */
abstract class RunSqlProcess extends AtlasNilProcess with AtlasVectorProcess {

  /**
   * SQL text; null until checkParams has run.
   */
  protected var sqlExpression: String = _

  /**
   * Upper bound on the result's partitions; None means no cap.
   */
  protected var maxPartitionNum: Option[Int] = None

  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Throws only when the key is missing; blank SQL passes this check.
    sqlExpression = params.getOrElse(AtlasProcessRunSqlParams.SQL_EXPRESSION,
      throw ParamException(s"必须设置SQL表达式: ${AtlasProcessRunSqlParams.SQL_EXPRESSION}"))
    // "8" gives Some(8), while "0" or "-3" give None; non-numeric text fails in toInt with
    // NumberFormatException.
    maxPartitionNum = params.get(AtlasProcessRunSqlParams.SQL_RESULT_MAX_PARTITION_NUM).map(_.toInt).filter(_ > 0)
  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema =
    AtlasVectorSchema(resultName)

  override def isCreateNewDataSet: Boolean = true

  override def generalLabels(): Option[Map[String, String]] = Some(Map(DATA_TYPE -> DataType.TABLE))
}

object RunSqlProcess extends Serializable {
  val NAME = "sql"
}
