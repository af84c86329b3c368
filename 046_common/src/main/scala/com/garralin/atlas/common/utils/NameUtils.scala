/*
 * Joins a field name and an optional suffix with an underscore: "age" with Some("2") gives
 * "age_2".
 */
package com.garralin.atlas.common.utils

object NameUtils {
  private final val SUFFIX_DELIMITER = "_"
  def combineFieldName(fieldName:String, suffixIndex:Option[String]):String = {
    fieldName + (if(suffixIndex.isDefined) {SUFFIX_DELIMITER + suffixIndex.get} else "")
  }
}
