/*
 * Graph processes mix in this trait so that the schema hook returns its input unchanged.
 */
package com.garralin.atlas.process.graph.common

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.process.common.AtlasProcess

/**
  * 图数据处理
  */
trait AtlasGraphProcess extends AtlasProcess {

  override protected def handleSchemaHook(atlasSchema: AtlasSchema): AtlasSchema = {
    // 默认不修改数据模式
    atlasSchema
  }
}
