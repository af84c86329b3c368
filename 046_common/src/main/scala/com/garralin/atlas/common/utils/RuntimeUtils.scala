/*
 * Reports two host facts, a physical core estimate and a Windows check, each fetched from
 * runtimeCache under its own key with a function that computes it.
 */
package com.garralin.atlas.common.utils

import com.garralin.atlas.common.cache.AtlasCache

/**
 * 运行时环境的变量
 **/
object RuntimeUtils {
  private val PHYSICS_CORES = "runtime.physics.cores"
  private val IS_WINDOWS = "is.windows"

  private var runtimeCache = AtlasCache[String, Object]()

  /**
   * 运行环境获取对应的物理核数(考虑超线程)
   *
   * @return
   */
  def getPhysicsCores: Int = {
    runtimeCache(PHYSICS_CORES, key => {
      // Halves the logical processor count, floored at 1: 8 gives 4, and 1 gives 1.
      Math.max(Runtime.getRuntime.availableProcessors() / 2, 1).asInstanceOf[Integer]
    }).asInstanceOf[Integer]
  }

  /**
   * 判断是否windows操作系统
   *
   * @return
   */
  def isWindows: Boolean = {
    runtimeCache(IS_WINDOWS, key => {
      (System.getProperties.getProperty("os.name").toUpperCase.indexOf("WINDOWS") != -1).asInstanceOf[AnyRef]
    }).asInstanceOf[Boolean]
  }
}
