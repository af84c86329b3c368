package org.apache.spark.sql.atlas

import org.apache.spark.sql.types.UDTRegistration

/**
 * UDTRegistration.register is private to Spark, so the framework registers its UDTs through this object.
 */
object AtlasUDTRegistration {
  def register(userClass: String, udtClass: String): Unit = UDTRegistration.register(userClass, udtClass)
}
