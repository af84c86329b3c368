/*
 * Provides the shared frame for turning a vector dataset into a graph dataset. checkParams
 * requires nine non-blank parameters: the id, name and class for source nodes, target nodes and
 * edges. It throws ParamException for the first one that is blank. The result schema is an
 * AtlasGraphSchema carrying only the result name, and building the data is left entirely to the
 * abstract toGraph. Results are labelled GRAPH and create a new dataset.
 */
package com.garralin.atlas.process.vector.common.graphx

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.AtlasVectorProcess
import com.garralin.atlas.process.vector.common.graphx.AtlasProcessToGraphParams.RichToGraphParams
import org.apache.commons.lang3.StringUtils

import scala.reflect.ClassTag

abstract class VectorDataToGraphProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                           dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorProcess {

  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Checks run in a fixed order: source, then target, then edge. isBlank treats null, empty and
    // whitespace-only values alike, so a value of "  " fails at the first check that reaches it.
    if (StringUtils.isBlank(params.getSrcId))
      throw ParamException("必须指定源节点id!")

    if (StringUtils.isBlank(params.getSrcName))
      throw ParamException("必须指定源节点名称!")

    if (StringUtils.isBlank(params.getSrcClass))
      throw ParamException("必须指定源节点类别!")

    if (StringUtils.isBlank(params.getDstId))
      throw ParamException("必须指定目标节点id!")

    if (StringUtils.isBlank(params.getDstName))
      throw ParamException("必须指定目标节点名称!")

    if (StringUtils.isBlank(params.getDstClass))
      throw ParamException("必须指定目标节点类别!")

    if (StringUtils.isBlank(params.getEdgeId))
      throw ParamException("必须指定边id!")

    if (StringUtils.isBlank(params.getEdgeName))
      throw ParamException("必须指定边名称!")

    if (StringUtils.isBlank(params.getEdgeClass))
      throw ParamException("必须指定边类别!")
  }

  override protected def getResultAtlasSchema(params: Map[String, String],
                                              resultName: AtlasDataName): AtlasSchema = {
    // Only the result name goes into the graph schema; nothing is carried over from the source
    // vector schema here.
    AtlasGraphSchema(resultName)
  }

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    toGraph(resultSchema, params)
  }

  /**
   * Subclass hook that receives the graph schema and the same parameter map that checkParams
   * validated.
   */
  protected def toGraph[RQ, RR, RT: ClassTag](schema: AtlasSchema, stringToString: Map[String, String]): AtlasDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH))

  override def isCreateNewDataSet: Boolean = true
}

object VectorDataToGraphProcess extends Serializable {
  val NAME = "graph_production"
}
