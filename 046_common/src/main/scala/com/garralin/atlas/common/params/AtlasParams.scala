/*
 * Copies a raw parameter, trimmed, into a result map under a new key. The helpers differ in
 * fallback: a system property, a property or a default, a required value, or none with optional
 * lowercasing. Blank values are skipped, except in the required helper, which throws
 * NotFoundException.
 */
package com.garralin.atlas.common.params

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotFoundException
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

trait AtlasParams

object AtlasParams {
  def putOrConfigValue(rawParams: Map[String, String], rawKey: String,
                       result: mutable.Map[String, String], key: String): Unit = {
    // A key present in rawParams wins even when its value is blank, so the property is not
    // consulted. For example, "" stores nothing.
    val v = rawParams.getOrElse(rawKey, AtlasSystemProperties.getProperty(rawKey))
    if (StringUtils.isNotBlank(v))
      result.put(key, v.trim)
  }

  def putOrConfigDefaultValue(rawParams: Map[String, String], rawKey: String, result: mutable.Map[String, String],
                              key: String, defaultValue: String): Unit = {
    // The default is used only when rawParams lacks the key and the property option is empty.
    val v = rawParams.getOrElse(rawKey, SystemProperty(rawKey).option().getOrElse(defaultValue))
    if (StringUtils.isNotBlank(v))
      result.put(key, v.trim)
  }

  def putNotNullValue(rawParams: Map[String, String], rawKey: String, result: mutable.Map[String, String], key: String): Unit = {
    // A missing key and a blank value throw with distinct messages.
    val v = rawParams.getOrElse(rawKey, throw new NotFoundException(s"参数项: $rawKey 不存在!"))
    if (StringUtils.isBlank(v))
      throw new NotFoundException(s"参数值: $rawKey 不能为空!")
    result.put(key, v.trim)
  }

  def putIfExist(rawParams: Map[String, String], rawKey: String, result: mutable.Map[String, String], key: String): Unit = {
    rawParams.get(rawKey).foreach(value => {
      if (StringUtils.isNotBlank(value))
        result.put(key, value.trim)
    })
  }

  def putIfExistToLower(rawParams: Map[String, String], rawKey: String, result: mutable.Map[String, String], key: String): Unit = {
    rawParams.get(rawKey).foreach(value => {
      if (StringUtils.isNotBlank(value))
        result.put(key, value.trim.toLowerCase())
    })
  }
}
