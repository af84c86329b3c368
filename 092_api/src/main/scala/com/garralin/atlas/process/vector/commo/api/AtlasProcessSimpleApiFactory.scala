/*
 * Base of the simple factories. Its getInputRule always throws NotImplementedException unless an
 * implementation overrides it.
 */
package com.garralin.atlas.process.vector.commo.api

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.process.common.AtlasProcessFactory

/**
 * 简单处理的工厂类
 */
trait AtlasProcessSimpleApiFactory extends AtlasProcessFactory {

  override def getInputRule: (Int, Option[Map[String, String]]) = {
    val msg = "未实现当前输入规则"
    throw new NotImplementedException(msg)
  }

}
