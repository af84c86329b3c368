/*
 * Splits an HDFS data uri into a data name and a storage path. The file's own name becomes the
 * local name, its parent directory's name becomes the namespace, and the grandparent becomes the
 * storage path. Either name becomes blank when it equals AtlasDataParams.DATA_PATTERN.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.parms

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import com.garralin.atlas.data.storage.filesystem.params.UrIParams
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.fs.Path

/**
 * hdfs路径拆解
 */
class HdfsUrlParams extends UrIParams {
  /**
   * 将uri拆解为数据对象名称和存储路径
   *
   * @param uri
   * @return
   */
  override def extractUrlParams(uri: String) : (AtlasDataName, String) = {
    // Worked example: "/a/b/c" gives local name "c", parent "/a/b", namespace "b" and storage path
    // "/a". The result is (AtlasDataName("b", "c"), "/a").
    val currentFile = new Path(uri)
    var localName = currentFile.getName
    if(AtlasDataParams.DATA_PATTERN.equals(localName))
      localName = ""

    var nameSpace = ""
    var parentFile = currentFile.getParent
    var storagePath = ""

    // A uri with a single level, such as "/", has no parent, so it is rejected.
    if(parentFile == null)
      throw ParamException("不支持当前输入的数据uri, uri数据路径至少存在1级!")

    nameSpace = parentFile.getName
    storagePath = parentFile.toString
    // With "/c" the parent is "/", whose name is blank. The namespace then stays "" and the
    // storage path is "/" itself rather than the grandparent.
    if(StringUtils.isNotBlank(nameSpace)){
      if(AtlasDataParams.DATA_PATTERN.equals(nameSpace))
        nameSpace = ""
      storagePath = parentFile.getParent.toString
    }
    else
      nameSpace = ""

    (AtlasDataName(nameSpace, localName), storagePath)
  }

  /**
   * 判断当前解析类是否能解析该类数据
   *
   * @param format
   * @return
   */
  override def canProcess(format: String): Boolean = {
    // Case-insensitive, so "HDFS" and "hdfs" both select this parser.
    HdfsStorageInfo.STORAGE_NAME.equalsIgnoreCase(format)
  }
}
