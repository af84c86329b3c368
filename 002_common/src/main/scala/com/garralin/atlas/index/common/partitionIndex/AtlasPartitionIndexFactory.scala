/*
 * Selects through ServiceLoader the first registered AtlasPartitionIndexFactory whose canProcess
 * accepts a PartitionIndexType. Its createIndex then builds the AtlasPartitionIndex that organises
 * data inside a partition.
 */
package com.garralin.atlas.index.common.partitionIndex

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

/**
	* 获取索引实例通用接口
	*/
trait AtlasPartitionIndexFactory[Q, R] {

	/**
		* 确定是否可以处理该索引类型
		* @param indexType 索引类型
		* @return
		*/
	def canProcess(indexType: PartitionIndexType): Boolean

	/**
		* 获取索引实例
		* @return
		*/
	def createIndex: AtlasPartitionIndex[Q, R]
}

object AtlasPartitionIndexFactory {
	def apply[Q, R](indexType: PartitionIndexType): AtlasPartitionIndexFactory[Q, R] = {
		val factories = ServiceLoader.load(classOf[AtlasPartitionIndexFactory[_, _]])

		val factoryOpt =
			// The ServiceLoader iterator is lazy, so providers are instantiated one at a time
			// until canProcess returns true. Later providers are never created. If there is no
			// match, NotFoundException is thrown.
			factories.iterator().asScala.find(_.canProcess(indexType))
		factoryOpt.getOrElse {
			val message = "无法找到索引工厂!"
			throw NotFoundException(message)
		}.asInstanceOf[AtlasPartitionIndexFactory[Q, R]]
	}
}
