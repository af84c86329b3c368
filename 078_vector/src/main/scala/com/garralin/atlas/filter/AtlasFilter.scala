package com.garralin.atlas.filter

import org.opengis.filter.BinaryComparisonOperator
import org.opengis.filter.{PropertyIsEqualTo, PropertyIsGreaterThan, PropertyIsGreaterThanOrEqualTo, PropertyIsLessThan, PropertyIsLessThanOrEqualTo}
import org.opengis.filter.expression.{Expression, Literal, PropertyName}
import org.opengis.filter.spatial.{BinarySpatialOperator, Contains, Equals}

/**
 * Reduces a statistic filter (a property compared with a literal) to property, comparison and value,
 * read as "property <op> value" whichever side the literal stands on.
 */
object AtlasFilter {

  private def expression(property: Expression, literal: Expression, statisticFilter: StatisticFilter.StatisticFilter): FilterExpression =
    FilterExpression(property.asInstanceOf[PropertyName].getPropertyName, statisticFilter, literal.asInstanceOf[Literal].getValue)

  def simplyFilter(filter: BinaryComparisonOperator): FilterExpression = {
    val literalFirst = filter.getExpression1.isInstanceOf[Literal]
    val statisticFilter = filter match {
      case _: PropertyIsEqualTo => StatisticFilter.EQUALS
      case _: PropertyIsLessThan => if (literalFirst) StatisticFilter.GREATER_THAN else StatisticFilter.LESS_THAN
      case _: PropertyIsLessThanOrEqualTo =>
        if (literalFirst) StatisticFilter.GREATER_THAN_OR_EQUAL_TO else StatisticFilter.LESS_THAN_OR_EQUAL_TO
      case _: PropertyIsGreaterThan => if (literalFirst) StatisticFilter.LESS_THAN else StatisticFilter.GREATER_THAN
      case _: PropertyIsGreaterThanOrEqualTo =>
        if (literalFirst) StatisticFilter.LESS_THAN_OR_EQUAL_TO else StatisticFilter.GREATER_THAN_OR_EQUAL_TO
    }
    if (literalFirst) expression(filter.getExpression2, filter.getExpression1, statisticFilter)
    else expression(filter.getExpression1, filter.getExpression2, statisticFilter)
  }

  /**
   * Equals gives EQUALS; a literal range containing the property gives LESS_THAN (the data lies
   * within the range), the property containing the literal gives GREATER_THAN.
   */
  def bboxSimplyFilter(filter: BinarySpatialOperator): FilterExpression = {
    val literalFirst = filter.getExpression1.isInstanceOf[Literal]
    val statisticFilter = filter match {
      case _: Equals => StatisticFilter.EQUALS
      case _: Contains => if (literalFirst) StatisticFilter.LESS_THAN else StatisticFilter.GREATER_THAN
    }
    if (literalFirst) expression(filter.getExpression2, filter.getExpression1, statisticFilter)
    else expression(filter.getExpression1, filter.getExpression2, statisticFilter)
  }
}
