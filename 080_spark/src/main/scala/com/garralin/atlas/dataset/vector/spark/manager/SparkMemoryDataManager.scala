/*
 * Keeps datasets in Spark memory, adding Spark-specific steps to the generic memory manager. Table
 * datasets are DataFrames exposed as temporary views named by DataManager.getViewName, so
 * registration, renaming, dropping and table caching all go through that name. Vector and normal
 * datasets are RDDs that are cached or uncached directly. Removal frees the cached partition index
 * first and then the data. The CRS, field and geometry-field queries rebuild an Atlas schema from
 * the DataFrame's Spark schema on every call.
 */
package com.garralin.atlas.dataset.vector.spark.manager

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.common.manager.impl.MemoryDataManager
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager, FieldInfo}
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.dataset.vector.manager.VectorDataManager
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.vector.common.AtlasVectorSparkIndex
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame

/**
 * 基于spark的内存数据管理器
 */
class SparkMemoryDataManager extends MemoryDataManager with VectorDataManager {
  /**
   * A request is claimed only when its framework parameter equals the Spark framework; a missing
   * key yields false.
   */
  override def _canProcess(canParams: Map[String, String]): Boolean =
    canParams.get(AtlasSystemProperties.ATLAS_FRAMEWORK).exists(_ == AtlasSystemProperties.SPARK_FRAMEWORK)

