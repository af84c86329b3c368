/*
 * Abstract template for a breadth-first search over a graph dataset. The overridden hooks build a
 * fresh AtlasGraphSchema for the result name, read the five BFS parameters through RichBfsParams
 * and hand them to the subclass's bfs. The subclass's bfs builds the result dataset. Because
 * isCreateNewDataSet is true, the process reports a new dataset rather than changing its input.
 */
package com.garralin.atlas.process.graph.common.bfs

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.AtlasGraphProcess
import com.garralin.atlas.process.graph.common.bfs.AtlasProcessBfsParams.RichBfsParams

import scala.reflect.ClassTag

abstract class BFSProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T], dataLabel: Option[Map[String, String]]) extends AbstractAtlasUnitaryProcess[Q, R, T](atlasGraphDataSet, dataLabel) with AtlasGraphProcess {
  /**
   * Performs no checks, so absent filters reach bfs as null and an absent length reaches it as -1.
   */
  override protected def checkParams(params: Map[String, String],resultName:AtlasDataName): Unit = {

  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    new AtlasGraphSchema(resultName)
  }

  /**
   * getMaxPathLength throws here if the configured length is not an integer, before bfs is called.
   */
  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val sourceFilter = params.getSourceFilter
    val targetFilter = params.getTargetFilter
    val edgeFilter = params.getEdgeFilter
    val maxPathLength = params.getMaxPathLength
    val edgeNewClass = params.getEdgeNewClass

    bfs[RQ, RR, RT](resultSchema,sourceFilter,targetFilter,edgeFilter,maxPathLength,edgeNewClass)
  }

  /**
   * Subclasses implement the search. A null filter or class, or a maxPathLength of -1, means that
   * parameter was not set.
   */
  protected def bfs[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                          sourceFilter: String,
                                          targetFilter: String,
                                          edgeFilter: String,
                                          maxPathLength: Int,
                                          edgeNewClass:String): AtlasGraphDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = {
    // Keeps only the label entry whose key equals DataManager.DATA_TYPE. For example,
    // Map(DATA_TYPE -> x, other -> y) becomes Map(DATA_TYPE -> x), and None stays None.
    dataLabel.map(_.filterKeys(DataManager.DATA_TYPE == _))
  }

  override def isCreateNewDataSet: Boolean = true
}

object BFSProcess extends Serializable {
  /**
   * AtlasProcessBfsParams.canProcess compares the process name with this value.
   */
  val NAME = "bfs"
}
