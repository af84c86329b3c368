/*
 * A Catalyst rule pushes filters down into an Atlas data source, and its companion object turns
 * Spark predicate trees into OpenGIS filters. The rule finds a Filter sitting directly on a
 * LogicalRelation over AtlasDataSourceRelation and splits its condition into AND-ed conjuncts.
 * Conjuncts that sparkFilterToGTFilter can convert are ANDed into the relation's pushdownFilter,
 * and the rest stay in a Spark Filter above the rebuilt relation. Each converter reaches leaf
 * values through sparkExprToGTExpr and shares the factory ff. sparkFilterAllToCQLFilter converts a
 * whole tree, and sparkFilterRelationAttr collects attribute names into a caller's buffer.
 */
package org.apache.spark.sql.catalyst.rules.atlas_rule

import java.time.{LocalDateTime, ZoneId, ZoneOffset}
import java.util.Date

import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.DateUtils
import com.garralin.atlas.data.vector.spark.sql.datasource.AtlasDataSourceRelation
import com.garralin.atlas.framework.spark.common.register.AtlasOptimization
import com.garralin.atlas.framework.spark.vector.sql.AtlasRelationFunction
import org.apache.spark.sql.atlas_sql.udt.GeometryUDT
import org.apache.spark.sql.catalyst.analysis.UnresolvedAttribute
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.plans.logical.{Filter => LogicalFilter, LogicalPlan}
import org.apache.spark.sql.catalyst.rules.Rule
import org.apache.spark.sql.execution.datasources.LogicalRelation
import org.apache.spark.sql.types.DataTypes
import org.geotools.factory.CommonFactoryFinder
import org.locationtech.geomesa.filter.FilterHelper
import org.opengis.filter.{Filter, FilterFactory2}
import org.opengis.filter.expression.Literal

/**
 * 通过分析逻辑计划，将其中能够下推的过滤条件下推道存储层
 */
class AtlasDataSourceOptimization extends Rule[LogicalPlan] with AtlasOptimization with PredicateHelper with LazyLogging {
  /*
    UnaryNode(包含一个孩子结点）：例如：Filter，Distinct，Project，Limit，Repartition，Sample，ScriptTransformation；
   */
  override def apply(plan: LogicalPlan): LogicalPlan = {
    // Only a Filter whose direct child is a LogicalRelation wrapping AtlasDataSourceRelation is
    // rewritten; every other node is returned unchanged.
    plan.transform {
      //filter->logicalrelation
      case filter@LogicalFilter(condition, lr: LogicalRelation) if lr.relation.isInstanceOf[AtlasDataSourceRelation] => {
        val atlasRel = lr.relation.asInstanceOf[AtlasDataSourceRelation]
        //各个谓词之间是AND关系
        val sparkFilters = splitConjunctivePredicates(condition)
        // Prepending reverses both lists: for conjuncts a, b, c where only a and c convert,
        // gtFilters is [c, a] and sFilters is [b]. Order does not matter because they are
        // recombined with AND.
        val (gtFilters, sFilters) = sparkFilters.foldLeft((Seq[Filter](), Seq[Expression]())) { case ((gts, sfilters), expression) =>
          AtlasDataSourceOptimization.sparkFilterToGTFilter(expression) match {
            case Some(f) => (f +: gts, sfilters)
            case None => (gts, expression +: sfilters)
          }
        }

        // If nothing converts, the original node is returned as is. Re-running the rule on a
        // leftover Filter whose conjuncts all fail conversion is therefore a no-op, so filters are
        // not pushed twice.
        if (gtFilters.nonEmpty) {
          //合并当前过滤条件和存储的过滤条件
          // 合并下推的过滤条件
          val filt = FilterHelper.filterListAsAnd(atlasRel.pushdownFilter.toSeq ++ gtFilters)
          val relation = atlasRel.copy(pushdownFilter = filt)
          // The relation is rebuilt with the original output attributes, so attribute references
          // in the plan above keep resolving to the same columns.
          val newrel = SparkRuntime.copy[LogicalRelation](lr).apply(relation, lr.output)

          if (sFilters.nonEmpty) {
            // reduce is safe here because sFilters is non-empty, and it rebuilds the unconverted
            // conjuncts as one AND condition.
            LogicalFilter(sFilters.reduce(And), newrel)
          } else {
            newrel
          }
        } else {
          filter
        }
      }
      case x => {
        x
      }
    }
  }

  override def getPriority: Int = 0
}

object AtlasDataSourceOptimization extends LazyLogging {
  /**
   * Shared factory used by every converter below to build properties, literals and filters.
   */
  @transient val ff: FilterFactory2 = CommonFactoryFinder.getFilterFactory2

