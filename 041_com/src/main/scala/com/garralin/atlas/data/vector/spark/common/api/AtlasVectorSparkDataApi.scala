/*
 * Bridges the common data API to Spark for vector data: load and save pass their arguments
 * unchanged to VectorSparkDataApi, and the class reports itself able to process a request only
 * when the configured framework is Spark.
 */
package com.garralin.atlas.data.vector.spark.common.api

import com.garralin.atlas.common.api.AtlasCommonDataApi
import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.data.common.data.AtlasDataStore.DataIoName.VECTOR_IO
import com.garralin.atlas.data.common.data.AtlasDataName

/**
  * 矢量数据spark实现
  */
class AtlasVectorSparkDataApi extends AtlasCommonDataApi {

  /**
    * 加载矢量数据
    */
  override def load(atlasDataName: AtlasDataName,
                    dataLabelOpt: Option[Map[String, String]],
                    dataStoreFormat: String,
                    loadParams: Map[String, String]): Unit = {
    VectorSparkDataApi.loadVectorData(atlasDataName, dataLabelOpt, dataStoreFormat, loadParams)
  }

  /**
    * 保存矢量数据
    */
  override def save(atlasDataName: AtlasDataName,
                    dataLabelOpt: Option[Map[String, String]],
                    dataStoreFormat: String,
                    saveParams: Map[String, String]): Unit = {
    VectorSparkDataApi.saveVectorData(atlasDataName, dataLabelOpt, dataStoreFormat, saveParams)
  }

  /**
   * The params map is ignored, so every request gets the same answer, set by the global framework
   * property alone.
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    AtlasSystemProperties.getFramework == AtlasSystemProperties.SPARK_FRAMEWORK
  }

  /**
   * Returns the shared VECTOR_IO constant.
   */
  override def getName: String = VECTOR_IO
}
