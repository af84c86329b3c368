/*
 * Rewrites table names inside a Spark SQL string while keeping the rest of the text as written.
 * The string is parsed into an unresolved logical plan, and the visitor overloads walk it,
 * appending table relations, qualified stars and column references into three caller-owned
 * buffers. replaceTableName then turns each match into an IndexRange span at the offset the parser
 * recorded. It sorts the spans and rebuilds the string from the text between them and the
 * replacement text. Table names are matched case-insensitively, and backtick quoting is inferred
 * by comparing the recorded offset with where the bare name is found.
 */
package com.garralin.atlas.framework.spark.common.sql

import com.garralin.atlas.common.log.LazyLogging
import org.apache.spark.sql.catalyst.analysis.{UnresolvedAttribute, UnresolvedRelation, UnresolvedStar}
import org.apache.spark.sql.catalyst.expressions.{Expression, SubqueryExpression}
import org.apache.spark.sql.catalyst.plans.logical.{LeafNode, LogicalPlan, UnresolvedWith}
import org.apache.commons.lang3.StringUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime

import scala.collection.mutable.{ArrayBuffer, Buffer}

/**
 * Half-open span [startIncludeIndex, endExcludeIndex) in the flattened SQL; the two flags tell the
 * replacement builders whether to wrap the new table name or the trailing attribute in backticks.
 */
case class IndexRange(startIncludeIndex:Int, endExcludeIndex:Int, tableBackticks:Boolean, attributeBackticks:Boolean)

object SqlTreeParser extends LazyLogging {

  /**
   * 解析sql
   * @param sqlString sql字符串
   * @return
   */
  def parserSql(sqlString: String):LogicalPlan = {
    // Parsing only yields an unresolved plan, so table names are not checked against any catalog.
    SparkRuntime.getSparkSession.sessionState.sqlParser.parsePlan(sqlString)
  }


  /**
   * Unlike the plan visitor below, this has no UnresolvedWith case, so a WITH node takes the
   * generic branch.
   */
  def extractRelatedTable(plan:LogicalPlan, relations:Buffer[UnresolvedRelation], stars:Buffer[UnresolvedStar], attributes:Buffer[UnresolvedAttribute]): Unit = {
    plan match {
      // A relation is recorded and not descended into.
      case _@UnresolvedRelation(_,_,_) =>
        relations.append(plan.asInstanceOf[UnresolvedRelation])
      case _:LeafNode =>
        //do nothing
      case _ =>
        //visit all other logical plans
        val expressions = plan.expressions
        if(expressions.nonEmpty) {
          // Expressions go to the Expression overload, which is where stars, column references and
          // subqueries are picked up.
          expressions.foreach(ep => visitor(ep, relations, stars,attributes))
        }

        val pIterator = plan.children.iterator
        while(pIterator.hasNext) {
          val pClildren = pIterator.next()
          visitor(pClildren, relations, stars, attributes)
        }
    }
  }

  /**
   * 遍历logicalPlan树
   *
   * @param plan      检索到的logicalPlan
   * @param relations 临时表
   * @param attributes    字段
   */
  def visitor(plan: LogicalPlan, relations: Buffer[UnresolvedRelation], stars: Buffer[UnresolvedStar] , attributes:Buffer[UnresolvedAttribute]): Unit = {
    plan match {
      case _@UnresolvedRelation(_,_,_) =>
        relations.append(plan.asInstanceOf[UnresolvedRelation])
      // The main query under WITH is visited first, then each CTE body, so tables used only inside
      // CTE definitions are collected too.
      case _@UnresolvedWith(_,_) =>
        val withPlan = plan.asInstanceOf[UnresolvedWith]
        visitor(withPlan.child, relations, stars, attributes)

        val logicalPlans = withPlan.cteRelations.map(kv => kv._2.child).toArray
        val logicalIndex = logicalPlans.indices
        logicalIndex.foreach(i => {
          val logicalPlan = logicalPlans(i)
          visitor(logicalPlan, relations, stars, attributes)
        })

      case _:LeafNode =>
        //do nothing
      case _ =>
        //visit all other logical plans
        val expressions = plan.expressions
        if(expressions.nonEmpty) {
          expressions.foreach(ep => visitor(ep, relations, stars, attributes))
        }

        val pIterator = plan.children.iterator
        while(pIterator.hasNext) {
          val pClildren = pIterator.next()
          visitor(pClildren, relations, stars, attributes)
        }
    }
  }

