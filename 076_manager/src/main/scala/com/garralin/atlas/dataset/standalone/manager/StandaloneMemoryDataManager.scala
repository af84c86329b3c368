/*
 * A memory data manager chosen when the framework parameter names the standalone framework. The
 * put, remove and rename steps do nothing beyond the in-memory bookkeeping, and persisting or
 * unpersisting always throws. Metadata lookups (CRS, field list, default geometry field) go to the
 * StandaloneDataSetManagerOp matched to each data set. getAllDataInfo builds on
 * getSpecifyDataInfo.
 */
package com.garralin.atlas.dataset.standalone.manager

import com.garralin.atlas.common.config.AtlasSystemProperties.{ATLAS_FRAMEWORK, STANDALONE_FRAMEWORK}
import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import com.garralin.atlas.dataset.common.manager.impl.MemoryDataManager

/**
 * @Description: standalone模式下数据集管理类
 */
class StandaloneMemoryDataManager extends MemoryDataManager {
  /**
   * Returns false when ATLAS_FRAMEWORK is absent. For example, Map(ATLAS_FRAMEWORK ->
   * STANDALONE_FRAMEWORK) gives true, and any other value gives false.
   */
  override def _canProcess(canParams: Map[String, String]): Boolean =
    canParams.get(ATLAS_FRAMEWORK).exists(STANDALONE_FRAMEWORK.equals(_))

  override protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T]): Unit = {}

  /**
   * Always reports success, whatever the value of deleteIfRelated.
   */
  override protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag, deleteIfRelated: Boolean): Boolean = {
    true
  }

  /**
   * Only logs a warning, so no table is renamed here.
   */
  override protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag): Unit = {
     logger.warn("暂未实现该方法!")
  }

  /**
   * Always fails, so callers must not rely on persistence in this mode.
   */
  override protected def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit =
    throw NotImplementedException("未实现standalone架构下非持久化数据方法!")

  override protected def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit =
    throw NotImplementedException("未实现standalone架构下持久化数据方法!")

  /**
   * The operation class is looked up first, so a data set with no matching implementation throws
   * NotFoundException even for an unsupported key. FIELDS is returned as a JSON array written by
   * json4s with DefaultFormats.
   */
  override protected def getSpecifyDataInfo(atlasDataSet: AtlasDataSet[_,_,_], key: String): String = {
    val dataSetOp = StandaloneDataSetManagerOp(atlasDataSet)
    key match {
      case DataManager.DataDesc.CRS => dataSetOp.getVectorCrsString(atlasDataSet)
      case DataManager.DataDesc.FIELDS => Serialization.write(dataSetOp.getDataFields(atlasDataSet))(DefaultFormats)
      case DataManager.DataDesc.DEFAULT_GEOMETRY => dataSetOp.getDefaultVectorGeomField(atlasDataSet)
      case _ => throw NotImplementedException("未实现standalone架构下获取特定属性数据的方法!")
    }
  }

  /**
   * Calls getSpecifyDataInfo once per key, so the ServiceLoader lookup runs three times. A failure
   * on any key aborts the whole map.
   */
  override protected def getAllDataInfo(atlasDataSet: AtlasDataSet[_,_,_]): Map[String, String] =
    Seq(DataManager.DataDesc.CRS, DataManager.DataDesc.FIELDS, DataManager.DataDesc.DEFAULT_GEOMETRY)
      .map(key => key -> getSpecifyDataInfo(atlasDataSet, key)).toMap
}
