/*
 * Provides the standalone-framework version of a table metadata manager by mixing
 * MemoryDataManager with the VectorDataManager contract. The selection check accepts it only when
 * the parameters name the standalone framework. Its put and remove hooks do no extra work, and the
 * class holds no state of its own.
 */
package com.garralin.atlas.dataset.vector.standalone.manager

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.impl.MemoryDataManager
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, FieldInfo}
import com.garralin.atlas.dataset.vector.manager.VectorDataManager

/**
 * 实现单机版数据表元数据管理
 *
 */
class StandaloneMemoryDataManager extends MemoryDataManager with VectorDataManager {
  /**
   * 实现判断方法，判断当前环境是否满足运行条件
   *
   * @param canParams 判断参数，不同manager会有不同
   * @return true 可以运行
   */
  override def _canProcess(canParams: Map[String, String]): Boolean = {
    // A missing key yields None, so exists returns false. Only an exact match, such as
    // ATLAS_FRAMEWORK mapped to STANDALONE_FRAMEWORK, returns true. Putting the constant on the
    // left keeps the comparison on a known value.
    canParams.get(AtlasSystemProperties.ATLAS_FRAMEWORK).exists(AtlasSystemProperties.STANDALONE_FRAMEWORK == _)
  }

  /**
   * This hook has no side effect and returns Unit for every tag and dataset.
   */
  override protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T]): Unit = Unit

  /**
   * This returns true whatever the tag, and deleteIfRelated is ignored.
   */
  override protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag, deleteIfRelated: Boolean): Boolean = true

  override protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag): Unit = {
    logger.warn("暂未实现该方法!")
  }

  override protected def getTableCrsString(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现standalone架构下获取表的srid能力!")
  }

  override protected def getTableFields(atlasDataTag: AtlasDataTag): Array[FieldInfo] = {
    throw NotImplementedException("未实现standalone架构下获取表字段信息的方法!")
  }

  override protected def getDefaultTableGeomField(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现standalone架构下获取表空间字段名称的方法!")
  }

  override protected def getFinalOidFields(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现standalone架构下获取表唯一值的方法!")
  }

  override protected def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    throw NotImplementedException("未实现standalone架构下非持久化数据方法!")
  }

  override protected def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    throw NotImplementedException("未实现standalone架构下持久化数据方法!")
  }
}
