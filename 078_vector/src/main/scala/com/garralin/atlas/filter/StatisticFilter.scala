/*
 * Names the five comparisons a statistic filter can express. FilterExpression pairs one of them
 * with a property name and a literal value.
 */
package com.garralin.atlas.filter

object StatisticFilter extends Enumeration {
  type StatisticFilter = Value

  val EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, LESS_THAN, LESS_THAN_OR_EQUAL_TO = Value
}

case class FilterExpression(propertyName: String, statisticFilter: StatisticFilter.StatisticFilter, value: AnyRef)
