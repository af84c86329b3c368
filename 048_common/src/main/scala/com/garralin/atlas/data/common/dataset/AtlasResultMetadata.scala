package com.garralin.atlas.data.common.dataset

/**
 * dataset的元数据
 */
trait AtlasResultMetadata extends Serializable{
	/**
	 * 合并元数据
	 * @param resultMetadata
	 * @return
	 */
	def merge(resultMetadata: AtlasResultMetadata): AtlasResultMetadata
}
