/*
 * Gives vector processes a schema hook: an AtlasVectorSchema with a non-null feature type goes
 * through AtlasVectorSchemaUtils.addIdentity and is then returned as the same object, while any
 * other schema is returned unchanged.
 */
package com.garralin.atlas.process.vector.common

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.process.common.AtlasProcess

trait AtlasVectorProcess extends AtlasProcess{
  override protected def handleSchemaHook(atlasSchema: AtlasSchema): AtlasSchema = {
    atlasSchema match {
      case atlasVectorSchema:AtlasVectorSchema if atlasVectorSchema.getSimpleFeatureType != null =>
        //添加identity主键
        AtlasVectorSchemaUtils.addIdentity(atlasVectorSchema)
        atlasVectorSchema
      case _=> atlasSchema
    }
  }
}
