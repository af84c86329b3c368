package com.garralin.atlas.dataset.vector.spark.utils

import org.apache.spark.sql.types.Metadata
import org.json4s.jackson.JsonMethods.{compact, parse, render}
import org.json4s.{JObject, JString}

import scala.collection.mutable

object MetadataUtils {
  /**
   * The entries of a field's metadata as text, in a map the caller may change: string values as
   * they are, other values as their JSON text.
   */
  def getMap(metadata: Metadata): mutable.Map[String, String] = {
    val map = mutable.LinkedHashMap[String, String]()
    parse(metadata.json) match {
      case JObject(fields) => fields.foreach {
        case (key, JString(value)) => map.put(key, value)
        case (key, value) => map.put(key, compact(render(value)))
      }
      case _ =>
    }
    map
  }
}
