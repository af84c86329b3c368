/*
 * Implements the generic file-system storage operations on the Hadoop FileSystem API, using Path
 * as the file type. A concrete class must supply _getFileSystem. Most operations reach it through
 * _getFileSystemWithLogin, which is an overridable hook that simply returns that shared instance.
 * The plain stream getters build a fresh FileSystem from storageParams for each call and hand it
 * to the stream. The "Exist" getters reuse the shared instance and pass an extra false argument.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.storage

import com.garralin.atlas.common.io.{StandardInput, StandardOutput}
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.hdfs.fs.FileSystemFactory
import com.garralin.atlas.data.storage.filesystem.hdfs.input.HdfsStandardInput
import com.garralin.atlas.data.storage.filesystem.hdfs.output.HdfsStandardOutput
import org.apache.hadoop.fs.{FileSystem, Path}

import java.io.IOException

trait HdfsStorageInfo extends FileSystemStorageInfo[Path] {

  /**
   * Each existence check, delete, mkdir and listing goes through the shared instance, never a
   * freshly built one.
   */
  override def _isExist(path: String): Boolean = {
    _getFileSystemWithLogin.exists(new Path(path))
  }

  override def _isExist(file: Path): Boolean = {
    _getFileSystemWithLogin.exists(file)
  }

  override def _delete(path: String): Unit = {
    // The true flag deletes recursively, so a directory is removed with everything under it.
    _getFileSystemWithLogin.delete(new Path(path), true)
  }

  override def _delete(file: Path): Unit = {
    _getFileSystemWithLogin.delete(file, true)
  }

  override def _makeDir(path: String): Boolean = {
    _getFileSystemWithLogin.mkdirs(new Path(path))
  }

  /**
   * Children are appended one at a time. For example, ("/a", "b", "c") gives "/a/b/c". With no
   * children, the parent is only normalised through Path.
   */
  override def _mergePath(parentPath: String, childFileName: String*): String = {
    if(childFileName == null || childFileName.isEmpty)
      new Path(parentPath).toString
    else {
      var path = new Path(parentPath)
      for(i <- childFileName.indices){
        path = new Path(path, childFileName(i))
      }
      path.toString
    }
  }

  override def _list(path: String): Array[Path] = {
    // listStatus lists direct children only, not descendants. Each entry is the full Path, not
    // just the name.
    _getFileSystemWithLogin.listStatus(new Path(path)).map(_.getPath)
  }

  override def _getPath(file: Path): String = {
    file.toString
  }

  /**
   * 分割符
   *
   * @return
   */
  override def _separatorChar: Char = {
    '/'
  }

  /**
   * 获取文件(不包含文件夹)列表
   *
   * @param path
   * @return
   */
  override def _listFile(path: String): Array[Path] = {
    _getFileSystemWithLogin.listStatus(new Path(path))
      .filter(_.isFile)
      .map(_.getPath)
  }

  /**
   * 获取文件名称
   *
   * @param file
   * @return
   */
  override def _getName(file: Path): String = {
    file.getName
  }

  override def _getName(path: String): String = {
    new Path(path).getName
  }

  /**
   * 获取文件夹(不包含文件)列表
   *
   * @param path
   * @return
   */
  override def _listDir(path: String): Array[Path] = {
    _getFileSystemWithLogin.listStatus(new Path(path))
      .filter(_.isDirectory)
      .map(_.getPath)
  }

  override def _getStandardInput(path: String, storageParams: Map[String, String]): StandardInput = {
    val fs = _newFileSystem(storageParams)
    //建立链接
    val fsInput = try fs.open(new Path(path)) catch { case e: Throwable => fs.close(); throw e }
    new HdfsStandardInput(fsInput, fs)
  }

  override def _getExistStandardInput(path: String, storageParams: Map[String, String]): StandardInput = {
    val fs = _getFileSystemWithLogin
    //建立链接
    val fsInput = fs.open(new Path(path))
    new HdfsStandardInput(fsInput, fs, false)
  }

  override def _getStandardOutput(path: String, storageParams: Map[String, String]): StandardOutput = {
    val fs = _newFileSystem(storageParams)
    //建立链接
    val fsOutput = try fs.create(new Path(path)) catch { case e: Throwable => fs.close(); throw e }
    new HdfsStandardOutput(fsOutput, fs)
  }

  override def _getExistStandardOutput(path: String, storageParams: Map[String, String]): StandardOutput = {
    val fs = _getFileSystemWithLogin
    //建立链接
    val fsOutput = fs.create(new Path(path))
    new HdfsStandardOutput(fsOutput, fs, false)
  }

  override def _getStorageName: String = HdfsStorageInfo.STORAGE_NAME

  override def _move(source: String, target: String): Unit = {
    // HDFS rename reports failure by returning false rather than throwing, so that result is
    // turned into an IOException.
    if (!_getFileSystemWithLogin.rename(new Path(source), new Path(target)))
      throw new IOException(s"Failed to move $source to $target")
  }

  def _getFileSystem : FileSystem
  def _getFileSystemWithLogin:FileSystem={
    _getFileSystem
  }

  def _newFileSystem(storageParams: Map[String, String]): FileSystem = {
    FileSystemFactory.newInstance(storageParams)
  }
}

object HdfsStorageInfo {
  val STORAGE_NAME = "hdfs"
  val CONNECT_PATH = "storage.connect.path"
}
