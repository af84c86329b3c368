/*
 * Turns a graph data URL into connection parameters and later filters them back out.
 * extractUrlParams splits the URL with GRAPH_PATTERN into scheme, username, password, host,
 * namespace and query part. It adds these to the incoming map under the storage-info keys.
 * extractConnectParams then copies only those keys into a fresh map, and canProcess decides by
 * data store format whether this parser applies.
 */
package com.garralin.atlas.data.graph.graph.storage.common

import java.util.regex.Pattern

import com.garralin.atlas.common.error.{NotFoundException, NotMatchException}
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.common.storage.AtlasDataParams.RichDataParams
import com.garralin.atlas.data.graph.graph.datastore.GraphAtlasDataStore
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.dataset.graph.common.AbstractGraphDataParams
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

class GraphDataParams extends AbstractGraphDataParams{
  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    val dataUrl = params.getDataUrl

    val matcher = GraphDataParams.GRAPH_PATTERN.matcher(dataUrl)
    if (matcher.find())
    if (matcher.groupCount() == 9) {
      //graph://{username}/{password}@{connectHost}
      val storageClass = matcher.group(1) //graph
      // Without a "user/pass@" block, groups 3 and 4 are null, and they go into the result map as
      // null values.
      val username = matcher.group(3) //username
      val password = matcher.group(4) //password
      val connectHost = matcher.group(6) //ip,port
      var nameSpace = matcher.group(8) //nameSpace
      val extraParams = matcher.group(9) //extraParams
      // A URL with no "/namespace" leaves group 8 null. It is replaced by "", so both the
      // AtlasDataName and the GRAPH_NAMESPACE entry carry an empty string.
      if(StringUtils.isBlank(nameSpace)) nameSpace = ""
      (AtlasDataName(nameSpace, ""),
        params ++ Map(AtlasStorageInfo.STORAGE_FORMAT -> storageClass,
          AtlasStorageInfo.STORAGE_PATH -> dataUrl,
          GraphDbStorageInfo.GRAPH_CONNECT_HOST -> connectHost,
          GraphDbStorageInfo.GRAPH_NAMESPACE -> nameSpace,
          GraphDbStorageInfo.GRAPH_USERNAME -> username,
          GraphDbStorageInfo.GRAPH_PASSWORD -> password,
          GraphDbStorageInfo.GRAPH_EXTRA_PARAMS -> extraParams
        ))
    } else {
      throw NotMatchException("请检查数据路径，数据路径部分参数有缺失!")
    } else {
      throw NotFoundException("输入的数据库路径不符合规范!")
    }
  }

  /**
   * Returns false when DATA_STORE_FORMAT is absent. Otherwise it compares that value with
   * GRAPH_STORAGE_FORMAT, ignoring case.
   */
  override def canProcess(dataStoreFormat: Map[String, String]): Boolean = {
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT)
      .exists(GraphAtlasDataStore.GRAPH_STORAGE_FORMAT.equalsIgnoreCase)
  }

  /**
   * Keeps the same key names as extractUrlParams. The two generic storage keys go through
   * putNotNullValue and the five graph keys through putIfExist.
   */
  override def extractConnectParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String,String]()

    AtlasParams.putNotNullValue(params,AtlasStorageInfo.STORAGE_FORMAT,map,AtlasStorageInfo.STORAGE_FORMAT)
    AtlasParams.putNotNullValue(params,AtlasStorageInfo.STORAGE_PATH,map,AtlasStorageInfo.STORAGE_PATH)
    AtlasParams.putIfExist(params,GraphDbStorageInfo.GRAPH_CONNECT_HOST,map,GraphDbStorageInfo.GRAPH_CONNECT_HOST)
    AtlasParams.putIfExist(params,GraphDbStorageInfo.GRAPH_NAMESPACE,map,GraphDbStorageInfo.GRAPH_NAMESPACE)
    AtlasParams.putIfExist(params,GraphDbStorageInfo.GRAPH_USERNAME,map,GraphDbStorageInfo.GRAPH_USERNAME)
    AtlasParams.putIfExist(params,GraphDbStorageInfo.GRAPH_PASSWORD,map,GraphDbStorageInfo.GRAPH_PASSWORD)
    AtlasParams.putIfExist(params,GraphDbStorageInfo.GRAPH_EXTRA_PARAMS,map,GraphDbStorageInfo.GRAPH_EXTRA_PARAMS)

    map.toMap
  }



}
object GraphDataParams {
  /**
   * Group 2 is the optional "user/pass@" block and group 5 is everything after it. Group 9 matches
   * either a "?..." tail or the end of input, so it is "" when there is no query.
   */
  val GRAPH_PATTERN: Pattern = Pattern.compile("^(.*?)://((.*?)/(.*)@)?((.*?)(/(.*?))?(\\?.*|$))")
}
