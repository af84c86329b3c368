/*
 * Connects FileGdb data to the local file system: paths are used as given, and connecting and
 * closing do nothing. The storage parameters are set only by _canProcess, so it must run before
 * anything reads them.
 */
package com.garralin.atlas.data.vector.filegdb.fs

import java.io.File

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.filegdb.storage.common.FileGdbStorageInfo

/**
 * FileGdb数据在文件系统中的实现
 */
class FileGdbFsStorageInfo extends FileGdbStorageInfo[File] with FsStorageInfo   {
  override protected var storageParams: Map[String, String] = _

  /**
   * 获取完整文件路径
   *
   * @param path 文件路径
   * @return 文件完整路径
   */
  override protected def _getCompletePath(path: String): String = path

  /**
   * 准备连接环境
   */
  override protected def _connection(): Unit = {}

  /**
   * 关闭连接环境
   */
  override def close(): Unit = {}

  /**
   * 判断是否可以处理该类型的数据源
   *
   * @param params 存储参数
   * @return 是否可以处理
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // Only a storage format that matches the file system storage name, ignoring case, is accepted;
    // a missing or different format returns false before the path is checked.
    val isFs = params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(format => format.equalsIgnoreCase(FsStorageInfo.STORAGE_NAME))
    if(!isFs) return false
    // A matching format with no path is not a refusal: it throws ParamException.
    val storagePath = params.getOrElse(AtlasStorageInfo.STORAGE_PATH, {
      val msg = s"未在参数中发现数据路径${AtlasStorageInfo.STORAGE_PATH}对应的值!"
      throw ParamException(msg)
    })
    // Replaces any earlier parameters with just this path, copied under the file system path key.
    this.storageParams = Map(
      FileSystemStorageInfo.STORAGE_PATH -> storagePath
    )
    true
  }

  /**
   * 获取Dao工厂参数
   *
   * @return 存储类别参数
   */
  override def _getDaoFactoryParams: Map[String, String] = {
    Map(FileSystemStorageInfo.STORAGE_CLASS -> FsStorageInfo.STORAGE_NAME)
  }
}
