/*
 * Builds a geometry column on a Spark table from a SQL expression and marks it as the table's
 * default geometry. The expression is first evaluated into a temporary column. The other columns
 * keep their data but lose the default-geometry marker in their metadata. Each row's value is
 * parsed into a JTS Geometry per partition, and a new DataFrame is then created with the geometry
 * column last.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.process.vector.common.field.GeometryGeneratorProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.atlas_sql.udt.GeometryUDT
import org.apache.spark.sql.functions.expr
import org.apache.spark.sql.types.{MetadataBuilder, StructField, StructType}
import org.apache.spark.sql.Row
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.{WKBReader, WKTReader}

import scala.reflect.ClassTag

/**
 * Spark 几何字段生成: SQL 表达式的值(WKT 文本、WKB 字节或图形)生成图形字段, 作为表格的默认图形;
 * 同名字段被替换, 未给表达式时由同名字段的值生成; 未给字段名时为 shape, 未给 srid 时为 4326
 */
class VectorSparkGeometryGeneratorProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                             dataLabel: Option[Map[String, String]])
  extends GeometryGeneratorProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def geoGenerator[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                            value: AtlasIndex[Q, R],
                                                            sqlOpt: Option[String],
                                                            geoName: Option[String],
                                                            srid: Option[Int]): AtlasVectorDataSet[RQ, RR, RT] = {
    val name = geoName.getOrElse(SimpleFeatureTypeUtils.SHP_FIELD)
    // This temporary column holds the raw expression value, and it is removed before the result is
    // built.
    val valueColumn = "atlas_geometry_generator_value"
    val df = VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet)
      .withColumn(valueColumn, expr(sqlOpt.getOrElse(s"`$name`")))
    // 原有字段去掉默认图形标识, 新图形字段放在末尾
    val keptFields = df.schema.fields.filterNot(f => f.name.equalsIgnoreCase(name) || f.name == valueColumn)
      .map(f => StructField(f.name, f.dataType, f.nullable,
        new MetadataBuilder().withMetadata(f.metadata).remove(VectorSparkSqlDataSetUtils.Default).build()))
    // keptFields.length is the new field's position, which is the last one. For example, kept
    // columns (id, name) put the geometry at index 2, with SRID 4326 unless one is given.
    val structType = VectorSparkSqlDataSetUtils.addGeoMetadata(
      StructType(keptFields :+ StructField(name, GeometryUDT, nullable = true)), keptFields.length, srid.getOrElse(4326))
    val keptNames = keptFields.map(_.name)
    // The value column is selected last, so row.get(keptNames.length) reads it, and init drops it
    // before the geometry is appended.
    val rows = df.select((keptNames :+ valueColumn).map(df.col): _*).rdd.mapPartitions(iterator => {
      // One pair of readers is created per partition and reused for all of its rows.
      val wktReader = new WKTReader()
      val wkbReader = new WKBReader()
      iterator.map(row => {
        val geometry: Geometry = row.get(keptNames.length) match {
          case null => null
          case g: Geometry => g
          case wkb: Array[Byte] => wkbReader.read(wkb)
          // Any other value is parsed as WKT from its string form. Text that is not valid WKT
          // throws ParseException and fails the task.
          case text => wktReader.read(text.toString)
        }
        Row.fromSeq(row.toSeq.init :+ geometry)
      })
    })
    // Each row must match structType: the kept values in order, then the geometry.
    val result = SparkRuntime.getSparkSession.createDataFrame(rows, structType)
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](value.asInstanceOf[AtlasIndex[RQ, RR]], schema.getDataName, result)
  }
}
