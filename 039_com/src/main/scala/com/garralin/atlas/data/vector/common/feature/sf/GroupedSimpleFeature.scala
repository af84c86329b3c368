package com.garralin.atlas.data.vector.common.feature.sf

import org.opengis.feature.simple.SimpleFeature

/**
 * 融合后的SimpleFeature
 *
 * @param unionValue 融合字段值
 * @param simpleFeature 融合后的要素
 */
case class GroupedSimpleFeature(unionValue:Array[Any], simpleFeature:SimpleFeature)
