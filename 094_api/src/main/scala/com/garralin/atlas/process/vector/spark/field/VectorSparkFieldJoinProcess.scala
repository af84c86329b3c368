/*
 * Joins two table data sets on Spark by key equality. getLeftFields and getRightFieldNoShapes
 * report the column names of the two sides. join uses the inherited leftBaseField, rightBaseField,
 * joinFieldMap and joinOptions, narrows the right side to its key and the mapped fields under
 * their new names, and attaches them to all left columns. getAtlasIndex builds a fresh Spark index
 * from the metadata.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldJoinParams.JoinOptions
import com.garralin.atlas.process.vector.common.field.FieldJoinProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.atlas_sql.udt.GeometryUDT
import org.apache.spark.sql.functions.col

import scala.reflect.ClassTag

/**
 * Spark 字段连接(表格): 左表按左关联字段与右表关联字段相等连接, 追加右表的连接字段(可改名);
 * ALL 保留左表全部行, ONLY_MATCH 只保留匹配的行
 */
class VectorSparkFieldJoinProcess[Q1, R1, T1: ClassTag, Q2, R2, T2: ClassTag](leftVectorDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                                              leftDataLabel: Option[Map[String, String]],
                                                                              rightVectorDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                                              rightDataLabel: Option[Map[String, String]])
  extends FieldJoinProcess[Q1, R1, T1, Q2, R2, T2](leftVectorDataSet, leftDataLabel, rightVectorDataSet, rightDataLabel) {

  override protected def getLeftFields: Array[String] = VectorSparkProcessUtils.getDataFrame(leftVectorDataSet).columns

  /**
   * Geometry columns (GeometryUDT) are excluded, so only the right side's non-geometry column
   * names are returned.
   */
  override protected def getRightFieldNoShapes: Array[String] =
    VectorSparkProcessUtils.getDataFrame(rightVectorDataSet).schema.fields
      .filterNot(_.dataType.isInstanceOf[GeometryUDT]).map(_.name)

  override protected def join[RQ, RR, RT](schema: AtlasVectorSchema,
                                          atlasIndex: AtlasIndex[RQ, RR])
                                         (implicit classTag: ClassTag[RT]): AtlasVectorDataSet[RQ, RR, RT] = {
    val left = VectorSparkProcessUtils.getDataFrame(leftVectorDataSet)
    val right = VectorSparkProcessUtils.getDataFrame(rightVectorDataSet)
    // The right key gets a random name so it cannot clash with a left column, and it is dropped
    // after the join.
    val rightKey = "join_key_" + UUIDUtils.getUUID
    // Each joinFieldMap entry maps a right column to its output name. For example, name ->
    // road_name adds the right's name column as road_name.
    val rightColumns = col(rightBaseField).as(rightKey) +: joinFieldMap.toSeq.map(f => col(f._1).as(f._2))
    // Only ONLY_MATCH, in any letter case, gives an inner join. Any other value, including null,
    // keeps every left row and puts nulls in the added columns when there is no match.
    val joinType = if (JoinOptions.ONLY_MATCH.equalsIgnoreCase(joinOptions)) "inner" else "left_outer"
    // A left row that matches several right rows appears once per match.
    val joined = left.join(right.select(rightColumns: _*), left(leftBaseField) === col(rightKey), joinType).drop(rightKey)
    VectorSparkProcessUtils.tableDataSet[RQ, RR, RT](atlasIndex, schema.getDataName, joined)
  }

  override protected def getAtlasIndex[RQ, RR](params: Map[String, String], avim: AtlasVectorIndexMetadata): AtlasIndex[RQ, RR] =
    // Null metadata yields no index, and no partition index is copied from either input.
    if (avim == null) null else new AtlasVectorSparkIndex[RQ, RR](avim)
}