  /**
   * 将spark内部的过滤条件表达式改造成谓词过滤器
   */
  def sparkFilterToGTFilter(expr: Expression): Option[Filter] = {
    // Returns None for any predicate it cannot convert completely, which makes the rule keep that
    // conjunct in Spark. A comparison converts only when both operands convert, and comparison
    // types without a case here, such as null-safe equality, yield None.
    expr match {
      case af: AtlasRelationFunction => arFunctoGTFilter(af)

      case gf: BinaryComparison =>
        val lhsExprOpt = sparkExprToGTExpr(gf.left)
        val rhsExprOpt = sparkExprToGTExpr(gf.right)
        if (!lhsExprOpt.isDefined || !rhsExprOpt.isDefined) {
          return None
        }
        gf match {
          case _: EqualTo => Some(ff.equals(lhsExprOpt.get, rhsExprOpt.get))
          case _: LessThan => Some(ff.less(lhsExprOpt.get, rhsExprOpt.get))
          case _: LessThanOrEqual => Some(ff.lessOrEqual(lhsExprOpt.get, rhsExprOpt.get))
          case _: GreaterThan => Some(ff.greater(lhsExprOpt.get, rhsExprOpt.get))
          case _: GreaterThanOrEqual => Some(ff.greaterOrEqual(lhsExprOpt.get, rhsExprOpt.get))
          case _ => None
        }
      // x IN (1, 2, 3) becomes (x = 1 OR x = 2) OR x = 3, nested to the left by reduce, with each
      // converted value wrapped by ff.literal.
      case in: In =>
        val baseExprOpt = sparkExprToGTExpr(in.value)
        val otherExprsOpt = in.list.map(e => sparkExprToGTExpr(e))
        // An empty IN list, or one with a value that cannot be converted, returns None. This
        // guarantees nvalues is non-empty and the reduce below cannot throw.
        if (!baseExprOpt.isDefined || otherExprsOpt.isEmpty || otherExprsOpt.exists(_.isEmpty)) {
          return None
        }
        val nvalues = otherExprsOpt.filter(_.isDefined).map(_.get)
        Some(nvalues.map(v => ff.equals(baseExprOpt.get, ff.literal(v))).reduce[Filter]{ case (l, r) =>
          ff.or(l, r)
        })
      // Only IsNull and IsNotNull are translated, the latter as NOT(IsNull). Every other unary
      // expression, including Not and a top-level Cast, yields None.
      case u: UnaryExpression =>
        val childExprOpt = sparkExprToGTExpr(u.child)
        if (childExprOpt.isEmpty) {
          return None
        }
        u match {
          case _: IsNotNull => Some(ff.not(ff.isNull(childExprOpt.get)))
          case _: IsNull => Some(ff.isNull(childExprOpt.get))
          case _ => None
        }

      // The right side is treated as a literal, and its value's string form is passed as the like
      // pattern.
      case l: Like => {
        if (l.left == null || l.right == null) {
          logger.debug(s"Got expr: $expr.  Don't know how to turn this into a GeoTools Expression.")
          None
        } else {
          val lhsExprOpt = sparkExprToGTExpr(l.left)
          val rhsExprOpt = sparkExprToGTExpr(l.right).map(_.asInstanceOf[Literal])
          if (!lhsExprOpt.isDefined || !rhsExprOpt.isDefined) {
            return None
          } else {
            Some(ff.like(lhsExprOpt.get, rhsExprOpt.get.getValue().toString))
          }
        }
      }
      case _ =>
        logger.debug(s"Got expr: $expr.  Don't know how to turn this into a GeoTools Expression.")
        None
    }
  }

  /**
   * spark内部的过滤条件表达式改造成谓词过滤器
   */
  def arFunctoGTFilter(udf: Expression): Option[Filter] = {
    // Only functions with exactly two arguments are converted; any other arity yields None.
    udf match {
      case function: AtlasRelationFunction if function.children.length == 2 =>
        buildGTFilter(function, function.children.head, function.children.last)
      case _ => None
    }
  }

  private def buildGTFilter(expr: AtlasRelationFunction, exprA: Expression, exprB: Expression): Option[Filter] =
    // The Option for-comprehension yields None if either argument fails to convert. Otherwise the
    // builder is applied to the arguments in their original order.
    for {
      builder <- funcToFF(expr)
      gtExprA <- sparkExprToGTExpr(exprA)
      gtExprB <- sparkExprToGTExpr(exprB)
    } yield {
      builder(gtExprA, gtExprB)
    }

