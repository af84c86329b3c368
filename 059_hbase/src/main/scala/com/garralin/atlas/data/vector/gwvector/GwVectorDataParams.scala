/*
 * Turns gw-vector connection settings into a dataset name plus parameters. Each extract method
 * returns the map it is given unchanged. Only the URL step adds anything: it parses the data URL
 * into namespace and table name and stores the ZooKeeper quorum under the HBase key. canProcess
 * uses the same case-insensitive "gw-vector" check as the data store.
 */
package com.garralin.atlas.data.vector.gwvector

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.common.storage.AtlasDataParams.RichDataParams
import com.garralin.atlas.data.common.storage.impl.AbstractAtlasDataParams
import com.garralin.atlas.data.storage.nosql.hbase.HbaseStorageInfo
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore
import org.apache.commons.lang3.StringUtils

/**
 * gw-vector参数解析, url形式: [hbase://]zookeeper(host:port[,host:port...])/命名空间/表名
 */
class GwVectorDataParams extends AbstractAtlasDataParams {

  override def extractConnectParams(params: Map[String, String]): Map[String, String] = params

  override def extractGetSchemaParams(params: Map[String, String]): Map[String, String] = params

  override def extractReadParams(params: Map[String, String]): Map[String, String] = params

  override def extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = params

  override def extractWriteParams(params: Map[String, String]): Map[String, String] = params

  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    val dataUrl = params.getDataUrl
    val url = if (StringUtils.startsWithIgnoreCase(dataUrl, GwVectorDataParams.URL_HEADER))
      dataUrl.substring(GwVectorDataParams.URL_HEADER.length) else dataUrl
    url.split("/") match {
      case Array(zookeepers, nameSpace, localName) =>
        (AtlasDataName(nameSpace, localName), params ++ Map(HbaseStorageInfo.HBASE_ZOOKEEPERS -> zookeepers))
      case _ => throw ParamException(s"无法解析gw-vector路径:$dataUrl")
    }
  }

  override def canProcess(dataStoreFormat: Map[String, String]): Boolean =
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT).exists(_.equalsIgnoreCase(GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT))
}

object GwVectorDataParams {
  val URL_HEADER = "hbase://"
}
