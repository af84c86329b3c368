/*
 * Callback interfaces that an index calls for each record: IndexVisitor receives the value, and
 * IndexKeyValueVisitor receives the key and the value.
 */
package com.garralin.atlas.index.common

// 定义索引查询遍历方法接口，visitor将作为查询回调方法
trait IndexVisitor[T] extends Serializable {

	def visitor(obj: T): Unit

}

// 定义索引遍历方法接口，visitor将作为遍历所有记录时的回调方法
trait IndexKeyValueVisitor[Q, T] extends Serializable {

	def visitor(key: Q, obj: T): Unit

}
