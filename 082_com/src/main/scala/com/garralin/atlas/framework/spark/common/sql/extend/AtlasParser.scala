/*
 * Parser that forwards every parse call to the wrapped Spark parser. On Spark versions other than
 * 3.0, 3.1 and 3.2 it binds a method handle to the wrapped parser's parseQuery once, at
 * construction, and parseQuery calls through that handle. On those three versions there is no
 * handle.
 */
package com.garralin.atlas.framework.spark.common.sql.extend

import java.lang.invoke.MethodType

import com.garralin.atlas.common.log.LazyLogging
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.FunctionIdentifier
import org.apache.spark.sql.catalyst.parser.ParserInterface
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.catalyst.TableIdentifier
import org.apache.spark.sql.catalyst.expressions.Expression
import org.apache.spark.sql.types.{DataType, StructType}

case class AtlasParser(sparkSession: SparkSession, parser: ParserInterface) extends ParserInterface with LazyLogging {

  /**
   * findVirtual throws at construction if the running ParserInterface lacks a public
   * parseQuery(String) returning LogicalPlan.
   */
  val methodOpt = {
    // parseQuery is only looked up on Spark versions newer than 3.2
    if (!org.apache.spark.SPARK_VERSION.startsWith("3.0") &&
      !org.apache.spark.SPARK_VERSION.startsWith("3.1") &&
      !org.apache.spark.SPARK_VERSION.startsWith("3.2")) {
      val publicLookup = java.lang.invoke.MethodHandles.publicLookup
      val mt = MethodType.methodType(classOf[LogicalPlan], classOf[String])
      // bindTo fixes the wrapped parser as the receiver, so a call only has to pass the SQL text.
      val methodHandle = publicLookup.findVirtual(classOf[ParserInterface], "parseQuery", mt).bindTo(parser)
      Some(methodHandle)
    } else
      None
  }

  override def parsePlan(sqlText: String): LogicalPlan = {
    parser.parsePlan(sqlText)
  }

  override def parseExpression(sqlText: String): Expression = {
    parser.parseExpression(sqlText)
  }

  override def parseTableIdentifier(sqlText: String): TableIdentifier = {
    parser.parseTableIdentifier(sqlText)
  }

  override def parseFunctionIdentifier(sqlText: String): FunctionIdentifier = {
    parser.parseFunctionIdentifier(sqlText)
  }

  override def parseMultipartIdentifier(sqlText: String): Seq[String] = {
    parser.parseMultipartIdentifier(sqlText)
  }

  override def parseTableSchema(sqlText: String): StructType = {
    parser.parseTableSchema(sqlText)
  }

  override def parseDataType(sqlText: String): DataType = {
    parser.parseDataType(sqlText)
  }

  def parseQuery(sqlText: String): LogicalPlan = {
    // Example: on Spark 3.2.x methodOpt is None, so map yields None and orNull returns null
    // instead of a plan. Callers must be ready for a null result.
    methodOpt.map(method => method.invoke(sqlText).asInstanceOf[LogicalPlan]).orNull
  }
}
