/*
 * Spark SQL expression contract for relations that can be turned into GeoTools filters.
 */
package com.garralin.atlas.framework.spark.vector.sql

import org.apache.spark.sql.catalyst.expressions.Expression
import org.geotools.factory.CommonFactoryFinder

trait AtlasRelationFunction extends Expression {

  @transient val ff = CommonFactoryFinder.getFilterFactory2

  /**
   * Combines two GeoTools operands into one filter.
   */
  def toGTFilter(expr1: org.opengis.filter.expression.Expression, expr2: org.opengis.filter.expression.Expression): org.opengis.filter.Filter
}
