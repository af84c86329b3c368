/*
 * Finds the current task id from the distributed cache when a key is given, otherwise from the
 * thread-local property, and adds dashes to long ids; a missing id gives an empty string.
 */
package com.garralin.atlas.common.utils

import com.garralin.atlas.common.cache.AtlasDistributedCacheOp

/**
 * 用于日志输出的工具方法
 *
 */
object LogUtils {

  val DISTRIBUTED_NAME = "log"
  val cacheOpt = AtlasDistributedCacheOp()

  def getRawTaskId(key: String): String = {
    if (key != null && key.nonEmpty) {
      cacheOpt.get(DISTRIBUTED_NAME, key).map(taskId => getRawTask(taskId)).getOrElse("")
    } else {
      if (InheritableThreadLocalUtils.getLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID) == null) {
        ""
      } else {
        getRawTask(InheritableThreadLocalUtils.getLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID))
      }
    }
  }

  def getRawTaskId(): String = {
    getRawTaskId("")
  }

  private def getRawTask(taskId: String) = {
    // A 32-character id gets dashes at 8, 13, 18 and 23, giving an 8-4-4-4-12 layout.
    if (taskId.length > 24) {
      new StringBuilder(taskId).insert(8, "-").insert(13, "-").insert(18, "-").insert(23, "-").toString()
    }
    else taskId
  }

}
