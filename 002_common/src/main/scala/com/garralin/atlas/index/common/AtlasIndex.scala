package com.garralin.atlas.index.common

/**
	* 定义通用的索引接口（Marker Interface）
	* 注意：接口不定义任何功能性方法，只起到接口类型分类的作用
	*/
trait AtlasIndex[Q, R] extends Serializable {
}
