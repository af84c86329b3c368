package com.garralin.atlas.index.common.partitionIndex

import com.garralin.atlas.index.common.{IndexKeyValueVisitor, IndexVisitor}

/**
	* 定义空间分区索引的通用接口（用于索引分区内数据组织）
	*/
trait AtlasPartitionIndex[Q, R] extends Serializable {
	/**
		* 往索引中插入数据
		* @param key 查询类
		* @param obj 待插入数据
		*/
	def insert(key: Q, obj: R): Unit

	/**
		* 往索引中插入数据集
		* @param entries 数据集
		*/
	def insert(entries: Seq[(Q, R)]): Unit = {
		// Each pair goes through the single-entry insert, in sequence order. Duplicate keys are
		// passed on unchanged, and an empty sequence inserts nothing.
		entries.indices.foreach(i => {
			val entry = entries(i)
			insert(entry._1, entry._2)
		})
	}

	/**
		* 构建索引
		*/
	def build(): Unit

	/**
		* 几何查询
		* @param query 查询几何
		* @return
		*/
	def query(query: Q): Iterator[R]

	/**
		* 几何查询
		* @param query    查询几何
		* @param visitor  查询结果访问器
		*/
	def query(query: Q, visitor: IndexVisitor[R]): Unit

	/**
		* 遍历所有记录值
		* @return 所有记录的(key, data)
		*/
	def queryAll(): Iterator[(Q, R)]

	/**
		* 访问者模式读取每条记录
		* @param visitor 索引访问器
		*/
	def visit(visitor: IndexKeyValueVisitor[Q, R]): Unit

	/**
		* 索引是否为空
		* @return
		*/
	def isEmpty: Boolean

	/**
		* 索引是否不为空
		* @return
		*/
	def nonEmpty: Boolean = !isEmpty
}
