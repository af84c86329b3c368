/*
 * Renames top-level columns by rebuilding the frame from its rows under an edited schema, and
 * merges one column's value into a JSON string column under a given key.
 */
package com.garralin.atlas.framework.spark.common.utils

import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.{col, struct, to_json, udf}
import org.json4s.jackson.JsonMethods.{compact, parse}
import org.apache.spark.sql.types.{StructField, StructType}

object DataFrameUtils {
  def renameFields(dataFrame: DataFrame, renameFieldOpt: Option[Map[String, String]]) = {
    if (renameFieldOpt.isDefined) {
      // Unmapped fields keep name, type, nullability and metadata, and order is unchanged, so row
      // values still line up by position.
      val nSchema = new StructType(dataFrame.schema.fields.map(structField => {
        if (renameFieldOpt.get.contains(structField.name)) {
          StructField(renameFieldOpt.get.apply(structField.name), structField.dataType, structField.nullable,
            structField.metadata)
        } else {
          structField
        }
      }))
      SparkRuntime.getSparkSession.createDataFrame(dataFrame.rdd, nSchema)
    } else {
      dataFrame
    }
  }

  /**
   * Writes the value of column fromColumn into the JSON object held in jsonColumn under the key
   * toKey, then drops fromColumn: jsonUpdate(df, "node_props", "pagerank" -> "rank").
   */
  def jsonUpdate(dataFrame: DataFrame, jsonColumn: String, fromTo: (String, String)): DataFrame = {
    val (fromColumn, toKey) = fromTo
    val mergeJson = udf((json: String, value: String) =>
      compact(parse(if (json == null || json.trim.isEmpty) "{}" else json) merge parse(value)))
    // Wrapping the value in a one-field struct makes to_json yield {"rank": value} for toKey
    // "rank".
    dataFrame.withColumn(jsonColumn, mergeJson(col(jsonColumn), to_json(struct(col(fromColumn).as(toKey)))))
      .drop(fromColumn)
  }
}
