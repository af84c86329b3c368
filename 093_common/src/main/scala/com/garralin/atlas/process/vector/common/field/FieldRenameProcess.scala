/*
 * Builds the result dataset for a process that renames fields of a vector dataset, and carries the
 * new names into the index and statistic metadata. checkParams reads the old-to-new name map into
 * renameFieldsOpt and rejects new names that clash with existing fields. It must run before the
 * other methods, which read that var. getResultAtlasDataSet derives renamed index metadata, has
 * the subclass build an index and then the dataset through renameFields, and attaches the updated
 * statistics. Subclasses supply the current field names, the index, the dataset and the geometry
 * field name.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.utils.{ArrayUtils, CollectionUtils}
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
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRenameParams._
import org.geotools.filter.text.ecql.ECQL
import org.locationtech.geomesa.filter.factory.FastFilterFactory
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

abstract class FieldRenameProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                     dataLabel: Option[Map[String, String]]
                                                    ) extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
  with AtlasVectorStatisticProcess
  with AtlasVectorProcess {

  /**
   * Holds null until checkParams assigns it, and maps old field names to new ones.
   */
  var renameFieldsOpt: Option[Map[String, String]] = _

  /**
   * 获得最终统计元属性
   *
   * @return
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // RANGE is rewritten only when the geometry field is among the renamed keys, and the other
    // statistics are copied as they are.
    val atlasVectorStatistic = AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
    //判断range是否需要更新
    if (renameFieldsOpt.isDefined &&
      getGeomField.isDefined && renameFieldsOpt.get.contains(getGeomField.get)) {
      if (atlasVectorStatistic.containsKey(AtlasVectorStatistic.RANGE)) {
        val filter = atlasVectorStatistic.get(AtlasVectorStatistic.RANGE)
        // The filter is turned into ECQL text, and every textual occurrence of the old geometry
        // name is replaced. With geom→shape, "BBOX(geom, 0, 0, 1, 1)" becomes "BBOX(shape, 0, 0,
        // 1, 1)".
        var nCql = ECQL.toCQL(filter)
        nCql = nCql.replace(getGeomField.get, renameFieldsOpt.get.apply(getGeomField.get))
        // The text is parsed back against the result feature type, which must already carry the
        // new name.
        atlasVectorStatistic.put(AtlasVectorStatistic.RANGE, FastFilterFactory.toFilter(sft, nCql))
      }
    }
    atlasVectorStatistic
  }

  /**
   * 更新原数据的索引字段
   *
   * @param params
   * @return
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // Returns null when the source has no index or no index metadata.
    if (atlasVectorDataSet.getAtlasIndex() == null) {
      return null
    }

    val avi = atlasVectorDataSet.getAtlasIndex().asInstanceOf[AtlasVectorIndex[_, _]]
    if (avi.getIndexMetadata() == null) {
      return null
    }

    val avim = avi.getIndexMetadata()
    val nOidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    // With no rename map, the oid entries keep their field names unchanged.
    locally {
      // A missing map leaves every field name as it is.
      val fieldRenameMap = renameFieldsOpt.getOrElse(Map[String, String]())
      val rOidFieldMap = avim.oidFieldMap
      rOidFieldMap.foreach(o => {
        //不更新的oid 没有对应字段
        if (CollectionUtils.nonEmpty(o._2._2)) {
          val nFields = new Array[String](o._2._2.length)
          // Each position is mapped on its own, so order is kept. ["a","b"] with a→x becomes
          // ["x","b"].
          for (i <- o._2._2.indices) {
            if (fieldRenameMap.contains(o._2._2.apply(i)))
              nFields(i) = fieldRenameMap.apply(o._2._2.apply(i))
            else
              nFields(i) = o._2._2.apply(i)
          }
          // The integer part of each entry is copied unchanged.
          nOidFieldMap.put(o._1, (o._2._1, nFields))
        }
      })
    }
    // Only isSplit and partitioner are copied along with the renamed field map.
    AtlasVectorIndexMetadata(avim.isSplit,
      nOidFieldMap.toMap,
      avim.partitioner
    )
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //从别名映射中获取需要新建的字符
    renameFieldsOpt = params.getRenameFields

    //判断重新命名后的字段是否存在字段名称冲突情况
    val fieldNames = getCurrentFieldNames
    // Throws ParamException when ArrayUtils.contains reports the new names among the current field
    // names. No check runs when no rename map is given.
    if (renameFieldsOpt.isDefined && ArrayUtils.contains(fieldNames, renameFieldsOpt.get.values.toArray)) {
      val message = "字段重命名后的名称已存在，无法重命名!"
      throw ParamException(message)
    }
  }

  /**
   * Field names of the source dataset, used for the clash check.
   */
  protected def getCurrentFieldNames: Array[String]

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {

    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]

    //获取目标索引
    val resultIndexMeta = getAtlasVectorIndexMetadata(params, resultVectorSchema)
    val resultIndex = getAtlasIndex[RQ, RR](params, resultIndexMeta)
    // The dataset is built on the index derived above, and it must be an AtlasVectorStatistic for
    // the next cast.
    val atlasDataSet = renameFields[RQ, RR, RT](resultVectorSchema, resultIndex, renameFieldsOpt)
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  /**
   * Implemented by subclasses to build the dataset with fields renamed according to the map.
   */
  protected def renameFields[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                   atlasIndex: AtlasIndex[RQ, RR],
                                                   fieldNamesOpt: Option[Map[String, String]]
                                                  ): AtlasVectorDataSet[RQ, RR, RT]

  protected def getAtlasIndex[RQ, RR](params: Map[String, String],
                                      avim: AtlasVectorIndexMetadata
                                     ): AtlasIndex[RQ, RR]

  /**
   * Name of the geometry field. When this is None, RANGE is never rewritten.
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
    // Keeps only the DATA_TYPE label, and None stays None.
    this.dataLabel.map(m => m.filterKeys(k => DataManager.DATA_TYPE.equals(k)))
  }
}

object FieldRenameProcess extends Serializable {
  /**
   * Identifier string for this process.
   */
  val NAME = "field-rename"
}
