/*
 * Vector table dataset trait that joins vector statistics with vector and table dataset behaviour.
 */
package com.garralin.atlas.dataset.vector.common

import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.table.common.AtlasTableDataSet

/**
 * 矢量表dataset抽象
 *
 */
trait AtlasVectorTable[Q, R, T] extends AtlasVectorStatistic with AtlasVectorDataSet[Q, R, T] with AtlasTableDataSet[Q, R, T] with TableDS
{
  /**
   * Builds a new schema from the data name on each call.
   */
  override def getAtlasSchema: AtlasSchema = AtlasVectorSchema(getDataName())
}
