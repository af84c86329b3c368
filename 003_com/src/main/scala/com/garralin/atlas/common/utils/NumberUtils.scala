/*
 * Turns a runtime numeric type name into a two-argument add, max, min or divide function, and
 * collapses a sorted Int, Long or Short array into contiguous ranges. Each getX(String) matches
 * the exact name and returns a closure that casts both arguments when it is called. Each
 * getX(Class) overload forwards clz.getName. combine walks the array and relies on isNext,
 * increasement and appendRange, all of which pick their Int, Long or Short branch from the runtime
 * type of the implicit sample t.
 */
package com.garralin.atlas.common.utils

import com.garralin.atlas.common.error.NoExpectException
import com.garralin.atlas.common.utils.number.NumberRange

import scala.collection.mutable
import scala.reflect.ClassTag

/**
  * 数值处理类
  */
object NumberUtils {

  /**
    * 获取数值的加法
    * @param clzString
    * @return
    */
  def getPlus(clzString:String):(Any,Any)=>Any = {
    // Names must match exactly. Any other name, for example "byte", throws NoExpectException as
    // soon as the function is requested. A name that matches but receives arguments of another
    // type fails later, with ClassCastException, when the closure is applied.
    clzString match {
      case "java.lang.Integer" =>
        (a:Any,b:Any)=>a.asInstanceOf[Integer]+b.asInstanceOf[Integer]
      case "java.lang.Long" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Long]+b.asInstanceOf[java.lang.Long]
      case "java.lang.Float" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Float]+b.asInstanceOf[java.lang.Float]
      case "java.lang.Double" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Double]+b.asInstanceOf[java.lang.Double]
      case "java.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.math.BigDecimal].add(b.asInstanceOf[java.math.BigDecimal])
      // Short + Short widens to Int, so the sum is narrowed back with toShort: 30000 + 30000 wraps
      // like the Int and Long sums do.
      case "java.lang.Short" =>
        (a:Any,b:Any)=>(a.asInstanceOf[java.lang.Short]+b.asInstanceOf[java.lang.Short]).toShort

      case "int" =>
        (a:Any,b:Any)=>a.asInstanceOf[Int]+b.asInstanceOf[Int]
      case "long" =>
        (a:Any,b:Any)=>a.asInstanceOf[Long]+b.asInstanceOf[Long]
      case "float" =>
        (a:Any,b:Any)=>a.asInstanceOf[Float]+b.asInstanceOf[Float]
      case "double" =>
        (a:Any,b:Any)=>a.asInstanceOf[Double]+b.asInstanceOf[Double]
      case "scala.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[BigDecimal]+b.asInstanceOf[BigDecimal]
      case "short" =>
        (a:Any,b:Any)=>(a.asInstanceOf[Short]+b.asInstanceOf[Short]).toShort

      case _ =>
        val msg = "不期望的数据类型: "+ clzString
        throw NoExpectException(msg)

    }
  }

  /**
   * Class.getName yields "int" for classOf[Int] and "java.lang.Integer" for
   * classOf[java.lang.Integer], which is why both spellings appear in the match.
   */
  def getPlus[T](clz:Class[T]):(Any,Any)=>Any = {
    getPlus(clz.getName)
  }

  /**
    * 获取最大值
    * @param clzString
    * @return
    */
  def getMax(clzString:String):(Any,Any)=>Any = {
    clzString match {
      case "java.lang.Integer" =>
        (a:Any,b:Any)=>
          // The boxed arguments are unboxed before math.max, so the closure returns a primitive
          // that is boxed again as Any. For the Float and Double cases, a NaN in either argument
          // makes the result NaN.
          math.max(a.asInstanceOf[Integer],b.asInstanceOf[Integer])
      case "java.lang.Long" =>
        (a:Any,b:Any)=>
          math.max(a.asInstanceOf[java.lang.Long],b.asInstanceOf[java.lang.Long])
      case "java.lang.Float" =>
        (a:Any,b:Any)=>
          math.max(a.asInstanceOf[java.lang.Float],b.asInstanceOf[java.lang.Float])
      case "java.lang.Double" =>
        (a:Any,b:Any)=>
          math.max(a.asInstanceOf[java.lang.Double],b.asInstanceOf[java.lang.Double])
      case "java.math.BigDecimal" =>
        (a:Any,b:Any)=>
          a.asInstanceOf[java.math.BigDecimal].max(b.asInstanceOf[java.math.BigDecimal])
      case "java.lang.Short" =>
        (a:Any,b:Any)=>
          a.asInstanceOf[java.lang.Short].max(b.asInstanceOf[java.lang.Short])

      case "int" =>
        (a:Any,b:Any)=> math.max(a.asInstanceOf[Int],b.asInstanceOf[Int])
      case "long" =>
        (a:Any,b:Any)=>math.max(a.asInstanceOf[Long],b.asInstanceOf[Long])
      case "float" =>
        (a:Any,b:Any)=>math.max(a.asInstanceOf[Float],b.asInstanceOf[Float])
      case "double" =>
        (a:Any,b:Any)=>math.max(a.asInstanceOf[Double],b.asInstanceOf[Double])
      case "scala.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[BigDecimal].max(b.asInstanceOf[BigDecimal])
      case "short" =>
        (a:Any,b:Any)=> a.asInstanceOf[Short].max(b.asInstanceOf[Short])

      case _ =>
        val msg = "不期望的数据类型: "+ clzString
        throw NoExpectException(msg)

    }
  }

  def getMax[T](clz:Class[T]):(Any,Any)=>Any = {
    getMax(clz.getName)
  }

  /**
    * 获取最小值
    * @param clzString
    * @return
    */
  def getMin(clzString:String):(Any,Any)=>Any = {
    clzString match {
      case "java.lang.Integer" =>
        (a:Any,b:Any)=>
          math.min(a.asInstanceOf[Integer],b.asInstanceOf[Integer])
      case "java.lang.Long" =>
        (a:Any,b:Any)=>
          math.min(a.asInstanceOf[java.lang.Long],b.asInstanceOf[java.lang.Long])
      case "java.lang.Float" =>
        (a:Any,b:Any)=>
          math.min(a.asInstanceOf[java.lang.Float],b.asInstanceOf[java.lang.Float])
      case "java.lang.Double" =>
        (a:Any,b:Any)=>
          math.min(a.asInstanceOf[java.lang.Double],b.asInstanceOf[java.lang.Double])
      case "java.math.BigDecimal" =>
        (a:Any,b:Any)=>
          a.asInstanceOf[java.math.BigDecimal].min(b.asInstanceOf[java.math.BigDecimal])
      case "java.lang.Short" =>
        (a:Any,b:Any)=>
          a.asInstanceOf[java.lang.Short].min(b.asInstanceOf[java.lang.Short])

      case "int" =>
        (a:Any,b:Any)=> math.min(a.asInstanceOf[Int],b.asInstanceOf[Int])
      case "long" =>
        (a:Any,b:Any)=>math.min(a.asInstanceOf[Long],b.asInstanceOf[Long])
      case "float" =>
        (a:Any,b:Any)=>math.min(a.asInstanceOf[Float],b.asInstanceOf[Float])
      case "double" =>
        (a:Any,b:Any)=>math.min(a.asInstanceOf[Double],b.asInstanceOf[Double])
      case "scala.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[BigDecimal].min(b.asInstanceOf[BigDecimal])
      case "short" =>
        (a:Any,b:Any)=> a.asInstanceOf[Short].min(b.asInstanceOf[Short])

      case _ =>
        val msg = "不期望的数据类型: "+ clzString
        throw NoExpectException(msg)

    }
  }

  def getMin[T](clz:Class[T]):(Any,Any)=>Any = {
    getMin(clz.getName)
  }

  /**
    * 获取数值的除法
    * @param clzString
    * @return
    */
  def getDivision(clzString:String):(Any,Any)=>Any = {
    clzString match {
      case "java.lang.Integer" =>
        (a:Any,b:Any)=>a.asInstanceOf[Integer].toDouble/b.asInstanceOf[Integer]
      case "java.lang.Long" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Long].toDouble/b.asInstanceOf[java.lang.Long]
      case "java.lang.Float" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Float]/b.asInstanceOf[java.lang.Float]
      case "java.lang.Double" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Double]/b.asInstanceOf[java.lang.Double]
      case "java.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.math.BigDecimal].divide(b.asInstanceOf[java.math.BigDecimal], java.math.MathContext.DECIMAL128)
      case "java.lang.Short" =>
        (a:Any,b:Any)=>a.asInstanceOf[java.lang.Short].toDouble/b.asInstanceOf[java.lang.Short]

      case "int" =>
        (a:Any,b:Any)=>a.asInstanceOf[Int].toDouble/b.asInstanceOf[Int]
      case "long" =>
        (a:Any,b:Any)=>a.asInstanceOf[Long].toDouble/b.asInstanceOf[Long]
      case "float" =>
        (a:Any,b:Any)=>a.asInstanceOf[Float].toDouble/b.asInstanceOf[Float]
      case "double" =>
        (a:Any,b:Any)=>a.asInstanceOf[Double].toDouble/b.asInstanceOf[Double]
      case "scala.math.BigDecimal" =>
        (a:Any,b:Any)=>a.asInstanceOf[BigDecimal]/b.asInstanceOf[BigDecimal]
      case "short" =>
        (a:Any,b:Any)=>a.asInstanceOf[Short].toDouble/b.asInstanceOf[Short]

      case _ =>
        val msg = "不期望的数据类型: "+ clzString
        throw NoExpectException(msg)

    }
  }

  def getDivision[T](clz:Class[T]):(Any,Any)=>Any = {
    getDivision(clz.getName)
  }

  /**
   * Expects ascending input; t is any value of type T and serves only to choose a branch. Any T
   * other than Int, Long or Short throws MatchError in isNext. Each range ends one past its last
   * value: [1,2,3,5,6,9] gives (1,4), (5,7), (9,10).
   */
  def combine[T <: AnyVal: ClassTag](sortedArray:Array[T])(implicit t:T) :Array[NumberRange[T]] = {
    val ranges = mutable.Buffer[NumberRange[T]]()

    // Checked before head, which would throw on an empty array.
    if(CollectionUtils.isEmpty(sortedArray)) return ranges.toArray

    var startRange = sortedArray.head
    var tempValue = startRange

    for(index <- sortedArray.indices){
      // At index 0 the head is compared with itself, so the first element always joins the first
      // run.
      if(isNext(sortedArray(index),tempValue)){
        tempValue = sortedArray(index)
      }
      else{
        // A gap closes the current run, whose end is the last value plus one.
        val endRange = increasement(tempValue,1.asInstanceOf[T])
        appendRange(startRange,endRange,ranges)

        //重新赋值
        startRange = sortedArray(index)
        tempValue = startRange
      }
    }

    // The loop only appends when it finds a gap, so the final run is appended here.
    val endRange = increasement(tempValue,1.asInstanceOf[T])
    appendRange(startRange,endRange,ranges)

    ranges.toArray
  }

  private def isNext[T <: AnyVal: ClassTag](currentValue:T,preValue:T)(implicit t:T):Boolean = {
    t match {
      case _: Int =>
        // A difference of 0 or less also counts as next, so duplicates, and values out of order,
        // are merged into the current run instead of starting a new one.
        currentValue.asInstanceOf[Int] - preValue.asInstanceOf[Int] <= 1
      case _: Long =>
        currentValue.asInstanceOf[Long] - preValue.asInstanceOf[Long] <= 1
      case _: Short =>
        // Short subtraction widens to Int, so it cannot wrap.
        currentValue.asInstanceOf[Short] - preValue.asInstanceOf[Short] <= 1
    }
  }

  private def increasement[T <: AnyVal: ClassTag](currentValue:T,preValue:T)(implicit t:T):T = {
    t match {
      case _: Int =>
        (currentValue.asInstanceOf[Int] + preValue.asInstanceOf[Int]).asInstanceOf[T]
      case _: Long =>
        (currentValue.asInstanceOf[Long] + preValue.asInstanceOf[Number].longValue).asInstanceOf[T]
      case _: Short =>
        (currentValue.asInstanceOf[Short] + preValue.asInstanceOf[Number].shortValue).toShort.asInstanceOf[T]
    }
  }

  private def appendRange[T <: AnyVal: ClassTag](startRange:T,endRange:T,ranges:mutable.Buffer[NumberRange[T]])(implicit t:T):Unit = {
    val range =
      // Each NumberRange is built with its concrete primitive type, then cast back to
      // NumberRange[T]. Because of erasure, that cast performs no check.
      t match {
        case _: Int =>
          NumberRange[Int](startRange.asInstanceOf[Int],endRange.asInstanceOf[Int])
        case _: Long =>
          NumberRange[Long](startRange.asInstanceOf[Long],endRange.asInstanceOf[Long])
        case _: Short =>
          NumberRange[Short](startRange.asInstanceOf[Short],endRange.asInstanceOf[Short])
      }

    ranges.append(range.asInstanceOf[NumberRange[T]])
  }

}
