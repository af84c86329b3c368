/*
 * Spark-side management operations for vector and table datasets kept under an AtlasDataTag.
 * putHook and removeHook run around putting and removing a dataset: table data is registered as a
 * temp view, and cached index and data are released on removal. persistData and unPersistData
 * cache or uncache by view name for SQL-backed datasets and by RDD for RDD-backed ones.
 * getSpecifyInfo and getAllDataInfo answer metadata queries through private getters that branch on
 * VectorSparkSqlDataSet, whose schema is rebuilt from the DataFrame, or on VectorSparkDataSet,
 * which delegates to VectorDataManager. View names come from getViewName, imported from
 * DataManager.
 */
package com.garralin.atlas.dataset.vector.spark.manager

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.spark.manager.SparkDataSetManagerOp
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.dataset.vector.manager.VectorDataManager
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkSqlDataSet}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.vector.common.AtlasVectorSparkIndex
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization

/**
 * 矢量数据管理操作
 */
class VectorSparkDataSetManagerOp extends SparkDataSetManagerOp with LazyLogging {
  import DataManager._

  /**
   * 放入target后的后置操作
   */
  override def putHook(atlasDataTag: AtlasDataTag,
                       atlasDataSet: AtlasDataSet[_, _, _]): Unit = {
    // Only table datasets get a view; vector datasets are accepted without any action.
    atlasDataSet match {
      case tableDs: TableDS =>
        //默认sparkdf自动注册为视图，方便sql查询
        if(!SparkRuntime.getSparkSession.catalog.tableExists(getViewName(atlasDataTag))){
          // A table dataset's payload is cast to DataFrame, so a payload of another type fails
          // here with a ClassCastException.
          atlasDataSet.getAtlasData
            .asInstanceOf[DataFrame]
            .createOrReplaceTempView(getViewName(atlasDataTag))
        }
      case vectorDataSet: AtlasVectorDataSet[_, _, _] =>
    }
  }

  /**
   * target移除后，该执行的动作
   */
  override def removeHook(atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[_, _, _], deleteIfRelated: Boolean): Boolean = {
    // The index cache is checked before the data. When deleteIfRelated is false, removal returns
    // false at the first cached object found, before anything has been released.
    atlasDataSet match {
      case vectorDataset: AtlasVectorDataSet[_, _, _] =>
        val indexRdd = if(vectorDataset.getAtlasIndex != null){
          // The lambda reads the partition index RDD from the index, taken as an
          // AtlasVectorSparkIndex, and WithTargetClass carries out the call.
          WithTargetClass()(vectorDataset.getAtlasIndex,
            (sparkIndex: AtlasVectorSparkIndex[_, _]) => sparkIndex.getPartitionIndex)
        }else{
          null
        }

        // A valid storage level marks a cached RDD. An index that is not cached has nothing to
        // release and does not block removal.
        if(indexRdd != null && indexRdd.getStorageLevel.isValid){
          if(!deleteIfRelated){
            return false
          }

          indexRdd.unpersist()
          logger.info("数据非持久化完成!")
        }
      case _: AtlasVectorDataSet[_, _, _] =>
        logger.warn("未发现数据空间索引信息")
    }

    // Tags without label options skip releasing the data, and removal still reports true.
    if(atlasDataTag.labelOptions.isDefined){
      //1.sparkdf的矢量数据集
      //2.sparksql的表数据集
      atlasDataTag.labelOptions.get.apply(DATA_TYPE) match {
        // VECTOR and NORMAL payloads are handled as RDDs, while TABLE payloads are handled as
        // DataFrames.
        case DataType.VECTOR | DataType.NORMAL =>
          val rdd = atlasDataSet.getAtlasData.asInstanceOf[RDD[_]]
          if(rdd.getStorageLevel.isValid){
            if(!deleteIfRelated){
              return false
            }
            rdd.unpersist()
            logger.info("数据非持久化完成!")
          }
        case DataType.TABLE =>
          val df = atlasDataSet.getAtlasData.asInstanceOf[DataFrame]
          if(df.storageLevel.isValid){
            if(!deleteIfRelated){
              return false
            }
            df.unpersist()
          }
          // The temp view is dropped even when the DataFrame was never cached, which undoes the
          // view putHook registered under the same name.
          SparkRuntime.getSparkSession.sqlContext.dropTempTable(getViewName(atlasDataTag))
      }
    }

    true
  }

