package com.garralin.atlas.dataset.common.category

/**
 * Flink类型. 依赖flink引擎的数据集类型
 */
trait FlinkDS