  // 将AtlasRelationFunction具体的某一个方法取出来，赋值给builder
  def funcToFF(expr: AtlasRelationFunction with Expression): Option[(org.opengis.filter.expression.Expression, org.opengis.filter.expression.Expression) => Filter] = {
    // Always Some, so buildGTFilter fails only on unconvertible arguments.
    Some(expr.toGTFilter)
  }

  /**
   * 将spark的过滤条件表达式转换成谓词过滤器，如果不能判断则返回Filter.INCLUDE
   */
  def sparkFilterAllToCQLFilter(filterExpression: Expression): Option[Filter] = filterExpression match {
    // Unlike sparkFilterToGTFilter, this converts And, Or and Not as well and replaces each
    // unconvertible piece with Filter.INCLUDE. Every branch returns Some, except a Like that
    // throws, so the result matches at least the rows the Spark predicate would. For example, a =
    // 1 AND f(b) becomes AND(a = 1, INCLUDE).
    case gf: BinaryComparison =>
      val lhsExprOpt = sparkExprToGTExpr(gf.left)
      val rhsExprOpt = sparkExprToGTExpr(gf.right)
      if (!lhsExprOpt.isDefined || !rhsExprOpt.isDefined) {
        return Some(Filter.INCLUDE)
      }
      gf match {
        case _: EqualTo => Some(ff.equals(lhsExprOpt.get, rhsExprOpt.get))
        case _: LessThan => Some(ff.less(lhsExprOpt.get, rhsExprOpt.get))
        case _: LessThanOrEqual => Some(ff.lessOrEqual(lhsExprOpt.get, rhsExprOpt.get))
        case _: GreaterThan => Some(ff.greater(lhsExprOpt.get, rhsExprOpt.get))
        case _: GreaterThanOrEqual => Some(ff.greaterOrEqual(lhsExprOpt.get, rhsExprOpt.get))
        case _ =>
          logger.info("不支持表达式:" + filterExpression.toString)
          Some(Filter.INCLUDE)
      }
    case in: In =>
      val baseExprOpt = sparkExprToGTExpr(in.value)
      val otherExprsOpt = in.list.map(e => sparkExprToGTExpr(e))
      if (!baseExprOpt.isDefined || otherExprsOpt.isEmpty || otherExprsOpt.exists(_.isEmpty)) {
        return Some(Filter.INCLUDE)
      }

      val nvalues = otherExprsOpt.filter(_.isDefined).map(_.get)
      Some(nvalues.map(v => ff.equals(baseExprOpt.get, ff.literal(v))).reduce[Filter] { case (l, r) => ff.or(l, r) })
    case and: And =>
      // get is safe because every branch of this method returns Some or throws.
      Some(ff.and(sparkFilterAllToCQLFilter(and.left).get, sparkFilterAllToCQLFilter(and.right).get))
    case or: Or =>
      Some(ff.or(sparkFilterAllToCQLFilter(or.left).get, sparkFilterAllToCQLFilter(or.right).get))
    case not: Not =>
      // A negated INCLUDE stays INCLUDE, because NOT(INCLUDE) would exclude every row, including
      // rows the unconverted predicate may keep.
      sparkFilterAllToCQLFilter(not.child).map[Filter](f => if (f == Filter.INCLUDE) Filter.INCLUDE else ff.not(f))
    case u: UnaryExpression =>
      val childExprOpt = sparkExprToGTExpr(u.child)
      if (childExprOpt.isEmpty) {
        return Some(Filter.INCLUDE)
      }
      u match {
        case _: IsNotNull => Some(ff.not(ff.isNull(childExprOpt.get)))
        case _: IsNull => Some(ff.isNull(childExprOpt.get))
        case _ =>
          logger.info("不支持表达式:" + filterExpression.toString)
          Some(Filter.INCLUDE)
      }

    case l: Like => {
      if (l.left == null || l.right == null) {
        logger.info("不支持表达式:" + filterExpression.toString)
        Some(Filter.INCLUDE)
      } else {
        val lhsExprOpt = sparkExprToGTExpr(l.left)
        val rhsExprOpt = sparkExprToGTExpr(l.right).map(_.asInstanceOf[Literal])
        if (!lhsExprOpt.isDefined || !rhsExprOpt.isDefined) {
          // A Like whose side cannot be converted throws here instead of falling back to INCLUDE.
          throw NotSupportException("不支持空表达式")
        } else {
          Some(ff.like(lhsExprOpt.get, rhsExprOpt.get.getValue.toString))
        }
      }
    }
    case _ =>
      logger.info("不支持表达式:" + filterExpression.toString)
      Some(Filter.INCLUDE)
  }

