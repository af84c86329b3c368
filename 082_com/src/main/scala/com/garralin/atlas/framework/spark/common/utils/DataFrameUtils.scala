package com.garralin.atlas.framework.spark.common.utils

import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{StructField, StructType}

object DataFrameUtils {
  def renameFields(dataFrame: DataFrame, renameFieldOpt: Option[Map[String, String]]) = {
    if (renameFieldOpt.isDefined) {
      val nSchema = new StructType(dataFrame.schema.fields.map(structField => {
        // Unmapped fields keep their name; map keys matching no field are ignored.
        if (renameFieldOpt.get.contains(structField.name)) {
          StructField(renameFieldOpt.get.apply(structField.name), structField.dataType, structField.nullable,
            structField.metadata)
        } else {
          structField
        }
      }))
      // Field order is unchanged, so existing rows still match the renamed schema by position.
      SparkRuntime.getSparkSession.createDataFrame(dataFrame.rdd, nSchema)
    } else {
      dataFrame
    }
  }

}