  /**
   * Joins the raw oid field names with commas, so fields id and code give "id,code". It returns
   * null when there is no index, no metadata, no raw oid, or an empty field list.
   */
  private def getFinalOidFields(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    if(atlasDataSet.getAtlasIndex != null){
      // The index is cast to AtlasVectorSparkIndex before its metadata is read.
      val indexMetadata = atlasDataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]].getIndexMetadata
      if(indexMetadata!=null){
        if(indexMetadata.getRawOid.isDefined){
          val oFields = indexMetadata.getRawOid.get._2
          if(oFields!=null && oFields.nonEmpty){
            return oFields.mkString(",")
          }
        }
      }
    }
    null
  }

  private def getDefaultVectorGeomField(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    atlasDataSet match {
      case sparkVectorSqlDs: VectorSparkSqlDataSet[_, _, _] =>
        // For SQL-backed datasets the feature type is rebuilt from the DataFrame's schema under
        // the dataset name, and its geometry field is then read through RichSimpleFeatureType.
        val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataSet.getDataName,
          sparkVectorSqlDs.getAtlasData.asInstanceOf[DataFrame].schema)

        RichSimpleFeatureType(tSchema).getGeomField
      case sparkVectorDs: VectorSparkDataSet[_, _, _] =>
        VectorDataManager.getDefaultVectorGeomField(sparkVectorDs)
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }
  }

  private def getVectorBoundary(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    atlasDataSet match {
      case vectorDataset: AtlasVectorDataSet[_, _, _] =>
        // null is returned when no range statistic exists.
        val rangeStat = vectorDataset.getRangeStat
        // The range statistic is rendered with toText when it exists.
        if(rangeStat.isDefined) {
          rangeStat.get.toText
        } else {
          null
        }
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }
  }

  private def getVectorCrsString(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    atlasDataSet match {
      case sparkVectorSqlDs: VectorSparkSqlDataSet[_, _, _] =>
        val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataSet.getDataName,
          sparkVectorSqlDs.getAtlasData.asInstanceOf[DataFrame].schema)

        // A schema with no geometry descriptor has no CRS, so the result is null rather than an
        // exception.
        if(tSchema.getGeometryDescriptor!=null){
          VectorDataManager
            .getCrsString(tSchema.getGeometryDescriptor.getCoordinateReferenceSystem)
        }else{
          null
        }
      case sparkVectorDs: VectorSparkDataSet[_, _, _] =>
        VectorDataManager.getVectorCrsString(sparkVectorDs)
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }
  }

  private def getDataFields(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    // Both branches produce a field list in the shape VectorDataManager builds. SQL-backed
    // datasets first derive their schema from the DataFrame.
    val fieldList = atlasDataSet match {
      case sparkVectorSqlDs: VectorSparkSqlDataSet[_, _, _] =>
        val tSchema = VectorSparkSqlDataSetUtils.getAtlasSchema(atlasDataSet.getDataName,
          sparkVectorSqlDs.getAtlasData.asInstanceOf[DataFrame].schema)

        VectorDataManager.getFieldInfo(tSchema)
      case sparkVectorDs: VectorSparkDataSet[_, _, _] =>
        VectorDataManager.getDataFields(sparkVectorDs)
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }

    //返回json数组
    Serialization.write(fieldList)(DefaultFormats)
  }

  /**
   * 数据非持久化操作
   */
  override def unPersistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag): Unit = {
    atlasDataSet match {
      case vectorSparkSqlDataSet: VectorSparkSqlDataSet[_, _, _] =>
        // SQL-backed datasets are uncached by view name, and RDD-backed datasets by their RDD.
        SparkRuntime.unPersist(getViewName(atlasDataTag))
      case vectorSparkDataSet: VectorSparkDataSet[_, _, _] =>
        SparkRuntime.unPersist(vectorSparkDataSet.getAtlasData.asInstanceOf[RDD[_]])
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }
  }

  /**
   * 数据持久化操作
   */
  override def persistData(atlasDataSet: AtlasDataSet[_, _, _], atlasDataTag: AtlasDataTag): Unit = {
    atlasDataSet match {
      case vectorSparkSqlDataSet: VectorSparkSqlDataSet[_, _, _] =>
        SparkRuntime.persist(getViewName(atlasDataTag))
      case vectorSparkDataSet: VectorSparkDataSet[_, _, _] =>
        // The cache name is the view name followed by "_" and DataType.VECTOR, matching the tag's
        // view name.
        SparkRuntime.persist(vectorSparkDataSet.getAtlasData.asInstanceOf[RDD[_]],
          getViewName(atlasDataTag) + "_" + DataType.VECTOR, false)
      case _: AtlasDataSet[_, _, _] =>
        throw new NotSupportException(s"不支持当前数据类型:${atlasDataSet.getClass.getSimpleName}")
    }
  }

  /**
   * 是否可以处理该数据
   */
  override def canProcess[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): Boolean = {
    // Only the two Spark vector dataset classes are accepted. Every other AtlasDataSet is declined
    // rather than rejected with an exception.
    atlasDataSet match {
      case set: VectorSparkDataSet[_, _, _] =>
        true
      case sqlSet: VectorSparkSqlDataSet[_, _, _] =>
        true
      case _: AtlasDataSet[_, _, _] =>
        false
    }
  }

  /**
   * 获取指定数据信息
   */
  override def getSpecifyInfo(dataSet: AtlasDataSet[_, _, _], key: String): String = {
    // Keys other than these five are not matched and raise a MatchError.
    key match {
      case VectorDataManager.DataDesc.CRS =>
        getVectorCrsString(dataSet)
      case VectorDataManager.DataDesc.FIELDS =>
        getDataFields(dataSet)
      case VectorDataManager.DataDesc.BOUNDARY =>
        getVectorBoundary(dataSet)
      case VectorDataManager.DataDesc.OID_FIELDS =>
        getFinalOidFields(dataSet)
      case VectorDataManager.DataDesc.DEFAULT_GEOMETRY =>
        getDefaultVectorGeomField(dataSet)
    }
  }

  /**
   * 提供的基础统计信息
   */
  override def getAllDataInfo(dataSet: AtlasDataSet[_, _, _]): Map[String, String] = {
    // All five getters run eagerly, starting with CRS. A dataset of an unsupported type therefore
    // throws a NotSupportException from the first getter, and no partial map is returned.
    Map(
      VectorDataManager.DataDesc.CRS -> getVectorCrsString(dataSet),
      VectorDataManager.DataDesc.FIELDS -> getDataFields(dataSet),
      VectorDataManager.DataDesc.BOUNDARY -> getVectorBoundary(dataSet),
      VectorDataManager.DataDesc.OID_FIELDS -> getFinalOidFields(dataSet),
      VectorDataManager.DataDesc.DEFAULT_GEOMETRY -> getDefaultVectorGeomField(dataSet)
    )
  }
}
