/*
 * Fits the in-memory data manager to the Spark framework. It declares itself usable only when the
 * framework parameter names Spark. Each storage hook is forwarded to the SparkDataSetManagerOp
 * chosen for the data set involved. That choice is made again on every call, so each data set kind
 * goes to whichever loaded implementation accepts it.
 */
package com.garralin.atlas.dataset.spark.manager

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.common.manager.impl.MemoryDataManager
import com.garralin.atlas.framework.spark.common.SparkRuntime

class SparkMemoryDataManager extends MemoryDataManager {

  override def _canProcess(canParams: Map[String, String]): Boolean = {
    // A missing framework key gives false, because exists on None is false; otherwise the value
    // must equal the Spark constant exactly, so a name that differs only in case is rejected.
    canParams.get(AtlasSystemProperties.ATLAS_FRAMEWORK).exists {
      AtlasSystemProperties.SPARK_FRAMEWORK.equals(_)
    }
  }

  override protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T]) = {
    SparkDataSetManagerOp(atlasDataSet).putHook(atlasDataTag, atlasDataSet)
  }

  override protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag, deleteIfRelated: Boolean): Boolean = {
    // Only a tag arrives here, so the stored data set is looked up by that tag both to choose the
    // handler and to pass to it; the handler's boolean is returned unchanged.
    SparkDataSetManagerOp(dataSet.get(atlasDataTag)).removeHook(atlasDataTag, dataSet.get(atlasDataTag), deleteIfRelated)
  }

  override protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag): Unit = {
    // Both tags are turned into view names first, because the Spark runtime renames by table name,
    // not by tag.
    val rawTableName = DataManager.getViewName(rawDataTag)
    val newTableName = DataManager.getViewName(nDataTag)
    SparkRuntime.renameTable(rawTableName, newTableName)
  }

  override protected def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]) = {
    // The name and optional labels are first resolved to one stored tag, and then that tag's data
    // set is fetched and given to its handler; persistData below follows the same steps.
    val atlasDataTag = getMatchDataTag(atlasDataName, labelOptions)
    SparkDataSetManagerOp(dataSet.get(atlasDataTag)).unPersistData(dataSet.get(atlasDataTag), atlasDataTag)
  }

  override protected def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]) = {
    val atlasDataTag = getMatchDataTag(atlasDataName, labelOptions)
    SparkDataSetManagerOp(dataSet.get(atlasDataTag)).persistData(dataSet.get(atlasDataTag), atlasDataTag)
  }

  override protected def getSpecifyDataInfo(atlasDataSet: AtlasDataSet[_, _, _], key: String): String = {
    SparkDataSetManagerOp(atlasDataSet).getSpecifyInfo(atlasDataSet, key)
  }

  override protected def getAllDataInfo(atlasDataSet: AtlasDataSet[_, _, _]): Map[String, String] = {
    SparkDataSetManagerOp(atlasDataSet).getAllDataInfo(atlasDataSet)
  }
}
