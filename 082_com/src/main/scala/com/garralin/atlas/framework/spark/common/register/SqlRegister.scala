/*
 * Finds AtlasUDT and AtlasFunction implementations with Java ServiceLoader and registers them with
 * Spark. UDT class-name pairs go to AtlasUDTRegistration. Function descriptions go to the function
 * registry of the session returned by SparkRuntime. The function helper builds such a description
 * from an Expression class and pads omitted trailing arguments with default literals when the
 * expression declares its input types.
 */
package com.garralin.atlas.framework.spark.common.register

import java.util.ServiceLoader

import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.sql.catalyst.expressions.{Expression, ExpressionInfo, Literal}
import org.apache.spark.sql.atlas.AtlasUDTRegistration

import scala.collection.JavaConverters._
import scala.reflect.ClassTag
import org.apache.spark.sql.catalyst.FunctionIdentifier
import org.apache.spark.sql.catalyst.expressions.ExpectsInputTypes

object SqlRegister {
  /**
   * The name, metadata and builder are passed unchanged to the Spark function registry.
   */
  type FunctionDescription =
  (FunctionIdentifier, ExpressionInfo, Seq[Expression] => Expression)

  /**
   * 注册自定义的UDT
   */
  def registerUDT(): Unit = {
    val udts = ServiceLoader.load(classOf[AtlasUDT])
    udts.iterator().asScala.foreach(udt => {
      AtlasUDTRegistration.register(udt.getAtlasUserClass, udt.getAtlasUdtClass)
    })

  }

  /**
   * 注册自定义的UDF和UDAF
   */
  def registerFunction(): Unit = {
    val functions = ServiceLoader.load(classOf[AtlasFunction])
    functions.iterator().asScala.foreach(f => {
      f.getRegisterFunctions.foreach {
        case (functionIdentifier, expressionInfo, functionBuilder) =>
          // Each registration goes to the session SparkRuntime returns when the call is made.
          SparkRuntime.getSparkSession.sessionState.functionRegistry.registerFunction(functionIdentifier, expressionInfo, functionBuilder)
      }
    })
  }

  /**
   * The SQL name is the class's simple name with no database; getConstructor throws
   * NoSuchMethodException if the class lacks a Seq constructor.
   */
  def function[T <: Expression : ClassTag](defaultArgs: Any*): FunctionDescription = {
    val classTag = implicitly[ClassTag[T]]
    // The expression class must offer a constructor taking Seq[Expression]
    val constructor = classTag.runtimeClass.getConstructor(classOf[Seq[_]])
    val functionName = classTag.runtimeClass.getSimpleName
    val functionIdentifier = FunctionIdentifier(functionName)
    val expressionInfo = new ExpressionInfo(classTag.runtimeClass.getCanonicalName, functionIdentifier.database.orNull, functionName)

    def functionBuilder(expressions: Seq[Expression]): Expression = {
      // A first instance is built only to read inputTypes; a padded call builds a second one.
      val expr = constructor.newInstance(expressions).asInstanceOf[Expression]
      expr match {
        case e: ExpectsInputTypes =>
          val numParameters = e.inputTypes.size
          val numArguments = expressions.size
          if (numParameters == numArguments) expr
          else {
            val numUnspecifiedArgs = numParameters - numArguments
            // More arguments were given than inputTypes declares.
            if (numUnspecifiedArgs <= 0) {
              throw new IllegalArgumentException(s"function $functionName takes at most $numParameters argument(s), $numArguments argument(s) specified")
            } else if (numUnspecifiedArgs > defaultArgs.size) {
              throw new IllegalArgumentException(s"function $functionName takes at least ${numParameters - defaultArgs.size} argument(s), $numArguments argument(s) specified")
            } else {
              // Fill the missing trailing arguments with literals from the default values
              val args = expressions ++ defaultArgs.takeRight(numUnspecifiedArgs).map(Literal(_))
              constructor.newInstance(args).asInstanceOf[Expression]
            }
          }
        // Expressions without declared input types get no argument-count check or padding here.
        case _ => expr
      }
    }

    (functionIdentifier, expressionInfo, functionBuilder)
  }
}

trait AtlasUDT {
  def getAtlasUserClass: String
  def getAtlasUdtClass: String
}

trait AtlasFunction {
  def getRegisterFunctions: Seq[SqlRegister.FunctionDescription]
}
