/*
 * Reads HDFS shapefile storage parameters and keeps HDFS FileSystem handles keyed by connection
 * path. _canProcess checks that the storage format is HDFS, requires a storage path, and rebuilds
 * storageParams from it. It must run before _connection and _getFileSystem, because both look up
 * CONNECT_PATH in storageParams. _connection builds a FileSystem through FileSystemFactory and
 * stores it under that path, and _getFileSystem looks it up, throwing NoSuchElementException if no
 * entry exists. close closes every held handle and empties the map.
 */
package com.garralin.atlas.data.vector.shapefile.hdfs

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.hdfs.fs.FileSystemFactory
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import com.garralin.atlas.data.vector.shapefile.storage.common.ShapeFileStorageInfo
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.fs.{FileSystem, Path}

import scala.util.Try

/**
 * shp元数据获取封装---hdfs地址
 *
 */
class ShapeFileHdfsStorageInfo extends ShapeFileStorageInfo[Path] with HdfsStorageInfo {

  /**
   * Keyed by the full connection string; a second _connection with the same path overwrites the
   * entry through put.
   */
  var fileSystems: scala.collection.mutable.Map[String, FileSystem] = scala.collection.mutable.Map[String, FileSystem]()
  /**
   * 连接创建方法
   *
   */
  override def _connection(): Unit = {
    val pathString =  storageParams(HdfsStorageInfo.CONNECT_PATH)
    fileSystems.put(pathString, FileSystemFactory.newInstance(storageParams))
  }

  /**
   * 获取文件系统
   *
   * @return
   */
  override def _getFileSystem: FileSystem = fileSystems(storageParams(HdfsStorageInfo.CONNECT_PATH))

  /**
   * 对象close方法
   * 关闭持有的全部文件系统对象并清空
   *
   */
  override def close(): Unit = {
    // Each close is wrapped in Try, so one handle that throws does not stop the others from
    // closing.
    fileSystems.foreach(fileSystem =>{
      Try(fileSystem._2.close())
    })
    // After this, _getFileSystem throws until _connection runs again.
    fileSystems = scala.collection.mutable.Map[String, FileSystem]()
  }

  /**
   * 判断是否可以解析
   *
   * @param params
   * @return
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing format, or any value other than the HDFS name compared case-insensitively, returns
    // false without touching storageParams.
    var isHdfs = params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(_.equalsIgnoreCase(HdfsStorageInfo.STORAGE_NAME))
    if (!isHdfs)
      return false

    // ParamException is thrown only when the format is HDFS but no path is given.
    val storagePath = params.getOrElse(AtlasStorageInfo.STORAGE_PATH, {
      val msg = s"未在参数中发现数据路径${AtlasStorageInfo.STORAGE_PATH}对应的值!"
      throw ParamException(msg)
    })

    val configPath = params.getOrElse(AtlasStorageInfo.STORAGE_CONF_DIR, "")

    storageParams = Map[String, String] (
      (HdfsStorageInfo.CONNECT_PATH, storagePath),
      (FileSystemStorageInfo.STORAGE_PATH, new Path(storagePath).toUri.getPath)
    )
    // A missing, empty or whitespace-only config dir is left out of storageParams.
    if (StringUtils.isNotBlank(configPath)) {
      storageParams ++= Map[String, String](
        (AtlasStorageInfo.STORAGE_CONF_DIR, configPath)
      )
    }
    true
  }

  /**
   * 获取DaoFactory方法初始化参数
   *
   * @return
   */
  override def _getDaoFactoryParams: Map[String, String] = {
    // This STORAGE_CLASS value is what ShapeFileDMHdfsDaoFactory.globalCanProcess matches on.
    Map[String, String] ((FileSystemStorageInfo.STORAGE_CLASS, HdfsStorageInfo.STORAGE_NAME))
  }
}
