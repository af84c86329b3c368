/*
 * Builds Hadoop FileSystem handles from a parameter map. The connect path picks the filesystem
 * URI, and an optional configuration directory swaps the default Hadoop settings for only the
 * core-site.xml and hdfs-site.xml files found there. newInstance joins those file paths with
 * commas, and _addResources splits them and hands each to _addResource. main opens a file on a
 * test cluster to compare its status length with the stream position plus available bytes.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.fs

import java.io.{File, FileInputStream, FilenameFilter}

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}

/**
 * hdfs 工具
 */
object FileSystems extends LazyLogging {
  var isLogin = false
  val HDFS_CONF_FILES = Array("core-site.xml", "hdfs-site.xml")

  /**
   * 创建hdfs文件系统
   * @param storageParams
   */
  def newInstance(storageParams:Map[String, String]):FileSystem={
    println(s"获取配置信息!")
    //获取当前系统配置信息
    var conf = new Configuration()
    if(storageParams.contains(AtlasStorageInfo.STORAGE_CONF_DIR)) {
      // Configuration(false) skips Hadoop's built-in default resources, so only the directory's
      // files apply.
      conf = new Configuration(false)
      val config_path = new File(storageParams(AtlasStorageInfo.STORAGE_CONF_DIR))
        .listFiles(new FilenameFilter {
          override def accept(dir: File, name: String): Boolean = {
            // Lowercasing lets a name such as CORE-SITE.XML match as well.
            HDFS_CONF_FILES.contains(name.toLowerCase)
          }
        })
        .map(_.getAbsolutePath)
        .mkString(",")
      println(s"加载配置文件:$config_path")
      _addResources(conf, config_path)
    }
    val pathString = storageParams(HdfsStorageInfo.CONNECT_PATH)
    // FileSystem.newInstance returns an uncached instance, so the caller must close it.
    FileSystem.newInstance(new Path(pathString).toUri, conf)
  }

  private def _addResources(conf: Configuration, paths: String): Unit = {
    if (StringUtils.isNotBlank(paths)){
      // Splitting on commas undoes the mkString in newInstance, and blank entries are dropped.
      paths.split(',')
        .map(_.trim)
        .filterNot(_.isEmpty)
        .foreach(_addResource(conf, _))
    }
  }

  private def _addResource(conf: Configuration, path: String): Unit = {
    val configFile = new File(path)
    // A missing file only logs a warning, and the rest still load.
    if (configFile.exists()) {
      conf.addResource(new FileInputStream(configFile))
    } else {
      logger.warn(s"无法载入指定的配置文件:$configFile")
    }
  }

  def main(args: Array[String]): Unit = {
    val fs = FileSystems.newInstance(Map(
      HdfsStorageInfo.CONNECT_PATH->System.getProperty("atlas.hdfs.test.url", "hdfs://localhost:9000")
    ))

    val path = new Path("/atlas/plugins/GSparkSpatialAnalysisPlugin1.2.0.zip")
    val input = fs.open(path)
    val len1 = fs.getFileStatus(path).getLen
    input.skip(1000)
    // len2 adds the position after the 1000-byte skip to what available() reports, to compare with
    // len1.
    val len2 = input.available() + input.getPos
    input.close()

    fs.close()
  }
}