  /**
   * Stars and attributes are treated as leaves; any other expression is searched through its
   * children.
   */
  def visitor(expression: Expression, relations: Buffer[UnresolvedRelation], stars: Buffer[UnresolvedStar], attributes:Buffer[UnresolvedAttribute]): Unit = {
    expression match {
      case _@UnresolvedStar(_) =>
        stars.append(expression.asInstanceOf[UnresolvedStar])
      case _@UnresolvedAttribute(_) =>
        attributes.append(expression.asInstanceOf[UnresolvedAttribute])
      case _: SubqueryExpression =>
        //process subquery sql
        val subqueryExp = expression.asInstanceOf[SubqueryExpression]
        // Recursing into the subquery's plan brings tables and columns of nested SELECTs into the
        // same buffers.
        visitor(subqueryExp.plan, relations, stars, attributes)
      case _ =>
        val eps = expression.children
        if(eps.nonEmpty) {
          eps.foreach(subEp => visitor(subEp, relations, stars, attributes))
        }
    }
  }

  def replaceTableName(rawSqlString: String, replaceTableMap: Map[String, String]): String = {

    logger.info(s"获取到原始sql为:\n$rawSqlString")

    // Each CR and each LF becomes exactly one space, so the length is unchanged and parser offsets
    // still index into sqlString.
    val sqlString: String = StringUtils.replaceEach(rawSqlString, Array("\r","\n"), Array(" "," "))
    val logicalPlan = parserSql(sqlString)

    val unresolvedRelations: Buffer[UnresolvedRelation] = new ArrayBuffer[UnresolvedRelation]
    val unresolvedStars: Buffer[UnresolvedStar] = new ArrayBuffer[UnresolvedStar]
    val unresolvedAttributes: Buffer[UnresolvedAttribute] = new ArrayBuffer[UnresolvedAttribute]

    //初步判断该sql是否包含指定的表名
    val lowTableNames = replaceTableMap.keySet.map(s => s.toLowerCase).toArray
    // Keys are lowercased so lookups match regardless of case; keys differing only in case
    // collapse into one entry.
    val lowReplaceTableMap = replaceTableMap.map(kv => (kv._1.toLowerCase, kv._2))

    //遍历logic树
    visitor(logicalPlan, unresolvedRelations, unresolvedStars, unresolvedAttributes)

    val nSqlBuilder: StringBuilder = new StringBuilder()

    //1.表名修改点
    var replacePoints: ArrayBuffer[(IndexRange, String)] = new ArrayBuffer()
    if(unresolvedRelations.nonEmpty) {
      unresolvedRelations.foreach(unresolvedRelation => {
        val sqlStartPoint = unresolvedRelation.origin.startPosition.get
        val tableName = unresolvedRelation.tableName
        val lowerTableName = tableName.toLowerCase

        if(lowTableNames.contains(lowerTableName)) {
          val tbIndex: Int = StringUtils.indexOf(sqlString, tableName, sqlStartPoint)
          // If the bare name sits exactly at the parser offset it is unquoted. Otherwise a leading
          // backtick is assumed and the span grows by two, e.g. `t1` at offset 14: t1 is found at
          // 15, giving the range [14,18) with backticks.
          val replaceRange: IndexRange = if(tbIndex == sqlStartPoint){
            IndexRange(sqlStartPoint,sqlStartPoint + tableName.length,false, false)
          } else {
            IndexRange(sqlStartPoint,sqlStartPoint + tableName.length + 2,true, false)
          }

          val nTableName = getReplaceSql(replaceRange, lowerTableName, lowReplaceTableMap)
          replacePoints.append((replaceRange,nTableName))
        }
      })
    }

    //2.xxx.*的修改点
    if(unresolvedStars.nonEmpty) {
      unresolvedStars.foreach(unresolvedStar => {
        // Only qualified stars such as t.* qualify; a bare * has an empty target and is skipped.
        if(unresolvedStar.target.nonEmpty && unresolvedStar.target.get.nonEmpty) {
          val tableName = unresolvedStar.target.get.head
          val lowerTableName = tableName.toLowerCase

          if(lowTableNames.contains(lowerTableName)) {
            val starRange = getRange(sqlString,unresolvedStar.origin.startPosition.get,unresolvedStar.target.get.head, "*")
            val nTableName = getReplaceSql(starRange, lowerTableName, lowReplaceTableMap)
            // The two-argument-less builder returns only the table part, so ".*" is appended here
            // to replace the whole span.
            replacePoints.append((starRange, nTableName + ".*"))
          }
        }
      })
    }

    //3.xxx.field字段名的修改点
    if(unresolvedAttributes.nonEmpty) {
      unresolvedAttributes.foreach(unresolvedAttribute => {
        // Only two-part names like t.col are rewritten; single and three-or-more-part names are
        // left alone.
        if(unresolvedAttribute.nameParts.size == 2) {
          val tableName = unresolvedAttribute.nameParts.head
          val lowerTableName = tableName.toLowerCase
          val attributeName = unresolvedAttribute.nameParts.last
          if (lowTableNames.contains(lowerTableName)) {
            // The span runs from the table start to just past the column name, e.g. a.`id` ends
            // after the closing backtick with the attribute flag set.
            val attributeRange = getRange(sqlString,unresolvedAttribute.origin.startPosition.get,tableName,
              unresolvedAttribute.nameParts.last)
            val nTableAttribute = getReplaceSql(attributeRange, lowerTableName, lowReplaceTableMap, attributeName)

            replacePoints.append((attributeRange,nTableAttribute))
          }
        }
      })
    }

    // Spans were gathered per category in traversal order, but the rebuild below needs them left
    // to right by start offset.
    replacePoints = replacePoints.sortBy(_._1.startIncludeIndex)

    //转换后的SQL
    var lastEndIndex:Int = -1

    // Each pass copies the untouched text since the previous span, or from the start on the first
    // pass when lastEndIndex is -1, then the replacement.
    for ((index, text) <- replacePoints) {
      if (lastEndIndex == -1) {
        nSqlBuilder.append(sqlString.substring(0, index.startIncludeIndex))
      }else {
        nSqlBuilder.append(sqlString.substring(lastEndIndex, index.startIncludeIndex))
      }
      nSqlBuilder.append(text)
      lastEndIndex = index.endExcludeIndex
    }

    // With no replacements, the flattened string is returned, still without its line breaks.
    val nSql = if(lastEndIndex != -1) {
      nSqlBuilder.append(sqlString.substring(lastEndIndex))
      nSqlBuilder.toString()
    } else {
      sqlString
    }

    logger.info(s"转换后Sql为:\n$nSql")
    nSql
  }

