/*
 * Decides whether an in-memory vector data manager serves a request by matching the framework
 * parameter to the native framework, and supplies the hooks its base manager calls. The put,
 * remove and rename hooks do no native-side work: put stores nothing extra, remove always permits
 * deletion, and rename only logs a warning. Table metadata lookups and the persist and unpersist
 * calls throw NotImplementedException, so callers that reach them through this manager must expect
 * that exception.
 */
package com.garralin.atlas.dataset.vector.native.manager

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.impl.MemoryDataManager
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, FieldInfo}
import com.garralin.atlas.dataset.vector.manager.VectorDataManager

/**
 * native内存数据管理
 */
class NativeMemoryDataManager extends MemoryDataManager with VectorDataManager {

  /**
   * True only when the framework key is present and its value equals the native framework
   * constant; a missing key gives None, so exists yields false and an empty map is rejected.
   */
  override def _canProcess(canParams: Map[String, String]): Boolean = {
    canParams
      .get(AtlasSystemProperties.ATLAS_FRAMEWORK)
      .exists(AtlasSystemProperties.NATIVE_FRAMEWORK == _)
  }

  /**
   * Nothing is attached to the tag on put, which matches removeHook returning true without any
   * cleanup.
   */
  override protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag,
                                          atlasDataSet: AtlasDataSet[Q, R, T]): Unit = {
    //什么都不做
    return
  }

  /**
   * elem是否还存有关联对象的信息
   *
   * @param atlasDataTag
   * @param deleteIfRelated
   * @return
   */
  override protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag,
                                             deleteIfRelated: Boolean): Boolean = {
    //can be deleted
    true
  }

  /**
   * 重命名
   *
   * @param rawDataTag
   * @param nDataTag
   */
  override protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag): Unit = {
    // Neither tag is touched, and the call returns normally after the warning, so callers see no
    // error.
    logger.warn("暂未实现该方法!")
  }

  /**
   * 获取表的坐标系对应的字符串
   *
   * @param atlasDataTag
   * @return
   */
  override protected def getTableCrsString(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现native架构下获取表的srid能力!")
  }

  /**
   * 获取表的字段信息
   *
   * @param atlasDataTag
   * @return
   */
  override protected def getTableFields(atlasDataTag: AtlasDataTag): Array[FieldInfo] = {
    throw NotImplementedException("未实现native架构下获取表字段信息的方法!")
  }

  /**
   * 获取表空间相关信息
   *
   * @param atlasDataTag
   */
  override protected def getDefaultTableGeomField(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现native架构下获取表空间字段名称的方法!")
  }

  /**
   * 获取唯一性索引字段
   *
   * @param atlasDataTag
   * @return
   */
  override protected def getFinalOidFields(atlasDataTag: AtlasDataTag): String = {
    throw NotImplementedException("未实现native架构下获取表唯一值的方法!")
  }

  override protected def persistData(atlasDataName: AtlasDataName,
                                     labelOptions: Option[Map[String, String]]): Unit = {
    throw NotImplementedException("未实现native架构下非持久化数据方法!")
  }

  override protected def unPersistData(atlasDataName: AtlasDataName,
                                       labelOptions: Option[Map[String, String]]): Unit = {
    throw NotImplementedException("未实现native架构下持久化数据方法!")
  }
}
