package com.garralin.atlas.index.common.category

/**
	* 定义基于内存的数据访问（Marker Interface）
	* 注意：接口不定义任何功能性方法，只起到接口类型分类的作用
	*/
trait MemoryBase {
}
