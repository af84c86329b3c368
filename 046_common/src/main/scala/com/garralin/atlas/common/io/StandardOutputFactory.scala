/*
 * Picks a StandardOutput provider through ServiceLoader: registered factories are asked canProcess
 * in the loader's order, the first to accept is returned, and NotFoundException is thrown when
 * none does.
 */
package com.garralin.atlas.common.io

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

trait StandardOutputFactory {
  def canProcess(params: Map[String, String]): Boolean

  def getStandardOutput(params: Map[String, String]): StandardOutput
}

object StandardOutputFactory {
  def apply(params: Map[String, String]): StandardOutputFactory = {
    // 通过ServiceLoader查找能处理该参数的工厂
    val factories = ServiceLoader.load(classOf[StandardOutputFactory])
    factories.iterator.asScala.find(f => f.canProcess(params)).getOrElse(
      throw new NotFoundException("无法获取到输出流!"))
  }
}
