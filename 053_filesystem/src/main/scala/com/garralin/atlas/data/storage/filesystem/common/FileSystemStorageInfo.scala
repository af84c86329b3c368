package com.garralin.atlas.data.storage.filesystem.common

import com.garralin.atlas.common.io.{StandardInput, StandardOutput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.FileUtils

/**
 * 文件系统访问接口，要求所有的文件系统访问必须实现当前接口
 * @tparam T 具体的文件系统的文件对象class
 */
trait FileSystemStorageInfo[T] extends LazyLogging {
  /**
   * 判断指定的路径是否存在
   * @param path
   * @return
   */
  def _isExist(path: String): Boolean

  /**
   * Overload taking a backend file object of type T instead of a path string.
   */
  def _isExist(file: T): Boolean

  /**
   * 判断文件不存在
   * @param path
   * @return
   */
  def _nonExist(path: String): Boolean = !_isExist(path)

  /**
   * 判断文件是否满足指定后缀
   * @param path
   * @param suffixes
   * @return
   */
  def _isSuffixWith(path: String, suffixes: Seq[String]): Boolean = {
    // Matching rules live in FileUtils.isSuffixWith; this only delegates, and implementations may
    // override it.
    FileUtils.isSuffixWith(path, suffixes)
  }

  /**
   * 筛选出指定后缀的文件路径
   * @param path
   * @param suffixes
   * @return
   */
  def _filterSuffixWith(path: Seq[String], suffixes: Seq[String]): Seq[String] = {
    // Logs the input paths before filtering, not the ones that survive; an empty input logs an
    // empty list.
    logger.info(s"筛选文件后缀${path.mkString(",")}")
    FileUtils.filterSuffixWith(path, suffixes)
  }

  /**
   * 如果相应的文件存在，则删除
   * @param path 节点路径
   */
  def _deleteIfExist(path: String): Unit = {
    // The existence check means deleting a missing path silently does nothing instead of reaching
    // _delete.
    if (_isExist(path)) _delete(path)
  }

  /**
   * 删除指定的节点数据
   * @param path 节点路径
   */
  def _delete(path: String): Unit

  /**
   * 删除指定的节点数据
   * @param file 节点路径
   */
  def _delete(file: T): Unit

  /**
   * 创建文件路径，并返回是否创建成功
   * @param path
   * @return
   */
  def _makeDir(path:String): Boolean

  /**
   * 返回拼接后的节点名称
   * @param parentPath
   * @param childFileName
   * @return
   */
  def _mergePath(parentPath:String,childFileName:String*):String

  /**
   * 列出指定路径下的所有子节点(不进行递归)
   * @param path
   * @return
   */
  def _list(path:String):Array[T]

  /**
   * 获取指定节点的绝对化路径
   * @param file
   * @return
   */
  def _getPath(file:T):String

  /**
   * 返回系统特定的路径分隔符
   * @return
   */
  def _separatorChar:Char

  /**
   * 列出指定路径下的所有子文件（depth=1）
   * @param path
   * @return
   */
  def _listFile(path:String):Array[T]

  /**
   * 获取指定file的名称(含后缀)
   * @param file
   * @return
   */
  def _getName(file:T):String

  /**
   * 获取指定路径的名称(含后缀)
   * @param path
   * @return
   */
  def _getName(path:String):String

  /**
   * 列出指定路径下的所有子文件夹(depth=1)
   * @param path
   * @return
   */
  def _listDir(path:String):Array[T]

  /**
   * 获取指定路径的标准输入流
   * @param path
   * @param storageParams
   * @return
   */
  def _getStandardInput(path:String, storageParams:Map[String,String]):StandardInput

  /**
   *  获取指定路径的存在的标准输入流
   * @param path
   * @param storageParams
   * @return
   */
  def _getExistStandardInput(path:String, storageParams:Map[String,String]):StandardInput

  /**
   * 获取指定路径上的标准输出流
   * @param path
   * @param storageParams
   * @return
   */
  def _getStandardOutput(path:String , storageParams:Map[String,String]):StandardOutput

  /**
   * 获取当前访问器对应的存储名称
   * @return
   */
  def _getStorageName:String

  /**
   * 移动文件
   * @param source
   * @param target
   */
  def _move(source:String, target:String):Unit

  /**
   * 获取指定路径的存在的标准输出流
   * @param path
   * @param storageParams
   * @return
   */
  def _getExistStandardOutput(path:String, storageParams:Map[String,String]):StandardOutput

  /**
   * 从参数列表中返回存储路径
   * @param params
   * @return
   */
  def _getStoragePath(params:Map[String,String]):String = {
    // Scala Map apply throws NoSuchElementException when the key is absent, so callers must always
    // supply fs.storage.path; there is no default root.
    params(FileSystemStorageInfo.STORAGE_PATH)
  }

}

/**
 * Keys looked up in storage parameter maps; _getStoragePath reads STORAGE_PATH directly and fails
 * if it is missing.
 */
object FileSystemStorageInfo{
  //配置文件系统的根目录
  val STORAGE_PATH:String = "fs.storage.path"

  //文件系统的实现类
  val STORAGE_CLASS:String = "fs.storage.class"
}
