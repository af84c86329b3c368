/*
 * Lets callers run any process through one fixed sequence while each implementation supplies only
 * the steps. runProcess is the untyped entry point and delegates to run. run calls checkParams,
 * then getResultAtlasSchema, then the schema hook when a new dataset is made, then
 * getResultAtlasDataSet with the final schema. The companion object holds a parameter key name.
 */
package com.garralin.atlas.process.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema

import scala.reflect.ClassTag

/**
 * 处理过程接口: run 依次检查参数, 生成结果数据模式, 处理数据模式, 生成结果数据集
 */
trait AtlasProcess extends Serializable {

  /**
   * 结果数据集的标签, 如数据类型
   */
  def generalLabels(): Option[Map[String, String]]

  /**
   * 是否生成新的数据集; false 时结果即输入数据集, 其数据模式不再处理
   */
  def isCreateNewDataSet: Boolean

  /**
   * 运行处理过程, 返回结果数据集
   */
  def runProcess(params: Map[String, String], resultName: AtlasDataName): AtlasDataSet[_, _, _] = {
    // Fixes the tile type to Any, so callers without a ClassTag can still run a process; the
    // result's tile type is not tracked.
    run[Any](params, resultName)
  }

  def run[T: ClassTag](params: Map[String, String], resultName: AtlasDataName): AtlasDataSet[_, _, T] = {
    // Runs first, so invalid parameters throw before any schema or dataset is built.
    checkParams(params, resultName)
    val resultSchema = getResultAtlasSchema(params, resultName)
    // When isCreateNewDataSet is false, the hook is skipped and the schema is passed on as built.
    val schema = if (isCreateNewDataSet) handleSchemaHook(resultSchema) else resultSchema
    // The query and result types are fixed to Any; only the tile type T and its ClassTag are
    // carried through.
    getResultAtlasDataSet[Any, Any, T](schema, params)
  }

  /**
   * 检查参数, 不合法时抛出异常
   */
  protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit

  /**
   * 获取结果数据模式
   */
  protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema

  /**
   * 获取结果数据集
   */
  protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                            params: Map[String, String]): AtlasDataSet[RQ, RR, RT]

  /**
   * 结果数据模式生成后的处理, 默认不修改
   */
  protected def handleSchemaHook(atlasSchema: AtlasSchema): AtlasSchema = atlasSchema
}

object AtlasProcess extends Serializable {
  /**
   * Parameter key under which a process name is expected.
   */
  val PROCESS_NAME = "atlas.process.name"
}
