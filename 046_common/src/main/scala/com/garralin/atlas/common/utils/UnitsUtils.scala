/*
 * Converts distance units to a common base. cqlMetersMultiplier maps a CQL unit name to a
 * multiplier. getDistance splits a string such as "2公里" into a number and a suffix, then returns
 * the value normalized to degrees or meters together with a unit code.
 */
package com.garralin.atlas.common.utils

import java.util.Locale
import java.util.regex.Pattern

import com.garralin.atlas.common.error.ParamException
import org.apache.commons.lang3.math.NumberUtils

object UnitsUtils {
  object Cql_Units {
    val M = "meters"
    val KM = "kilometers"
    val DEGREE = "degree"
    val MINUTE = "minute"
    val SECOND = "second"
  }

  def cqlMetersMultiplier(units: String): Double = {
    units match {
      // Null and unrecognised names fall back to 1.0, as do meters and degree; minute and second
      // scale by 1/60 and 1/3600.
      case null => 1.0
      case _ =>
        units.trim().toLowerCase(Locale.US) match {
          case Cql_Units.M => 1.0
          case Cql_Units.KM => 1000.0
          case Cql_Units.DEGREE => 1.0
          case Cql_Units.MINUTE => 1.0 / 60
          case Cql_Units.SECOND => 1.0 / 3600
          case _ => 1.0
        }
    }
  }

  /**
   * Both groups may be empty, so nearly any string matches; a missing number then fails the
   * isCreatable check instead.
   */
  val UNIT_PATTERN = Pattern.compile("(\\d*\\.?\\d*)(.*)")

  object Units {
    /**
     * These are the unit codes that getDistance returns: DEGREE 0 for angles and M 1 for lengths.
     */
    val DEGREE = 0
    val DEGREE_CN = "度"
    val DEGREE_SYMBOL = "°"
    val MINUTE_CN = "分"
    val MINUTE_SYMBOL = "′"
    val SECOND_CN = "秒"
    val SECOND_SYMBOL = "″"

    val M = 1
    val M_CN = "米"
    val M_SYMBOL = "m"
    val CM_CN = "厘米"
    val CM_SYMBOL = "cm"
    val KM_CN = "千米"
    val KM_CN_ALIAS = "公里"
    val KM_SYMBOL = "km"
  }

  /**
   * 将xxx度/分/秒/米/千米/公里
   * 统一转为
   * 度/米
   *
   * @param distance_string
   * @return
   */
  def getDistance(distance_string: String): (Double, Int) = {
    val matcher = UNIT_PATTERN.matcher(distance_string)
    if (matcher.matches()) {
      val d = matcher.group(1)
      val u = matcher.group(2)
      if (org.apache.commons.lang3.math.NumberUtils.isCreatable(d)) {
        var distance = org.apache.commons.lang3.math.NumberUtils.toDouble(d)
        // The suffix is lowercased but not trimmed, so "5KM" works while "5 km" throws; "30分"
        // yields (0.5, 0) and "2公里" yields (2000.0, 1).
        val unit = u.toLowerCase match {
          case Units.DEGREE_CN | Units.DEGREE_SYMBOL => Units.DEGREE
          case Units.MINUTE_CN | Units.MINUTE_SYMBOL =>
            distance = distance / 60
            Units.DEGREE
          case Units.SECOND_CN | Units.SECOND_SYMBOL =>
            distance = distance / 3600
            Units.DEGREE

          case Units.M_CN | Units.M_SYMBOL => Units.M
          case Units.CM_CN | Units.CM_SYMBOL =>
            distance = distance / 100
            Units.M

          case Units.KM_CN | Units.KM_SYMBOL | Units.KM_CN_ALIAS =>
            distance = distance * 1000
            Units.M

          case _ => throw new ParamException("无法解析缓存范围的单位:" + u)
        }
        (distance, unit)
      } else {
        throw new ParamException("解析出的参数:" + d + ",不是数字格式!")
      }
    } else {
      throw new ParamException("缓冲距离'"+distance_string+"'参数解析错误, 参数格式必须为数值型的缓冲距离和单位的组合")
    }
  }
}
