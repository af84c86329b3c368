/*
 * Runs a local Spark session end to end. Three point features in a registered dataset are saved as
 * a shapefile, loaded back under another name with the same labels, and queried through the view
 * name DataManager gives them. The test checks the query rows, that the comparison on code reaches
 * the atlas relation as an ECQL filter, and that an IN list Spark must evaluate itself still
 * returns every match.
 */
package com.garralin.atlas.data.vector.spark.common.api

import java.nio.file.Files

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.data.vector.spark.sql.datasource.AtlasDataSourceRelation
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.spark.VectorSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.sql.execution.datasources.LogicalRelation
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Coordinate, Envelope, GeometryFactory}
import org.opengis.feature.simple.SimpleFeature

class VectorSparkDataApiTest {

  // a Spark layer saved to a shapefile, loaded back as an atlas SQL view, queried with a pushed-down filter
  @Test
  def savesLoadsAndQueriesALayerThroughTheAtlasSource(): Unit = {
    System.setProperty("spark.master", "local[2]")
    // Spark has to be running before the feature RDD and the SQL views below can be made.
    SparkRuntime.start(SparkRuntime.StartMode.CLUSTER, "atlas-data-api-test", -1, 1, 2)
    val parcels = AtlasDataName("test", "parcels")
    val schema = new AtlasVectorSchema(parcels)
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType("parcels", "*the_geom:Point:srid=4326,name:String,code:Integer"))
    val gf = new GeometryFactory()
    val features = (1 to 3).map(i => SimpleFeatureBuilder.build(schema.getSimpleFeatureType,
      Array[AnyRef](gf.createPoint(new Coordinate(i, i)), s"p$i", Int.box(i)), s"f$i"))
    val labels = Some(Map("atlas.task.id" -> "task-1"))
    DataManager.register(new VectorSparkDataSet[Envelope, String, SimpleFeature](null, schema,
      SparkRuntime.getSparkContext.parallelize(features, 2)), Some(labels.get + (DataManager.DATA_TYPE -> DataManager.DataType.VECTOR)))

    val url = Map(AtlasDataParams.ATLAS_DATA_URL -> Files.createTempDirectory("shp").resolve("out").resolve("parcels").toString)
    VectorSparkDataApi.saveVectorData(parcels, labels, "shapefile", url)

    val loaded = AtlasDataName("test", "loaded")
    VectorSparkDataApi.loadVectorData(loaded, labels, "shapefile", url)
    val view = DataManager.getViewName(AtlasDataTag(loaded, labels))
    val query = SparkRuntime.sql(s"select name from $view where code > 1")
    // code takes 1, 2 and 3, so code > 1 keeps p2 and p3.
    assertEquals(Set("p2", "p3"), query.collect().map(_.getString(0)).toSet)
    val relation = query.queryExecution.optimizedPlan.collectFirst {
      case LogicalRelation(r: AtlasDataSourceRelation, _, _, _) => r
    }
    // The optimized plan's atlas relation must hold the pushed filter, rendered as ECQL text "code
    // > 1".
    assertEquals("code > 1", relation.get.pushdownFilter.map(org.geotools.filter.text.ecql.ECQL.toCQL).get)
    // an IN list with a value only Spark can compute keeps every match
    assertEquals(Set("p1", "p2", "p3"), SparkRuntime.sql(s"select name from $view where name in ('p0', concat('p', code))").collect().map(_.getString(0)).toSet)
  }
}
