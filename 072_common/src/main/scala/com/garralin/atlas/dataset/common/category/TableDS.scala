package com.garralin.atlas.dataset.common.category

/**
 * 二维表数据集.
 * 基于行列的二维表结构数据集类型
 */
trait TableDS
