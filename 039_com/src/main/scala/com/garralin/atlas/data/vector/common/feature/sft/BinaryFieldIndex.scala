package com.garralin.atlas.data.vector.common.feature.sft

/**
 * 二元运算字段索引
 *
 * @param lFieldIndex 左字段索引
 * @param rFieldIndex 右字段索引
 */
case class BinaryFieldIndex(lFieldIndex:Array[Int], rFieldIndex:Array[Int])
