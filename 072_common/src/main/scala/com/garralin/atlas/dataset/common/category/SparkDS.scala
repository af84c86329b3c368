package com.garralin.atlas.dataset.common.category

/**
 * Spark数据集. 依赖spark计算引擎的数据集类型
 */
trait SparkDS
