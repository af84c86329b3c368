/*
 * Builds two-argument arithmetic functions over Any (sum, max, min, division) chosen by a numeric
 * class name, and merges a sorted Int, Long or Short array into ranges of consecutive values. Each
 * Class overload only passes clz.getName to its String version, so both lookups share one table.
 * An unsupported name throws NoExpectException when the function is requested, not when it is
 * applied. The returned functions cast their arguments blindly, so operands of another type fail
 * with ClassCastException. combine walks the array once and relies on isNext, increasement and
 * appendRange, which pick their arithmetic from the runtime type of the implicit value t.
 */
package com.garralin.atlas.common.utils

import java.math

import com.garralin.atlas.common.error.NoExpectException
import com.garralin.atlas.common.utils.number.NumberRange

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * 数值操作相关类型
 */
object NumberUtils {

    /**
     * Matches on the name string, so boxed names such as java.lang.Integer and primitive names
     * such as the int that classOf[Int].getName gives are separate cases. The two BigDecimal kinds
     * are told apart by full class name. Integral sums are done on unboxed Int or Long values and
     * wrap on overflow, e.g. Int.MaxValue + 1 gives Int.MinValue.
     */
    def getPlus(clzString: String): (Any, Any) => Any = {
        clzString match {
            case v if v == classOf[java.lang.Integer].getName => (a: Any, b: Any) => (a.asInstanceOf[Integer] + b.asInstanceOf[Integer]).asInstanceOf[Integer]
            case v if v == classOf[java.lang.Long].getName => (a: Any, b: Any) => (a.asInstanceOf[java.lang.Long] + b.asInstanceOf[java.lang.Long]).asInstanceOf[java.lang.Long]
            case v if v == classOf[java.lang.Float].getName => (a: Any, b: Any) => (a.asInstanceOf[java.lang.Float] + b.asInstanceOf[java.lang.Float]).asInstanceOf[java.lang.Float]
            case v if v == classOf[java.lang.Double].getName => (a: Any, b: Any) => (a.asInstanceOf[java.lang.Double] + b.asInstanceOf[java.lang.Double]).asInstanceOf[java.lang.Double]
            case v if v == classOf[math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[math.BigDecimal].add(b.asInstanceOf[math.BigDecimal])
            case v if v == classOf[Int].getName => (a: Any, b: Any) => (a.asInstanceOf[Int] + b.asInstanceOf[Int]).asInstanceOf[Int]
            case v if v == classOf[Long].getName => (a: Any, b: Any) => (a.asInstanceOf[Long] + b.asInstanceOf[Long]).asInstanceOf[Long]
            case v if v == classOf[Float].getName => (a: Any, b: Any) => (a.asInstanceOf[Float] + b.asInstanceOf[Float]).asInstanceOf[Float]
            case v if v == classOf[Double].getName => (a: Any, b: Any) => (a.asInstanceOf[Double] + b.asInstanceOf[Double]).asInstanceOf[Double]
            case v if v == classOf[scala.math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[scala.math.BigDecimal] + b.asInstanceOf[scala.math.BigDecimal]
            case _ => throw NoExpectException("不期望的计算类型: " + clzString)
        }
    }

    def getPlus[T](clz: Class[T]): (Any, Any) => Any = {
        getPlus(clz.getName)
    }

    /**
     * For Float and Double, Math.max returns NaN if either operand is NaN. For BigDecimal, max
     * returns one of the two operands unchanged.
     */
    def getMax(clzString: String): (Any, Any) => Any = {
        clzString match {
            case v if v == classOf[java.lang.Integer].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[Integer], b.asInstanceOf[Integer]).asInstanceOf[Integer]
            case v if v == classOf[java.lang.Long].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[java.lang.Long], b.asInstanceOf[java.lang.Long]).asInstanceOf[java.lang.Long]
            case v if v == classOf[java.lang.Float].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[java.lang.Float], b.asInstanceOf[java.lang.Float]).asInstanceOf[java.lang.Float]
            case v if v == classOf[java.lang.Double].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[java.lang.Double], b.asInstanceOf[java.lang.Double]).asInstanceOf[java.lang.Double]
            case v if v == classOf[math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[math.BigDecimal].max(b.asInstanceOf[math.BigDecimal])
            case v if v == classOf[Int].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[Int], b.asInstanceOf[Int]).asInstanceOf[Int]
            case v if v == classOf[Long].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[Long], b.asInstanceOf[Long]).asInstanceOf[Long]
            case v if v == classOf[Float].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[Float], b.asInstanceOf[Float]).asInstanceOf[Float]
            case v if v == classOf[Double].getName => (a: Any, b: Any) => Math.max(a.asInstanceOf[Double], b.asInstanceOf[Double]).asInstanceOf[Double]
            case v if v == classOf[scala.math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[scala.math.BigDecimal].max(b.asInstanceOf[scala.math.BigDecimal])
            case _ => throw NoExpectException("不期望的计算类型: " + clzString)
        }
    }

    def getMax[T](clz: Class[T]): (Any, Any) => Any = {
        getMax(clz.getName)
    }

    /**
     * Same table as getMax with min in place of max, so the same NaN and BigDecimal behaviour
     * applies.
     */
    def getMin(clzString: String): (Any, Any) => Any = {
        clzString match {
            case v if v == classOf[java.lang.Integer].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[Integer], b.asInstanceOf[Integer]).asInstanceOf[Integer]
            case v if v == classOf[java.lang.Long].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[java.lang.Long], b.asInstanceOf[java.lang.Long]).asInstanceOf[java.lang.Long]
            case v if v == classOf[java.lang.Float].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[java.lang.Float], b.asInstanceOf[java.lang.Float]).asInstanceOf[java.lang.Float]
            case v if v == classOf[java.lang.Double].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[java.lang.Double], b.asInstanceOf[java.lang.Double]).asInstanceOf[java.lang.Double]
            case v if v == classOf[math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[math.BigDecimal].min(b.asInstanceOf[math.BigDecimal])
            case v if v == classOf[Int].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[Int], b.asInstanceOf[Int]).asInstanceOf[Int]
            case v if v == classOf[Long].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[Long], b.asInstanceOf[Long]).asInstanceOf[Long]
            case v if v == classOf[Float].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[Float], b.asInstanceOf[Float]).asInstanceOf[Float]
            case v if v == classOf[Double].getName => (a: Any, b: Any) => Math.min(a.asInstanceOf[Double], b.asInstanceOf[Double]).asInstanceOf[Double]
            case v if v == classOf[scala.math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[scala.math.BigDecimal].min(b.asInstanceOf[scala.math.BigDecimal])
            case _ => throw NoExpectException("不期望的计算类型: " + clzString)
        }
    }

    def getMin[T](clz: Class[T]): (Any, Any) => Any = {
        getMin(clz.getName)
    }

    /**
     * The result type can differ from the operand type: Integer, Long and the primitive Int, Long
     * and Float operands are widened to Double first. For example, Integer 7 and 2 give 3.5, not
     * 3, and a zero integral divisor gives Infinity or NaN instead of an exception.
     * java.lang.Float operands stay Float.
     */
    def getDivision(clzString: String): (Any, Any) => Any = {
        clzString match {
            case v if v == classOf[java.lang.Integer].getName => (a: Any, b: Any) => a.asInstanceOf[Integer].toDouble / b.asInstanceOf[Integer]
            case v if v == classOf[java.lang.Long].getName => (a: Any, b: Any) => a.asInstanceOf[java.lang.Long].toDouble / b.asInstanceOf[java.lang.Long]
            case v if v == classOf[java.lang.Float].getName => (a: Any, b: Any) => (a.asInstanceOf[java.lang.Float] / b.asInstanceOf[java.lang.Float]).asInstanceOf[java.lang.Float]
            case v if v == classOf[java.lang.Double].getName => (a: Any, b: Any) => (a.asInstanceOf[java.lang.Double] / b.asInstanceOf[java.lang.Double]).asInstanceOf[java.lang.Double]
            // DECIMAL128 rounds the quotient to 34 digits, so a non-terminating result such as 1/3
            // does not throw. A zero divisor still throws ArithmeticException.
            case v if v == classOf[math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[math.BigDecimal].divide(b.asInstanceOf[math.BigDecimal], math.MathContext.DECIMAL128)
            case v if v == classOf[Int].getName => (a: Any, b: Any) => a.asInstanceOf[Int].toDouble / b.asInstanceOf[Int]
            case v if v == classOf[Long].getName => (a: Any, b: Any) => a.asInstanceOf[Long].toDouble / b.asInstanceOf[Long]
            case v if v == classOf[Float].getName => (a: Any, b: Any) => a.asInstanceOf[Float].toDouble / b.asInstanceOf[Float]
            case v if v == classOf[Double].getName => (a: Any, b: Any) => a.asInstanceOf[Double] / b.asInstanceOf[Double]
            case v if v == classOf[scala.math.BigDecimal].getName => (a: Any, b: Any) => a.asInstanceOf[scala.math.BigDecimal] / b.asInstanceOf[scala.math.BigDecimal]
            case _ => throw NoExpectException("不期望的计算类型: " + clzString)
        }
    }

    def getDivision[T](clz: Class[T]): (Any, Any) => Any = {
        getDivision(clz.getName)
    }

    /**
     * Groups runs where each value is at most one more than the previous, and records each run as
     * (first value, last value + 1). For example, [1,2,3,7,8] gives (1,4) and (7,9). The implicit
     * t is never stored; it only tells the helpers which of Int, Long or Short to use.
     */
    def combine[T <: AnyVal : ClassTag](sortedArray: Array[T])(implicit t: T): Array[NumberRange[T]] = {
        val ranges = mutable.Buffer[NumberRange[T]]()
        // Empty input yields an empty array, which avoids calling head on nothing.
        if (CollectionUtils.isEmpty(sortedArray)) return ranges.toArray

        var startRange: T = sortedArray.head
        var tempValue: T = startRange
        // Index 0 holds the same value as tempValue (difference 0), so the first pass only
        // confirms the open run. Duplicates also have difference 0 and stay in the current run.
        for (index <- sortedArray.indices) {
            if (isNext(sortedArray(index), tempValue)) {
                tempValue = sortedArray(index)
            } else {
                // 1.asInstanceOf[T] is an unchecked cast that still holds a boxed Integer.
                // increasement therefore reads it through Number rather than as T.
                val endRange = increasement(tempValue, 1.asInstanceOf[T])
                appendRange(startRange, endRange, ranges)
                startRange = sortedArray(index)
                tempValue = startRange
            }
        }

        // The last open run is never closed inside the loop, so it is appended here. For non-empty
        // input there is always at least one range.
        val endRange = increasement(tempValue, 1.asInstanceOf[T])
        appendRange(startRange, endRange, ranges)
        ranges.toArray
    }

    /**
     * A difference of 1 or less continues the run. A negative difference also passes, so unsorted
     * input would merge values that are not adjacent. Any T other than Int, Long or Short raises a
     * MatchError.
     */
    private def isNext[T <: AnyVal : ClassTag](currentValue: T, preValue: T)(implicit t: T): Boolean = {
        t match {
            case value: Int => currentValue.asInstanceOf[Int] - preValue.asInstanceOf[Int] <= 1
            case value: Long => currentValue.asInstanceOf[Long] - preValue.asInstanceOf[Long] <= 1
            case value: Short => currentValue.asInstanceOf[Short] - preValue.asInstanceOf[Short] <= 1
        }
    }

    /**
     * The second argument is the amount to add. It is read via Number because combine passes a
     * boxed Integer even when T is Long or Short. In the Short case the sum is computed as Int and
     * then narrowed, so 32767 + 1 wraps to -32768.
     */
    private def increasement[T <: AnyVal : ClassTag](currentValue: T, preValue: T)(implicit t: T): T = {
        t match {
            case value: Int => (currentValue.asInstanceOf[Int] + preValue.asInstanceOf[Number].intValue()).asInstanceOf[T]
            case value: Long => (currentValue.asInstanceOf[Long] + preValue.asInstanceOf[Number].longValue()).asInstanceOf[T]
            case value: Short => (currentValue.asInstanceOf[Short] + preValue.asInstanceOf[Number].shortValue()).toShort.asInstanceOf[T]
        }
    }

    /**
     * Creates a NumberRange of the concrete type chosen by t and casts it back to NumberRange[T].
     * Types other than Int, Long and Short raise a MatchError here too.
     */
    private def appendRange[T <: AnyVal : ClassTag](startRange: T, endRange: T, ranges: mutable.Buffer[NumberRange[T]])(implicit t: T): Unit = {
        var range: NumberRange[T] = null
        t match {
            case value: Int => range = NumberRange(startRange.asInstanceOf[Int], endRange.asInstanceOf[Int]).asInstanceOf[NumberRange[T]]
            case value: Long => range = NumberRange(startRange.asInstanceOf[Long], endRange.asInstanceOf[Long]).asInstanceOf[NumberRange[T]]
            case value: Short => range = NumberRange(startRange.asInstanceOf[Short], endRange.asInstanceOf[Short]).asInstanceOf[NumberRange[T]]
        }
        // Ranges are appended in the order combine closes them, so the output follows the input
        // order.
        ranges.append(range)
    }

}
