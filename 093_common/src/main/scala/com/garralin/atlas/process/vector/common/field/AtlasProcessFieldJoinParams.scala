/*
 * Handles the parameters for joining two layers' attribute tables on matching fields. getParams
 * filters the raw map down to the join option, the left and right base fields and the fields to
 * add. canProcess picks this handler by FieldJoinProcess.NAME. RichFieldJoinParams reads the
 * filtered map, checks the join option and throws when either base field is missing.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

/**
 * @description 根据关联字段连接两个图层的属性表的信息
 */
class AtlasProcessFieldJoinParams extends AtlasProcessParams {
  /**
   * 获取处理算法模型的参数
   *
   * @param params
   * @return
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val resParams = new mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params, AtlasProcessFieldJoinParams.JOIN_OPTIONS, resParams, AtlasProcessFieldJoinParams.JOIN_OPTIONS)
    AtlasParams.putIfExistToLower(params, AtlasProcessFieldJoinParams.LEFT_BASE_FIELDS, resParams, AtlasProcessFieldJoinParams.LEFT_BASE_FIELDS)
    AtlasParams.putIfExistToLower(params, AtlasProcessFieldJoinParams.RIGHT_BASE_FIELDS, resParams, AtlasProcessFieldJoinParams.RIGHT_BASE_FIELDS)
    AtlasParams.putIfExistToLower(params, AtlasProcessFieldJoinParams.JOIN_FIELDS, resParams, AtlasProcessFieldJoinParams.JOIN_FIELDS)

    resParams.toMap
  }

  /**
   * 根据算法参数来判断使用哪个处理算法
   *
   * @param processParams
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(FieldJoinProcess.NAME.equals)
  }
}

object AtlasProcessFieldJoinParams {
  val JOIN_OPTIONS = "atlas.process.field.join.options"
  val LEFT_BASE_FIELDS = "atlas.process.field.left.base.fields"
  val RIGHT_BASE_FIELDS = "atlas.process.field.right.base.fields"
  val JOIN_FIELDS = "atlas.process.field.join.fields"

  implicit class RichFieldJoinParams(params: Map[String, String]){
    def getJoinOptions:Option[String]={
      //可选参数
      params.get(JOIN_OPTIONS).map(_.trim).filter(StringUtils.isNotBlank).map(
        joinOption =>{
         // Upper-casing makes the match case-insensitive. "only_match" returns ONLY_MATCH, while
         // "left" throws NotSupportException naming the original text.
         joinOption.toUpperCase match {
           case JoinOptions.ALL => JoinOptions.ALL
           case JoinOptions.ONLY_MATCH => JoinOptions.ONLY_MATCH
           case _ => throw NotSupportException(s"不支持当前的连接类型:${joinOption}" )
         }
        }
      )
    }

    //左边的字段编码
    def getLeftBaseFields:String={
      // getOrElse takes its default by name, so the NotFoundException is thrown only when the key
      // is absent, and an empty string is returned as it is.
      params.getOrElse(LEFT_BASE_FIELDS, throw NotFoundException("不能找到左图层的连接基础字段信息!"))
    }

    //右边的字段编码
    def getRightBaseFields:String={
      params.getOrElse(RIGHT_BASE_FIELDS, throw NotFoundException("不能找到右图层的连接基础字段信息!"))
    }

    //待添加的字段
    def getJoinFields:Option[String]={
      // The value is returned untouched, with no trimming or blank filtering.
      params.get(JOIN_FIELDS)
    }
  }

  object JoinOptions{
    val ALL ="ALL"

    val ONLY_MATCH = "ONLY_MATCH"
  }
}
