/*
 * Registers a Spark SQL data source under the short name atlas and hands relation building to the
 * factory matching the requested store format.
 */
package com.garralin.atlas.framework.spark.common.sql

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataStore
import org.apache.spark.sql.sources.{BaseRelation, DataSourceRegister, RelationProvider}
import org.apache.spark.sql.SQLContext

class AtlasDataSourceMethod extends DataSourceRegister with RelationProvider {
  override def shortName(): String = "atlas"

  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    // A missing format key fails at once with NotFoundException, before any factory lookup.
    val dataStoreFormat = parameters.getOrElse(AtlasDataStore.DATA_STORE_FORMAT, throw new NotFoundException("无法获取数据存储类型!"))
    val relationFactory = AtlasDataSourceRelationFactory(dataStoreFormat)
    relationFactory.createBaseRelation(sqlContext,parameters)
  }
}
