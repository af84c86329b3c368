/*
 * Builds one filler value per attribute of a feature type, chosen by the attribute's binding class
 * and by whether its index is listed in oidIndexes. Id strings become "-1" and other strings "".
 * Id numbers become -1 of their own type and other numbers zero. Booleans become false, and dates
 * and every other class become null.
 */
package com.garralin.atlas.algorithm.vector.common.feature

import java.util.Date

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._

/**
 * 叠加分析默认值工具类
 */
object OverlayFeatureValueUtils {

  /**
   * oidIndexes holds result positions of unique id fields, and contains scans it once per
   * attribute; for example, three String attributes with oidIndexes Array(1) give Array("", "-1",
   * "").
   */
  def getValue(sft: SimpleFeatureType, oidIndexes: Array[Int]): Array[Any] = {

    val ads = sft.getAttributeDescriptors.asScala
    val result = new Array[Any](ads.length)
    for (i <- ads.indices) {
      // The guards are tried in order and the first class that accepts the binding decides the
      // value.
      result(i) = ads(i).getType.getBinding match {
        case c if classOf[String].isAssignableFrom(c) => {
          if (oidIndexes.contains(i)) {
            "-1"
          } else {
            ""
          }
        }
        case c if classOf[java.lang.Integer].isAssignableFrom(c) || classOf[Int].isAssignableFrom(c) => {
          if (oidIndexes.contains(i)) {
            -1
          } else {
            0
          }
        }
        case c if classOf[java.lang.Long].isAssignableFrom(c) || classOf[Long].isAssignableFrom(c) => {
          if (oidIndexes.contains(i)) {
            -1L
          } else {
            0L
          }
        }
        case c if classOf[java.lang.Double].isAssignableFrom(c) || classOf[Double].isAssignableFrom(c) => {
          if (oidIndexes.contains(i)) {
            -1D
          } else {
            0D
          }
        }
        // Booleans ignore oidIndexes and are always false.
        case c if classOf[java.lang.Boolean].isAssignableFrom(c) || classOf[Boolean].isAssignableFrom(c) => {
          false
        }
        case c if classOf[Date].isAssignableFrom(c) || classOf[java.sql.Date].isAssignableFrom(c) => {
          null
        }
        // Any binding not caught above, such as a geometry class, passes this guard and gets null.
        case c if c.isInstanceOf[Class[_]] => {
          null
        }
        case _ => {
          throw NotSupportException(s"不支持当前数据类型 : ${ads(i).getType.getBinding.getSimpleName}")
          SimpleFeatureTypeUtils.gf.createEmpty(2)
        }
      }
    }
    result
  }
}
