/*
 * Lets expressions expose result metadata, so metadata can be read through nested expressions.
 */
package com.garralin.atlas.framework.spark.common.sql

import org.apache.spark.sql.catalyst.expressions.{AttributeReference, Expression}
import org.apache.spark.sql.types.Metadata

trait SqlWithMetadata extends Expression{
  def getResultMetadata: Metadata

  protected def getExpressionMetadata(expression: Expression): Metadata = {
    expression match {
      case reference: AttributeReference => reference.metadata
      case sql:SqlWithMetadata =>
        sql.getResultMetadata
      // Other expressions contribute no metadata rather than failing.
      case _ =>
        Metadata.empty
    }
  }
}
