/*
 * Marker trait for the read and write DAOs; its companion holds shared parameter keys.
 */
package com.garralin.atlas.data.common.data

/**
  * 数据模型代理对象类
  */
trait AtlasDataModelDao {

}

object AtlasDataModelDao {
  //数据任务id
  val DATA_TASK_ID = "atlas.data.io.task.id"

  //是否需要缓存
  val IS_CACHED = "atlas.data.io.is.cached"
 }
