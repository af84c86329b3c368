/*
 * Defines the shared flow of a process that writes a computed value, such as an area, into a named
 * field of a vector or table dataset. checkParams must run first: it checks the labels and fills
 * the mutable fields that getResultAtlasSchema reads afterwards. getResultAtlasDataSet then copies
 * the source index metadata, has the subclass build an index from it and compute the dataset, and
 * attaches a copy of the source statistics.
 */
package com.garralin.atlas.process.vector.common.area

import com.garralin.atlas.common.error.{ExistException, NotSupportException, ParamException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common._
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams._
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.apache.commons.lang3.StringUtils
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

abstract class CalculateProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * Filled by checkParams. Until it runs they keep their defaults (null, 0, false), and
   * getResultAtlasSchema then takes the copy-only path.
   */
  var calculateName: String = _
  var calculateType: String = _
  var calculateParams: String = _
  var calculateZone: Int = _
  var fieldIsNew: Boolean = false

  /**
    * 获取结果数据集的统计字段信息
    *
    * @param params 处理参数
    * @param sft 结果Schema
    * @return 结果数据集的统计字段
    */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // The source statistic metadata is copied unchanged.
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  /**
    * 获取处理后的索引元数据信息
    *
    * @param params    处理参数
    * @param resultSft 结果Schema
    * @return 索引元数据信息
    */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // A missing index or missing metadata gives unsplit metadata with an empty oid field map; an
    // index that is not an AtlasVectorIndex fails the cast.
    if (atlasVectorDataSet.getAtlasIndex != null) {
      val rAtlasVectorIndexMetadata = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
      val nOidFieldMap = new scala.collection.mutable.HashMap[String, (Int, Array[String])]()
      if (rAtlasVectorIndexMetadata != null) {
        //深度复制
        if (rAtlasVectorIndexMetadata.oidFieldMap != null) {
          // Each array is copied into a new one, so the result metadata holds its own arrays. The
          // partitioner is passed on as the same reference.
          for (tuple <- rAtlasVectorIndexMetadata.oidFieldMap) {
            val nArrayLength = tuple._2._2.length
            val nArray = new Array[String](nArrayLength)
            System.arraycopy(tuple._2._2, 0, nArray, 0, nArrayLength)
            nOidFieldMap.put(tuple._1, (tuple._2._1, nArray))
          }
        }
        val nAtlasVectorIndexMetadata = AtlasVectorIndexMetadata(rAtlasVectorIndexMetadata.isSplit,
          nOidFieldMap.toMap, rAtlasVectorIndexMetadata.partitioner)
        nAtlasVectorIndexMetadata
      } else {
        AtlasVectorIndexMetadata(false, Map[String, (Int, Array[String])]())
      }
    } else {
      AtlasVectorIndexMetadata(false, Map[String, (Int, Array[String])]())
    }
  }

  /**
    * 检查处理参数
    *
    * @param params 处理参数
    */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //1.参数检查
    if (!this.dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt =>
      DataManager.DataType.VECTOR.equals(dt) || DataManager.DataType.TABLE.equals(dt)))) {
      // Also thrown when dataLabel is None or has no data type entry.
      throw NotSupportException("不支持非空间图层进行面积计算！")
    }

    // Missing keys become an empty name, empty target and params, zone -1 and isNew true; a bad
    // zone or flag throws here.
    calculateName = params.getCalculateName
    calculateType = params.getCalculateTarget
    calculateParams = params.getCalculateParams
    calculateZone = params.getCalculateZone
    fieldIsNew = params.getIsNew

    // A blank name skips all field checks. Example: name "area" with isNew true fails if the
    // subclass field list has "area"; with isNew false it fails if "area" is absent.
    if (StringUtils.isNotBlank(calculateName)) {
      if (StringUtils.isBlank(calculateType)) {
        throw ParamException("未发现面积计算类型字段!")
      }

      val fieldNames = _getFieldNames
      if (fieldIsNew) {
        if (fieldNames.contains(calculateName)) {
          throw ExistException(s"字段:${calculateName} 已存在")
        }
      } else {
        if (!fieldNames.contains(calculateName)) {
          throw ExistException(s"字段:${calculateName} 不存在，无法更新字段!")
        }
      }
    }
  }

  def _getFieldNames: Array[String]

  /**
    * 获取结果数据集的Schema
    *
    * @param params 处理参数
    * @return 结果数据集的Schema
    */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {

    // A table dataset gets a fresh schema holding only the result name. For any other dataset the
    // cast throws unless its schema is an AtlasVectorSchema.
    val avs = atlasVectorDataSet match {
      case ds: TableDS =>
        //如果是表格类型，则生成一个空的Schema
        new AtlasVectorSchema(resultName)
      case _ =>

        val avs = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        // Updating an existing field, or naming none, keeps the source attributes under the new
        // name. Encoding and decoding builds a separate copy.
        if (StringUtils.isBlank(calculateName) || !fieldIsNew) { // 更新字段值
          AtlasVectorSchemas.decode(resultName, AtlasVectorSchemas.encode(avs)) // 深拷贝
        }
        else { // 添加新字段
          // The new Double attribute is appended after the last existing one, at position
          // getAttributeCount.
          AtlasVectorSchemaUtils.insertFields(avs, resultName, avs.getAttributeCount, List((calculateName, classOf[java.lang.Double])))
        }
    }

    avs
  }

  /**
    * 获取结果数据集
    *
    * @param resultSchema 结果Schema
    * @param params       处理参数
    * @return 结果数据集
    */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {

    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    // The index is built from the copied metadata before calculate runs, because calculate takes
    // it along with the result schema.
    val resultMetadataIndex = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = getAtlasIndex[RQ, RR](resultMetadataIndex)
    val atlasDataSet = calculate[RQ, RR, RT](resultVectorSchema, resultIndex)

    // The cast assumes the computed dataset also implements AtlasVectorStatistic; it receives a
    // copy of the source statistic metadata.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet.asInstanceOf[AtlasDataSet[RQ, RR, RT]]
  }

  protected def getAtlasIndex[RQ, RR](metadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  protected def calculate[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT]

  override def isCreateNewDataSet: Boolean = {
    true
  }

  override def generalLabels: Option[Map[String, String]] = {
    // Keeps only the data type entry of the source label; a None label stays None.
    this.dataLabel.map(label => label.filterKeys(key => DataManager.DATA_TYPE.equals(key)))
  }
}

/**
 * NAME is the process name value that AtlasProcessCalculateParams.canProcess matches.
 */
object CalculateProcess extends Serializable {
  val NAME = "calculate-geo"
}
