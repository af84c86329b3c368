package com.garralin.atlas.data.common.schema

import com.garralin.atlas.data.common.data.AtlasDataName

/**
  * 矢量数据schema基类
  * 具体实现在layer、dataSet、table层实现
  */
abstract class AtlasSchema extends Serializable {

  /**
    * 获取数据名
    * @return
    */
  def getDataName(): AtlasDataName

  /**
    * 更新数据名
    * @param dataName
    */
  def setDataName(dataName: AtlasDataName): Unit

  /**
    * 获取数据类型
    * @return
    */
  def getDataType(): String
}
