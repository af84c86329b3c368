/*
 * Local-filesystem helpers that build file-backed input and output streams, check existence, join
 * path segments, and delete, move, create or list entries using java.io.File and commons-io
 * FileUtils. Each String overload wraps the path in a File and hands it to the File version.
 */
package com.garralin.atlas.data.storage.filesystem.fs

import java.io.File

import com.garralin.atlas.common.io.{StandardInput, StandardOutput}
import com.garralin.atlas.common.utils.CollectionUtils
import com.garralin.atlas.data.storage.filesystem.fs.input.FileStandardInput
import com.garralin.atlas.data.storage.filesystem.fs.output.FileStandardOutput
import org.apache.commons.io.FileUtils

/**
 * 文件系统操作类
 */
object FsStorage {

  def getStandardInput(path:String): StandardInput = {
    FileStandardInput(path)
  }

  def getStandardOutput(path:String): StandardOutput = {
    FileStandardOutput(path)
  }

  def isExist(path:String) : Boolean = {
    isExist(new File(path))
  }

  def isExist(file:File):Boolean = {
    file.exists()
  }

  /**
   * Joins the segments with the platform separator, so makePath("/data", "a", "b") gives
   * "/data/a/b" on Unix. With no child names, parentPath comes back unchanged.
   */
  def makePath(parentPath:String, childFileName:String*): String = {
    if (CollectionUtils.nonEmpty(childFileName)) {
      parentPath + File.separatorChar + childFileName.mkString(File.separatorChar.toString)
    } else {
      parentPath
    }
  }

  def deleteIfExistFile(path: String): Unit = {
    val file = new File(path)
    deleteIfExistFile(file)
  }

  /**
   * Does nothing when the path is absent. Directories are removed recursively through
   * deleteDirectory.
   */
  def deleteIfExistFile(file:File):Unit = {
    if (file.exists()){
      if (file.isDirectory()) {
        FileUtils.deleteDirectory(file)
      } else {
        FileUtils.delete(file)
      }
    }
  }

  def delete(path: String): Unit = {
    delete(new File(path))
  }

  /**
   * Unlike deleteIfExistFile, this has no existence check, so a missing path goes straight to
   * FileUtils.delete.
   */
  def delete(file:File):Unit = {
    if (file.isDirectory()) {
      FileUtils.deleteDirectory(file)
    } else {
      FileUtils.delete(file)
    }
  }

  def move(source: String, target: String): Unit = {
    val sourceFile = new File(source)
    if (sourceFile.isDirectory) FileUtils.moveDirectory(sourceFile, new File(target))
    else FileUtils.moveFile(sourceFile, new File(target))
  }

  def makeDir(path:String):Boolean = {
    new File(path).mkdirs()
  }

  /**
   * Keeps only regular files. As with java.io.File.listFiles, the result is null when the path is
   * not a directory.
   */
  def listFile(path:String):Array[File] = {
    new File(path).listFiles(x=>x.isFile)
  }

  def listDir(path: String):Array[File] = {
    new File(path).listFiles(x=>x.isDirectory)
  }

  def list(path: String):Array[File] = {
    new File(path).listFiles()
  }
}
