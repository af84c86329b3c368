/*
 * Translates Spark data source filter trees into matching GeoTools filters, all built by one
 * shared FilterFactory2. Comparisons turn the attribute name into a property expression and the
 * value into a literal. And, Or and Not recurse into their children and combine the results.
 * String prefix, suffix and substring tests become LIKE patterns.
 */
package com.garralin.atlas.framework.spark.vector.sql

import org.apache.spark.sql.sources._
import org.geotools.factory.CommonFactoryFinder

/**
 * Converts Spark data source filters into GeoTools filters.
 */
object TransformSparkFilter {

  @transient val ff = CommonFactoryFinder.getFilterFactory2

  /**
   * Backslash is escaped first so the escapes added for % and _ are not doubled; for example a_b%
   * becomes a\_b\%.
   */
  private def escapeLike(value: String): String =
    value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

  def sparkFilterToCQLFilter(filter: Filter): Option[org.opengis.filter.Filter] =
    filter match {
      case GreaterThanOrEqual(attribute, value) =>
        Some(ff.greaterOrEqual(ff.property(attribute), ff.literal(value)))
      case GreaterThan(attribute, value)        => Some(ff.greater(ff.property(attribute), ff.literal(value)))
      case LessThanOrEqual(attribute, value)    =>
        Some(ff.lessOrEqual(ff.property(attribute), ff.literal(value)))
      case LessThan(attribute, value)           => Some(ff.less(ff.property(attribute), ff.literal(value)))
      case EqualTo(attribute, value)            => Some(ff.equals(ff.property(attribute), ff.literal(value)))
      // Each value gives one equality test, and the tests are ORed left to right: In(x, [1, 2])
      // yields x = 1 OR x = 2.
      case In(attribute, values)                =>
        Some(
          values
            .map(v => ff.equals(ff.property(attribute), ff.literal(v)))
            .reduce[org.opengis.filter.Filter]((l, r) => ff.or(l, r)))
      case And(left, right)                     =>
        Some(
          ff.and(sparkFilterToCQLFilter(left).get, sparkFilterToCQLFilter(right).get))
      case Or(left, right)                      =>
        Some(ff.or(sparkFilterToCQLFilter(left).get, sparkFilterToCQLFilter(right).get))
      case Not(child)                           => Some(ff.not(sparkFilterToCQLFilter(child).get))
      // Patterns use % for any run of characters, _ for one character and backslash as the escape,
      // which matches what escapeLike produces.
      case StringStartsWith(attribute, value)   =>
        Some(ff.like(ff.property(attribute), s"${escapeLike(value)}%", "%", "_", "\\"))
      case StringEndsWith(attribute, value)     =>
        Some(ff.like(ff.property(attribute), s"%${escapeLike(value)}", "%", "_", "\\"))
      case StringContains(attribute, value)     =>
        Some(ff.like(ff.property(attribute), s"%${escapeLike(value)}%", "%", "_", "\\"))
      case IsNull(attribute)                    => Some(ff.isNull(ff.property(attribute)))
      case IsNotNull(attribute)                 => Some(ff.not(ff.isNull(ff.property(attribute))))
    }
}
