/*
 * Looks up an index factory at runtime through Java's ServiceLoader. Each registered
 * AtlasIndexFactory is asked canProcess, and the first one that accepts the PartitionIndexType
 * supplies createIndex.
 */
package com.garralin.atlas.index.common

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.index.common.partitionIndex.PartitionIndexType

import scala.collection.JavaConverters._

/**
	* 获取索引实例通用接口
	*/
trait AtlasIndexFactory[Q, T] {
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
	def createIndex: AtlasIndex[Q, T]
}

object AtlasIndexFactory {
	def apply[Q, T](indexType: PartitionIndexType): AtlasIndexFactory[Q, T] = {
		val factories = ServiceLoader.load(classOf[AtlasIndexFactory[_, _]])

		val factoryOpt =
			// find stops at the first provider, in discovery order, that accepts the type. If none
			// accepts it, NotFoundException is thrown. The cast to [Q, T] is unchecked under
			// erasure, so a wrong type pair fails only later.
			factories.iterator().asScala.find(_.canProcess(indexType))
		factoryOpt.getOrElse {
			val message = "无法找到索引工厂!"
			throw NotFoundException(message)
		}.asInstanceOf[AtlasIndexFactory[Q, T]]
	}
}
