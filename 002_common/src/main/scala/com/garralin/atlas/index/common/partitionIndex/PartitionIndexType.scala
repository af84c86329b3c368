/*
 * Resolves an index-type name to a PartitionIndexType. It asks each ServiceLoader-registered
 * implementation canProcess and returns the first one that accepts; an unknown name throws
 * NotFoundException.
 */
package com.garralin.atlas.index.common.partitionIndex

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

trait PartitionIndexType extends Serializable {
	/**
		* 该索引类型是否可用
		*
		* @param indexType 指定索引类型
		* @return 是否可用
		*/
	def canProcess(indexType: String): Boolean
}

object PartitionIndexType extends Serializable {
	def apply[Q, T](indexType: String): PartitionIndexType = {
		// Each call builds a new ServiceLoader, so provider instances are created again rather
		// than cached.
		val factories = ServiceLoader.load(classOf[PartitionIndexType])

		val factoryOpt =
			factories.iterator().asScala.find(_.canProcess(indexType))
		factoryOpt.getOrElse {
			val message = "无法找到索引类型!"
			throw NotFoundException(message)
		}
	}
}
