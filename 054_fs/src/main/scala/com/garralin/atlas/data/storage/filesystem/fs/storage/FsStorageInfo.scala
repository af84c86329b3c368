/*
 * Adapts the local disk, seen through java.io.File, to the FileSystemStorageInfo contract by
 * passing each call to FsStorage. Paths arrive as strings or File objects, and listings come back
 * as File arrays. The only logic of its own is in path merging, name extraction and logging before
 * deletes.
 */
package com.garralin.atlas.data.storage.filesystem.fs.storage

import com.garralin.atlas.common.io.{StandardInput, StandardOutput}
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.storage.filesystem.fs.FsStorage

import java.io.File

/**
 * fs文件系统的文件系统兼容
 */
trait FsStorageInfo extends FileSystemStorageInfo[File] {
  def _isExist(path:String):Boolean = {
    FsStorage.isExist(path)
  }

  def _isExist(file: File):Boolean = {
    file match {
      // A null file matches no case, so it raises a MatchError instead of returning false.
      case f: File => FsStorage.isExist(f)
    }
  }

  def _delete(path:String): Unit = {
    // The log entry is written before the delete, so it appears even if the delete fails.
    logger.info(s"删除文件${path}")
    FsStorage.delete(path)
  }

  def _delete(file: File): Unit = {
    logger.info(s"删除文件${file.toString}")
    FsStorage.delete(file)
  }

  def _makeDir(path:String): Boolean = {
    FsStorage.makeDir(path)
  }

  def _mergePath(parentPath:String, childFileName: String*): String = {
    // Null or empty child names fall back to the single-argument makePath, so _mergePath("/a")
    // becomes makePath("/a").
    if (childFileName != null && childFileName.nonEmpty)
      FsStorage.makePath(parentPath, childFileName: _*)
    else
      FsStorage.makePath(parentPath)
  }

  def _list(path: String): Array[File] = {
    FsStorage.list(path)
  }

  def _getPath(file: File): String = {
    file.getPath
  }

  def _separatorChar: Char = {
    // This depends on the platform: '/' on Unix and '\\' on Windows.
    File.separatorChar
  }

  def _listFile(path: String): Array[File] = {
    FsStorage.listFile(path)
  }

  def _getName(file: File): String = {
    file.getName
  }

  def _getName(path: String): String = {
    // Only the last path segment is taken, without touching the disk, so "/data/x.csv" gives
    // "x.csv".
    new File(path).getName
  }

  def _listDir(path: String): Array[File] = {
    FsStorage.listDir(path)
  }

  def _getStandardInput(path: String,
                        storageParams: Map[String, String]): StandardInput =
    FsStorage.getStandardInput(path)

  def _getExistStandardInput(path:String,
                             storageParams: Map[String, String]): StandardInput = {
    FsStorage.getStandardInput(path)
  }

  def _getStandardOutput(path:String,
                         storageParams: Map[String, String]): StandardOutput =
    FsStorage.getStandardOutput(path)

  def _getExistStandardOutput(path:String,
                              storageParams: Map[String, String]): StandardOutput = {
    FsStorage.getStandardOutput(path)
  }

  override def _getStorageName: String = FsStorageInfo.STORAGE_NAME

  def _move(source: String, target: String): Unit = {
    FsStorage.move(source, target)
  }
}

object FsStorageInfo {
  /**
   * This name identifies the backend through _getStorageName.
   */
  val STORAGE_NAME = "fs"
}
