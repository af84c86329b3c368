/*
 * Finds, through Java's ServiceLoader, the first registered GraphDMDaoFactory whose canProcess
 * accepts the given storage name. If none accepts it, it throws NotFoundException.
 */
package com.garralin.atlas.data.graph.graph.dao

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory

import scala.collection.JavaConverters._

trait GraphDMDaoFactory extends AtlasDataModelDaoFactory {

  def canProcess(storage: String): Boolean
}

object GraphDMDaoFactory {

  def getDao(storage:String): GraphDMDaoFactory = {
    val factories = ServiceLoader.load(classOf[GraphDMDaoFactory])

    // find stops at the first match in ServiceLoader order, so when two factories accept one name,
    // the one listed earlier wins.
    val factoryOpt = factories.iterator().asScala.find(f => f.canProcess(storage))
    factoryOpt.getOrElse(throw NotFoundException("无法通过spi获取数据操作工厂类!"))
  }
}
