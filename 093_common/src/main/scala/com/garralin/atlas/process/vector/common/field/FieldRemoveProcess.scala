/*
 * Builds the result dataset for a process that drops fields from a vector dataset, and adjusts the
 * index and statistic metadata to match. checkParams stores the requested field list in
 * removeFieldsOpt, and the other methods read that var, so it must run first.
 * getResultAtlasDataSet derives trimmed index metadata, asks the subclass for an index built from
 * it, and has the subclass produce the dataset through removeFields. It then attaches the adjusted
 * statistic metadata. Subclasses supply the index, the dataset and the geometry field name.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRemoveParams._
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 *
 *
 * @tparam Q 原始索引
 * @tparam R 原始查询结果
 * @tparam T 原始数据RDD数据类型
 */

abstract class FieldRemoveProcess[Q, R, T: ClassTag](
                                                      atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                      dataLabel: Option[Map[String, String]]
                                                   ) extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
  with AtlasVectorStatisticProcess
  with AtlasVectorProcess {

  /**
   * Holds null until checkParams assigns it, so calling isDefined before checkParams has run would
   * throw a NullPointerException.
   */
  var removeFieldsOpt: Option[Array[String]] = _

  /**
   * 获得最终统计元属性
   *
   * @return
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // The RANGE statistic is dropped only when the removed list holds the geometry field named by
    // getGeomField, and every other statistic is passed through. For example, removing
    // ["geom","name"] with geometry field "geom" drops RANGE, while removing ["name"] keeps it.
    val atlasVectorStatistic = AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
    //判断range是否需要更新
    if (removeFieldsOpt.isDefined &&
      getGeomField.isDefined && removeFieldsOpt.get.contains(getGeomField.get)) {
      // Removal runs only when the key is present, so a dataset with no RANGE statistic passes
      // through unchanged.
      if (atlasVectorStatistic.containsKey(AtlasVectorStatistic.RANGE)) {
        atlasVectorStatistic.remove(AtlasVectorStatistic.RANGE)
      }
    }
    atlasVectorStatistic
  }

  /**
   * 获得结果索引 只保留需要的字段
   *
   * @param params
   * @param resultSft
   * @return
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // Returns null when the source has no index or its index has no metadata, and
    // getResultAtlasDataSet hands that null to getAtlasIndex.
    if (atlasVectorDataSet.getAtlasIndex() == null) {
      return null
    }

    val avi = atlasVectorDataSet.getAtlasIndex().asInstanceOf[AtlasVectorIndex[_, _]]
    if (avi.getIndexMetadata() == null) {
      return null
    }

    val avim = avi.getIndexMetadata()
    // When no fields are removed, every existing oid and index field entry is kept.
    val nOidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    locally {
      // A missing list becomes empty, so every intersection below is empty and all present entries
      // are copied.
      val fieldNames = removeFieldsOpt.getOrElse(Array.empty[String])
      //如果作为oid的字段被删除 则不继续保存这个字段索引
      val rawOidFields = avim.getRawOid()
      val unionOidFields = avim.getUnionOid()
      val duplicateOidFields = avim.getDuplicateOid()
      val indexFields = avim.getIndexField()

      if (rawOidFields.isDefined) {
        // An entry is kept whole or dropped whole, never trimmed. Raw oid fields ["id"] with
        // removal ["name"] are kept, but with removal ["id","x"] the whole RAW_OID entry
        // disappears.
        val intersectRawOidFields = rawOidFields.get._2.intersect(fieldNames)
        if (intersectRawOidFields.isEmpty)
          nOidFieldMap.put(AtlasVectorIndex.RAW_OID, rawOidFields.get)
      }
      if (unionOidFields.isDefined) {
        val intersectUnionOidFields = unionOidFields.get._2.intersect(fieldNames)
        if (intersectUnionOidFields.isEmpty)
          nOidFieldMap.put(AtlasVectorIndex.UNION_OID, unionOidFields.get)
      }
      if (duplicateOidFields.isDefined) {
        val intersectDuplicateOidFields = duplicateOidFields.get._2.intersect(fieldNames)
        if (intersectDuplicateOidFields.isEmpty)
          nOidFieldMap.put(AtlasVectorIndex.DUPLICATE_OID, duplicateOidFields.get)
      }
      if (indexFields.isDefined) {
        // The index field list is a plain array and follows the same all-or-nothing rule as the
        // oid entries.
        val intersectIndexFields = indexFields.get.intersect(fieldNames)
        if (intersectIndexFields.isEmpty)
          // The array is paired with -1 so that it fits the (Int, Array[String]) value type of the
          // map.
          nOidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, indexFields.get))
      }
    }
    // isSplit, partitioner and bufferSizeMeter are copied from the source metadata, and only the
    // field map changes.
    AtlasVectorIndexMetadata(avim.isSplit,
      nOidFieldMap.toMap,
      avim.partitioner,
      avim.bufferSizeMeter
    )
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Only stores the names and does not check them against the schema.
    removeFieldsOpt = params.getFieldNames
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {

    // Throws ClassCastException if the schema is not a vector schema.
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]

    //获取目标索引
    val resultIndexMeta = getAtlasVectorIndexMetadata(params, resultVectorSchema)
    // Index metadata is derived before the index is built, and the statistics are attached after
    // the dataset exists.
    val resultIndex = getAtlasIndex[RQ,RR](params, resultIndexMeta)
    val atlasDataSet = removeFields[RQ,RR,RT](resultVectorSchema,resultIndex,removeFieldsOpt)
    // The dataset returned by removeFields must also be an AtlasVectorStatistic, or this cast
    // throws.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params,resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  /**
   * Implemented by subclasses to build the dataset without the named fields, using the given
   * schema and index.
   */
  protected def removeFields[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                   atlasIndex: AtlasIndex[RQ, RR],
                                                   fieldNamesOpt: Option[Array[String]]
                                                  ): AtlasVectorDataSet[RQ, RR, RT]

  protected def getAtlasIndex[RQ, RR](params: Map[String, String],
                                      avim: AtlasVectorIndexMetadata
                                     ): AtlasIndex[RQ, RR]

  /**
   * Name of the geometry field. When this is None, RANGE is always kept.
   */
  protected def getGeomField: Option[String]

  override def isCreateNewDataSet: Boolean = true

  /**
   * 抽离更新标签
   * 只更新 data_type
   *
   * @return
   */
  override def generalLabels: Option[Map[String, String]] = {
    // Keeps only the DATA_TYPE label. A missing label map stays None, and a map without that key
    // becomes empty.
    this.dataLabel.map(m => m.filterKeys(k => DataManager.DATA_TYPE.equals(k)))
  }
}

object FieldRemoveProcess extends Serializable {
  /**
   * Identifier string for this process.
   */
  val NAME = "field-remove"
}
