/*
 * Runs SparkPartitionerUtils.partition on a local Spark session, using a 4 by 4 set of points and
 * a grid partitioner. It checks that each point gets the partition findPartitionIndex gives for
 * its geometry. It also checks that a failing task leaves no AtlasMonitor thread behind.
 */
package com.garralin.atlas.index.vector.common

import java.util

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.index.vector.common.partition.ExpectPartitionInfo
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitionerFactory
import org.apache.spark.SparkException
import org.apache.spark.sql.SparkSession
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

class SparkPartitionerUtilsTest {

  @Test
  def partitionAnRddOfFeaturesByGrid(): Unit = {
    val partitioner = new SpatialGridTreeVectorPartitionerFactory().createPartitioner[Any, Any, SimpleFeature](
      Map.empty, GET_CRS_EPSG(4326), new Envelope(0, 99, 0, 99), 0, Seq.empty, ExpectPartitionInfo(16, 25))
    val spark = SparkSession.builder().master("local[2]").appName("SparkPartitionerUtilsTest")
      .config("spark.ui.enabled", "false").getOrCreate()
    try {
      // Points at 5, 30, 55 and 80 on each axis sit one per 25-wide cell, which gives 16 distinct
      // partition ids.
      val wkts = for (x <- 0 until 4; y <- 0 until 4) yield s"POINT (${x * 25 + 5} ${y * 25 + 5})"
      val features = spark.sparkContext.parallelize(wkts, 2).mapPartitions(_.map { wkt =>
        // The type and builder are made inside the task, so only the WKT strings are shipped to
        // it.
        val shape = SimpleFeatureTypeUtils.createGeometryDescriptor("shape",
          new util.HashMap[AnyRef, AnyRef](), null, null, classOf[Geometry], true)
        val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(AtlasDataName("test", "points"), Seq(shape), "shape")
        val builder = new SimpleFeatureBuilder(sft)
        builder.set("shape", WktUtils.read(wkt))
        // The WKT serves as the feature id, so the check below can rebuild each geometry from the
        // id alone.
        builder.buildFeature(wkt)
      })
      val assigned = SparkPartitionerUtils.partition(features, partitioner).map { case (id, f) => (id, f.getID) }.collect()
      assertEquals(16, assigned.length)
      assertEquals(16, assigned.map(_._1).distinct.length)
      assigned.foreach { case (id, wkt) =>
        assertEquals(Seq(id), partitioner.findPartitionIndex(WktUtils.read(wkt).getEnvelopeInternal).toSeq)
      }

      // an object the partitioner rejects fails its task; the progress thread ends all the same
      assertThrows(classOf[SparkException], () => SparkPartitionerUtils.partition(spark.sparkContext.parallelize(Seq("x"), 1), partitioner).count())
      // A def, so the thread set is read again after the joins rather than kept from before them.
      def monitors = Thread.getAllStackTraces.keySet.asScala.filter(_.getName == "AtlasMonitor")
      // join waits at most 5000 ms per thread, so a thread that never ends fails the assertion
      // instead of hanging the test.
      monitors.foreach(_.join(5000))
      assertTrue(monitors.isEmpty)
    } finally {
      spark.stop()
    }
  }
}
