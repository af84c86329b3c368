/*
 * Collects the field-calculator settings from raw parameters. getParams copies the SQL expression,
 * target field name, new-field flag and diff-field list when present, and it always writes a
 * calculator mode, defaulting to single. canProcess matches the process name against
 * FieldCalculatorProcess.NAME exactly.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * @description 字段计算器
 */
class AtlasProcessFieldCalculatorParams extends AtlasProcessParams {
  /**
   * 获取处理算法模型的参数
   * @param params
   * @return
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val resParams = new mutable.HashMap[String, String]()

    // Each key is copied under its own name, so the result uses the same keys as the input, minus
    // any entries not listed here.
    AtlasParams.putIfExist(params,
      AtlasProcessFieldCalculatorParams.SQL_EXPRESSION,
      resParams,
      AtlasProcessFieldCalculatorParams.SQL_EXPRESSION)

    AtlasParams.putIfExistToLower(params,
      AtlasProcessFieldCalculatorParams.FIELD_NAME,
      resParams,
      AtlasProcessFieldCalculatorParams.FIELD_NAME
    )

    AtlasParams.putIfExist(params,
      AtlasProcessFieldCalculatorParams.IS_NEW,
      resParams,
      AtlasProcessFieldCalculatorParams.IS_NEW
    )

    //默认单字段计算模式
    if(params.contains(AtlasProcessFieldCalculatorParams.CALCULATOR_MODE)){
      resParams.put(AtlasProcessFieldCalculatorParams.CALCULATOR_MODE,
        params(AtlasProcessFieldCalculatorParams.CALCULATOR_MODE)
      )
    }
    else {
      // With no mode supplied the stored value is SINGLE.toString, which is the string "0", while
      // MULTI would appear as "1".
      resParams.put(AtlasProcessFieldCalculatorParams.CALCULATOR_MODE,
        AtlasProcessFieldCalculatorParams.Calculator.SINGLE.toString
      )
    }

    AtlasParams.putIfExistToLower(params,
      AtlasProcessFieldCalculatorParams.DIFF_FIELDS,
      resParams,
      AtlasProcessFieldCalculatorParams.DIFF_FIELDS
    )

    resParams.toMap
  }

  /**
   * 根据算法参数来判断使用哪个处理算法
   * @param processParams
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A missing process name gives false, and the name comparison is case-sensitive.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(FieldCalculatorProcess.NAME.equals)
  }
}

object AtlasProcessFieldCalculatorParams {
  /**
   * The mode codes are plain Ints, and getParams stores them as their decimal strings.
   */
  object Calculator{
    val SINGLE = 0
    val MULTI = 1
  }

  val CALCULATOR_MODE = "atlas.process.field.calc.mode"

  val SQL_EXPRESSION = "atlas.process.field.calc.sql.expression"
  val FIELD_NAME = "atlas.process.field.calc.name"
  val IS_NEW = "atlas.process.field.calc.is.new"
  val DIFF_FIELDS = "atlas.process.field.diff.name"

}
