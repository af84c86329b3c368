/*
 * Turns a local path URI into a data name and a storage path. The last segment becomes the local
 * name, the parent's name becomes the namespace, and the grandparent path becomes the storage
 * location, with DATA_PATTERN segments blanked. canProcess picks this parser when the format
 * matches FsStorageInfo.STORAGE_NAME, ignoring case.
 */
package com.garralin.atlas.data.storage.filesystem.fs.params

import java.io.File

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.storage.filesystem.params.UrIParams
import org.apache.commons.lang3.StringUtils

/**
 * 本地文件url解析
 */
class FsUrIParams extends UrIParams {

  override def extractUrlParams(uri: String): (AtlasDataName, String) = {
    // 本地文件. 例如 c:/user_data/road/data_* 或 /opt/user_data/road/data_*
    val currentFile = new File(uri)
    var localName = currentFile.getName
    if (AtlasDataParams.DATA_PATTERN.equals(localName)) {
      localName = ""
    }

    var nameSpace = ""
    val parentFile = currentFile.getParentFile
    var storagePath = ""
    // For example, "/opt/user_data/road/data_x" yields name ("road", "data_x") and storage
    // "/opt/user_data". A bare "file" has no parent and throws ParamException.
    parentFile match {
      case null => {
        // 不支持的类型
        throw ParamException("不支持当前输入的数据uri, uri数据路径至少存在1级!")
      }
      case _ => {
        nameSpace = parentFile.getName
        storagePath = parentFile.getPath
        if (StringUtils.isNotBlank(nameSpace)) {
          if (AtlasDataParams.DATA_PATTERN.equals(nameSpace)) {
            nameSpace = ""
          }

          storagePath = parentFile.getParent
        } else {
          // A parent with a blank name, such as the root in "/data_x", keeps the parent path
          // itself as storagePath.
          nameSpace = ""
        }
      }
    }

    (AtlasDataName(nameSpace, localName), storagePath)
  }

  override def canProcess(format: String): Boolean = FsStorageInfo.STORAGE_NAME.equalsIgnoreCase(format)
}