  /**
   * 获取关联要素类过滤信息
   */
  def sparkFilterRelationAttr(filterExpression: Expression, attrs: collection.mutable.Buffer[String]): Unit = {
    // Walks the predicate tree and appends each referenced attribute name to attrs, repeating
    // names as often as they occur. For In only the tested value is visited, and for Like only the
    // left side.
    filterExpression match {
      case gf: BinaryComparison =>
        getSparkFilterAttr(gf.left, attrs)
        getSparkFilterAttr(gf.right, attrs)
      case in: In =>
        getSparkFilterAttr(in.value, attrs)
      case and: And =>
        sparkFilterRelationAttr(and.left, attrs)
        sparkFilterRelationAttr(and.right, attrs)
      case or: Or =>
        sparkFilterRelationAttr(or.left, attrs)
        sparkFilterRelationAttr(or.right, attrs)
      case not: Not =>
        sparkFilterRelationAttr(not.child, attrs)
      case u: UnaryExpression =>
        getSparkFilterAttr(u.child, attrs)
      case l: Like => {
        if (l.left == null || l.right == null) {
          logger.info("不支持表达式:" + filterExpression.toString)
        } else {
          getSparkFilterAttr(l.left, attrs)
        }
      }
      case _ =>
        logger.info("不支持表达式:" + filterExpression.toString)
    }
  }

  /**
   * 获取属性字段
   */
  def getSparkFilterAttr(expression: Expression, attrs: collection.mutable.Buffer[String]): Unit = {
    // Appends a lowercased attribute name and unwraps casts. Literals add nothing, and other
    // expressions are only logged, since the None result is discarded.
    expression match {
      case u: UnresolvedAttribute => {
        attrs.append(u.name.toLowerCase())
      }
      // The __fid__ attribute is skipped and falls through to the logging case.
      case a: AttributeReference if !a.name.equals("__fid__") => {
        attrs.append(a.name.toLowerCase)
      }
      case gc: Cast => {
        getSparkFilterAttr(gc.child, attrs)
      }
      case l: org.apache.spark.sql.catalyst.expressions.Literal => {
      }
      case _ =>
        logger.debug("Can't turn expression into geotools: " + expression)
        None
    }
  }

  /**
   * 将spark的表达式转换成geotools的表达式
   */
  def sparkExprToGTExpr(expression: Expression): Option[org.opengis.filter.expression.Expression] = expression match {
    // Attribute names are lowercased to form property names. __fid__ yields None, so comparisons
    // on it are never converted.
    case ua: UnresolvedAttribute =>
      Some(ff.property(ua.name.toLowerCase))
    case a: AttributeReference if !a.name.equals("__fid__") =>
      Some(ff.property(a.name.toLowerCase))
    case gc: Cast =>
      // lazy, so the zone is parsed only when a Date literal needs it. Without a cast time zone,
      // zone is null and dates pass through unchanged.
      lazy val zone = gc.timeZoneId.map(ZoneId.of).orNull
      sparkExprToGTExpr(gc.child).map {
        // we need to translate to UTC for geotools processing
        case lit: org.opengis.filter.expression.Literal if lit.getValue.isInstanceOf[Date] && zone != null =>
          // The instant is rendered as wall-clock time in the cast's zone, and that wall-clock
          // time is read back as UTC. With zone +08:00, 00:00 UTC becomes 08:00 local, which
          // becomes a Date at 08:00 UTC.
          val date = LocalDateTime.ofInstant(DateUtils.toInstant(lit.getValue.asInstanceOf[Date]), zone)
          ff.literal(new Date(date.atZone(ZoneOffset.UTC).toInstant.toEpochMilli))
        case expr => expr
      }
    case l: org.apache.spark.sql.catalyst.expressions.Literal => l.dataType match {
      case GeometryUDT => Some(ff.literal(GeometryUDT.deserialize(l.value)))
      // A null string stays null, and otherwise Spark's internal string value becomes a Java
      // String.
      case DataTypes.StringType => Some(ff.literal(Option(l.value).map(_.toString).orNull))
      // Spark stores timestamps as microseconds since the epoch and Date expects milliseconds, so
      // 1,000,000 becomes 1000.
      case DataTypes.TimestampType => Some(ff.literal(new Date(l.value.asInstanceOf[Long] / 1000)))
      case _ => Some(ff.literal(l.value))
    }

    // Any other expression yields None, which makes the enclosing predicate unconvertible.
    case _ =>
      logger.debug(s"Can't turn expression into geotools: $expression")
      None
  }
}
