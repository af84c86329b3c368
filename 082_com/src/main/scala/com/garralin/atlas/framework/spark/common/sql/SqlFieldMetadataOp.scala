/*
 * Picks a metadata merger for a query attribute from ServiceLoader implementations, loaded once
 * into a shared array and scanned in order.
 */
package com.garralin.atlas.framework.spark.common.sql

import java.util.ServiceLoader
import org.apache.spark.sql.catalyst.expressions.Attribute
import org.apache.spark.sql.types.Metadata
import scala.collection.JavaConverters._

trait SqlFieldMetadataOp {
  def merge(metadatas: Seq[Metadata]): Metadata

  def canProcess(attribute: Attribute): Boolean
}

object SqlFieldMetadataOp {
  var SQL_FIELD_META_CACHES: Array[SqlFieldMetadataOp] = _

  def apply(attribute: Attribute): Option[SqlFieldMetadataOp] = {
    if (SQL_FIELD_META_CACHES == null) {
      val sqlFieldOpSeqs = ServiceLoader.load(classOf[SqlFieldMetadataOp])
      SQL_FIELD_META_CACHES = sqlFieldOpSeqs.iterator().asScala.toArray
    }

    // Returns None when no loaded op accepts the attribute; the first match wins.
    SQL_FIELD_META_CACHES.find(_.canProcess(attribute))
  }
}
