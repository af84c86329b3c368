package com.garralin.atlas.process.common

//处理方法构造工厂类
trait AtlasProcessFactory {

  //是否能够执行处理
  def canProcess(params: Map[String, String]): Boolean

  //获取标签选择的规则
  //返回-1,0,1 分别代表 不接受数据标签参数，优选符合条件的数据标签参数，必须要符合条件的数据标签参数
  //返回参数 数据标签过滤参数
  def getInputRule(): (Int, Option[Map[String, String]])
}

/***
 * 输入标签选项
 */
object AtlasProcessFactory {

  /**
   * These are the first element returned by getInputRule; the second element holds the label
   * filter.
   */
  object InputLabelRule {
    val NONE: Int = -1

    val PREFER: Int = 0

    val REQUIRE: Int = 1
  }
}
