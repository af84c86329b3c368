/*
 * Defines the parameter keys for the breadth-first search process and copies only those keys out
 * of a larger parameter map. BFSProcess then reads the filtered map through RichBfsParams, whose
 * getters return null, or -1 for the path length, when a key is absent.
 */
package com.garralin.atlas.process.graph.common.bfs

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.graph.common.bfs.AtlasProcessBfsParams.{EDGE_FILTER, EDGE_NEW_CLASS, MAX_PATH_LENGTH, SOURCE_FILTER, TARGET_FILTER}

import scala.collection.mutable

class AtlasProcessBfsParams extends AtlasProcessParams {
  /**
   * Any key not listed here is dropped. Each listed key is copied under the same name, and only
   * when params contains it.
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map: mutable.Map[String, String] = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, SOURCE_FILTER, map, SOURCE_FILTER)
    AtlasParams.putIfExist(params, TARGET_FILTER, map, TARGET_FILTER)
    AtlasParams.putIfExist(params, EDGE_FILTER, map, EDGE_FILTER)
    AtlasParams.putIfExist(params, MAX_PATH_LENGTH, map, MAX_PATH_LENGTH)
    AtlasParams.putIfExist(params, EDGE_NEW_CLASS, map, EDGE_NEW_CLASS)
    map.toMap
  }

  /**
   * Selects this parameter set only when the process name equals "bfs". A missing process name
   * gives false.
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(BFSProcess.NAME == _)
  }
}

object AtlasProcessBfsParams {
  val SOURCE_FILTER = "atlas.process.bfs.source.filter"
  val TARGET_FILTER = "atlas.process.bfs.target.filter"
  val EDGE_FILTER = "atlas.process.bfs.edge.filter"
  val MAX_PATH_LENGTH = "atlas.process.bfs.max.path"
  val EDGE_NEW_CLASS = "atlas.process.bfs.edge.new.class"

  implicit class RichBfsParams(params: Map[String,String]) {
    def getSourceFilter: String = {
      params.getOrElse(SOURCE_FILTER, null)
    }

    def getTargetFilter: String = {
      params.getOrElse(TARGET_FILTER, null)
    }

    def getEdgeFilter: String = {
      params.getOrElse(EDGE_FILTER, null)
    }

    def getEdgeNewClass: String = {
      params.getOrElse(EDGE_NEW_CLASS, null)
    }

    /**
     * An absent key gives -1. A non-numeric value such as "abc" makes toInt throw
     * NumberFormatException.
     */
    def getMaxPathLength: Int = {
      params.get(MAX_PATH_LENGTH).map(_.toInt).getOrElse(-1)
    }
  }
}
