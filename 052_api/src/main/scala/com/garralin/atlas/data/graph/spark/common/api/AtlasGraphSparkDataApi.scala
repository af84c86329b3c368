/*
 * Adapts the common data API to graph data on Spark: load and save are forwarded unchanged to
 * GraphSparkDataApi, and a request is claimed only when its parameters name the Spark framework
 * and a graph IO type.
 */
package com.garralin.atlas.data.graph.spark.common.api

import com.garralin.atlas.common.api.AtlasCommonDataApi
import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.DataManager
import org.apache.commons.lang3.StringUtils

class AtlasGraphSparkDataApi extends AtlasCommonDataApi{
  override def load(atlasDataName: AtlasDataName, dataLabelOpt: Option[Map[String, String]], dataStoreFormat: String, loadParams: Map[String, String]): Unit = {
    GraphSparkDataApi.loadGraphData(atlasDataName,dataLabelOpt,dataStoreFormat,loadParams)
  }

  override def save(atlasDataName: AtlasDataName, dataLabelOpt: Option[Map[String, String]], dataStoreFormat: String, saveParams: Map[String, String]): Unit = {
    GraphSparkDataApi.saveGraphData(atlasDataName,dataLabelOpt,dataStoreFormat,saveParams)
  }

  /**
   * Both keys must be present, or the result is false; the framework must match exactly, while the
   * IO type is compared ignoring case, so "graph" and "GRAPH" both count.
   */
  override def canProcess(params: Map[String, String]): Boolean = {
    params.get(AtlasSystemProperties.ATLAS_FRAMEWORK).exists(AtlasSystemProperties.SPARK_FRAMEWORK==_) &&
      params.get(AtlasCommonDataApi.ATLAS_IO_TYPE)
        .exists(ioType=>StringUtils.equalsIgnoreCase(ioType,DataManager.DataType.GRAPH))
  }
}