  /**
   * 获取替换sql
   */
  private def getReplaceSql(range: IndexRange, tableName:String, tableMap:Map[String, String], attributeString:String):String = {
    val sb = new StringBuilder
    // Lookup cannot miss because callers only reach here after checking the lowercased name
    // against the map's keys.
    val nTableName = tableMap(tableName)
    if(range.tableBackticks) {
      sb.append("`" + nTableName + "`")
    } else {
      sb.append(nTableName)
    }

    sb.append(".")

    if(range.attributeBackticks) {
      sb.append("`" + attributeString + "`")
    } else {
      sb.append(attributeString)
    }

    sb.toString()
  }

  /**
   * 获取替换sql
   */
  private def getReplaceSql(range: IndexRange, tableName:String, tableMap:Map[String, String]) = {
    // Returns only the new table name, quoted if the original was quoted; callers add any suffix.
    val nTableName = tableMap(tableName)
    if(range.tableBackticks) {
      "`" + nTableName + "`"
    } else {
      nTableName
    }
  }

  private def getRange(context:String, startIndex: Int, tableName:String, lastMark:String): IndexRange = {
    var tableBackticks = false
    var attributeBackticks = false
    // The table name is searched from the expression's start offset, so an earlier occurrence
    // elsewhere is not found.
    val tbnIndex: Int = StringUtils.indexOf(context, tableName, startIndex)

    // The name not starting exactly at the offset is taken to mean a leading backtick.
    if(tbnIndex != startIndex) {
      tableBackticks = true
    }

    // The end is placed just past the first lastMark found after the table name.
    var lastIndex = StringUtils.indexOf(context, lastMark, tbnIndex + tableName.length) + lastMark.length

    // The length check guards charAt when the mark ends the string; a following backtick is folded
    // into the span.
    if(lastIndex < context.length && context.charAt(lastIndex) == '`') {
      lastIndex += 1
      attributeBackticks = true
    }

    IndexRange(startIndex,lastIndex,tableBackticks, attributeBackticks)
  }
}
