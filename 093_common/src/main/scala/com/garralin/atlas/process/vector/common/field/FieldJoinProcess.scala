/*
 * Defines a two-input process that appends fields of a right vector dataset to a left one, matched
 * on base fields, producing a new table-type dataset. checkParams must run before
 * getResultAtlasDataSet: it fills the mutable fields with the base fields, the join options and
 * the source-to-target field map, and it rejects maps whose target names clash with left fields.
 * getResultAtlasDataSet then builds index metadata from the left index, asks the subclass for a
 * result index and the joined dataset, and attaches statistic metadata taken from the left
 * dataset.
 */
package com.garralin.atlas.process.vector.common.field

import java.util

import com.garralin.atlas.dataset.common.manager.DataManager.{DataType, DATA_TYPE}
import com.garralin.atlas.common.error.DuplicateException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldJoinParams.RichFieldJoinParams
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.apache.commons.lang3.StringUtils
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

abstract class FieldJoinProcess[Q1, R1, T1, Q2, R2, T2](leftVectorDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                        leftDataLabel: Option[Map[String, String]],
                                                        rightVectorDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                        rightDataLabel: Option[Map[String, String]])
                                                       (implicit classTag1: ClassTag[T1], classTag2: ClassTag[T2])
  extends AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftVectorDataSet, leftDataLabel,
    rightVectorDataSet, rightDataLabel) with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * These four fields are only assigned in checkParams and stay null until it has run.
   */
  var leftBaseField:String = _
  var rightBaseField:String = _

  var joinOptions:String = _
  var joinFieldMap:Map[String,String] = _

  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): util.Map[String, Filter] = {
    //连接字段可能涉及内容变化,无法处理,返回左图层的统计值结果
    AtlasVectorStatistic.copy(leftVectorDataSet.getStatisticMetadata)
  }

  //图层索引
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType):AtlasVectorIndexMetadata ={
   // Returns null when the left dataset has no index or its index has no metadata;
   // getResultAtlasDataSet passes that null straight to getAtlasIndex.
   if(leftVectorDataSet.getAtlasIndex == null)
     return null
    // Assumes the left index is an AtlasVectorIndex; any other index type fails this cast.
    val avi = leftVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    if(avi.getIndexMetadata == null)
      return null

    val avim= avi.getIndexMetadata
    var oidFieldMap = avim.oidFieldMap
    if(avim.getIndexField.isDefined)
      // When an index field is defined, the INDEX_FIELD entry is dropped from the oid field map,
      // e.g. {INDEX_FIELD -> x, a -> b} becomes {a -> b}; the split flag is carried over
      // unchanged.
      oidFieldMap = avim.oidFieldMap.map(a=>(a._1,a._2)).filterNot(x=>x._1.equals(AtlasVectorIndex.INDEX_FIELD))
    AtlasVectorIndexMetadata(avim.isSplit,oidFieldMap)
  }

  override def checkParams(params: Map[String, String],resultName: AtlasDataName): Unit = {
    //检查连接字段
    leftBaseField = params.getLeftBaseFields
    rightBaseField = params.getRightBaseFields

    // Missing join options fall back to ALL.
    joinOptions = params.getJoinOptions.getOrElse(AtlasProcessFieldJoinParams.JoinOptions.ALL)
    //连接字段列表
    joinFieldMap = params.getJoinFields.map(joinFieldMaps=>{
       // Each comma-separated entry is source or source:target; "pop:population" maps pop to
       // population, while "pop", "pop: " and "pop:a:b" each map pop to itself. A repeated source
       // keeps its last mapping because of toMap.
       joinFieldMaps.split(",").map(field=>{
         val joinFieldArray = field.split(":")
         val rawField = joinFieldArray.head
         var nField = rawField
         if (joinFieldArray.length == 2 && StringUtils.isNotBlank(joinFieldArray(1))) {
           nField = joinFieldArray(1)
         }
         (rawField,nField)
       }).toMap
    }).getOrElse({
      //如果不传,排除关联字段
      getRightFieldNoShapes
        .filterNot(nField => StringUtils.equals(nField, rightBaseField))
        .map(s=>(s,s)).toMap
    })

    //校验字段是否有重复的
    val intersectFields = getLeftFields.intersect(joinFieldMap.values.toSeq)
    // Only target names are checked against left fields, so a right field named like a left one
    // can still be joined under an alias: "name" clashes, "name:rname" does not.
    if (intersectFields.nonEmpty) {
      val msg = s"连接到左图层字段存在重复值:${intersectFields.mkString(",")}!"
      throw new DuplicateException(msg)
    }
  }

  protected def getLeftFields:Array[String]

  protected def getRightFieldNoShapes:Array[String]

  //获取结果对象
  override def getResultAtlasDataSet[RQ, RR, RT](resultSchema: AtlasSchema,
                                                 params: Map[String, String])(implicit classTag: ClassTag[RT]): AtlasDataSet[RQ, RR, RT] = {

    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val resultIndexMeta = getAtlasVectorIndexMetadata(params,resultVectorSchema)
    // Index metadata is computed first because the subclass builds the result index from it, and
    // join then uses that index.
    val resultIndex = getAtlasIndex[RQ, RR](params,resultIndexMeta)
    val atlasDataSet = join[RQ, RR, RT](resultVectorSchema, resultIndex)

    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  override protected def getResultAtlasSchema(params: Map[String, String],
                                              resultName: AtlasDataName): AtlasSchema =
    new AtlasVectorSchema(resultName)

  //连接
  protected def join[RQ, RR, RT](schema: AtlasVectorSchema,
                                 atlasIndex: AtlasIndex[RQ, RR])
                                (implicit classTag: ClassTag[RT]): AtlasVectorDataSet[RQ, RR, RT]

  //结果索引
  protected def getAtlasIndex[RQ, RR](params: Map[String, String],avim: AtlasVectorIndexMetadata): AtlasIndex[RQ, RR]

  //创建结果对象
  override def isCreateNewDataSet: Boolean = true

  override def generalLabels: Option[Map[String, String]] = {
    Some(Map(
      DATA_TYPE -> DataType.TABLE
    ))
  }
}

object FieldJoinProcess extends Serializable {
  val NAME = "field-join"
}
