package com.garralin.atlas.process.vector.spark.common.api.simple

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature

/**
 * @param leftDataSet    左数据
 * @param rightDataSet   右数据
 * @param leftLabelOpt   左标签
 * @param rightLabelOpt  右标签
 */
case class BinaryDataInfo(var leftDataSet: AtlasDataSet[Envelope, String, SimpleFeature],
                          var leftLabelOpt: Option[Map[String, String]],
                          var rightDataSet: AtlasDataSet[Envelope, String, SimpleFeature],
                          var rightLabelOpt: Option[Map[String, String]])

/**
 * Whether the left and right data sets need partitioning.
 */
case class BinaryPartitionInfo(var leftNeedPartition: Boolean, var rightNeedPartition: Boolean)

/**
 * Fields to add from the left and right data sets.
 */
case class BinaryAddFields(var leftAddFields: Array[String], var rightAddFields: Array[String])
