/*
 * Represents a layer as a namespace plus a local name and converts it to and from the text form
 * namespace:localName, where either side may be empty. toString delegates to the two-argument
 * serializable. getTempDataName builds a name with an empty namespace and a random-suffixed local
 * name.
 */
package com.garralin.atlas.data.common.data

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.utils.UUIDUtils
import org.apache.commons.lang3.StringUtils

/**
  * 数据名称，层名
  *
  * @param nameSpace 命名空间
  * @param localName 层名称
  */
case class AtlasDataName(nameSpace: String, localName: String) {

  override def toString: String = {
    AtlasDataName.serializable(nameSpace, localName)
  }
}

object AtlasDataName {

  //命名分割定义
  val nSpaceDelimiter = ":"

  //临时图层前缀
  val TEMP_LAYER_PREFIX = "_temp"

  /**
    * AtlasDataName序列化为字符串
    */
  def serializable(atlasDataName: AtlasDataName): String = {
    val nameSpace = atlasDataName.nameSpace
    val localName = atlasDataName.localName
    val stringBuilder = new StringBuilder
    // Null or empty parts are skipped but the delimiter is always written, so AtlasDataName("",
    // "roads") yields ":roads".
    if (StringUtils.isNotEmpty(nameSpace)) {
      stringBuilder.append(nameSpace)
    }
    stringBuilder.append(nSpaceDelimiter)
    if (StringUtils.isNotEmpty(localName)) {
      stringBuilder.append(localName)
    }
    stringBuilder.toString
  }

  def serializable(nameSpace: String, localName: String): String = {
    val stringBuilder = new StringBuilder
    if (StringUtils.isNotEmpty(nameSpace)) {
      stringBuilder.append(nameSpace)
    }
    stringBuilder.append(nSpaceDelimiter)
    if (StringUtils.isNotEmpty(localName)) {
      stringBuilder.append(localName)
    }
    stringBuilder.toString
  }

  /**
    * 字符串反序列化为AtlasDataName
    */
  def deserializable(name: String): AtlasDataName = {
    // Splits on the first colon only, so "a:b:c" gives namespace "a" and local name "b:c". A
    // string with no colon is rejected.
    val nSpaceDelimiterIndex = name.indexOf(nSpaceDelimiter)
    if (nSpaceDelimiterIndex == -1) {
      throw NotSupportException("不支持当前字符串反序列化为AtlasDataName对象:" + name)
    }
    var ns = ""
    if (nSpaceDelimiterIndex != 0) {
      ns = name.substring(0, nSpaceDelimiterIndex)
    }
    // A trailing colon leaves the local name null rather than empty: "ns:" gives
    // AtlasDataName("ns", null), which serializes back to "ns:".
    var ln: String = null
    if (nSpaceDelimiterIndex != name.length - 1) {
      ln = name.substring(nSpaceDelimiterIndex + 1)
    }
    AtlasDataName(ns, ln)
  }

  /**
    * 返回临时图层的名称AtlasDataName
    */
  def getTempDataName(): AtlasDataName = {
    AtlasDataName("", s"${TEMP_LAYER_PREFIX}${UUIDUtils.getUUID()}")
  }
}
