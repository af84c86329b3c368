/*
 * Provides the shared skeleton for triangle-count processes over a graph data set. The result
 * schema is a bare AtlasGraphSchema named after the result. getResultAtlasDataSet reads the
 * required count field and hands it, with that schema, to the subclass's triangleCount, which
 * produces the output data set. The process always creates a new data set. Of the input labels it
 * passes on only the data-type one.
 */
package com.garralin.atlas.process.graph.common.triangleCount

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.AtlasGraphProcess
import com.garralin.atlas.process.graph.common.triangleCount.AtlasProcessTriangleCountParams.RichParams

import scala.reflect.ClassTag

abstract class TriangleCountProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T], dataLabel) with AtlasGraphProcess {

  /**
   * Performs no validation, so a missing count field is first detected inside
   * getResultAtlasDataSet.
   */
  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {

  }

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    new AtlasGraphSchema(resultName)
  }

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Throws ParamException here, before triangleCount is called, when the params lack
    // COUNT_FIELD.
    val countField = params.getCountField
    triangleCount(resultSchema, countField)
  }

  /**
   * Subclasses compute the triangle counts, receiving the schema from getResultAtlasSchema and the
   * configured count field name.
   */
  protected def triangleCount[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                    countField: String): AtlasGraphDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = {
    // None stays None, and a label map without the DataManager.DATA_TYPE key becomes empty rather
    // than None.
    dataLabel.map(_.filterKeys(DataManager.DATA_TYPE.equals))
  }

  override def isCreateNewDataSet: Boolean = true
}

/**
 * NAME is the process-name value that AtlasProcessTriangleCountParams.canProcess compares against.
 */
object TriangleCountProcess extends Serializable {
  val NAME = "triangle-count"
}
