/*
 * Finds, through Java ServiceLoader, a registered FileGdbDMDaoFactory whose canProcess accepts the
 * storage string, or throws NotFoundException when none does.
 */
package com.garralin.atlas.data.vector.filegdb.dao

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory

import scala.collection.JavaConverters._

/**
 * FileGdb数据模型操作工厂类
 */
trait FileGdbDMDaoFactory extends AtlasDataModelDaoFactory {
  /**
   * 操作工厂类的数据引擎类型
   * @return
   */
  def canProcess(storage: String): Boolean

}

object FileGdbDMDaoFactory {
  def getDao(storage: String): FileGdbDMDaoFactory = {
    val factories = ServiceLoader.load(classOf[FileGdbDMDaoFactory])
    // The lazy search stops at the first accepting provider in load order, and later matches are
    // ignored.
    val factoryOpt = factories.iterator().asScala.find(_.canProcess(storage))
    factoryOpt.getOrElse {
      throw NotFoundException("无法通过spi获取数据操作工厂类!")
    }
  }
}
