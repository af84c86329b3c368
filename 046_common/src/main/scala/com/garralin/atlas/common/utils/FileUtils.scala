/*
 * Matches file names against suffix lists: checks one name, filters a list, or groups names by
 * base name and keeps only the groups that hold every required suffix.
 */
package com.garralin.atlas.common.utils

import com.garralin.atlas.common.utils.MapUtils.RichMutableMap
import org.apache.commons.lang3.StringUtils

/**
 * @note 判断文件名后缀是否存在
 */
object FileUtils {

  /**
   * @note 判断单个字符串是否满足后缀在制定集合之中
   * @param path  文件路径或者文件名
   * @param suffixes 后缀字符串集合
   * @return 结果
   */
  def isSuffixWith(path:String, suffixes:Seq[String]):Boolean = {
    // The split is at the first dot, so "a.tar.gz" has suffix "tar.gz"; no dot or a trailing dot
    // gives false.
    val pointIndex = path.indexOf(".")
    if(pointIndex == -1 || pointIndex == path.length() - 1){
      false
    }else{
      val suffix = path.substring(pointIndex + 1)
      suffixes.contains(suffix)
    }
  }

  /**
   * @note 过滤满足后缀在制定集合之中的字符串
   * @param paths 字符串集合
   * @param suffixes 后缀字符串集合
   * @return 结果集合
   */
  def filterSuffixWith(paths:Seq[String], suffixes:Seq[String]): Seq[String] ={
    paths.filter(x => isSuffixWith(x,suffixes))
  }

  /**
   * @note 过滤字符串 按文件名去重，要求同名的文件的后缀 必须包含所有给定的后缀
   * @param names 字符串集合
   * @param suffixes 后缀字符串集合
   * @return 结果集合
   */
  def filterSimpleNameSuffixContain(names:Seq[String], suffixes:Seq[String]):scala.collection.immutable.Map[String, scala.collection.immutable.Map[String, String]]={
    val nameMap = scala.collection.mutable.Map[String, scala.collection.mutable.HashMap[String, String]]()
    for(index <- names.indices){
      val name = names(index).toLowerCase
      // The lowercased name splits at the last dot: "A.Tar.GZ" gives base "a.tar" and suffix "gz";
      // a leading dot leaves an empty base, and that name is skipped.
      val pointIndex = name.lastIndexOf(".")
      val _simpleName = if(pointIndex != -1) name.substring(0, pointIndex) else null
      if(org.apache.commons.lang3.StringUtils.isNotEmpty(_simpleName) && pointIndex < name.length - 1){
        val suffix = name.substring(pointIndex + 1)
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(suffix)){
          val suffixMap = nameMap.computeIfAbsent(_simpleName, _ => new scala.collection.mutable.HashMap[String, String]).get
          // The original spelling is stored; a later name with the same base and suffix replaces
          // it.
          suffixMap.put(suffix, names(index))
        }
      }
    }
    // A group survives when every given suffix is among its keys; extra suffixes are allowed.
    nameMap.filter{case (_, map) =>
        val diff = suffixes.diff(map.keys.toSeq)
        diff.isEmpty
    }.map{case(k,v) => (k, v.toMap)}.toMap
  }
}
