/*
 * Keeps the graph in two insertion-ordered mutable collections and locks the instance monitor for
 * every read and write. Edges are keyed by the ordered (upstream, downstream) pair, so putting the
 * same pair again replaces its value.
 */
package com.garralin.atlas.dataset.common.manager.impl

import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, AtlasDataTagPair, DataManagerStorage}

import scala.collection.mutable

/**
 * Keeps the relation graph in memory: the tags as nodes and, per (upstream, downstream) pair, the
 * edge with its relation value. Removing a node drops its edges; renaming moves them to the new tag.
 */
class MemoryDataManagerStorage extends DataManagerStorage {
  private val nodes = mutable.LinkedHashSet[AtlasDataTag]()
  private val edges = mutable.LinkedHashMap[(AtlasDataTag, AtlasDataTag), Option[Map[String, String]]]()

  override def getDataRelation(dataU: AtlasDataTag, dataV: AtlasDataTag): Option[Map[String, String]] = synchronized {
    // A missing edge and an edge stored with None both return None.
    edges.getOrElse((dataU, dataV), None)
  }

  override def getPreDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag] = synchronized {
    edges.keys.filter(_._2 == dataTag).map(_._1).toList
  }

  override def getBehDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag] = synchronized {
    edges.keys.filter(_._1 == dataTag).map(_._2).toList
  }

  override def getAllDataRelation(dataTag: AtlasDataTag): Seq[AtlasDataTagPair] = synchronized {
    // The filterKeys result is a view; toList copies the matches while the lock is still held.
    edges.filterKeys(e => e._1 == dataTag || e._2 == dataTag).map(e => AtlasDataTagPair(e._1._1, e._1._2, e._2)).toList
  }

  override def addNode(atlasDataTag: AtlasDataTag): Unit = synchronized { nodes += atlasDataTag }

  override def removeNode(atlasDataTag: AtlasDataTag): Unit = synchronized {
    nodes -= atlasDataTag
    edges.retain((e, _) => e._1 != atlasDataTag && e._2 != atlasDataTag)
  }

  override def putEdgeValue(fatherDataTag: AtlasDataTag, atlasDataTag: AtlasDataTag, dataRelationOption: Option[Map[String, String]]): Unit = synchronized {
    // Adds both endpoints as nodes, even if addNode was never called for them.
    nodes += fatherDataTag += atlasDataTag
    edges((fatherDataTag, atlasDataTag)) = dataRelationOption
  }

  override def renameNode(rawAtlasDataTag: AtlasDataTag, newAtlasDataTag: AtlasDataTag): Unit = synchronized {
    def renamed(tag: AtlasDataTag) = if (tag == rawAtlasDataTag) newAtlasDataTag else tag
    // Rebuilds every edge key rather than editing keys in place. If the new tag already had an
    // edge to the same partner, the later entry in this list overwrites it.
    val moved = edges.toList.map(e => ((renamed(e._1._1), renamed(e._1._2)), e._2))
    edges.clear()
    edges ++= moved
    nodes -= rawAtlasDataTag += newAtlasDataTag
  }
}

object MemoryDataManagerStorage {
  def apply(): MemoryDataManagerStorage = new MemoryDataManagerStorage()
}
