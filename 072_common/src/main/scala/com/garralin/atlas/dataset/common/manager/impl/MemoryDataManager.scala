/*
 * Gives a data manager its own in-memory relation store. It accepts parameters only when the
 * manager config is exactly "memory" and the subclass check in _canProcess also passes.
 */
package com.garralin.atlas.dataset.common.manager.impl

import com.garralin.atlas.dataset.common.manager.{DataManager, DataManagerStorage}

abstract class MemoryDataManager extends DataManager {
  val managerStorage:MemoryDataManagerStorage = MemoryDataManagerStorage()

  override protected def getDataManagerStorage: DataManagerStorage = managerStorage

  override def canProcess(canParams: Map[String, String]): Boolean = {
    canParams.get(DataManager.DATA_MANAGER_CONFIG).exists(MemoryDataManager.MEMORY_TYPE == _) &&
      _canProcess(canParams)
  }

  /**
   * Runs only after the memory type matches, because of the short-circuit &&.
   */
  def _canProcess(canParams: Map[String, String]): Boolean
}

object MemoryDataManager{
  val MEMORY_TYPE = "memory"
}
