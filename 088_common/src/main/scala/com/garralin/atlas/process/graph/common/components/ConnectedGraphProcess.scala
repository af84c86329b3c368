/*
 * Abstract template for tagging a graph dataset with connectivity identifiers.
 * getResultAtlasDataSet reads the required field name and passes it, together with a new
 * AtlasGraphSchema, to the subclass's connectedGraph. Like BFSProcess, it creates a new dataset
 * and keeps only the data-type label.
 */
package com.garralin.atlas.process.graph.common.components

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.AtlasGraphProcess
import com.garralin.atlas.process.graph.common.components.AtlasProcessConnectedGraphParams.RichParams

import scala.reflect.ClassTag

abstract class ConnectedGraphProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                        dataLabel: Option[Map[String, String]]) extends AbstractAtlasUnitaryProcess[Q, R, T](atlasGraphDataSet, dataLabel) with AtlasGraphProcess {

  /**
   * Left empty. A missing connected field is reported later, when getConnectedField throws
   * ParamException.
   */
  override protected def checkParams(params: Map[String, String],resultName:AtlasDataName): Unit = {
  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    new AtlasGraphSchema(resultName)
  }

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Throws ParamException before connectedGraph runs if the field name was not configured.
    val connectedField = params.getConnectedField
    connectedGraph[RQ, RR, RT](resultSchema,connectedField)
  }

  /**
   * Subclasses write the identifier under connectedField, which is never null at this point.
   */
  protected def connectedGraph[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                     connectedField:String):AtlasGraphDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = {
    // Same filtering as BFSProcess: only the DataManager.DATA_TYPE entry of dataLabel is kept.
    dataLabel.map(_.filterKeys(DataManager.DATA_TYPE == _))
  }

  override def isCreateNewDataSet: Boolean = true
}

object ConnectedGraphProcess extends Serializable {
  /**
   * AtlasProcessConnectedGraphParams.canProcess matches the process name against this value.
   */
  val NAME = "connected-graph"
}
