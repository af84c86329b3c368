/*
 * Checks whether a storage configuration describes a Neo4j graph store and, if so, keeps its host,
 * user name and password as storageParams. _canProcess is the entry point and must run first,
 * because isConnected checks the values that _canProcess stores. _getDaoFactoryParams gives the
 * DAO factory the Neo4j storage class.
 */
package com.garralin.atlas.data.graph.graph.neo4j

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.graph.graph.storage.common.GraphStorageInfo
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.data.storage.graph.neo4j.Neo4jGraphDbStorageInfo
import org.apache.commons.lang3.StringUtils

/**
 * <p>
 * Neo4j 的图数据集信息
 */
class Neo4jGraphStorageInfo extends GraphStorageInfo[Nothing] with Neo4jGraphDbStorageInfo {

  /**
   * 判断连接是否可用
   *
   * @return true: 可用
   */
  override protected def isConnected(): Boolean = {
    this.isConnected(storageParams)
  }

  /**
   * 获取daoFactory参数
   *
   * @return daoFactory参数
   */
  override protected def _getDaoFactoryParams: Map[String, String] = {
    Map(GraphDbStorageInfo.STORAGE_CLASS -> Neo4jGraphDbStorageInfo.STORAGE_NAME)
  }

  /**
   * 是否支持该配置解析
   *
   * @param params 配置参数
   * @return true:支持该配置解析
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // 提取graph连接信息
    val isNeo4j = params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(_.equalsIgnoreCase(Neo4jGraphDbStorageInfo.STORAGE_NAME))
    // A format other than Neo4j, compared case-insensitively, is not an error; returning false
    // lets another handler claim the configuration.
    if (!isNeo4j) return false
    // A missing key becomes an empty string, so it fails the blank check below.
    val connectionHost = params.getOrElse(GraphDbStorageInfo.GRAPH_CONNECT_HOST, "")
    val userName = params.getOrElse(GraphDbStorageInfo.GRAPH_USERNAME, "")
    val password = params.getOrElse(GraphDbStorageInfo.GRAPH_PASSWORD, "")
    // If any of the three values is missing or whitespace-only, the method throws ParamException
    // instead of returning false.
    if (!StringUtils.isBlank(connectionHost) && !StringUtils.isBlank(userName) && !StringUtils.isBlank(password)) {
      this.storageParams = Map(
        GraphDbStorageInfo.GRAPH_CONNECT_HOST -> connectionHost,
        GraphDbStorageInfo.GRAPH_USERNAME -> userName,
        GraphDbStorageInfo.GRAPH_PASSWORD -> password)
    } else {
      // 密码不为空时不输出明文
      val shownPassword = if (StringUtils.isBlank(password)) password else "******"
      val errorMessage = s"连接参数错误：连接地址($connectionHost)、用户名($userName)、密码($shownPassword) 不能为空!"
      throw ParamException(errorMessage)
    }

    true
  }
}
