package com.garralin.atlas.dataset.common.manager.impl

import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, AtlasDataTagPair, DataManagerStorage}

/**
 * Keeps nothing: every write is ignored, so every lookup returns None or Nil, even right after
 * addNode or putEdgeValue. Callers always see an empty relation graph.
 */
class MemoryDataManagerStorage extends DataManagerStorage {
  override def getDataRelation(dataU: AtlasDataTag, dataV: AtlasDataTag): Option[Map[String, String]] = None

  override def getPreDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag] = Nil

  override def getBehDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag] = Nil

  override def getAllDataRelation(dataTag: AtlasDataTag): Seq[AtlasDataTagPair] = Nil

  override def addNode(atlasDataTag: AtlasDataTag): Unit = ()

  override def removeNode(atlasDataTag: AtlasDataTag): Unit = ()

  override def putEdgeValue(fatherDataTag: AtlasDataTag, atlasDataTag: AtlasDataTag, dataRelationOption: Option[Map[String, String]]): Unit = ()

  override def renameNode(rawAtlasDataTag: AtlasDataTag, newAtlasDataTag: AtlasDataTag): Unit = ()
}

object MemoryDataManagerStorage {
  def apply(): MemoryDataManagerStorage = new MemoryDataManagerStorage()
}
