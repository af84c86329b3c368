/*
 * Mixed into each Spark process test class; its constructor points Spark at local[2] and starts
 * the runtime, so under the PER_CLASS lifecycle the tests use this happens once per class.
 * registerLayer turns attribute rows plus WKT into features, parallelizes them and registers the
 * dataset under the labels by which the process APIs look it up. table, features and rows read a
 * registered result back either as a DataFrame or as collected SimpleFeatures.
 */
package com.garralin.atlas.process.vector.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.spark.VectorSparkDataSet
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Envelope
import org.locationtech.jts.io.WKTReader
import org.opengis.feature.simple.SimpleFeature

/**
 * Spark local[2] and small vector layers registered the way the data APIs register them.
 */
trait SparkProcessFixture {
  // Set before start so the master is in place when the runtime builds its context.
  System.setProperty("spark.master", "local[2]")
  SparkRuntime.start(SparkRuntime.StartMode.CLUSTER, "atlas-process-test", -1, 1, 2)

  /** a layer from (attribute values..., WKT) rows; spec in SimpleFeatureTypes form */
  def registerLayer(name: AtlasDataName, labels: Map[String, String], spec: String, srid: Int, rows: Seq[Seq[AnyRef]],
                    geometryName: String = "shape"): Unit = {
    val schema = new AtlasVectorSchema(name)
    // The geometry field is always appended last and typed Geometry, so any geometry type can be
    // stored in it.
    schema.setSimpleFeatureType(SimpleFeatureTypes.createType(name.localName, s"$spec,*$geometryName:Geometry:srid=$srid"))
    val reader = new WKTReader()
    val features = rows.zipWithIndex.map { case (row, i) =>
      // Every row ends with its WKT and only that last element is parsed; the rest go in as they
      // are, in spec order, e.g. Seq("p1", "farm", 10.0, "POINT (1 1)") gives p1, farm, 10.0 and a
      // Point.
      val values = row.init :+ reader.read(row.last.toString)
      SimpleFeatureBuilder.build(schema.getSimpleFeatureType, values.toArray, s"${name.localName}.$i")
    }
    val rdd: RDD[SimpleFeature] = SparkRuntime.getSparkContext.parallelize(features, 2)
    DataManager.register(new VectorSparkDataSet[Envelope, String, SimpleFeature](null, schema, rdd),
      Some(VectorSparkDataManager.addVectorLabel(Some(labels))))
  }

  def table(name: AtlasDataName, labels: Map[String, String]): DataFrame =
    VectorSparkDataManager.getOrCreateTable(name, Some(labels))._1.getAtlasData.asInstanceOf[DataFrame]

  def features(name: AtlasDataName, labels: Map[String, String]): Array[SimpleFeature] =
    VectorSparkDataManager.getOrCreateVectorOrNormal(name, Some(labels))._1.getAtlasData.asInstanceOf[RDD[SimpleFeature]].collect()

  /**
   * Keys the collected rows by one column; where two rows share a key, toMap keeps the later one.
   */
  def rows(name: AtlasDataName, labels: Map[String, String], key: String): Map[Any, Row] =
    table(name, labels).collect().map(r => r.getAs[Any](key) -> r).toMap
}
