/*
 * Routes a process run by the data type label. Graph data is run with GraphFrame as its data type,
 * and any other value raises NotSupportException.
 */
package com.garralin.atlas.process.graph.spark.common

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.process.common.AtlasProcess
import org.graphframes.GraphFrame

trait GraphSparkProcess extends AtlasProcess {
  override def runProcess(params: Map[String, String], resultName: AtlasDataName): AtlasDataSet[_, _, _] = {
    // A missing label gives None, which also falls to the error branch; the message then prints
    // the Option itself, such as None.
    generalLabels().get(DataManager.DATA_TYPE) match {
      case DataManager.DataType.GRAPH =>
        run[GraphFrame](params, resultName)
      case _ =>
        throw NotSupportException(s"不支持的数据类型:${generalLabels().get(DataManager.DATA_TYPE)}")
    }
  }
}
