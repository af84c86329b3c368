/*
 * Helpers shared by the overlay processes: parameter keys, implicit readers over a plain string
 * map, and schema utilities for combining two vector datasets. Suffix settings decide how the
 * attributes are renamed. Auto mode renames only the right side, from both schemas. Manual mode
 * applies each side's own optional suffix. verifyBinaryFieldWithSuffix rejects name clashes
 * beforehand, but only in manual mode. getBinaryFieldWithSuffix returns the field index mapping
 * and result schema, and getNewFieldName then uses such a mapping to find where an input field
 * ended up.
 */
package com.garralin.atlas.process.vector.common.overlay

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sft.{BinaryFieldIndex, SimpleFeatureTypeUtils}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.opengis.feature.simple.SimpleFeatureType

object AtlasOverlayUtils {
  //叠加分析
  val LEFT_SUFFIX = "atlas.process.vector.common.intersection.left.suffix"
  val RIGHT_SUFFIX = "atlas.process.vector.common.intersection.right.suffix"
  val AUTO_SUFFIX = "atlas.process.vector.common.intersection.auto.suffix"

  val RELATION_NAME = "atlas.process.vector.common.intersection.relation.name"
  val IS_REPAIR = "atlas.process.vector.common.intersection.is.repair"
  val HAS_TOLERANCE = "atlas.vector.algorithm.tolerance.enable"

  val SUFFIX_DELIMITER = "_"

  /**
   * Once these members are imported, any Map[String, String] can be read as params.getLeftSuffix,
   * params.getAutoSuffix and so on.
   */
  implicit class RichIntersectionProcessParams(params: Map[String, String]) {
    def getLeftSuffix: Option[String] = {
      params.get(LEFT_SUFFIX)
    }

    def getRightSuffix: Option[String] = {
      params.get(RIGHT_SUFFIX)
    }

    def getAutoSuffix: Boolean = {
      // A missing key gives false. A present value goes through String.toBoolean, so "TRUE" gives
      // true, while a value such as "yes" throws IllegalArgumentException.
      params.get(AUTO_SUFFIX).exists(_.toBoolean)
    }
  }

  /**
   * 验证左右数据集属性（忽略shape字段）重名情况，方法内如果验证失败会抛异常
   *
   * @param params 输入参数
   */
  def verifyBinaryFieldWithSuffix[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasDataSet[Q1, R1, T1],
                                                          rightDataSet: AtlasDataSet[Q2, R2, T2],
                                                          params: Map[String, String]): Unit = {
    //如果自动匹配合并后缀的话，这里就不验证了
    if(!params.getAutoSuffix) {
      val leftSuffix = params.getLeftSuffix
      val rightSuffix = params.getRightSuffix

      // Default geometry attributes are removed from both sides before comparing, and either
      // suffix may be None. Each schema is cast to AtlasVectorSchema, so another schema type
      // throws ClassCastException.
      SimpleFeatureTypeUtils.verifyAttributeNoDuplicate(
        SimpleFeatureTypeUtils.getAttributesNoDefaultGeometry(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]),
        SimpleFeatureTypeUtils.getAttributesNoDefaultGeometry(rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]),
        leftSuffix,
        rightSuffix
      )
    }
  }

  /**
   * 根据左右输入数据集和用户输入参数获取左右字段合并映射信息和结果结构
   *
   * @param leftDataSet  左数据集
   * @param rightDataSet 右数据集
   * @param params       用户输入参数
   * @param sftName      结果要素类型名称
   * @return Tuple2[BinaryFieldIndex, SimpleFeatureType]
   *         字段索引映射  BinaryFieldIndex
   *         结果要素类型schema SimpleFeatureType
   */
  def getBinaryFieldWithSuffix[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasDataSet[Q1, R1, T1],
                                                       rightDataSet: AtlasDataSet[Q2, R2, T2],
                                                       params: Map[String, String],
                                                       sftName: String = ""):
  (BinaryFieldIndex, SimpleFeatureType) = {
    //手动输入后缀 或者 根据属性重名情况自动增加后缀
    var leftRenameMapOpt: Option[Map[String, String]] = None
    var rightRenameMapOpt: Option[Map[String, String]] = None

    // In auto mode the left rename map stays None, so left attribute names are kept and only
    // clashing right names get a rename map.
    if(params.getAutoSuffix){
      rightRenameMapOpt =
        SimpleFeatureTypeUtils.getBRenameFieldMap(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema],
          rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema])
    }
    else{
      val leftSuffixOpt = params.getLeftSuffix
      val rightSuffixOpt = params.getRightSuffix

      // In manual mode each side's rename map comes from its own schema and suffix alone, with no
      // look at the other side.
      leftRenameMapOpt = SimpleFeatureTypeUtils.getRenameMapOpt(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema], leftSuffixOpt)
      rightRenameMapOpt = SimpleFeatureTypeUtils.getRenameMapOpt(rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema], rightSuffixOpt)
    }

    // The merged schema and the index mapping both come from this call, so the result always
    // reflects the rename maps chosen above.
    SimpleFeatureTypeUtils.combineNewSft(
      leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema], rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema],
      SimpleFeatureTypeUtils.SHP_FIELD,
      leftRenameMapOpt, rightRenameMapOpt, sftName
    )
  }

  /**
   * 根据原始属性字段schema、属性字段名称、结果属性字段schema以及从原始到结果属性字段索引映射获取新schema中字段名
   *
   * @param oldSft          原始属性字段schema
   * @param oldFieldName    原始属性字段名称
   * @param resultSft       结果属性字段schema
   * @param fieldMap        原始到结果属性字段索引映射
   * @return
   */
  def getNewFieldName(oldSft: SimpleFeatureType,
                      oldFieldName: String,
                      resultSft: SimpleFeatureType,
                      fieldMap: Array[Int]): String ={
    // If the name is not in oldSft, indexOf gives -1 and fieldMap(-1) throws
    // ArrayIndexOutOfBoundsException. Example: the field sits at index 2 and fieldMap(2) is 5, so
    // the name of resultSft descriptor 5 is returned.
    val lIndex = oldSft.indexOf(oldFieldName)
    resultSft.getDescriptor(fieldMap(lIndex)).getLocalName
  }
}
