/*
 * Spark SQL data source that hands each load's SQLContext and options map straight to
 * AtlasDataSourceRelation.
 */
package com.garralin.atlas.data.vector.spark.sql.datasource

import org.apache.spark.sql._
import org.apache.spark.sql.sources.{BaseRelation, DataSourceRegister, RelationProvider}

class AtlasDataSourceMethod extends DataSourceRegister with RelationProvider {
  override def shortName(): String = "atlas"

  /**
   * No options are checked here; any validation happens in the relation.
   */
  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    AtlasDataSourceRelation(sqlContext, parameters)
  }
}
