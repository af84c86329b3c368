/*
 * Sets up a dissolve run over a vector or table dataset; subclasses supply the field names, the
 * current schema, the result index and the dissolve step itself. checkParams must run first: it
 * checks the data label, then stores the group, sum and distinct field lists in mutable fields
 * that later calls read. getResultAtlasSchema builds the output feature type from those lists.
 * getResultAtlasDataSet then builds index metadata keyed on the group fields, has the subclass
 * produce the data and attaches the statistic metadata.
 */
package com.garralin.atlas.process.vector.common.overlay.dissolve

import com.garralin.atlas.common.error.{NotSupportException, ParamException}
import com.garralin.atlas.common.utils.ArrayUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasStatistic}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.overlay.dissolve.AtlasProcessDissolveParams.RichDissolveParams
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.feature.`type`.AttributeDescriptor
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.reflect.ClassTag

abstract class DissolveProcess[Q, R, T:ClassTag]( atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                 dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
  with AtlasVectorStatisticProcess
  with AtlasVectorProcess {
  /**
   * These three are filled only by checkParams; getAtlasVectorIndexMetadata calls groupFields.get,
   * so calling it before checkParams throws NoSuchElementException.
   */
  var groupFields: Option[Array[String]] = None
  var sumFields: Option[Array[String]] = None
  var distinctFields: Option[Array[String]] = None

  override def getResultStatisticMeta(params: Map[String, String],
                                   sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // The result keeps every statistic filter of the input dataset except COUNT.
    val result = AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
    result.remove(AtlasStatistic.COUNT)
    result
  }

  /**
   * 索引信息
   *
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String],
                                           resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // The group fields become the raw oid of the result index, so each result record is identified
    // by its group values.
    val indexMetadata = AtlasVectorIndexMetadata(false, Map.empty)
    indexMetadata.setRawOid(groupFields.get)
    indexMetadata
  }

  override def checkParams(params: Map[String, String],
                           resultName: AtlasDataName): Unit = {
    // Passes only when dataLabel is present and its DATA_TYPE entry is VECTOR or TABLE; a missing
    // label or a missing key is rejected just like any other type.
    if (!dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR.equals(dt) || DataManager.DataType.TABLE.equals(dt)))) {
      val msg = s"不支持非空间图层进行融合计算！"
      throw NotSupportException(msg)
    }

    groupFields = params.getGroupFields
    sumFields   = params.getSumFields
    distinctFields = params.getDistinctFields

    // Checks run in order and the first failure throws: group fields are required, then each given
    // list must be found among the layer's fields. Example: fields a,b with group a and sum c
    // fails on the sum check.
    val currentFields = _getFieldNames
    if (groupFields.isEmpty) {
      val msg = s"必须设置融合分组字段!"
      throw ParamException(msg)
    }
    else if (!ArrayUtils.contains(currentFields, groupFields.get)) {
      val msg = s"设置的融合分组字段:${groupFields.get.mkString(",")}, 不在图层字段:${currentFields.mkString(",")}"
      throw ParamException(msg)
    }
    else if (sumFields.isDefined &&
      !ArrayUtils.contains(currentFields, sumFields.get)) {
      val msg = s"设置的数值累加字段:${sumFields.get.mkString(",")}, 不在图层字段:${currentFields.mkString(",")}"
      throw ParamException(msg)
    }
    else if (distinctFields.isDefined &&
      !ArrayUtils.contains(currentFields, distinctFields.get)) {
      val msg = s"设置的属性合并字段:${distinctFields.get.mkString(",")}, 不在图层字段:${currentFields.mkString(",")}"
      throw ParamException(msg)
    }
  }

  def _getFieldNames: Array[String]

  override def getResultAtlasSchema(params: Map[String, String],
                                    resultName: AtlasDataName): AtlasSchema = {
    val currentAvs = getCurrentAtlasVectorSchema
    // For a table input without geometry this is null, and no geometry descriptor is added.
    val geometryField = Option(currentAvs.getGeometryDescriptor).map(_.getLocalName).orNull
    val resultDescriptors = new mutable.ArrayBuffer[AttributeDescriptor]

    if(currentAvs.getGeometryDescriptor != null) {
      // A group's union may have several parts, so the result field takes any geometry type.
      val gd = currentAvs.getGeometryDescriptor
      resultDescriptors.append(SimpleFeatureTypeUtils.createGeometryDescriptor(gd.getLocalName,
        new java.util.HashMap[AnyRef, AnyRef](gd.getUserData), gd.getCoordinateReferenceSystem, null, classOf[Geometry], gd.isNillable))
    }

    //处理result
    var oFieldNames: Array[String] = groupFields.getOrElse(Array.empty[String]) ++ sumFields.getOrElse(Array.empty[String])
    resultDescriptors.appendAll(oFieldNames.map(map => {
      currentAvs.getDescriptor(map)
    }))

    // 属性合并字段以字符串类型输出
    if (distinctFields.isDefined) {
      distinctFields.get
        .map(map => {
          currentAvs.getDescriptor(map)
        })
        .foreach(ad => {
          // Each distinct field is rebuilt as a String with length Integer.MAX_VALUE. Its name,
          // user data, default value, occurrence limits and nillable flag are kept.
          resultDescriptors.append(SimpleFeatureTypeUtils.createAttributeDescriptor(
            ad.getLocalName,
            classOf[String],
            ad.getUserData,
            ad.getDefaultValue,
            Integer.MAX_VALUE,
            ad.getMinOccurs,
            ad.getMaxOccurs,
            ad.isNillable))
        })
    }

    val avs = new AtlasVectorSchema(resultName)
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, resultDescriptors, geometryField)
    avs.setSimpleFeatureType(sft)

    avs
  }

  def getCurrentAtlasVectorSchema: AtlasVectorSchema

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]

    // The same metadata getAtlasVectorIndexMetadata builds, so it relies on groupFields being set
    // by checkParams.
    val resultIndexMetadata: AtlasVectorIndexMetadata = getAtlasVectorIndexMetadata(params,
      resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = getResultIndex[RQ, RR](resultIndexMetadata)

    // The subclass's dataset must also be an AtlasVectorStatistic, or this cast throws
    // ClassCastException before statistics are attached.
    val atlasDataSet = dissolve[RQ, RR, RT](resultVectorSchema, resultIndex)
      .asInstanceOf[AtlasVectorStatistic]

    // The statistic filters come from getResultStatisticMeta, so they match the input's filters
    // minus COUNT.
    atlasDataSet.setStaticMetadata(getResultStatisticMeta(params,
      resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet.asInstanceOf[AtlasDataSet[RQ, RR, RT]]
  }

  protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata)
  : AtlasVectorIndex[RQ, RR]

  protected def dissolve[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                               value: AtlasIndex[RQ, RR])
  : AtlasVectorDataSet[RQ, RR, RT]

  /**
   * The process always writes a new dataset rather than changing the input one.
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * The result is labelled VECTOR even when the input was a TABLE.
   */
  override def generalLabels: Option[Map[String, String]] =
    Some(Map(
      DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
    ))
}

object DissolveProcess extends Serializable {
  /**
   * The name under which this process is identified.
   */
  val NAME = "dissolve"
}
