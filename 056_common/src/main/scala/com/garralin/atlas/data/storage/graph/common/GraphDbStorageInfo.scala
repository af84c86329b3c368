/*
 * Graph storage backends implement a connectivity check over a string parameter map and report a
 * storage name, while the companion object holds the keys expected in that map.
 */
package com.garralin.atlas.data.storage.graph.common

trait GraphDbStorageInfo {
  /**
   * 判断连接是否可用
   *
   * @param storageParams 连接参数
   */
  def isConnected(storageParams: Map[String, String]): Boolean

  /**
   * 获取存储名称
   */
  def _getStorageName(): String
}

/**
 * Every key shares the atlas.graph.storage prefix, and STORAGE_CLASS holds the name of the
 * implementing class.
 */
object GraphDbStorageInfo{
  //命名空间
  val GRAPH_NAMESPACE = "atlas.graph.storage.namespace"
  //用户名
  val GRAPH_USERNAME = "atlas.graph.storage.username"
  //密码
  val GRAPH_PASSWORD = "atlas.graph.storage.password"
  //连接地址
  val GRAPH_CONNECT_HOST = "atlas.graph.storage.connect.host"

  //额外需要的信息
  val GRAPH_EXTRA_PARAMS = "atlas.graph.storage.extra.params"

  //实现类名称
  val STORAGE_CLASS = "atlas.graph.storage.class"
}
