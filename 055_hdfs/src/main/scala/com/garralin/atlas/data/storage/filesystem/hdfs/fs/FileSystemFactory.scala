/*
 * Builds a Hadoop FileSystem from storage parameters, optionally reading core-site.xml and
 * hdfs-site.xml from a configured directory first. newInstance collects the matching files as a
 * comma-joined path list; _addResources splits that list again and passes each path to
 * _addResource, which loads the file if it exists. The filesystem type and address come from the
 * URI of the connect path.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.fs

import java.io.{File, FileInputStream, FilenameFilter}

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.hdfs.storage.HdfsStorageInfo
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}

object FileSystemFactory extends LazyLogging {

  val HDFS_CONF_FILES = Array("core-site.xml", "hdfs-site.xml")

  def newInstance(storageParams: Map[String, String]): FileSystem = {
    //加载配置
    println("获取配置信息!")
    // Starts with Hadoop's default resources; this is replaced by Configuration(false) only when
    // config files are found, so those files then stand alone without the defaults.
    var conf = new Configuration()
    if (storageParams.contains(AtlasStorageInfo.STORAGE_CONF_DIR)) {
      //说明存在配置文件，加载配置文件（core-site.xml + hdfs-site.xml）
      val config_dir = new File(storageParams(AtlasStorageInfo.STORAGE_CONF_DIR))
      if (config_dir.exists() && config_dir.isDirectory) {
        val config_path = new File(storageParams(AtlasStorageInfo.STORAGE_CONF_DIR))
          .listFiles(new FilenameFilter {
            // Names are lowercased before matching, so "HDFS-SITE.XML" is accepted too.
            override def accept(dir: File, name: String): Boolean = HDFS_CONF_FILES.contains(name.toLowerCase)
          })
          .map(f => f.getAbsolutePath)
          .mkString(",")
        // If the directory holds neither file, the list is empty and the default configuration is
        // kept.
        if (StringUtils.isNotBlank(config_path)) {
          println(s"加载配置文件:${config_path}")
          conf = new Configuration(false)
          _addResources(conf, config_path)
        }
      }
    }
    // Map apply throws NoSuchElementException when CONNECT_PATH is absent.
    val pathString = storageParams(HdfsStorageInfo.CONNECT_PATH)
    // FileSystem.newInstance bypasses Hadoop's filesystem cache, so the caller owns this instance
    // and must close it.
    FileSystem.newInstance(new Path(pathString).toUri, conf)
  }

  private def _addResources(conf: Configuration, paths: String): Unit = {
    if (StringUtils.isNotBlank(paths)) {
      paths
        .split(',')
        .map(_.trim)
        .filterNot(_.isEmpty)
        .foreach(x => _addResource(conf, x))
    }
  }

  private def _addResource(conf: Configuration, path: String): Unit = {
    val configFile = new File(path)
    if (configFile.exists()) {
      // A missing file only produces a warning, so loading continues with the remaining paths.
      conf.addResource(new FileInputStream(configFile))
    } else {
      logger.warn("无法载入指定的配置文件:" + configFile)
    }
  }

  def main(args: Array[String]): Unit = {
    // The test URL can be overridden with the atlas.hdfs.test.url system property.
    val fs = newInstance(Map[String, String](HdfsStorageInfo.CONNECT_PATH -> System.getProperty("atlas.hdfs.test.url", "hdfs://localhost:9000")))
    val path = new Path("/atlas/plugins/GSparkSpatialAnalysisPlugin1.2.0.zip")
    val input = fs.open(path)
    val len1 = fs.getFileStatus(path).getLen

    input.skip(1000)

    val len2 = input.available() + input.getPos

    input.close()
    fs.close()

  }

}