  /**
   * 数据存储方法特有的操作
   */
  override protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T]): Unit = {
    atlasDataSet match {
      case _: TableDS =>
        //需要额外注册为视图以供SQL使用
        val viewName = DataManager.getViewName(atlasDataTag)
        // If a view with this name already exists, it is left as is instead of being replaced by
        // this DataFrame.
        if (!SparkRuntime.getSparkSession.catalog.tableExists(viewName)) {
          atlasDataSet.getAtlasData.asInstanceOf[DataFrame].createOrReplaceTempView(DataManager.getViewName(atlasDataTag))
        }
      // Vector datasets are not queried through SQL, so they need no view.
      case _: AtlasVectorDataSet[Q, R, T] =>
    }
  }

  /**
   * 删除内存中的数据集时特有的操作
   */
  override protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag, deleteIfRelated: Boolean): Boolean = {
    //1.删除索引
    dataSet.get(atlasDataTag) match {
      case atlasDataSet: AtlasVectorDataSet[Q, R, T] =>
        // A null index leaves indexRdd null, and the index step is skipped.
        val indexRdd = if (atlasDataSet.getAtlasIndex != null) {
          WithTargetClass()(atlasDataSet.getAtlasIndex, { index: AtlasVectorSparkIndex =>
            index.getPartitionIndex
          })
        } else null

        if (indexRdd != null) {
          // A valid storage level means the RDD is currently cached.
          if (indexRdd.getStorageLevel.isValid) {
            // Returning false tells the caller to keep the dataset, because cached data exists and
            // the caller did not allow deleting related data.
            if (!deleteIfRelated) return false

            indexRdd.unpersist()
            logger.info("数据非持久化完成!")
          }
        }
      // Datasets that are not vector datasets, or not found, have no index to free and only log a
      // warning.
      case _ => logger.warn("未发现数据空间索引信息")
    }

    //2.删除数据
    atlasDataTag.labelOptions match {
      case Some(labelMap) =>
        // apply throws if the labels lack the data-type key.
        val dataType = labelMap.apply(DataManager.DATA_TYPE)
        dataType match {
          case DataType.VECTOR | DataType.NORMAL =>
            val rdd = dataSet.get(atlasDataTag).getAtlasData.asInstanceOf[RDD[_]]
            if (rdd.getStorageLevel.isValid) {
              if (!deleteIfRelated) return false

              rdd.unpersist()
              logger.info("数据非持久化完成!")
            }
          case DataType.TABLE =>
            val df = dataSet.get(atlasDataTag).getAtlasData.asInstanceOf[DataFrame]
            if (df.storageLevel.isValid) {
              if (!deleteIfRelated) return false

              df.unpersist()
            }
            // The view is dropped even when the DataFrame was never cached.
            SparkRuntime.getSparkSession.sqlContext.dropTempTable(DataManager.getViewName(atlasDataTag))
        }
      case None =>
    }

    // True is reached when nothing cached blocked the removal, or when deleteIfRelated permitted
    // unpersisting it.
    true
  }

  override protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag): Unit = {
    val rawTableName = DataManager.getViewName(rawDataTag)
    val newTableName = DataManager.getViewName(nDataTag)
    // Only the SQL view name changes; the stored tags are handled by the caller.
    SparkRuntime.renameTable(rawTableName, newTableName)
  }

  override protected def getTableCrsString(atlasDataTag: AtlasDataTag): String = {
    // get returns a pair, and only the dataset half is used.
    val (vectorDataFrame, _) = get(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    val structType = vectorDataFrame.getAtlasData.asInstanceOf[DataFrame].schema
    val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataTag.atlasDataName, structType)

    // A schema without a geometry descriptor has no CRS, so null is returned.
    if (tSchema.getGeometryDescriptor != null)
      getCrsString(tSchema.getGeometryDescriptor.getCoordinateReferenceSystem)
    else
      null
  }

  override protected def getTableFields(atlasDataTag: AtlasDataTag): Array[FieldInfo] = {
    val (vectorDataFrame, _) = get(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataTag.atlasDataName, vectorDataFrame.getAtlasData.asInstanceOf[DataFrame].schema)
    getFieldInfo(tSchema)
  }

  override protected def getDefaultTableGeomField(atlasDataTag: AtlasDataTag): String = {
    val (vectorDataFrame, _) = get(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataTag.atlasDataName, vectorDataFrame.getAtlasData.asInstanceOf[DataFrame].schema)
    tSchema.getGeomField
  }

  /**
   * Returns the original object-id fields recorded in the index metadata, or null when there is no
   * index, no metadata or no fields.
   */
  override protected def getFinalOidFields(atlasDataTag: AtlasDataTag): String = {
    val (vectorDataFrame, _) = get(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    val atlasIndex = vectorDataFrame.getAtlasIndex
    if (atlasIndex != null) {
      val indexMetadata = atlasIndex.asInstanceOf[AtlasVectorSparkIndex].getIndexMetadata

      if (indexMetadata != null && indexMetadata.getRawOid.isDefined) {
        // The second element of the raw oid holds the field names, so ["id","code"] becomes
        // "id,code".
        val oFields = indexMetadata.getRawOid.get._2
        if (oFields != null && oFields.nonEmpty) {
          return oFields.mkString(",")
        }
      }
    }
    null
  }

  override protected def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    val atlasDataTag = getMatchDataTag(atlasDataName, labelOptions)
    // labelOptions must be Some, because .get is called on it.
    labelOptions.get.get(DataManager.DATA_TYPE) match {
      case Some(DataType.VECTOR) =>
        SparkRuntime.unPersist(dataSet.get(atlasDataTag).getAtlasData.asInstanceOf[RDD[_]])
      case Some(DataType.TABLE) =>
        SparkRuntime.unPersist(DataManager.getViewName(atlasDataTag))
    }
  }

  override protected def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    val atlasDataTag = getMatchDataTag(atlasDataName, labelOptions)
    labelOptions.get.get(DataManager.DATA_TYPE) match {
      case Some(DataType.VECTOR) =>
        SparkRuntime.persist(dataSet.get(atlasDataTag).getAtlasData.asInstanceOf[RDD[_]],
          DataManager.getViewName(atlasDataTag) + "_" + DataType.VECTOR, false)
      case Some(DataType.TABLE) =>
        // Tables are cached through their registered view name rather than through the DataFrame
        // object.
        SparkRuntime.persist(DataManager.getViewName(atlasDataTag))
    }
  }
}
