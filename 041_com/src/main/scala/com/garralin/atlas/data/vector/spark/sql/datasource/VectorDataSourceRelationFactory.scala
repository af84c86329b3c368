/*
 * Matches a data format name against five vector store formats and builds a Spark relation for it;
 * canProcess lowercases the name and looks it up, while createBaseRelation builds the relation
 * without checking any format.
 */
package com.garralin.atlas.data.vector.spark.sql.datasource

import com.garralin.atlas.data.vector.filegdb.datastore.FileGdbAtlasDataStore
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore
import com.garralin.atlas.data.vector.jdbc.datastore.JdbcAtlasDataStore
import com.garralin.atlas.data.vector.shapefile.datastore.ShapeFileAtlasDataStore
import com.garralin.atlas.framework.spark.common.sql.AtlasDataSourceRelationFactory
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.sources.BaseRelation

/**
 * 矢量数据源实现工厂
 */
class VectorDataSourceRelationFactory extends AtlasDataSourceRelationFactory{

  /**
   * Only the input is lowercased before lookup, so an entry holding uppercase letters would never
   * match.
   */
  val VECTOR_FORMAT:Array[String] = Array(
    ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT,
    FileGdbAtlasDataStore.FILEGDB_STORAGE_FORMAT,
    JdbcAtlasDataStore.JDBC_STORAGE_FORMAT,
    GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT,
    GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT
  )

  /**
   * Every parameter map is passed through to AtlasDataSourceRelation as it stands.
   */
  override def createBaseRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    AtlasDataSourceRelation(sqlContext, parameters)
  }

  override def canProcess(dataFormat: String): Boolean = {
    // The match is exact apart from case: an input such as "GeoJSON" is compared as "geojson".
    VECTOR_FORMAT.contains(dataFormat.toLowerCase())
  }
}
