package com.garralin.atlas.dataset.common.category

/**
 * Standalone数据集，依赖单机服务的数据集类型
 */
trait StandaloneDS
