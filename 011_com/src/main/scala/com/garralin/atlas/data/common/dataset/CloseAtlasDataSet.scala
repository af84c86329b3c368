/*
 * Passes a close request to each CloseAtlasDataSet implementation that Java's ServiceLoader finds,
 * so every registered provider can release what it holds for one dataset on one JVM.
 */
package com.garralin.atlas.data.common.dataset

import java.util.ServiceLoader

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName

/**
  * 关闭数据集（关闭或释放资源）
  */
trait CloseAtlasDataSet {

  /**
    * close方法
    * @param jvmId jvmId
    * @param atlasDataName 数据名称
    */
  def close(jvmId:String,atlasDataName: AtlasDataName):Unit
}

object CloseAtlasDataSet extends LazyLogging{
  def close(jvmId:String,atlasDataName: AtlasDataName): Unit = {
    val closeables = ServiceLoader.load(classOf[CloseAtlasDataSet])
    val iterator = closeables.iterator()
    while (iterator.hasNext){
      // A provider that throws stops the loop, so later providers are not called.
      iterator.next().close(jvmId,atlasDataName)
    }

    // This is logged only after every provider has returned normally.
    logger.info(s"已关闭 数据集 ${atlasDataName.toString} 相关的资源")
  }
}
