package com.garralin.atlas.dataset.common.category

/**
 * 本地数据集, 适用于数据处理
 */
trait NativelyDS
