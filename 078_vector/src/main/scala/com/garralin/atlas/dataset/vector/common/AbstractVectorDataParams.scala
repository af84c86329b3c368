/*
 * Collects the option maps that vector datasets use to create a schema, read a schema and write
 * data, copying only known keys from the caller's params. Each of the three public methods fills a
 * mutable map with the base keys and then appends whatever the matching protected hook returns.
 * Because the hook's map is joined with ++ after the base map, a subclass key with the same name
 * replaces the base value.
 */
package com.garralin.atlas.dataset.vector.common

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.common.storage.impl.AbstractAtlasDataParams

/**
  * 矢量数据解析参数
  * 1）字符集 attCharset
  * 2）获取列 selectColumns
  * 3）filter cql ecqlFilter
  * 4) 分区模式 partitionMode
  * 5) 分区字段 partitionField
  */
abstract class AbstractVectorDataParams extends AbstractAtlasDataParams {
  override def extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    // Only the append flag is handled here; all other create options come from the subclass hook.
    AtlasParams.putIfExist(params, AtlasStorageInfo.STORAGE_IS_APPEND, map, AtlasStorageInfo.STORAGE_IS_APPEND)

    //子类扩展
    map.toMap ++ _extractCreateSchemaParams(params)
  }

  /**
    * 获取数据模式的参数
    */
  override def extractGetSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    // Column selection and the CQL filter are copied only if present, so a read with neither
    // yields just the subclass entries.
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_SELECT_COLUMNS, map, AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_FILTER_CQL, map, AtlasVectorSchema.SCHEMA_FILTER_CQL)

    //子类扩展
    map.toMap ++ _extractGetSchemaParams(params)
  }

  /**
    * 获取并组装写入AtlasVectorDataSet数据的参数
    */
  override def extractWriteParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    // The partition mode decides which further partition keys are needed, so it is copied first.
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_MODE, map, AtlasVectorDataSet.DATASET_PARTITION_MODE)

    // A non-empty map here means the mode key was copied, so the params lookup below should find
    // it.
    if (map != null && map.nonEmpty) {
      // The match has no default case, so any other mode value throws a MatchError instead of
      // being skipped.
      params(AtlasVectorDataSet.DATASET_PARTITION_MODE) match {
        case AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE => {
          AtlasParams.putNotNullValue(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM, map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM)
        }
        case AtlasVectorDataSet.PARTITION_MODE_NUMBER => {
          AtlasParams.putNotNullValue(params, AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM, map, AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM)
        }
        case AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE_NUMBER => {
          // The combined mode needs both the partition field and the partition count.
          AtlasParams.putNotNullValue(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM, map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM)
          AtlasParams.putNotNullValue(params, AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM, map, AtlasVectorDataSet.DATASET_PARTITION_NUMBER_PARAM)
        }
      }

      //添加缓存相关参数
      if(AtlasSystemProperties.SPARK_FRAMEWORK == AtlasSystemProperties.getFramework) {
        // The auto-persist flag is only forwarded when the running framework is Spark, and only
        // when a partition mode was given.
        AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_AUTO_PERSIST, map, AtlasVectorDataSet.DATASET_PARTITION_AUTO_PERSIST)
      }
    }

    //子类扩展
    map.toMap ++ _extractWriteParams(params)
  }

  /**
   * Hooks for subclasses; each returns only its own extra keys, and an empty map adds nothing.
   */
  protected def _extractGetSchemaParams(params: Map[String, String]): Map[String, String]

  protected def _extractCreateSchemaParams(params: Map[String, String]): Map[String, String]

  protected def _extractWriteParams(params: Map[String, String]): Map[String, String]
}
